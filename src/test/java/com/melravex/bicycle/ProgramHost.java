package com.melravex.bicycle;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Runs the program in Robolectric as its host (README): the backend stand-in up, the Application
 * created from the manifest, MainActivity launched; prints what the screen shows. Not part of
 * the test run: `mvn -B test -Dtest=ProgramHost -Dsurefire.failIfNoSpecifiedTests=false`.
 */
public class ProgramHost extends AppTestBase {
    @Test
    public void run() {
        launch();
        // The run length comes from the system property bicycle.host.millis, and is 3000 ms when
        // it is unset or not a number.
        idle(Long.getLong("bicycle.host.millis", 3000));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments on screen are printed: null entries, removed or hidden fragments, and
            // fragments without a view are skipped.
            if (f != null && f.isAdded() && !f.isHidden() && f.getView() != null) {
                System.out.println("== " + f.getClass().getName());
                print(f.getView(), "  ");
            }
        }
    }

    private static void print(View v, String indent) {
        // A view that is not visible hides its whole subtree, so none of its children are printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The indent is passed on unchanged, so nesting depth does not show in the output.
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
