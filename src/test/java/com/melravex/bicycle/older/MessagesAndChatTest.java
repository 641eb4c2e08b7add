/*
 * Covers the activity-reminder list and the one-to-one chat screen. Reminders are inserted
 * straight into the server store's "actmsg" table for each user, and a signed-in user then opens
 * the list. The test checks that only that user's rows appear, newest first, and that tapping a
 * row opens the activity's detail with its id. The chat test builds the extras the chat screen
 * reads and follows a message from the input field into the chat client's conversation and the
 * screen's list.
 */
package com.melravex.bicycle.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.melravex.bicycle.R;
import com.melravex.bicycle.chat.view.ChatActivity;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.message.ActivityMsgListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChatUserInfo;

/**
 * The older activity messages, reached from the drawer's 活动消息, and the older chat screen.
 */
public class MessagesAndChatTest extends OlderScreenTestBase {

    /**
     * Inserts one reminder row for the given user. "sj" carries the given time, which decides the
     * order checked in the list test, and "kssj" is set one day (86,400,000 ms) later.
     */
    private void seedMessage(JsonObject to, int activityId, String name, long time) {
        JsonObject message = new JsonObject();
        message.add("userId", to.get("userId"));
        message.addProperty("hdid", activityId);
        message.addProperty("hdmc", name);
        message.addProperty("ldnc", "领队阿强");
        message.addProperty("kssj", time + 86400000L);
        message.addProperty("sj", time);
        message.addProperty("txlx", 1);
        server.store().table("actmsg", "msgId").insert(message);
    }

    @Test
    public void theDrawersActivityMessagesOpensTheList() {
        // Both flags are stored before launch, and the test waits for HomeFragment before tapping
        // the drawer's row.
        PrefUtil.putBoolean(app(), "app_guide1", true);
        PrefUtil.putBoolean(app(), "autologin", true);
        launch();
        waitFor(HomeFragment.class);
        activity.findViewById(R.id.tv_my_actMsg).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMsgListActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theListShowsTheUsersRemindersNewestFirstAndOpensTheActivity() throws Exception {
        JsonObject user = seedUser("rider@example.com", "secret1", "骑友");
        JsonObject other = seedUser("other@example.com", "secret2", "别人");
        signIn("rider@example.com", "secret1");
        long now = System.currentTimeMillis();
        // The second reminder is one minute (60,000 ms) newer, and the third belongs to another
        // user, so the list must show two rows with 夜骑深南大道 on top.
        seedMessage(user, 11, "环湖骑行", now - 60000);
        seedMessage(user, 12, "夜骑深南大道", now);
        seedMessage(other, 13, "别人的活动", now);

        ActivityMsgListActivity screen = start(ActivityMsgListActivity.class);
        assertEquals("活动提醒", ((TextView) screen.findViewById(R.id.tv_relate_title)).getText().toString());
        ListView rows = findList(screen.findViewById(R.id.pull_refresh_listview));
        // The reminders load asynchronously, so the adapter count is polled rather than read once.
        waitUntil("the reminders", () -> ActivityMsgListActivity.getMessageAdapter(screen).getCount() == 2);
        assertEquals("夜骑深南大道", ActivityMsgListActivity.getMessageAdapter(screen).getItem(0).getHdmc());

        // Row 0 is the newest reminder, for activity 12, so the detail screen must receive a_id
        // 12.
        rows.performItemClick(null, 0, rows.getAdapter().getItemId(0));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.melravex.bicycle.view.square.activity.ActivityDetailActivity", detail.getComponent().getClassName());
        assertEquals(12, detail.getIntExtra("a_id", -1));
    }

    @Test
    public void withNoRemindersTheListSaysSo() throws Exception {
        seedUser("rider@example.com", "secret1", "骑友");
        signIn("rider@example.com", "secret1");
        ActivityMsgListActivity screen = start(ActivityMsgListActivity.class);
        // The empty view may not exist until loading ends, so the poll checks it for null first.
        waitUntil("the empty list", () -> ActivityMsgListActivity.getEmptyView(screen) != null
                && "暂无活动消息".equals(ActivityMsgListActivity.getEmptyView(screen).getText().toString()));
    }

    @Test
    public void theChatSendsToTheRiderAndShowsTheConversation() {
        Intent intent = new Intent(app(), ChatActivity.class);
        // chatType, userInfo and userId are the extras the chat screen reads; the title shows the
        // fifth ChatUserInfo argument.
        intent.putExtra("chatType", 1);
        intent.putExtra("userInfo", new ChatUserInfo("me@example.com", "我", "", "you@example.com", "阿杰", ""));
        intent.putExtra("userId", "796f75406578616d706c652e636f6d");
        ChatActivity screen = start(ChatActivity.class, intent);
        assertEquals("阿杰", ((TextView) screen.findViewById(R.id.tv_chat_title)).getText().toString());

        // Sending with an empty input only shows a toast.
        screen.findViewById(R.id.tv_chat_send).performClick();
        assertEquals("你还什么都没有输入哦", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_chat_input)).setText("明早七点出发");
        screen.findViewById(R.id.tv_chat_send).performClick();
        // The conversation is keyed by the userId extra, and its last message must be addressed to
        // that same id.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("796f75406578616d706c652e636f6d").getLastMessage();
        assertEquals("796f75406578616d706c652e636f6d", sent.getTo());
        ListView messages = (ListView) screen.findViewById(R.id.lv_chat_messages);
        assertEquals(1, messages.getAdapter().getCount());
        // After a send the list holds the one message, and the input is emptied for the next one.
        assertTrue(((EditText) screen.findViewById(R.id.et_chat_input)).getText().toString().isEmpty());
    }

    /**
     * Depth-first search that returns the first ListView it meets, or null when the subtree has
     * none. The view itself is checked first, so a ListView passed in is returned as is.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
