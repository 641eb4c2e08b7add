package com.melravex.bicycle.view.person.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.hyphenate.chat.EMClient;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.chat.list.ChatListFragment;
import com.melravex.bicycle.view.person.warning.WarningFragment;

/**
 * 文件功能描述：消息中心
 */
public class MyMessageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request-type tag that routes the count reply in onTaskEvent.
     */
    public static final String UNREAD_COUNT_TYPE = "http_request_type_get_unread_msg_quantity";

    private TextView dynamicUnreadView;
    private TextView alarmUnreadView;
    private TextView chatUnreadView;
    private TextView systemUnreadView;

    /**
     * Read once in onLoad; it stays 0 when no device is current.
     */
    private int deviceId;
    /**
     * Slot order: 0 social, 1 alarm/remind, 2 chat, 3 system. updateBadges and onClick depend on
     * this order.
     */
    private int[] unreadCounts = new int[4];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_my_message, container, false);
    }

    /**
     * hostActivity must be a MainActivity. deviceId is filled only when a current device exists.
     */
    @Override
    public void onLoad() {
        hostActivity = (MainActivity) getActivity();
        if (hostActivity.getDeviceManager().getCurrentDevice() != null) {
            deviceId = hostActivity.getDeviceManager().getCurrentDevice().getDevId();
        }
        bindViews(getView());
        bindClickListeners(getView());

        requestUnreadCount();
    }

    /**
     * 获取未读消息个数
     */
    private void requestUnreadCount() {
        String url = AppConstants.SERVER_URL + "/app/social/queryMessageCount.do";
        TaskEntity task = new TaskEntity(url, getRequestTag(), null, UNREAD_COUNT_TYPE);
        task.setHttpType(1);
        executeTask(task);
    }

    @Override
    public void onTaskEvent(String requestType, TaskEntity task) {
        try {
            String result = task.getResult();
            if (UNREAD_COUNT_TYPE.equals(requestType)) {
                if (ResultUtil.isSuccess(hostActivity, result, null)) {
                    String val = JsonUtils.getJsonString(result, "result");
                    unreadCounts[0] = JsonUtils.getJsonInt(val, "socialMsg");
                    unreadCounts[1] = JsonUtils.getJsonInt(val, "remindMsg");
                    // Chat unread comes from the local EMClient store, not the server reply.
                    unreadCounts[2] = EMClient.getInstance().chatManager().getUnreadMsgsCount();
                    unreadCounts[3] = JsonUtils.getJsonInt(val, "systemMsg");

                    // Any unread count above zero sets the shared flag and sends the "new msg"
                    // broadcast; otherwise it sends "all read". onClick repeats this after each
                    // tap.
                    int totalCount = unreadCounts[0] + unreadCounts[1] + unreadCounts[2] + unreadCounts[3];
                    boolean hasUnreadMsg = totalCount > 0;
                    PrefUtil.putBoolean(getActivity(), AppConstants.HAS_UNREAD_MSG_KEY, hasUnreadMsg);
                    getActivity().sendBroadcast(new Intent(hasUnreadMsg ? "com.bicycle.action_new_msg_all" : "com.bicycle.action_all_msg_been_read"));

                    updateBadges(unreadCounts);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
            // On a parse or network exception, all badges are hidden rather than left stale.
            updateBadges(new int[]{0, 0, 0, 0});
        }
    }

    private void updateBadges(int[] unreadCounts) {
        // Needs at least four slots, matching the layout of unreadCounts.
        if (unreadCounts == null || unreadCounts.length < 4) {
            return;
        }
        setBadge(dynamicUnreadView, unreadCounts[0]);
        setBadge(alarmUnreadView, unreadCounts[1]);
        setBadge(chatUnreadView, unreadCounts[2]);
        setBadge(systemUnreadView, unreadCounts[3]);
    }

    /**
     * A null view is skipped. 0 or below hides the badge; 1–99 shows the number; 100 and up shows
     * "99+", for example 250 shows "99+".
     */
    private void setBadge(TextView badgeView, int count) {
        if (badgeView == null) {
            return;
        }
        if (count <= 0) {
            badgeView.setVisibility(View.INVISIBLE);
        } else if (count > 0 && count < 100) {
            badgeView.setText("" + count);
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setText("99+");
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews(View parentView) {
        dynamicUnreadView = (TextView) parentView.findViewById(R.id.tv_dynamic_msg_unread);
        alarmUnreadView = (TextView) parentView.findViewById(R.id.tv_alarm_msg_unread);
        chatUnreadView = (TextView) parentView.findViewById(R.id.tv_chat_msg_unread);
        systemUnreadView = (TextView) parentView.findViewById(R.id.tv_system_msg_unread);
    }

    private void bindClickListeners(View parentView) {
        try {
            for (int id : new int[]{R.id.tv_message_back, R.id.rl_dynamic_msg,
                    R.id.rl_alarm_msg, R.id.rl_chat_msg, R.id.rl_system_msg}) {
                parentView.findViewById(id).setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each time the page becomes visible, the badges redraw from cached counts first, then a fresh
     * count is requested. This can run before onLoad, when the views are still null, and
     * setBadge tolerates that.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            updateBadges(unreadCounts);
            requestUnreadCount();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_message_back:
                Bundle args = new Bundle();
                args.putInt("refresh", 1);
                back(MyMessageFragment.this, args, R.anim.slide_out_right);
                break;
            case R.id.rl_dynamic_msg:
                // The slot is cleared locally before the server sees the read, so the badge drops
                // at once. The next count request may bring it back.
                unreadCounts[0] = 0;
                PrefUtil.putInt(getActivity(), "dynamic_quantity", 0);
                hostActivity.openFragment(DynamicListFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.rl_alarm_msg:
                unreadCounts[1] = 0;
                try {
                    if (hostActivity.getDeviceManager().getCurrentDevice() != null) {
                        int devId = hostActivity.getDeviceManager().getCurrentDevice().getDevId();
                        String imei = hostActivity.getDeviceManager().getCurrentDevice().getImei();
                        // A devId of 0 counts as no bound device, so the warning screen is not
                        // opened.
                        if (devId == 0) {
                            ToastUtil.showToast(hostActivity, "您还未绑定一个有效硬件");
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("deviceId", devId);
                        bundle.putString("imei", imei);
                        hostActivity.openFragment(WarningFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        ToastUtil.showToast(hostActivity, "您还未绑定一个有效硬件");
                        return;
                    }
                } catch (Exception e) {
                }
                // The alarm case may return early with a toast; in that case the total is not
                // recomputed below.
                break;
            case R.id.rl_chat_msg:
                unreadCounts[2] = 0;
                hostActivity.openFragment(ChatListFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.rl_system_msg:
                unreadCounts[3] = 0;
                startFragment(MessageListFragment.class.getName(), null, true, R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            default:
                break;
        }

        // Recomputed after every click, including back, so the shared unread flag and broadcast
        // follow the local counts.
        int totalCount = unreadCounts[0] + unreadCounts[1] + unreadCounts[2] + unreadCounts[3];
        boolean hasUnreadMsg = totalCount > 0;
        PrefUtil.putBoolean(getActivity(), AppConstants.HAS_UNREAD_MSG_KEY, hasUnreadMsg);
        getActivity().sendBroadcast(new Intent(hasUnreadMsg ? "com.bicycle.action_new_msg_all" : "com.bicycle.action_all_msg_been_read"));
    }

}
