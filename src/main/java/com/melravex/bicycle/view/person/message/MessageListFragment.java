package com.melravex.bicycle.view.person.message;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.message.Message;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.LoadMoreFooter;
import com.melravex.bicycle.view.person.message.adapter.MessageAdapter;

import java.util.ArrayList;

/**
 * 文件功能描述：系统消息列表
 */
public class MessageListFragment extends BaseFragment {
    /**
     * Set in onLoad and used as the context for ResultUtil.
     */
    private MainActivity activity;
    private View backView;
    private SwipeMenuListView listView;
    private LoadMoreFooter loadingView;

    private MessageAdapter adapter;
    private ArrayList<Message> messageList;

    /**
     * Row being deleted; it is replaced on each swipe, so overlapping deletes act on the latest
     * selection.
     */
    private Message selectedMessage;
    /**
     * Zero-based page for the next request; it advances only after a non-empty page.
     */
    private int pageIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_message, container, false);
    }

    private void bindViews(View view) {
        backView = view.findViewById(R.id.tv_message_back);
        listView = (SwipeMenuListView) view.findViewById(R.id.message_list);
        listView.setMenuCreator(createMenuCreator());
    }

    /**
     * Views, adapter, and listeners must come before the first request, because setListeners
     * creates loadingView. Exceptions are swallowed silently.
     */
    @Override
    public void onLoad() {
        try {
            activity = (MainActivity) getActivity();
            bindViews(getView());

            messageList = new ArrayList<>();

            adapter = new MessageAdapter(getActivity(), messageList);
            listView.setAdapter(adapter);
            setListeners();

            loadingView.setLoadingState(true, getResources().getString(R.string.loadingData));
            requestMessages(0);
        } catch (Exception e) {

        }
    }

    private void setListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(MessageListFragment.this, null, R.anim.slide_out_right);
            }
        });
        // Unlike the dynamic list, this listener has no try/catch, so a bad position throws in the
        // UI callback.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                selectedMessage = (Message) adapter.getItem(position);
                requestMessages(1);
            }
        });
        // Attached to listView; each load-more requests page pageIndex with 10 items.
        loadingView = new LoadMoreFooter(getActivity(), listView) {
            @Override
            public void onLoadMore() {
                loadingView.setLoadingState(true, getResources().getString(R.string.loadingData));
                requestMessages(0);
            }
        };
    }

    private SwipeMenuCreator createMenuCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(getActivity());
                item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                item.setWidth(dpToPx(75));
                item.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(item);
            }
        };
        return creator;
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * type 0 lists 10 system messages per page; type 1 deletes selectedMessage, which must be
     * non-null.
     */
    private void requestMessages(int type) {
        String url = null;
        String reqType = null;
        switch (type) {
            case 0:
                url = AppConstants.SERVER_URL + "/app/system/msg/" + pageIndex + "/10.do";
                reqType = "msgList";
                break;
            case 1:
                url = AppConstants.SERVER_URL + "/app/system/msg/del/" + selectedMessage.getMsgId() + ".do";
                reqType = "deleteMsg";
                break;
        }
        TaskEntity task = new TaskEntity(url, getRequestTag(), null, reqType);
        task.setHttpType(1);
        executeTask(task);
    }

    @Override
    public void onTaskEvent(String requestType, TaskEntity task) {
        try {
            String result = task.getResult();
            if ("msgList".equals(requestType)) {
                if (ResultUtil.isSuccess(activity, result, null)) {
                    String json = JsonUtils.getJsonString(result, "result");
                    // Empty "result" ends paging early, before parsing is tried.
                    if (ToastUtil.isEmpty(json)) {
                        loadingView.showEndHint(getResources().getString(R.string.noMoreData));
                        return;
                    }
                    // Parses from the full reply using the "result" key, unlike
                    // DynamicListFragment, which parses the extracted string.
                    ArrayList<Message> list = JsonUtils.getJsonList(result, "result", Message.class);
                    if (list == null || list.isEmpty()) {
                        loadingView.showEndHint(getResources().getString(R.string.noMoreData));
                    } else {
                        pageIndex++;
                        messageList.addAll(list);
                        adapter.notifyDataSetChanged();
                        loadingView.setLoadingState(false, getResources().getString(R.string.loadMore));
                    }
                } else {
                    loadingView.setLoadingState(false, getResources().getString(R.string.loadError_again));
                }
            } else if ("deleteMsg".equals(requestType)) {
                // The third argument is the failure text handed to ResultUtil; on success the list
                // drops the message without a toast.
                if (ResultUtil.isSuccess(activity, result, "删除失败")) {
                    messageList.remove(selectedMessage);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            // Only a failed list request resets the footer, so it does not stay stuck in the
            // loading state.
            if ("msgList".equals(requestType)) {
                loadingView.setLoadingState(false, getResources().getString(R.string.loadError_again));
            }
            CrashReporter.reportException(e);
        }
    }

}
