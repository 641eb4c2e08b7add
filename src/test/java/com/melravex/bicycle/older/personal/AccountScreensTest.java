/*
 * Runs the personal-area screens for a signed-in user whose rows are seeded straight into the
 * server store; each screen is opened by a dotted name with optional extras. Results are read from
 * the intents a screen starts, from the store's rows and received paths, and from the dialogs and
 * toasts shown. Bikes, location points and authorizations are inserted as store rows to shape what
 * the month task and the authorization pages load. Loads and dialogs arrive later, so waitUntil
 * polls conditions rather than reading them once.
 */
package com.melravex.bicycle.older.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.customView.goal.MySlider;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.home.MineFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The older account screens: settings and logging out, the title bars below the status bar, the
 * profile and editing it, the month task of a bike, location authorizations and the statistics tabs.
 */
public class AccountScreensTest extends OlderPersonalTestBase {

    @Test
    public void settingsKeepTheSwitchesOpenTheirScreensAndLogOut() {
        // The user is seeded and logged in before any screen opens, because the screens load that
        // user.
        seedUser("13800000001", "骑手甲", "深圳");
        loginAs("13800000001");
        Activity settings = start("setting.SettingActivity", null);
        // The push switch is saved under "_terPush", and the switch shows as selected at once.
        click(settings, R.id.rb_setting_terPush);
        assertTrue(PrefUtil.getBoolean(RuntimeEnvironment.getApplication(), "_terPush"));
        assertTrue(settings.findViewById(R.id.rb_setting_terPush).isSelected());

        click(settings, R.id.tv_setting_feedback);
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.melravex.bicycle.view.personal.setting.ModifyFeedActivity", feedback.getComponent().getClassName());
        // The feedback screen must be opened with index 2; the default of 0 in the read makes a
        // missing extra fail the check.
        assertEquals(2, feedback.getIntExtra("index", 0));
        click(settings, R.id.tv_setting_bindBicycle);
        assertEquals("com.melravex.bicycle.view.personal.setting.BindingDriveActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        click(settings, R.id.tv_setting_exitLogin);
        // Logging out needs the dialog's confirm. It then sends /app/user/logout, finishes
        // settings, opens the login and clears "autologin".
        tapInDialog("确定");
        waitUntil("logged out", () -> !received("/app/user/logout").isEmpty());
        waitUntil("the login screen", settings::isFinishing);
        assertEquals("com.melravex.bicycle.view.login.RegActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefUtil.getBoolean(RuntimeEnvironment.getApplication(), "autologin"));
    }

    @Test
    public void theMineTabsAndTheSettingsTitlesLieBelowTheStatusBar() {
        seedUser("13800000001", "骑手甲", "深圳");
        loginAs("13800000001");
        click(activity, R.id.tv_main_tab_mine);
        View mine = waitFor(MineFragment.class).getView();
        View settings = start("setting.SettingActivity", null).findViewById(R.id.tv_setting_back);
        int bar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // A status bar of zero height would let both checks below pass on any layout, so the
        // height must be positive.
        assertTrue(bar > 0);
        // Positions are measured on screen, so any way of placing the titles below the bar passes.
        assertTrue("the Mine tab's title at " + top(mine), top(mine) >= bar);
        assertTrue("the settings' title at " + top(settings), top(settings) >= bar);
    }

    @Test
    public void theProfileShowsTheServersAndAChangedNicknameIsSent() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        // The stored row is changed before login, so the profile loads gender and email from it.
        JsonObject user = server.store().users.get(me);
        user.addProperty("gender", 1);
        user.addProperty("email", "a@b.cn");
        loginAs("13800000001");

        Activity profile = start("setting.UpdateInfoActivity", null);
        // The profile loads asynchronously; once the email shows, the other fields are read.
        waitUntil("the profile", () -> "a@b.cn".equals(text(profile, R.id.tv_update_information_email)));
        assertEquals("骑手甲", text(profile, R.id.tv_update_information_nickname));
        // A stored gender of 1 is shown as 女.
        assertEquals("女", text(profile, R.id.tv_update_information_gender));
        assertEquals("深圳", text(profile, R.id.tv_update_information_city));

        click(profile, R.id.personal_set_info_nickname);
        idle(0);
        // The edit panel opens filled with the current nickname.
        EditText input = (EditText) profile.findViewById(R.id.o11_modify_info_input);
        assertEquals("骑手甲", input.getText().toString());
        input.setText("新昵称");
        click(profile, R.id.o11_modify_info_confirm);
        waitUntil("changed", () -> "新昵称".equals(text(profile, R.id.tv_update_information_nickname)));
        // The store's row now carries the new nickname, and the edit panel is hidden again.
        assertEquals("新昵称", user.get("nickname").getAsString());
        assertEquals(View.GONE, profile.findViewById(R.id.ll_update_info_showFragment).getVisibility());
        assertEquals("修改成功", lastToast());

        click(profile, R.id.ll_update_information_back);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void profileRules_passwordsMustMatch_thirdPartyAccountsExplainThePassword() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        loginAs("13800000001");
        Activity profile = start("setting.UpdateInfoActivity", null);
        waitUntil("the profile", () -> "骑手甲".equals(text(profile, R.id.tv_update_information_nickname)));
        // For this account the row reads 密码 and its image stays hidden.
        assertEquals("密码", text(profile, R.id.tv_update_information_password_title));
        assertFalse(profile.findViewById(R.id.tv_update_information_password_image).isShown());
        click(profile, R.id.personal_set_info_passward);
        idle(0);
        ((EditText) profile.findViewById(R.id.o11_modify_info_input)).setText("secret1");
        ((EditText) profile.findViewById(R.id.o11_modify_info_repeat)).setText("secret2");
        click(profile, R.id.o11_modify_info_confirm);
        // Mismatched entries are refused on the device, and no updatePassword request is sent.
        assertEquals("两次输入的密码不一致", lastToast());
        assertTrue(received("/app/user/updatePassword").isEmpty());

        // With "thirdLogin" set to 2, a newly opened profile retitles the password row 第三方登录, and
        // tapping it shows a dialog containing 微信登录说明.
        PrefUtil.putInt(RuntimeEnvironment.getApplication(), "thirdLogin", 2);
        Activity third = start("setting.UpdateInfoActivity", null);
        assertEquals("第三方登录", text(third, R.id.tv_update_information_password_title));
        click(third, R.id.personal_set_info_passward);
        assertTrue(texts(shownDialog().getWindow().getDecorView()).contains("微信登录说明"));
    }

    /**
     * Adds a device with the given month goal for the owner, plus two location points 0.1° of
     * latitude apart with the later one at 22.6, and returns the device id the store assigns.
     */
    private int seedBike(int owner, String imei, int goal) {
        JsonObject device = new JsonObject();
        device.addProperty("imei", imei);
        device.addProperty("name", "小蓝");
        device.addProperty("userId", owner);
        device.addProperty("monthGoal", goal);
        int devId = server.store().table("device", "devId").insert(device);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 2; i++) {
            JsonObject loc = new JsonObject();
            loc.addProperty("devId", devId);
            loc.addProperty("lat", 22.5 + i * 0.1);
            loc.addProperty("lng", 114.0);
            loc.addProperty("time", now - 1000 + i);
            server.store().table("loc", "locId").insert(loc);
        }
        return devId;
    }

