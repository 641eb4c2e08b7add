/*
 * Helpers shared by the community tests, built on the app test base. They put users, posts and
 * devices straight into the server's store, log in through the real login screen and drive the
 * main looper. They also find rows, texts, dialogs and clickable spans in the views. Most actions
 * end with idle(0) so that the work they post runs before the test looks again. The list helpers
 * first lay the list out at a large fixed size, because a ListView has no row views until it is
 * laid out.
 */
package com.melravex.bicycle.community;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hd.hdframe.base.BaseFragment;
import com.melravex.bicycle.AppTestBase;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.home.HomeFragment;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The community tests' helpers: users in the store, logging in through the login screen, waiting. */
public abstract class CommunityTestBase extends AppTestBase {
    /**
     * Every seeded user gets this password, and loginAs signs in with it.
     */
    protected static final String PASSWORD = "abc123";

    /** A fresh process: no special-message manager kept from an earlier run. */
    @org.junit.Before
    public void forgetProcessState() throws Exception {
        java.lang.reflect.Field field = com.melravex.bicycle.view.person.message.SpecialMessageManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        // Setting the static field to null makes the next use build a new manager, so no state
        // from an earlier test carries over.
        field.set(null, null);
    }

    /** A user in the server's store; returns its id. */
    protected int seedUser(String telephone, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("account", telephone);
        user.addProperty("telephone", telephone);
        user.addProperty("password", PASSWORD);
        user.addProperty("nickname", nickname);
        user.addProperty("headPhoto", "");
        user.addProperty("updateTime", System.currentTimeMillis());
        // The store's insert returns the new id, which other helpers and the tests use as the
        // user's id.
        return server.store().users.insert(user);
    }

    /** Starts the program and logs in through the login screen as that user; the home page shows. */
    protected HomeFragment loginAs(String telephone) {
        return logIn(telephone, PASSWORD);
    }

    /**
     * Runs the main looper for the given time and lets the results of worker threads arrive; it
     * does not wait for the looper to fall idle, since a running progress spinner never lets it.
     */
    @Override
    protected void idle(long millis) {
        // idleFor advances the looper's clock by the given time and runs whatever falls due. The
        // three rounds below then each sleep 15 ms so worker threads can post, and run what they
        // posted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // On interrupt, the remaining rounds are skipped.
                return;
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /**
     * A device of the user in the server's store, also handed to the app's device list as the
     * device list reply brings it.
     */
    protected int giveDevice(int userId, String name, String imei) {
        JsonObject device = new JsonObject();
        device.addProperty("imei", imei);
        device.addProperty("name", name);
        device.addProperty("userId", userId);
        // The device is stored under its own id; the reply built below carries only that id, the
        // imei and the name.
        int devId = server.store().table("device", "devId").insert(device);
        JsonObject shown = new JsonObject();
        shown.addProperty("devId", devId);
        shown.addProperty("imei", imei);
        shown.addProperty("name", name);
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        list.add(shown);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("errorCode", "");
        reply.add("result", list);
        // The reply has the success, errorCode and result shape and is passed to the device
        // manager as if it came from the server. idle(0) then runs what that posts.
        activity.getDeviceManager().onDevicesLoaded(reply.toString());
        idle(0);
        return devId;
    }


    /** A post row as a user's posting leaves it in the server's table ("imagetext", "live", ...). */
    protected int seedPost(String table, String idField, int creatorId, long createTime, String... fields) {
        JsonObject row = new JsonObject();
        JsonObject creator = new JsonObject();
        creator.addProperty("accId", creatorId);
        // The creator's nickname is copied from the stored user, so creatorId must be the id of a
        // seeded user.
        creator.addProperty("nickname", server.store().users.get(creatorId).get("nickname").getAsString());
        creator.addProperty("photoUrl", "");
        row.add("creator", creator);
        row.add("likedUsers", new com.google.gson.JsonArray());
        row.add("comments", new com.google.gson.JsonArray());
        row.addProperty("cTime", createTime);
        row.addProperty("createTime", createTime);
        // fields is read as name-value pairs, all stored as strings, and with an odd count the
        // last name is ignored. For example, ("title", "x", "description", "y") adds two
        // properties.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            row.addProperty(fields[i], fields[i + 1]);
        }
        return server.store().table(table, idField).insert(row);
    }

