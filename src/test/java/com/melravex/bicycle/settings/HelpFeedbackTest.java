/*
 * Walks from the home screen through settings to the help-and-feedback screen, then exercises the
 * screens it leads to. The first test picks a problem type in the feedback form's popup and sends
 * the form. It then checks the feed row stored by the server: the user, type, text, app version
 * and device model. The second test refuses whitespace-only text without any request, then checks
 * the service phone row's dial intent and the online-service chat arguments.
 */
package com.melravex.bicycle.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.chat.fragment.ChatFragment;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.person.setting.FeedbackFragment;
import com.melravex.bicycle.view.person.setting.HelpFeedbackFragment;
import com.melravex.bicycle.view.person.setting.SettingFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Help and feedback: the feedback form, the service line and the service chat. */
public class HelpFeedbackTest extends SettingsTestBase {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each click is followed by a wait for the next fragment; settle() runs between the home and
     * settings steps before their views are clicked.
     */
    private HelpFeedbackFragment openHelp() {
        HomeFragment home = loginToHome();
        settle();
        click(home.getView().findViewById(R.id.iv_home_setting));
        SettingFragment settings = waitFor(SettingFragment.class);
        settle();
        click(settings.getView().findViewById(R.id.tv_help_and_feedback));
        return waitFor(HelpFeedbackFragment.class);
    }

    private List<JsonObject> feeds() {
        return server.store().table("feed", "feedId").all();
    }

    @Test
    public void feedbackOfAChosenTypeIsSentAndTheFormCloses() {
        HelpFeedbackFragment help = openHelp();
        click(help.getView().findViewById(R.id.tv_feedback));
        FeedbackFragment form = waitFor(FeedbackFragment.class);
        TextView type = form.getView().findViewById(R.id.tv_my_problem);
        // The form opens with this type already chosen, before the popup is used.
        assertEquals("需求优化", type.getText().toString());

        click(type);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.lv);
        // The popup lists six types; position 1 is the one picked below.
        assertEquals(6, list.getAdapter().getCount());
        // The row is built straight from the adapter with no convertView; clicking it sets the
        // form's type text and dismisses the popup.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("界面优化", ((TextView) row.findViewById(R.id.tv_my_problem)).getText().toString());
        row.performClick();
        assertEquals("界面优化", type.getText().toString());
        assertTrue(!popup.isShowing());

        ((EditText) form.getView().findViewById(R.id.et_feedback_details)).setText("轨迹页面加载太慢");
        click(form.getView().findViewById(R.id.tv_confirm));
        assertEquals("提交成功!", latestToast());
        assertEquals(1, feeds().size());
        JsonObject feed = feeds().get(0);
        assertEquals(userId, feed.get("userId").getAsInt());
        // Picking position 1 in the list is stored as feedType 2.
        assertEquals(2, feed.get("feedType").getAsInt());
        assertEquals("轨迹页面加载太慢", feed.get("feedDetail").getAsString());
        assertEquals("2.3.7", feed.get("appVersion").getAsString());
        assertEquals(Build.MODEL, feed.get("deviceModel").getAsString());
        // After sending, the form closes back to the help screen.
        waitFor(HelpFeedbackFragment.class);
    }

    @Test
    public void blankFeedbackIsRefusedAndTheHelpScreenReachesTheServiceLineAndChat() {
        HelpFeedbackFragment help = openHelp();
        click(help.getView().findViewById(R.id.tv_feedback));
        FeedbackFragment form = waitFor(FeedbackFragment.class);
        ((EditText) form.getView().findViewById(R.id.et_feedback_details)).setText("   ");
        click(form.getView().findViewById(R.id.tv_confirm));
        assertEquals("请填写详细说明,以便我们更好地为您服务!", latestToast());
        assertTrue(received("/app/user/createFeed").isEmpty());
        click(form.getView().findViewById(R.id.setting_back));
        help = waitFor(HelpFeedbackFragment.class);

        // The shown number keeps its dashes, while the dial intent carries only digits.
        assertEquals("400-000-0000", ((TextView) help.getView().findViewById(R.id.tv_phone_num)).getText().toString());
        click(help.getView().findViewById(R.id.rl_phone));
        Intent dial = shadowOf(app()).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; no call is placed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        click(help.getView().findViewById(R.id.tv_service_online));
        ChatFragment chat = waitFor(ChatFragment.class);
        // The service chat is opened with a fixed service user id and chatType 1.
        assertEquals("android_service", chat.getArguments().getString("userId"));
        assertEquals(1, chat.getArguments().getInt("chatType"));
    }
}
