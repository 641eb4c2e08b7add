/*
 * Runs on the looper this handler was built for and reads the detail screen's state through
 * RecordDetailsActivity's static accessors. Messages 1 and 2 hand their request to the activity.
 * Each loader result carries arg1 0 on success; any other value only shows a failure toast. On
 * success the record's counters are changed in place rather than fetched again, and a list is
 * redrawn only when its tab (0 comments, 1 praises) is the current one.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.melravex.bicycle.entity.record.FriendRecordEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.record.details.RecordDetailsActivity;

import java.util.ArrayList;

/**
 * The older record detail's messages: 1 and 2 show the comment and praise tabs' lists (asking for
 * them when not yet loaded), 5 brings up the keyboard for the comment input, and the loader's
 * results (see RecordDataLoader) fill the record, its comments and who praised it.
 */
public class RecordDetailHandler extends Handler {
    private final RecordDetailsActivity activity;

    public RecordDetailHandler(RecordDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive once the screen is finishing are dropped, so no view or toast is
        // touched on a closing activity.
        if (activity.isFinishing()) {
            return;
        }
        RecordDataLoader loader = RecordDetailsActivity.getDataLoader(activity);
        // Read once per message; the comment and praise cases below change this same object in
        // place.
        FriendRecordEntity record = RecordDetailsActivity.getRecord(activity);
        switch (msg.what) {
            case 1:
                RecordDetailsActivity.loadComments(activity);
                break;
            case 2:
                RecordDetailsActivity.loadPraises(activity);
                break;
            case 5:
                // toggleSoftInput flips the keyboard's state, so a 5 that arrives while the
                // keyboard is already up may hide it instead of showing it.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case RecordDataLoader.RECORD:
                if (msg.arg1 == 0) {
                    RecordDetailsActivity.setRecord(activity, loader.getRecord());
                    RecordDetailsActivity.fillRecordViews(activity);
                } else {
                    ToastUtil.show(activity, "记录加载失败，请重新再试");
                }
                break;
            case RecordDataLoader.PRAISERS:
                if (msg.arg1 == 0) {
                    RecordDetailsActivity.setPraisers(activity, loader.getPraisers());
                    RecordDetailsActivity.refreshPraiseList(activity);
                } else {
                    ToastUtil.show(activity, "点赞数据加载失败，请重新再试");
                }
                break;
            case RecordDataLoader.COMMENTS:
                if (msg.arg1 == 0) {
                    showComments(loader);
                } else {
                    ToastUtil.show(activity, "评论数据加载失败，请重新再试");
                }
                break;
            case RecordDataLoader.COMMENT:
                if (msg.arg1 == 0) {
                    // One new comment: plgs grows by one locally, so 3 becomes 4, and the comment
                    // list is taken again from the loader.
                    record.setPlgs(record.getPlgs() + 1);
                    showComments(loader);
                } else {
                    ToastUtil.show(activity, "评论失败，请重新再试");
                }
                break;
            case RecordDataLoader.DELETE_COMMENT:
                if (msg.arg1 == 0) {
                    ArrayList<?> comments = RecordDetailsActivity.getComments(activity);
                    // Removes the entry at the index the activity keeps as selected; that index
                    // must lie inside this list, or remove throws.
                    comments.remove(RecordDetailsActivity.getSelectedIndex(activity));
                    record.setPlgs(record.getPlgs() - 1);
                    showComments(loader);
                } else {
                    ToastUtil.show(activity, "评论删除失败");
                }
                break;
            case RecordDataLoader.PRAISE:
            case RecordDataLoader.UNPRAISE:
                if (msg.arg1 == 0) {
                    boolean praised = msg.what == RecordDataLoader.PRAISE;
                    record.setSfdz(praised ? 1 : 0);
                    // PRAISE sets sfdz to 1 and adds one to dzgs; UNPRAISE sets sfdz to 0 and
                    // takes one away. So dzgs 5 becomes 6, then goes back to 5.
                    record.setDzgs(record.getDzgs() + (praised ? 1 : -1));
                    RecordDetailsActivity.updatePraiseInfo(activity);
                    if (RecordDetailsActivity.getCurrentTab(activity) == 1) {
                        RecordDetailsActivity.loadPraises(activity);
                    }
                } else {
                    ToastUtil.show(activity, "点赞操作失败，请重新再试");
                }
                break;
        }
    }

    /** The comments loaded; the list shows them while its tab is open. */
    private void showComments(RecordDataLoader loader) {
        RecordDetailsActivity.setComments(activity, loader.getComments());
        if (RecordDetailsActivity.getCurrentTab(activity) == 0) {
            RecordDetailsActivity.refreshCommentList(activity);
        }
    }
}
