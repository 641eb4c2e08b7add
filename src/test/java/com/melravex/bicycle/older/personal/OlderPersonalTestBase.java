/*
 * Gives the older personal-screen tests their shared steps: seeding users into the fake server's
 * store, logging in, starting a screen by its class name with an intent, and running the main
 * looper so that results posted from worker threads arrive before the test asserts. Every screen
 * that start opens is kept, so that the JUnit after-hook can pause, stop and destroy it. The view
 * helpers first lay a list out so that its rows exist, then walk view trees depth-first to find
 * texts, clickable labels or the first input. Dialog and toast lookups read Robolectric's record
 * of the latest one shown.
 */
package com.melravex.bicycle.older.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal screens' test helpers: users and rows in the server's store, logging in through
 * the login screen, starting an older screen as Android does (by its class, with the intent its
 * opener builds), waiting for results, and reading what lists and dialogs show. A screen is
 * named by its class name.
 */
public abstract class OlderPersonalTestBase extends AppTestBase {
    /**
     * Every seeded user gets this password, and loginAs logs in with it, so the two must agree.
     */
    protected static final String PASSWORD = "abc123";

    /**
     * Controllers of the screens that start opened, in opening order; closeScreens tears down each
     * one after every test.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @org.junit.After
    public void closeScreens() {
        // A screen that finished itself, such as one that sent the user to login, may throw on
        // these lifecycle steps; the catch lets the remaining screens still be closed.
        for (ActivityController<? extends Activity> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and destroyed
            }
        }
    }

    /** A user in the server's store (account = telephone); returns its id. */
    protected int seedUser(String account, String nickname, String city) {
        // account and telephone get the same value, so a lookup by either field finds this user;
        // updateTime is the current clock.
        JsonObject user = new JsonObject();
        user.addProperty("account", account);
        user.addProperty("telephone", account);
        user.addProperty("password", PASSWORD);
        user.addProperty("nickname", nickname);
        user.addProperty("headPhoto", "");
        user.addProperty("city", city);
        user.addProperty("updateTime", System.currentTimeMillis());
        // The store assigns the id and returns it; tests pass it on to follow rows and devices.
        return server.store().users.insert(user);
    }

    /** Starts the program and logs in through the login screen as that user. */
    protected void loginAs(String account) {
        logIn(account, PASSWORD);
    }

    /** The screen's class. */
    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> screen(String name) {
        try {
            // Names are relative to the view.personal package: "activity.PersonListActivity"
            // resolves to com.melravex.bicycle.view.personal.activity.PersonListActivity.
            return (Class<? extends Activity>) Class.forName("com.melravex.bicycle.view.personal." + name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name + " is not in the build", e);
        }
    }

    /** Starts the screen with the intent's extras, as Android starts it. */
    protected Activity start(String name, android.os.Bundle extras) {
        // The intent targets the same class as the controller, so the screen finds the extras in
        // getIntent(), just as when another screen opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen(name));
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() takes the screen through create, start and resume until it is visible, so it is
        // fully shown before the test touches it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen(name), intent).setup();
        screens.add(controller);
        // Runs whatever the screen posted while starting, such as its first load, before the
        // screen is returned.
        idle(0);
        return controller.get();
    }

    /** Runs the main looper and lets worker threads' results arrive. */
    @Override
    protected void idle(long millis) {
        // Advances the main looper's clock by millis and runs the posts that fall due in that
        // span; idle(0) runs only what is already due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        // Three 15 ms sleeps, each followed by a looper run, give background threads about 45 ms
        // to post their results to the main thread; slower results need a later wait.
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // An interrupt ends the waiting early, without running the looper again.
                return;
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }


    protected static String text(View root, int id) {
        // A missing id or a view that is not a TextView throws, which fails the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The list of the screen's pull-to-refresh list of the id. */
    protected static android.widget.ListView refreshList(Activity screen, int id) {
        // The id names the pull-to-refresh wrapper; the rows live in the ListView that it holds.
        return ((com.melravex.bicycle.view.customView.refresh.PullToRefreshListView) screen.findViewById(id))
                .getRefreshableView();
    }

    protected static android.widget.ListView refreshList(View root, int id) {
        return ((com.melravex.bicycle.view.customView.refresh.PullToRefreshListView) root.findViewById(id))
                .getRefreshableView();
    }

    /** Lays the list out so that its rows exist, and returns the shown rows. */
    protected static List<View> rows(AbsListView list) {
        // Measuring and laying out at a fixed 1080 by 20000 pixels makes the list create child
        // views for as many items as fit; that height leaves room for every row of a few seeded
        // items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        // Children are only the rows that were laid out, in screen order, headers and footers
        // included.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The shown row whose view of the id shows the text; null if none. */
    protected static View rowWith(AbsListView list, int id, String shown) {
        for (View row : rows(list)) {
            View v = row.findViewById(id);
            // The whole text must match exactly; a row without a TextView of that id is skipped.
            if (v instanceof TextView && shown.equals(((TextView) v).getText().toString())) {
                return row;
            }
        }
        // Null lets a test either wait for a row to appear or assert that it is absent.
        return null;
    }

    /** Taps the item at the adapter position as the user does. */
    protected void clickItem(AbsListView list, int position) {
        // Lays the list out first so that the row for the position exists as a child.
        rows(list);
        // The child index is the adapter position minus the first visible position; after a layout
        // from the top these are equal, so position 0 is child 0.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Calls the list's item-click listener with the row, the position and the adapter's item
        // id, as a real tap does.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle(0);
    }

    /** The dialog shown last, still showing. */
    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns the last dialog after it is closed, so isShowing keeps a
        // dismissed dialog from being used.
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is showing");
        }
        return dialog;
    }

    /** Taps the button of the shown dialog that reads the label. */
    protected void tapInDialog(String label) {
        // Searches the dialog's whole window, so both the buttons a dialog builder makes and
        // buttons in a custom layout are found.
        View button = find(shownDialog().getWindow().getDecorView(), label);
        if (button == null) {
            throw new AssertionError("no " + label + " in the dialog");
        }
        button.performClick();
        // Lets the effects of the click, including server answers, arrive before the test
        // continues.
        idle(0);
    }

    /** Types into the shown dialog's input line. */
    protected static void typeInDialog(String words) {
        EditText input = findInput(shownDialog().getWindow().getDecorView());
        // setText fires the field's text watchers but sends no key events.
        input.setText(words);
    }

    protected static String lastToast() {
        // This is the text of the latest toast shown, which may date from an earlier step if the
        // last step showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    /** All texts under the view that show, in order. */
    protected static List<String> texts(View v) {
        List<String> found = new ArrayList<>();
        collect(v, found);
        return found;
    }

    private static void collect(View v, List<String> found) {
        // A view that is not visible hides its whole subtree, so nothing under it is collected.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Buttons and edit fields are TextViews too, so their texts are included, in
            // depth-first order.
            found.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    private static View find(View v, String label) {
        // Only a visible, non-editable TextView that is a Button or has a click listener counts,
        // so a title or message with the same words is passed over.
        if (v instanceof TextView && !(v instanceof EditText) && v.getVisibility() == View.VISIBLE
                && label.equals(((TextView) v).getText().toString()) && (v instanceof Button || v.hasOnClickListeners())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The first match in depth-first order wins.
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText findInput(View v) {
        // Returns the first visible EditText met depth-first; the visibility of its parents is not
        // checked.
        if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findInput(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