    private Activity monthTask(String bicycle, String name) {
        // "bicycle" must match the seeded device's imei, and its value also becomes part of the
        // findMonthTask path.
        Bundle extras = new Bundle();
        extras.putString("bicycle", bicycle);
        extras.putString("bikename", name);
        return start("activity.MonthTaskActivity", extras);
    }

    @Test
    public void theMonthTaskRunsToTheGoalAndSharesItsPicture() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        seedBike(me, "860001", 10);
        JsonObject user = server.store().users.get(me);
        user.addProperty("balance", 25.5);
        loginAs("13800000001");

        Activity task = monthTask("860001", "小蓝");
        assertEquals("小蓝", text(task, R.id.tv_monthTask_bicycle));
        MySlider slider = (MySlider) task.findViewById(R.id.month_task_ride_value);
        // The slider's maximum comes from the device's monthGoal, 10 here.
        waitUntil("the goal", () -> slider.getMax() == 10);
        // 11 km ridden this month reaches the goal of 10: the picture is offered for sharing.
        waitUntil("the share offer", () -> {
            try {
                return texts(shownDialog().getWindow().getDecorView()).contains("文字说明");
            } catch (AssertionError e) {
                return false;
            }
        });
        tapInDialog("文字说明");
        typeInDialog("本月目标完成");
        tapInDialog("分享");
        // Sharing stores one "feel" row whose wz is the typed text and whose tp holds the one
        // picture.
        waitUntil("shared", () -> server.store().table("feel", "feelId").all().size() == 1);
        JsonObject feel = server.store().table("feel", "feelId").all().get(0);
        assertEquals("本月目标完成", feel.get("wz").getAsString());
        assertEquals(1, feel.getAsJsonArray("tp").size());
        waitUntil("the toast", () -> "分享成功".equals(lastToast()));

