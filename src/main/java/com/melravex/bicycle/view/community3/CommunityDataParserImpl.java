package com.melravex.bicycle.view.community3;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.entity.community.UnreadMessageBean;
import com.melravex.bicycle.model.BicycleApplication;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PrefUtil;

/**
 * Reads the /app/social/queryMessageCount.do reply ({socialMsg, remindMsg, systemMsg}) and keeps
 * the counts where the tabs find them, as the message centre does: the community count under
 * MainActivity.DYNAMIC_QUANTITY_KEY, the unread flag (chat counted from the local chat store)
 * under AppConstants.HAS_UNREAD_MSG_KEY, announced by the "new msg" or "all read" broadcast.
 */
public class CommunityDataParserImpl {

    /**
     * Returns the counts, or null when the reply is empty, not a JSON envelope (e.g. the "404" of a
     * lost server) or not a success; then nothing is kept. Safe to call off the main thread.
     */
    public UnreadMessageBean parse(String reply) throws Exception {
        if (TextUtils.isEmpty(reply) || !reply.trim().startsWith("{") || !JsonUtils.getJsonBoolean(reply, "success")) {
            return null;
        }
        UnreadMessageBean counts = JsonUtils.getJsonObject(reply, "result", UnreadMessageBean.class);
        if (counts == null) {
            counts = new UnreadMessageBean();
        }
        counts.chatMsg = EMClient.getInstance().chatManager().getUnreadMsgsCount();

        Context context = BicycleApplication.getAppContext();
        PrefUtil.putInt(context, MainActivity.DYNAMIC_QUANTITY_KEY, counts.socialMsg);
        PrefUtil.putBoolean(context, AppConstants.HAS_UNREAD_MSG_KEY, counts.isUnread());
        context.sendBroadcast(new Intent(counts.isUnread() ? "com.bicycle.action_new_msg_all" : "com.bicycle.action_all_msg_been_read"));
        return counts;
    }

    public UnreadMessageBean parseMessageCount(String reply) throws Exception { return parse(reply); }
}