    protected int seedImageText(int creatorId, long createTime, String description) {
        // An image-text is a post row with a description and an empty address.
        return seedPost("imagetext", "imgTxtId", creatorId, createTime, "description", description, "address", "");
    }

    /** The shown row of the list whose view of the given id shows the text; null if none. */
    protected View rowWith(ListView list, int id, String text) {
        // Only rows created by the layout in rows() are searched, and the first match wins. The
        // view with the id must be a TextView whose text is exactly equal.
        for (View row : rows(list)) {
            View v = row.findViewById(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    protected void click(BaseFragment page, int id) {
        page.getView().findViewById(id).performClick();
        // idle(0) runs the work the click posted before the caller reads the screen.
        idle(0);
    }

    protected String text(View root, int id) {
        // Fails with an exception if the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the list out so that its rows exist, and returns the shown rows. */
    protected List<View> rows(android.widget.AbsListView list) {
        // An exact size of 1080 by 20000 pixels makes the list create a child for every row that
        // fits in that height. Only those children are returned, in shown order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Taps the item at the adapter position as the user does. */
    protected void clickItem(android.widget.AbsListView list, int position) {
        rows(list);
        // Children are indexed from the first visible position, so the adapter position is shifted
        // by it; a position outside the laid-out rows gives a null row.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle(0);
    }

    /** The phone's position as Android's location service gives it, with an address. */
    protected void placePhone(double lat, double lng, String province, String city, String district, String street) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager manager = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        android.os.Bundle extras = new android.os.Bundle();
        // The address parts travel in the fix's extras; address is the four parts joined with no
        // separators.
        extras.putString("address", province + city + district + street);
        extras.putString("province", province);
        extras.putString("city", city);
        extras.putString("district", district);
        extras.putString("street", street);
        fix.setExtras(extras);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled first, and then the fix is delivered to the location
        // manager's listeners.
        shadowOf(manager).simulateLocation(fix);
    }

    /** The dialog shown last, still showing. */
    protected android.app.Dialog shownDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Fails when no dialog was ever shown or when the latest one has been closed.
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is showing");
        }
        return dialog;
    }

    /** Types into the shown comment dialog and sends. */
    protected void sendInDialog(String text) {
        android.app.Dialog dialog = shownDialog();
        ((EditText) dialog.findViewById(R.id.cv_comment_input)).setText(text);
        // Assumes the latest dialog is the comment dialog, with these input and send views.
        dialog.findViewById(R.id.cv_comment_send).performClick();
        idle(0);
    }

    /** Confirms the shown confirm dialog. */
    protected void confirmDialog() {
        shownDialog().findViewById(R.id.cv_dialog_confirm).performClick();
        idle(0);
    }

    /** Taps the segment of a clickable text (names, comment parts) that starts with the given text. */
    protected void tapSpan(TextView view, String segment) {
        CharSequence text = view.getText();
        // The text must be Spanned; a plain string fails this cast.
        android.text.Spanned spanned = (android.text.Spanned) text;
        for (android.text.style.ClickableSpan span : spanned.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
            int start = spanned.getSpanStart(span);
            // Empty spans are skipped, and the segment only needs to be a prefix of the text from
            // the span's start. The first such span in getSpans order is clicked.
            if (spanned.getSpanEnd(span) > start && text.toString().startsWith(segment, start)) {
                span.onClick(view);
                idle(0);
                return;
            }
        }
        throw new AssertionError("no segment " + segment + " in " + text);
    }

    /** The texts of the list's shown rows, laid out first. */
    protected List<String> listTexts(android.widget.AbsListView list) {
        List<String> found = new ArrayList<>();
        for (View row : rows(list)) {
            collect(row, found);
        }
        return found;
    }

    /** All texts under the view, in order. */
    protected List<String> texts(View v) {
        List<String> found = new ArrayList<>();
        collect(v, found);
        return found;
    }

    private static void collect(View v, List<String> found) {
        // A view that is not VISIBLE is skipped along with all its children, so hidden or gone
        // parts add no text.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView, including subclasses such as buttons and edit fields, adds its text. The
        // traversal is depth first, with the parent before its children.
        if (v instanceof TextView) {
            found.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    protected BaseFragment topFragment() {
        // Returns the first fragment in the manager's list that is added, not hidden and has a
        // view, or null if there is none. When several fragments qualify, the list order decides.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden() && f.getView() != null) {
                return (BaseFragment) f;
            }
        }
        return null;
    }
}
