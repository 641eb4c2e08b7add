/*
 * Handles the messages of the user search used for authorizing. A finished search (SEARCH) either
 * shows a failure toast, shows the empty view, or refills the screen's shared person list in place
 * and redraws it. An authorization (UserSearchTask.AUTHORIZE) that succeeds closes the screen with
 * RESULT_OK and "change" set to true, so the screen that opened it can reload its list. All screen
 * state is reached through AuthSearchActivity's static accessors.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.melravex.bicycle.entity.person.PersonEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.square.AuthSearchActivity;

import java.util.ArrayList;

/**
 * The older authorisation search's results: the users found fill the list (nobody shows the empty
 * view); an authorisation made closes the search with RESULT_OK and "change" true, so the list of
 * those authorised is read again.
 */
public class AuthSearchMessageHandler extends MessageHandler {
    /**
     * The message code of a finished search; authorizations arrive with UserSearchTask.AUTHORIZE
     * instead.
     */
    static final int SEARCH = 4;

    private final AuthSearchActivity activity;

    public AuthSearchMessageHandler(Activity context, AuthSearchActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Messages that arrive while the screen is finishing are ignored.
        if (activity.isFinishing()) {
            return;
        }
        if (msg.what == SEARCH) {
            // The loading indicator is closed for every search outcome.
            AuthSearchActivity.cancelLoadingFor(activity);
            ArrayList<PersonEntity> found = (ArrayList<PersonEntity>) msg.obj;
            // An arg1 other than 0 marks a failed search; the rows already shown stay as they
            // were.
            if (msg.arg1 != 0) {
                ToastUtil.show(activity, "搜索失败，请重试");
            } else if (found.isEmpty()) {
                AuthSearchActivity.showEmptyViewFor(activity);
            } else {
                ArrayList<PersonEntity> persons = AuthSearchActivity.getPersonList(activity);
                // The list is cleared and refilled in place, so the screen and the adapter keep
                // sharing one list.
                persons.clear();
                persons.addAll(found);
                AuthSearchActivity.getAdapter(activity).refreshArrayItems(persons);
                AuthSearchActivity.getPullRefreshList(activity).setVisibility(View.VISIBLE);
                if (AuthSearchActivity.getEmptyView(activity) != null) {
                    AuthSearchActivity.getEmptyView(activity).setVisibility(View.GONE);
                }
                // After every non-empty result the footer shows its end text.
                AuthSearchActivity.getListHelper(activity).showEnd("没有更多了");
            }
        } else if (msg.what == UserSearchTask.AUTHORIZE) {
            // An arg1 of 0 means the authorization succeeded.
            if (msg.arg1 == 0) {
                ToastUtil.show(activity, "授权成功");
                Intent result = new Intent();
                result.putExtra("change", true);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            } else {
                ToastUtil.show(activity, "授权失败，请重试");
            }
        }
    }
}
