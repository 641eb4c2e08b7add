package com.melravex.bicycle.chat.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.chat.fragment.ChatFragment;

import unnamed.ChatUserInfo;

/**
 * The older version's chat with a rider: opened with the rider's chat name under "userId",
 * "chatType" 1 (single chat) and both sides under "userInfo" (the title shows the rider's
 * nickname). The conversation is the chat SDK's; opening it marks its messages read.
 */
public class ChatActivity extends BaseActivity {
    /**
     * Created in onCreate; onResume relies on it being set.
     */
    private ChatFragment.Conversation conversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5_ft_chat);
        // May be null when the extra is absent; the title then is empty unless userInfo has a
        // nickname.
        String userId = getIntent().getStringExtra("userId");
        ChatUserInfo users = (ChatUserInfo) getIntent().getSerializableExtra("userInfo");
        // Falls back to the chat name when userInfo is missing or its nickname is empty.
        String title = users != null && !TextUtils.isEmpty(users.getToNickname()) ? users.getToNickname() : userId;
        ((TextView) findViewById(R.id.tv_chat_title)).setText(title);
        findViewById(R.id.iv_chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Given the whole window's decor view, so it finds its views in this activity's layout.
        conversation = new ChatFragment.Conversation(this, getWindow().getDecorView(), userId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, not only when first created.
        conversation.refresh();
    }
}
