/*
 * Shows one single chat. onLoad reads the other party's chat id from the arguments, titles the
 * page through getChatName, and hands the inflated view to a Conversation. The Conversation binds
 * the message list, the input box and the send button, then loads the SDK conversation. Every
 * later reload goes through Conversation.refresh, which runs after a send and whenever the page
 * becomes visible again, so each showing marks the messages read anew. getChatName is static so
 * the chat list can name its rows the same way.
 */
package com.melravex.bicycle.view.chat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.melravex.bicycle.R;
import com.melravex.bicycle.database.IMUserDao;
import com.melravex.bicycle.entity.chat.IMUser;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天：与一位骑友（"yunqi_" + 用户id）或在线客服（"android_service"）的单聊。
 * Opened with the other party's chat id under "userId" and "chatType" 1 (single chat). The
 * conversation is the chat SDK's; opening it marks its messages read.
 */
public class ChatFragment extends BaseFragment {

    /** The customer service's chat id */
    private static final String SERVICE_ID = "android_service";
    /** Prefix of a user's chat id; the rest is the user id */
    private static final String USER_PREFIX = "yunqi_";

    /**
     * The other party's chat id. It stays null when there are no arguments, which leaves the
     * conversation empty and sends nothing.
     */
    private String userId;
    /**
     * Null until onLoad has run, so setUserVisibleHint skips refreshing before the views exist.
     */
    private Conversation conversation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a5_ft_chat, container, false);
    }

    @Override
    public void onLoad() {
        // Any exception while binding is reported to CrashReporter instead of thrown, and the page
        // stays as far as it got.
        try {
            if (getArguments() != null) {
                userId = getArguments().getString("userId");
            }
            // getView returns the layout inflated in onCreateView, so the ids looked up below must
            // exist in a5_ft_chat.
            View view = getView();
            ((TextView) view.findViewById(R.id.tv_chat_title)).setText(getChatName(getActivity(), userId));
            view.findViewById(R.id.iv_chat_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popBack(ChatFragment.this, null, R.anim.slide_out_right);
                }
            });
            conversation = new Conversation(getActivity(), view, userId);
            conversation.refresh();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * The name shown for a chat id: the customer service, a user cached in the IM user table, or
     * the id itself.
     */
    public static String getChatName(Context context, String chatId) {
        // Worked cases: "android_service" gives 在线客服; "yunqi_42" gives the cached nickname of user
        // 42 when it is non-empty, else "yunqi_42"; null gives "".
        if (SERVICE_ID.equals(chatId)) {
            return "在线客服";
        }
        if (chatId != null && chatId.startsWith(USER_PREFIX)) {
            try {
                // The text after the prefix must parse as an int. "yunqi_abc" throws
                // NumberFormatException, which is reported, and the name falls through to the raw
                // id.
                IMUser user = new IMUserDao(context).findByUserId(Integer.parseInt(chatId.substring(USER_PREFIX.length())));
                if (user != null && !TextUtils.isEmpty(user.getNickname())) {
                    return user.getNickname();
                }
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        }
        return chatId == null ? "" : chatId;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only refreshes once onLoad has built the conversation; earlier visibility changes do
        // nothing.
        if (isVisibleToUser && conversation != null) {
            conversation.refresh();
        }
    }

    /**
     * The conversation in a chat layout (a5_ft_chat): its messages, all marked read when shown,
     * and the send button, which sends the typed text to the other party.
     */
    public static class Conversation {
        private final Context context;
        private final String userId;
        private final ListView messageList;
        private final EditText inputEdit;
        private final MessageAdapter adapter = new MessageAdapter();
        private final List<EMMessage> messages = new ArrayList<EMMessage>();

        /**
         * The view must hold lv_chat_messages, et_chat_input and tv_chat_send. The adapter is
         * attached before any data, so the list stays empty until refresh is called.
         */
        public Conversation(Context context, View view, String userId) {
            this.context = context;
            this.userId = userId;
            messageList = (ListView) view.findViewById(R.id.lv_chat_messages);
            inputEdit = (EditText) view.findViewById(R.id.et_chat_input);
            messageList.setAdapter(adapter);
            view.findViewById(R.id.tv_chat_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendText();
                }
            });
        }

        private void sendText() {
            // Surrounding whitespace is trimmed, so input of only spaces counts as empty and just
            // shows the toast.
            String text = inputEdit.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtil.show(context, "你还什么都没有输入哦");
                return;
            }
            // Without a recipient nothing is sent and the typed text is kept in the box.
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, userId));
            // The input is cleared only after the message is handed to the SDK. The list is then
            // reloaded from the conversation so it shows the chat as the SDK now holds it.
            inputEdit.setText("");
            refresh();
        }

        // The conversation's messages, all marked read
        public void refresh() {
            // Clearing first means a missing conversation shows an empty list rather than the
            // previous messages.
            messages.clear();
            EMConversation conversation = userId == null ? null : EMClient.getInstance().chatManager().getConversation(userId);
            if (conversation != null) {
                // Marking read here is what zeroes the unread count that the chat list shows for
                // this conversation.
                conversation.markAllMessagesAsRead();
                messages.addAll(conversation.getAllMessages());
            }
            adapter.notifyDataSetChanged();
            // Scrolls to the newest message, the last in the list. The step is skipped when the
            // list is empty because there is no row to select.
            if (!messages.isEmpty()) {
                messageList.setSelection(messages.size() - 1);
            }
        }

        /** Messages of the other party on the left, mine on the right. */
        private class MessageAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public EMMessage getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Rows are recycled: one is inflated only when there is none to reuse. Every field
                // is set again below, so no earlier message's text remains.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.a5_chat_message_item, parent, false);
                }
                EMMessage message = getItem(position);
                // A message counts as mine when its sender is anyone but the other party. userId
                // is non-null here because refresh only fills messages when it is set.
                boolean mine = !userId.equals(message.getFrom());
                ((LinearLayout) view).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
                ((TextView) view.findViewById(R.id.tv_chatItem_time)).setText(
                        DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, message.getMsgTime()));
                ((TextView) view.findViewById(R.id.tv_chatItem_content)).setText(
                        EaseCommonUtils.getMessageDigest(message, context));
                return view;
            }
        }
    }
}
