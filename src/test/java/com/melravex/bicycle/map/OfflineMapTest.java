/*
 * Opens offline maps through the home screen's settings button and waits for the province list. It
 * then filters the list by typing in the search box and takes one city through download, pause,
 * resume and removal, reading the row's name and size text at each step. Rows are found by name
 * prefix among the list's visible children only, so a city must be on screen to be checked. The
 * offline field set by openOfflineMaps is what list(), row() and search() read.
 */
package com.melravex.bicycle.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.person.setting.SettingFragment;
import com.melravex.bicycle.view.person.setting.offlinemap.OfflineMapFragment;

import org.junit.Test;

/** Job: offline maps from Settings: the city list, search by name or pinyin, download, pause, remove. */
public class OfflineMapTest extends MapTestBase {

    private OfflineMapFragment offline;

    private OfflineMapFragment openOfflineMaps() {
        HomeFragment home = loginWithDevice();
        view(home, R.id.iv_home_setting).performClick();
        SettingFragment settings = waitFor(SettingFragment.class);
        view(settings, R.id.tv_setting_offlineMap).performClick();
        offline = waitFor(OfflineMapFragment.class);
        // The adapter is set once the provinces are loaded, so its presence marks the list as
        // ready.
        waitUntil("the provinces listed", () -> list().getExpandableListAdapter() != null);
        return offline;
    }

    private ExpandableListView list() {
        return (ExpandableListView) view(offline, R.id.province_download_list);
    }

    /** The shown row whose name starts with the city's name, or null. */
    private View row(String city) {
        idle(0);
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView name = list().getChildAt(i).findViewById(R.id.name);
            if (name != null && name.getText().toString().startsWith(city)) {
                return list().getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Describes each visible row as its city name, or as g: plus the group text for a group
     * header, separated by commas; it serves as a failure message.
     */
    private String shown() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView name = list().getChildAt(i).findViewById(R.id.name);
            TextView group = list().getChildAt(i).findViewById(R.id.group_text);
            b.append(name != null ? name.getText() : "g:" + group.getText()).append(',');
        }
        return b.toString();
    }

    /**
     * The size text doubles as the status: a size such as 0.0 M when nothing is downloaded, a
     * percentage while downloading, and 暂停中 with a percentage while paused.
     */
    private String state(String city) {
        return ((TextView) row(city).findViewById(R.id.name_size)).getText().toString();
    }

    private void search(String text) {
        ((EditText) view(offline, R.id.et_offlineMap_input)).setText(text);
        idle(0);
    }

    @Test
    public void searchDownloadPauseAndRemoveACity() {
        openOfflineMaps();
        // 全国概要图 (none in the city list), 直辖市, then one group for each province.
        assertEquals(2 + 28, list().getExpandableListAdapter().getGroupCount());
        assertNotNull(row("北京"));
        assertNull(row("杭州"));

        // Pinyin matches anywhere in the name's pinyin: 杭州, 常州 (CHANGZHOU), 漳州 (ZHANGZHOU).
        search("hangzhou");
        assertEquals(View.VISIBLE, view(offline, R.id.iv_offlineMap_clearInput).getVisibility());
        // The search results come back as one group that holds every match.
        assertEquals(1, list().getExpandableListAdapter().getGroupCount());
        assertEquals(3, list().getExpandableListAdapter().getChildrenCount(0));
        assertNotNull(shown(), row("杭州"));
        assertNull(row("北京"));
        search("杭州");
        assertEquals(1, list().getExpandableListAdapter().getChildrenCount(0));
        assertEquals("0.0 M", state("杭州"));

        row("杭州").findViewById(R.id.download_status_image).performClick();
        idle(0);
        // 0% right after the click, and 30% after 3.5 s of idling.
        assertEquals("0%", state("杭州"));
        idle(3500);
        assertEquals("30%", state("杭州"));

        row("杭州").findViewById(R.id.download_status_image).performClick();
        // A second click pauses the download; after 2 s the percentage has not moved.
        idle(2000);
        assertEquals("暂停中:30%", state("杭州"));

        row("杭州").findViewById(R.id.download_status_image).performClick();
        // A third click resumes it; 7.5 s more completes the download, and the name gains 已下载.
        idle(7500);
        assertEquals("杭州（已下载）", ((TextView) row("杭州").findViewById(R.id.name)).getText().toString());

        // A fourth click on a downloaded city removes it, restoring the plain name and the zero
        // size.
        row("杭州").findViewById(R.id.download_status_image).performClick();
        idle(0);
        assertEquals("杭州", ((TextView) row("杭州").findViewById(R.id.name)).getText().toString());
        assertEquals("0.0 M", state("杭州"));

        // Clearing the input restores the full list of 30 groups.
        view(offline, R.id.iv_offlineMap_clearInput).performClick();
        idle(0);
        assertEquals(2 + 28, list().getExpandableListAdapter().getGroupCount());
    }
}
