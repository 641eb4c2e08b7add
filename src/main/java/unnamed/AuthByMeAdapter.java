/*
 * Fills the "authorized by me" rows. Each row shows a fixed line saying the friend can see the
 * user's current position, and a visible button that passes the friend's getZh and getNc to
 * AuthorizeActivity's removal dialog.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.melravex.bicycle.entity.tetminal.AuthManageEntity;
import com.melravex.bicycle.view.personal.friend.AuthorizeActivity;

import java.util.ArrayList;

/**
 * The rows of "authorized by me": each with a button that takes the authorization back (after a
 * confirmation).
 */
public class AuthByMeAdapter extends AuthManageAdapter {
    /**
     * Kept so the click listener can reach the screen after the constructor has returned.
     */
    private final AuthorizeActivity screen;

    public AuthByMeAdapter(AuthorizeActivity context, AuthorizeActivity activity, ArrayList<AuthManageEntity> friends) {
        super(activity, friends);
        this.screen = activity;
    }

    @Override
    protected void fillRow(final AuthManageEntity friend, TextView detail, TextView button) {
        detail.setText("可查看您的即时位置");
        // Rows are reused, so the button is made visible on every fill rather than left to the
        // layout.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthorizeActivity.showRemoveLocationDialog(screen, friend.getZh(), friend.getNc());
            }
        });
    }
}
