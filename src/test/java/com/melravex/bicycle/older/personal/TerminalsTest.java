/*
 * Covers the older terminal and alarm screens, seeding devices and alarm rows (rmd) into the fake
 * server's store. The scan and rename screens never really run: the test takes the intent the list
 * screen started and hands back a result through Robolectric, as Android does when such a screen
 * returns. Binding, renaming and unbinding are each confirmed both by the screen and by the device
 * row in the store.
 */
package com.melravex.bicycle.older.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.service.BLEService;
import com.melravex.bicycle.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The older terminal screens: the bound terminals (binding by scanning, renaming, unbinding) and
 * the alarm notices.
 */
public class TerminalsTest extends OlderPersonalTestBase {

    /**
     * name and owner are left out when null; a device without userId is one that nobody owns,
     * which the unbind check later relies on.
     */
    private int seedDevice(Integer owner, String imei, String name) {
        JsonObject device = new JsonObject();
        device.addProperty("imei", imei);
        if (name != null) {
            device.addProperty("name", name);
        }
        if (owner != null) {
            device.addProperty("userId", owner);
        }
        return server.store().table("device", "devId").insert(device);
    }

    /** The scan screen the list opened hands back the code. */
    private void scanned(Activity list, String code) {
        // Takes the intent the screen started for scanning (it is removed from the queue) and
        // returns the code under scanRet with RESULT_OK, which reaches the screen's
        // onActivityResult.
        Intent scan = shadowOf(list).getNextStartedActivity();
        Intent result = new Intent();
        result.putExtra("scanRet", code);
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, result);
        // Lets the screen act on the result before the test checks anything.
        idle(0);
    }

    @Test
    public void theUserBindsAScannedTerminalRenamesAndUnbindsIt() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        seedDevice(me, "860001", "小蓝");
        int free = seedDevice(null, "860002", null);
        loginAs("13800000001");
        // The app started its BLE service when it started.
        Robolectric.buildService(BLEService.class).create();

        Activity list = start("setting.BindingDriveActivity", null);
        ListView terminals = (ListView) list.findViewById(R.id.lv_bind_terminals);
        // The count label must read 1 first, which shows that the first load has come back.
        waitUntil("the terminals", () -> "已绑定车辆：1个".equals(text(list, R.id.tv_bind_terminalNum)));
        assertTrue(rowWith(terminals, R.id.o11_terminal_name, "小蓝") != null);

        click(list, R.id.tv_bind_sweep);
        scanned(list, "860002-BT01-KEY01-V1");
        // The scanned code is put to the user in a dialog; binding happens only after its button
        // is tapped.
        tapInDialog("确定");
        waitUntil("bound", () -> "已绑定车辆：2个".equals(text(list, R.id.tv_bind_terminalNum)));
        // The free device now has me as its owner.
        assertEquals(me, server.store().table("device", "devId").get(free).get("userId").getAsInt());
        // The screen also writes a count to preferences under a key made of the account and
        // "_terCount".
        assertEquals(1, PrefUtil.getInt(RuntimeEnvironment.getApplication(), "13800000001_terCount"));

        // Renaming goes through the text form, whose result is sent.
        rowWith(terminals, R.id.o11_terminal_name, "860002").findViewById(R.id.o11_terminal_rename).performClick();
        // The rename tap starts a form screen; its index extra is 1 here, the renamed terminal
        // being the second one bound.
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(1, form.getIntExtra("index", 0));
        Intent renamed = new Intent();
        renamed.putExtra("bikename", "小红");
        // The form's answer comes back under bikename, and the screen sends the new name to the
        // server.
        shadowOf(list).receiveResult(form, Activity.RESULT_OK, renamed);
        waitUntil("renamed", () -> rowWith(terminals, R.id.o11_terminal_name, "小红") != null);
        assertEquals("小红", server.store().table("device", "devId").get(free).get("name").getAsString());

        rowWith(terminals, R.id.o11_terminal_name, "小红").findViewById(R.id.o11_terminal_unbind).performClick();
        tapInDialog("确定");
        waitUntil("unbound", () -> "已绑定车辆：1个".equals(text(list, R.id.tv_bind_terminalNum)));
        // Unbinding removes the userId field from the device rather than setting another value.
        assertFalse(server.store().table("device", "devId").get(free).has("userId"));
    }

    @Test
    public void aBadCodeOrABoundTerminalIsRefused_noTerminalsSaySo() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        int other = seedUser("13800000002", "骑手乙", "深圳");
        seedDevice(other, "860003", "别人的车");
        loginAs("13800000001");
        Activity list = start("setting.BindingDriveActivity", null);
        // With no terminals bound, the screen shows its empty text somewhere in the window.
        waitUntil("no terminals", () -> texts(list.getWindow().getDecorView()).contains("您还没有终端设备，请绑定终端"));

        click(list, R.id.tv_bind_sweep);
        // This shorter code is refused with a toast at once, before any dialog.
        scanned(list, "860003-BT");
        assertEquals("无效信息，请重新扫描", lastToast());
        click(list, R.id.tv_bind_sweep);
        scanned(list, "860003-BT02-KEY02-V1");
        tapInDialog("确定");
        // A terminal owned by someone else is refused by the server, and its owner stays
        // unchanged.
        waitUntil("refused", () -> "此终端已经被绑定,请勿重复绑定".equals(lastToast()));
        assertEquals(other, server.store().table("device", "devId").all().get(0).get("userId").getAsInt());
    }

    /**
     * An alarm of type 1 for the device at time, with its read flag; returns the rmdId.
     */
    private int seedAlarm(int devId, long time, boolean read) {
        JsonObject rmd = new JsonObject();
        rmd.addProperty("devId", devId);
        rmd.addProperty("type", 1);
        rmd.addProperty("time", time);
        rmd.addProperty("read", read);
        return server.store().table("rmd", "rmdId").insert(rmd);
    }

    @Test
    public void alarmNoticesAreGroupedByDayAndATapReadsOne() {
        int me = seedUser("13800000001", "骑手甲", "深圳");
        int bike = seedDevice(me, "860001", "小蓝");
        int other = seedDevice(seedUser("13800000002", "骑手乙", "深圳"), "860009", "别人的车");
        long now = System.currentTimeMillis();
        // Three alarms: an unread one from a minute ago, a read one from 20 days ago and one on
        // another user's device, which must not be listed.
        int today = seedAlarm(bike, now - 60 * 1000, false);
        // 20L keeps the product a long; 20 days is 20 × 24 × 3600 × 1000 = 1,728,000,000 ms.
        seedAlarm(bike, now - 20L * 24 * 3600 * 1000, true);
        seedAlarm(other, now, false);
        loginAs("13800000001");

        Activity notices = start("activity.WarnNoticeListActivity", null);
        ExpandableListView list = (ExpandableListView) notices.findViewById(R.id.warn_list_listview_ex);
        // Four groups are expected: group 0 holds today's alarm, group 1 is empty and group 3
        // holds the older one, so groups are listed even when they hold no alarms.
        waitUntil("the groups", () -> list.getExpandableListAdapter().getGroupCount() == 4);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(3));
        // The header of group 0 shows the day label with its count in brackets.
        assertTrue(texts(rows(list).get(0)).contains("今天（1）"));

        list.expandGroup(0);
        // Packs group 0, child 0 and turns it into a flat position, which counts the group header
        // first, so with group 0 expanded its first child is at flat position 1.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        View child = rows(list).get(flat);
        assertEquals("小蓝", text(child, R.id.o11_warn_terminal));
        // The unread mark shows because the alarm was seeded with read false.
        assertEquals(View.VISIBLE, child.findViewById(R.id.o11_warn_unread).getVisibility());
        // The tap opens a detail dialog and marks the alarm read on the server.
        list.performItemClick(child, flat, list.getExpandableListAdapter().getChildId(0, 0));
        idle(0);
        assertTrue(texts(shownDialog().getWindow().getDecorView()).toString().contains("终端：小蓝"));
        JsonObject stored = server.store().table("rmd", "rmdId").get(today);
        waitUntil("read", () -> stored.get("read").getAsBoolean());
    }

    @Test
    public void withoutALoginTheNoticesGoToLogin() {
        // No login happened, so the screen must send the user to the login screen and finish.
        Activity notices = start("activity.WarnNoticeListActivity", null);
        Intent login = shadowOf(notices).getNextStartedActivity();
        assertEquals("com.melravex.bicycle.view.login.RegActivity", login.getComponent().getClassName());
        assertTrue(notices.isFinishing());
        // findViewById returns null, so the screen never showed its list.
        assertNull(notices.findViewById(R.id.warn_list_listview_ex));
    }
}
