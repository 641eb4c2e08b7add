/*
 * Routes ranking replies to one of the ranking screen's two tab fragments. Each message closes the
 * loading dialog, its code is folded to an index from 0 to 5, and the chosen tab gets the list, or
 * null when the request failed.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.entity.person.PersonalWMYPKEntity;
import com.melravex.bicycle.view.personal.top.MyTopActivity;

import java.util.ArrayList;

/**
 * The ranking screen's rankings from RequestManager: friends (100 to 102, 107 to 109) go to the
 * friends tab, nearby (103 to 105, 110 to 112) to the nearby tab.
 */
public class MyTopHandler extends Handler {
    private final MyTopActivity activity;

    public MyTopHandler(MyTopActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // This runs before the range check, so even an unknown code closes the dialog.
        MyTopActivity.dismissLoadingDialog(activity);
        // Codes from 107 fold onto those from 100; for example, 110 and 103 both give 3, which is
        // the nearby tab.
        int index = msg.what >= 107 ? msg.what - 107 : msg.what - 100;
        if (index < 0 || index > 5) {
            return;
        }
        // Only arg1 0 carries a list; any other result hands null to the tab.
        ArrayList<PersonalWMYPKEntity> riders = msg.arg1 == 0 ? (ArrayList<PersonalWMYPKEntity>) msg.obj : null;
        TopListFragment tab = index >= 3 ? MyTopActivity.getAroundTopFragment(activity)
                : MyTopActivity.getFriendTopFragment(activity);
        tab.showRanking(riders);
    }
}
