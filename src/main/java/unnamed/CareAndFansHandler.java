/*
 * Passes each message from the follows and fans loading to CareAndFansActivity.handleResult, but
 * only while getActivity still returns the screen. Once getActivity gives null, messages are
 * dropped without effect.
 */
package unnamed;

import android.app.Activity;
import android.os.Message;

import com.melravex.bicycle.view.personal.friend.CareAndFansActivity;

/**
 * The follows and fans lists' results from PersonListPresenter, handed to the screen while it is
 * there.
 */
public class CareAndFansHandler extends MessageHandler {

    public CareAndFansHandler(Activity activity, CareAndFansActivity screen) {
        super(screen);
    }

    @Override
    public void handleMessage(Message msg) {
        CareAndFansActivity screen = (CareAndFansActivity) getActivity();
        if (screen != null) {
            CareAndFansActivity.handleResult(screen, msg);
        }
    }
}
