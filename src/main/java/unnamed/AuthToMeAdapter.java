/*
 * For each "authorized to me" row, shows the distance from the user to the friend's bike and hides
 * the button. The distance stays empty until a location has been set on the adapter.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.melravex.bicycle.entity.tetminal.AuthManageEntity;
import com.melravex.bicycle.view.personal.friend.AuthorizeActivity;

import java.util.ArrayList;

/**
 * The rows of "authorized to me": how far each friend's bike is; a tap on the row shows it.
 */
public class AuthToMeAdapter extends AuthManageAdapter {

    public AuthToMeAdapter(AuthorizeActivity context, AuthorizeActivity activity, ArrayList<AuthManageEntity> friends) {
        super(activity, friends);
    }

    @Override
    protected void fillRow(AuthManageEntity friend, TextView detail, TextView button) {
        // Empty before setLocation, or when the friend's position is 0,0.
        detail.setText(distanceTo(friend));
        button.setVisibility(View.GONE);
    }
}
