/*
 * Applies the results of a user's page's requests to PersonDetailActivity, reaching its state
 * through the activity's static accessors. Every result message carries arg1 0 for success; any
 * other value leads to a toast, a footer error text, or nothing changed. Follow changes are
 * applied locally to the shown person's info. Praise results redraw the count view the user
 * tapped, with the record found by arg2 as its position.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.person.PersonDetailEntity;
import com.melravex.bicycle.entity.person.PersonalDataEntity;
import com.melravex.bicycle.entity.record.FriendRecordEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.activity.PersonDetailActivity;

import java.util.ArrayList;

/**
 * A user's page's results from PersonDataLoader: 100 the page (the header and the first
 * records), 101 more records, 105 / 106 following or unfollowing the user (the button and the
 * fan count follow), 107 / 108 a praise taken back or given (the tapped count follows), 109 a
 * comment sent; and 5, the comment input just opened, which gets the keyboard.
 */
public class PersonDetailHandler extends Handler {
    /**
     * These are the what values this handler answers; the switch ignores any other what.
     */
    private static final int OPEN_INPUT = 5;
    private static final int DETAIL = 100;
    private static final int MORE = 101;
    private static final int FOLLOW = 105;
    private static final int UNFOLLOW = 106;
    private static final int UNPRAISE = 107;
    private static final int PRAISE = 108;
    private static final int COMMENT = 109;
    /** sfgz as the page reads it: 1 the user follows the person, 3 not. */
    private static final int FOLLOWING = 1;
    private static final int NOT_FOLLOWING = 3;

    private final PersonDetailActivity activity;

    public PersonDetailHandler(PersonDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case OPEN_INPUT:
                // The keyboard is asked for only while the comment dialog is showing, so a message
                // arriving after the dialog closed does nothing.
                LoadingDialog input = PersonDetailActivity.getLoadingDialog(activity);
                if (input != null && input.isShowing()) {
                    input.getInputView().requestFocus();
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(input.getInputView(), InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case DETAIL:
                if (msg.arg1 == 0) {
                    PersonDetailActivity.setPersonDetail(activity, (PersonDetailEntity) msg.obj);
                    PersonDetailActivity.updateUserInfo(activity);
                } else {
                    // When the header fails to load, the toast and the footer error text are shown
                    // and the stored detail is left unchanged.
                    ToastUtil.show(activity, "用户信息加载失败");
                    PersonDetailActivity.getFooterHelper(activity).setFooterText(
                            activity.getResources().getString(R.string.loadError));
                }
                break;
            case MORE:
                if (msg.arg1 == 0) {
                    // refreshRecords redraws from the loader's records. On failure,
                    // setFooter(false, ...) shows the error in the footer instead.
                    activity.refreshRecords();
                } else {
                    PersonDetailActivity.getFooterHelper(activity).setFooter(false,
                            activity.getResources().getString(R.string.loadError));
                }
                break;
            case FOLLOW:
            case UNFOLLOW:
                // info is null when the page detail has not loaded. In that case even a successful
                // follow reply is handled as a failure and only the toast shows.
                PersonalDataEntity info = PersonDetailActivity.getPersonDetail(activity) == null ? null
                        : PersonDetailActivity.getPersonDetail(activity).getInfo();
                if (msg.arg1 != 0 || info == null) {
                    ToastUtil.show(activity, msg.what == FOLLOW ? "添加关注失败，请重试" : "取消关注失败，请重试");
                    break;
                }
                boolean following = msg.what == FOLLOW;
                info.setSfgz(following ? FOLLOWING : NOT_FOLLOWING);
                // The fan count moves by one and never goes below 0. Unfollowing at fs 0 gives
                // max(0, -1) = 0; following at fs 4 gives 5.
                info.setFs(Math.max(0, info.getFs() + (following ? 1 : -1)));
                PersonDetailActivity.updateUserInfo(activity);
                // This is reached only after a successful follow or unfollow, once the header has
                // been redrawn.
                ApplicationData.instance.addPendingId(1);
                break;
            case UNPRAISE:
            case PRAISE:
                // Taps are enabled again on success and failure alike, so a failed praise does not
                // leave the praise marks locked.
                PersonDetailActivity.setCanClick(activity, true);
                if (msg.arg1 == 0) {
                    // arg2 is the record's position. recordAt returns null when the position is
                    // out of range or the list is null, and then the view is left as it was.
                    FriendRecordEntity record = recordAt(msg.arg2);
                    if (record != null && PersonDetailActivity.getClickedTextView(activity) != null) {
                        PersonDetailActivity.getClickedTextView(activity).setText(String.valueOf(record.getDzgs()));
                        // The view shows the record's dzgs count and is selected only when sfdz is
                        // 1.
                        PersonDetailActivity.getClickedTextView(activity).setSelected(record.getSfdz() == 1);
                    }
                } else {
                    ToastUtil.show(activity, "操作失败，请重试");
                }
                break;
            case COMMENT:
                LoadingDialog dialog = PersonDetailActivity.getLoadingDialog(activity);
                if (msg.arg1 == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ToastUtil.show(activity, "评论成功");
                    activity.refreshRecords();
                } else {
                    // On failure the dialog stays open, so the typed comment is still there for
                    // another try.
                    ToastUtil.show(activity, "评论失败，请重试");
                }
                break;
        }
    }

    /**
     * Looks up a record in the loader's records with a bounds check. For example, position 3 in a
     * list of 3 gives null.
     */
    private FriendRecordEntity recordAt(int position) {
        ArrayList<FriendRecordEntity> records = PersonDetailActivity.getDataLoader(activity).getRecords();
        return records == null || position < 0 || position >= records.size() ? null : records.get(position);
    }
}