        click(task, R.id.tv_monthTask_bill);
        // The user row's balance of 25.5 is shown with two decimals as 25.50, and the billed
        // amount is 0.00.
        assertTrue(texts(shownDialog().getWindow().getDecorView()).contains("本月里程：11km\n本月计费：0.00元\n账户余额：25.50元"));
    }

    @Test
    public void withoutABikeTheMonthTaskAsksToBindOne() {
        seedUser("13800000001", "骑手甲", "深圳");
        loginAs("13800000001");
        // "没有车辆" is passed as the bike. The screen then asks to bind one and sends no
        // findMonthTask request for it.
        Activity task = monthTask("没有车辆", null);
        assertTrue(texts(shownDialog().getWindow().getDecorView()).contains("您还没有绑定终端,是否绑定终端？"));
        tapInDialog("确定");
        assertEquals("com.melravex.bicycle.view.personal.setting.BindingDriveActivity",
                shadowOf(task).getNextStartedActivity().getComponent().getClassName());
        assertTrue(received("/app/dev/findMonthTask/没有车辆").isEmpty());
    }

    /**
     * A row meaning that userId has authorized targetId. Rows that target the signed-in user
     * appear on the first page, and rows the user made appear on the second.
     */
    private void grant(int userId, int targetId) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId);
        row.addProperty("targetId", targetId);
        server.store().table("authorize", "authId").insert(row);
    }

    /** The lists of the screen's pages, in page order. */
    private static List<ListView> pageLists(View root) {
        // Depth-first over the view tree. A PullToRefreshListView contributes its inner list and
        // is not searched further, so each page yields one list, in tree order.
        List<ListView> found = new ArrayList<>();
        if (root instanceof PullToRefreshListView) {
            found.add(((PullToRefreshListView) root).getRefreshableView());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(pageLists(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void authorizationsListBothWaysAndOneIsTakenBack() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        int lender = seedUser("13800000002", "骑手乙", "深圳");
        int viewer = seedUser("13800000003", "骑手丙", "深圳");
        grant(lender, me);
        grant(me, viewer);
        seedBike(lender, "860002", 0);
        loginAs("13800000001");
        // The user's position is set so the lender's row can show a distance.
        ApplicationData.instance.setLatitude(22.5);
        ApplicationData.instance.setLongitude(114.0);

        Activity auth = start("friend.AuthorizeActivity", null);
        waitUntil("authorized to me", () -> rowWith(pageLists(auth.getWindow().getDecorView()).get(0),
                R.id.o11_auth_nickname, "骑手乙") != null);
        View lenderRow = rowWith(pageLists(auth.getWindow().getDecorView()).get(0), R.id.o11_auth_nickname, "骑手乙");
        // The lender's bike has its later point at (22.6, 114.0), 0.1° of latitude from the user,
        // which is about 11.1 km and is what the row shows; the earlier point would give 0 km.
        assertEquals("距您 11.1km", text(lenderRow, R.id.o11_auth_detail));

        // Switching tabs loads the second page, which holds the authorizations the user gave.
        click(auth, R.id.me_toauthorize);
        waitUntil("authorized by me", () -> rowWith(pageLists(auth.getWindow().getDecorView()).get(1),
                R.id.o11_auth_nickname, "骑手丙") != null);
        rowWith(pageLists(auth.getWindow().getDecorView()).get(1), R.id.o11_auth_nickname, "骑手丙")
                .findViewById(R.id.o11_auth_button).performClick();
        // Revoking needs the dialog's confirm; afterwards only the lender's row is left in the
        // store.
        tapInDialog("确定");
        waitUntil("taken back", () -> server.store().table("authorize", "authId").all().size() == 1);
        waitUntil("the list", () -> "已解除授权".equals(lastToast()));
    }

    @Test
    public void statisticsSelectTheTappedTab() {
        // Needs no login. The day tab starts selected, and tapping month moves the selection to
        // it.
        Activity stats = start("data.DataStatisticsActivity", null);
        assertTrue(stats.findViewById(R.id.tv_dataStat_day).isSelected());
        click(stats, R.id.tv_dataStat_month);
        assertTrue(stats.findViewById(R.id.tv_dataStat_month).isSelected());
        assertFalse(stats.findViewById(R.id.tv_dataStat_day).isSelected());
        click(stats, R.id.tv_dataStat_back);
        assertTrue(stats.isFinishing());
    }

    /** The view's top on the screen. */
    private static int top(View view) {
        // getLocationOnScreen fills in x and y, and index 1 is the y coordinate.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }
}
