package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.view.personal.activity.PersonListActivity;

/**
 * The user search's results from PersonListPresenter, handed to the screen.
 */
public class PersonListHandler extends Handler {
    private final PersonListActivity activity;

    public PersonListHandler(PersonListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message, whatever its code, goes to the activity unchanged.
        PersonListActivity.handleMessageFor(activity, msg);
    }
}
