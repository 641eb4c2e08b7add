/*
 * Lists the chat SDK's conversations and opens ChatFragment for the tapped one. onLoad binds the
 * back button, the list and the empty text. refreshConversations then rebuilds the shared
 * conversations list from the SDK, sorts it and notifies the adapter, which reads that same list
 * for each row. The list is rebuilt each time the page becomes visible, so unread counts cleared
 * inside a chat show here on return.
 */
package com.melravex.bicycle.view.chat.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.chat.fragment.ChatFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天消息：the chat SDK's conversations, newest first, each with its last message and unread
 * count; a row opens the chat.
 */
public class ChatListFragment extends BaseFragment {

    private ListView listView;
    private TextView emptyView;
    private ConversationAdapter adapter;
    /**
     * Shared by the refresh, the adapter and the click handler; its order is the row order.
     */
    private List<EMConversation> conversations = new ArrayList<EMConversation>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a5_ft_chat_list, container, false);
    }

    @Override
    public void onLoad() {
        try {
            View view = getView();
            view.findViewById(R.id.iv_chatList_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popBack(ChatListFragment.this, null, R.anim.slide_out_right);
                }
            });
            listView = (ListView) view.findViewById(R.id.lv_chatList_conversations);
            emptyView = (TextView) view.findViewById(R.id.tv_chatList_empty);
            adapter = new ConversationAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Bundle bundle = new Bundle();
                    // Row positions map straight onto conversations because this list has no
                    // header view. The keys "userId" and chatType 1 are the ones ChatFragment
                    // reads.
                    bundle.putString("userId", conversations.get(position).conversationId());
                    bundle.putInt("chatType", 1);
                    openFragment(ChatFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            refreshConversations();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    // Conversations with at least one message, the latest first
    private void refreshConversations() {
        conversations.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Conversations with no message are left out, which also lets the comparator call
            // getLastMessage without a null check.
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                long timeA = a.getLastMessage().getMsgTime();
                long timeB = b.getLastMessage().getMsgTime();
                // Sorts by last message time, newest first: times 300, 100, 200 end as 300, 200,
                // 100. Equal times compare as 0, and Collections.sort is stable, so ties keep the
                // order the SDK's map gave them.
                return timeA == timeB ? 0 : (timeA > timeB ? -1 : 1);
            }
        });
        adapter.notifyDataSetChanged();
        // The empty text and the list are toggled together so exactly one of them is visible.
        emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(conversations.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Back from a chat, the list shows its new messages and read state. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // adapter is set only in onLoad, so a visibility change before the views are bound is
        // ignored.
        if (isVisibleToUser && adapter != null) {
            refreshConversations();
        }
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // A row is inflated only when the list offers none to reuse; every field below is
                // set again for the new conversation.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.a5_chat_list_item, parent, false);
            }
            EMConversation conversation = getItem(position);
            EMMessage last = conversation.getLastMessage();
            ((TextView) view.findViewById(R.id.tv_chatListItem_name)).setText(
                    ChatFragment.getChatName(getActivity(), conversation.conversationId()));
            ((TextView) view.findViewById(R.id.tv_chatListItem_message)).setText(EaseCommonUtils.getMessageDigest(last, getActivity()));
            ((TextView) view.findViewById(R.id.tv_chatListItem_time)).setText(
                    DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, last.getMsgTime()));
            TextView unreadView = (TextView) view.findViewById(R.id.tv_chatListItem_unread);
            int unread = conversation.getUnreadMsgCount();
            // Counts above 99 are capped in the text, e.g. 150 shows "99+". A zero count is hidden
            // with INVISIBLE, which keeps its space so the row layout does not shift.
            unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
            unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
    }
}
