/*
 * Gives the older square tests their shared steps. It resolves a screen class by name and starts
 * it from its intent, and signs a seeded user in. It seeds activities, sign-ups, devices,
 * locations, marks, shops and comments straight into the server store, and it taps lists, popup
 * filters, the tag picker and dialogs. Most seed methods return the inserted JsonObject so tests
 * can read the id the store gave it. Tests seed, sign in and set the last position first, then
 * open a screen and wait for its requests.
 */
package com.melravex.bicycle.older.square;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.older.OlderScreenTestBase;
import com.melravex.bicycle.view.newThings.SelectTagActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The older square, new-things and record screens' tests: the backend stand-in runs, a user signs
 * in as the app does (OlderScreenTestBase), and a screen starts from the intent its opener builds.
 */
public abstract class OlderSquareTestBase extends OlderScreenTestBase {

    /** The screen class of that name. */
    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> screen(String name) {
        try {
            // Class.forName loads the class by its full name, and a name not in the build fails
            // the test with an AssertionError that names it.
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name + " is not in the build", e);
        }
    }

    /** The intent for the screen of that name, as its opener builds it before the extras. */
    protected Intent intentFor(String name) {
        // Only the component is set here; tests add their extras afterwards.
        return new Intent(app(), screen(name));
    }

    protected Activity open(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) screen(intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** A signed-in user on the server, with gender and city. */
    protected JsonObject signedIn(String account, String nickname) throws Exception {
        // The password is always secret1, and the sign-in comes after the seeding, so the account
        // exists by then. The city is set on the row seedUser returned.
        JsonObject user = seedUser(account, "secret1", nickname);
        user.addProperty("city", "深圳");
        signIn(account, "secret1");
        return user;
    }

    /** The app's last known position, as a location fix before left it. */
    protected static void lastPositionAt(double lat, double lng, String city) {
        // This writes the shared static ApplicationData.instance rather than anything scoped to
        // one test.
        ApplicationData.instance.setLatitude(lat);
        ApplicationData.instance.setLongitude(lng);
        ApplicationData.instance.setAddress(city);
    }

    protected JsonObject seedDevice(JsonObject owner) {
        JsonObject device = new JsonObject();
        device.add("userId", owner.get("userId"));
        device.addProperty("name", "车");
        server.store().table("device", "devId").insert(device);
        return device;
    }

    protected void seedLocation(JsonObject device, double lat, double lng, long time) {
        JsonObject loc = new JsonObject();
        // The devId is read from the object seedDevice returned, which relies on insert having
        // filled it in.
        loc.add("devId", device.get("devId"));
        loc.addProperty("lat", lat);
        loc.addProperty("lng", lng);
        // The speed is fixed at 12.5, and only the position and time come from the caller.
        loc.addProperty("speed", 12.5);
        loc.addProperty("time", time);
        server.store().table("loc", "locId").insert(loc);
    }

    /** An activity of the organiser's, published, starting in a day, meeting at the point. */
    protected JsonObject seedActivity(JsonObject organiser, String title, int limit, double lat, double lng) {
        JsonObject row = new JsonObject();
        row.add("userId", organiser.get("userId"));
        row.addProperty("bt", title);
        row.addProperty("bq", "休闲骑");
        // The start is now + 86400000 ms (one day), and the end is an hour after it (3600000 ms).
        // Both are formatted to the minute, so seconds are dropped.
        long start = System.currentTimeMillis() + 86400000L;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        row.addProperty("kssj", format.format(new java.util.Date(start)));
        row.addProperty("jssj", format.format(new java.util.Date(start + 3600000L)));
        row.addProperty("jhdd", "深圳湾公园");
        row.addProperty("jhwd", lat);
        row.addProperty("jhjd", lng);
        row.addProperty("cs", "深圳");
        row.addProperty("xljs", "沿海边骑行");
        row.addProperty("xljt", "");
        row.addProperty("lxr", "阿强");
        row.addProperty("lxdh", "13800000000");
        // xzrs takes the limit exactly as given; seedApply never checks it, so a test can fill an
        // activity directly.
        row.addProperty("xzrs", limit);
        JsonObject intro = new JsonObject();
        intro.addProperty("wz", "一起骑车");
        intro.add("tp", new JsonArray());
        row.add("hdjs", intro);
        // hdzt starts at 1, and sj is the seeding time, which orders activities seeded one after
        // another.
        row.addProperty("hdzt", 1);
        row.addProperty("sj", System.currentTimeMillis());
        row.add("comments", new JsonArray());
        server.store().table("activity", "id").insert(row);
        return row;
    }

    protected void seedApply(JsonObject activity, JsonObject rider) {
        JsonObject apply = new JsonObject();
        // There is no check of the limit or of repeats, so each call adds one more activityapply
        // row.
        apply.add("activityId", activity.get("id"));
        apply.add("userId", rider.get("userId"));
        apply.addProperty("sj", System.currentTimeMillis());
        server.store().table("activityapply", "applyId").insert(apply);
    }

    protected JsonObject seedMark(JsonObject owner, String name, String tag, double lat, double lng) {
        JsonObject row = new JsonObject();
        row.add("userId", owner.get("userId"));
        row.addProperty("mc", name);
        row.addProperty("bq", tag);
        // nr is derived from the name; for example, 老街 gives 老街的介绍.
        row.addProperty("nr", name + "的介绍");
        row.addProperty("wz", "深圳市南山区");
        row.addProperty("cs", "深圳");
        row.addProperty("wd", lat);
        row.addProperty("jd", lng);
        row.add("tp", new JsonArray());
        row.addProperty("sj", System.currentTimeMillis());
        row.add("comments", new JsonArray());
        server.store().table("mark", "id").insert(row);
        return row;
    }

    /** A bike shop of the owner's, in the current version's shape. */
    protected JsonObject seedShop(JsonObject owner, String name, double lat, double lng) {
        JsonObject row = new JsonObject();
        row.add("userId", owner.get("userId"));
        row.addProperty("storeName", name);
        row.addProperty("address", "深圳市福田区");
        row.addProperty("status", 1);
        row.addProperty("telephone", "0755-12345678");
        row.addProperty("workTime", "9:00-21:00");
        row.addProperty("description", "修车、卖车");
        JsonArray pictures = new JsonArray();
        pictures.add("shop.jpg");
        row.add("descImages", pictures);
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        row.add("location", location);
        row.add("comments", new JsonArray());
        server.store().table("store", "storeId").insert(row);
        return row;
    }

    /** A comment in the row, as the screens' comment requests leave it. */
    protected void seedComment(JsonObject row, JsonObject author, String content) {
        JsonObject comment = new JsonObject();
        comment.add("userId", author.get("userId"));
        comment.addProperty("content", content);
        comment.addProperty("time", System.currentTimeMillis());
        // The append is done under the row's lock, so it cannot interleave with other code that
        // synchronizes on the same row.
        synchronized (row) {
            row.getAsJsonArray("comments").add(comment);
        }
    }

    protected static String text(Activity activity, int id) {
        // The view must be a TextView; an id that is not on the screen gives a
        // NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first list view in the view's tree. */
    protected static ListView list(View view) {
        // The search is depth first, so passing a pull-to-refresh view finds the ListView it
        // wraps. It returns null when there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = list(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list's item (the adapter's position, headers counted). */
    protected static void tapItem(ListView list, int index) {
        // Positions count headers: with one header, index 0 becomes position 1.
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    }

    /** Taps the screen's filter and, among the choices it pops up, the one of that text. */
    protected void choose(Activity screen, int filter, String option) {
        screen.findViewById(filter).performClick();
        // The popup is the latest one the application's shadow recorded, and its content view must
        // be a ListView.
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // The option is compared with equals against the adapter's items, so the items must be
            // the option strings themselves.
            if (option.equals(options.getAdapter().getItem(i))) {
                options.performItemClick(options.getChildAt(i), i, i);
                // idle(0) runs what the item click posted before the caller checks the result.
                idle(0);
                return;
            }
        }
        throw new AssertionError(option + " is not among the choices");
    }

    /** The form's row opens the tag picker with the form's tags; the one at the position is kept. */
    protected String pickTag(Activity form, int row, int position) {
        form.findViewById(row).performClick();
        Intent opened = shadowOf(form).getNextStartedActivityForResult().intent;
        // The real tag picker is started from the very intent the form sent, so it opens with the
        // form's tags.
        Activity picker = start(SelectTagActivity.class, opened);
        tapTag(picker, position);
        picker.findViewById(R.id.tv_selectTag_keep).performClick();
        // The picker's own result code and intent are handed back to the form, pairing them with
        // the form's start.
        shadowOf(form).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The tag text is read from the picker's input after keeping the choice.
        return text(picker, R.id.tv_selectTag_inputContent);
    }

    protected void tapTag(Activity picker, int position) {
        GridView tags = (GridView) picker.findViewById(R.id.gv_selectTag_Tags);
        // getChildAt counts laid-out children only, so the position must be among the tags on
        // screen.
        tags.getChildAt(position).findViewById(R.id.tv_selectTag_tag).performClick();
        idle(0);
    }

    /** The dialog shown last, if it still shows. */
    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so it is reported as null; callers can
        // then tell that nothing is showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected int requests(String path) {
        int n = 0;
        // Only exact matches among receivedPaths count, so a path that differs in any character is
        // not counted.
        for (String p : receivedPaths()) {
            if (p.equals(path)) {
                n++;
            }
        }
        return n;
    }
}
