package com.melravex.bicycle.chat.view;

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

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatUserInfo;

/**
 * The older version's chat with a rider: opened with the rider's chat name under "userId",
 * "chatType" 1 (single chat) and both sides under "userInfo" (the title shows the rider's
 * nickname). The conversation is the chat SDK's; opening it marks its messages read.
 */
public class ChatActivity extends BaseActivity {
    private String userId;
    private ListView messageList;
    private EditText inputEdit;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5_ft_chat);
        userId = getIntent().getStringExtra("userId");
        ChatUserInfo users = (ChatUserInfo) getIntent().getSerializableExtra("userInfo");
        String title = users != null && !TextUtils.isEmpty(users.getToNickname()) ? users.getToNickname() : userId;
        ((TextView) findViewById(R.id.tv_chat_title)).setText(title);
        findViewById(R.id.iv_chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messageList = (ListView) findViewById(R.id.lv_chat_messages);
        inputEdit = (EditText) findViewById(R.id.et_chat_input);
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);
        findViewById(R.id.tv_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMessages();
    }

    private void sendText() {
        String text = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show(this, "你还什么都没有输入哦");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, userId));
        inputEdit.setText("");
        refreshMessages();
    }

    /** The conversation's messages, all marked read. */
    private void refreshMessages() {
        messages.clear();
        EMConversation conversation = userId == null ? null : EMClient.getInstance().chatManager().getConversation(userId);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            messages.addAll(conversation.getAllMessages());
        }
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            messageList.setSelection(messages.size() - 1);
        }
    }

    /** The rider's messages on the left, the user's on the right. */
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
            if (view == null) {
                view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.a5_chat_message_item, parent, false);
            }
            EMMessage message = getItem(position);
            boolean mine = !userId.equals(message.getFrom());
            ((LinearLayout) view).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            ((TextView) view.findViewById(R.id.tv_chatItem_time)).setText(
                    DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, message.getMsgTime()));
            ((TextView) view.findViewById(R.id.tv_chatItem_content)).setText(
                    EaseCommonUtils.getMessageDigest(message, ChatActivity.this));
            return view;
        }
    }
}
