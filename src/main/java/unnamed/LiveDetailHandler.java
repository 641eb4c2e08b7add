/*
 * Messages are dropped once the activity is finishing or has no live request; otherwise msg.what
 * picks the case. For request results an arg1 of 0 means success with the payload in obj, and any
 * other arg1 means failure. A successful detail read and each successful state change store the
 * returned LiveDetailEntity in the activity.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.entity.live.ImageTexts;
import com.melravex.bicycle.entity.live.LiveDetailEntity;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.live.LiveDetailActivity;

import java.util.ArrayList;

/**
 * The older live screen's messages: 1 is the refresh tick (the live is read again; ticks waiting
 * behind it are dropped, so one refresh runs at a time); the live read is shown; the live's
 * posts and comments go to their tabs; a resumed, paused or ended live shows its new state.
 */
public class LiveDetailHandler extends Handler {
    /**
     * Shares one switch with the LiveRequest codes, so it must differ from each of them; duplicate
     * case labels would not compile.
     */
    private static final int REFRESH = 1;

    private final LiveDetailActivity activity;

    public LiveDetailHandler(LiveDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (activity.isFinishing() || activity.getLiveRequest() == null) {
            return;
        }
        switch (msg.what) {
            case REFRESH:
                removeMessages(REFRESH);
                activity.getLiveRequest().sendRequest(LiveRequest.DETAIL);
                break;
            case LiveRequest.DETAIL:
                LiveDetailActivity.dismissLoading(activity);
                if (msg.arg1 == 0) {
                    LiveDetailActivity.setDetail(activity, (LiveDetailEntity) msg.obj);
                    LiveDetailActivity.updateDetail(activity, 0);
                } else {
                    ToastUtil.showToast(activity, LiveRequest.failure(msg.obj, "直播加载失败"));
                }
                break;
            case LiveRequest.IMAGE_TEXTS:
                // A failed load of posts or comments is skipped without a message, so the tab
                // keeps what it shows.
                if (msg.arg1 == 0) {
                    LiveDetailActivity.getTrackFragment(activity).showImageTexts((ArrayList<ImageTexts>) msg.obj);
                }
                break;
            case LiveRequest.COMMENTS:
                if (msg.arg1 == 0) {
                    LiveDetailActivity.getCommentFragment(activity).showComments((ArrayList<Comments>) msg.obj);
                }
                break;
            case LiveRequest.RESUME:
                done(msg, "直播已恢复", "恢复直播失败");
                break;
            case LiveRequest.PAUSE:
                done(msg, "直播已暂停", "暂停直播失败");
                break;
            case LiveRequest.END:
                done(msg, "直播已结束", "结束直播失败");
                break;
        }
    }

    /**
     * Shared by the resume, pause and end results, which differ only in their two texts.
     */
    private void done(Message msg, String doneMessage, String failMessage) {
        if (msg.arg1 == 0) {
            LiveDetailActivity.setDetail(activity, (LiveDetailEntity) msg.obj);
        }
        // Only a String obj is passed on as failure text; any other obj, such as the entity of a
        // success, is passed as null, and arg1 goes through so the activity picks between the two
        // texts.
        LiveDetailActivity.showActionResult(activity, msg.arg1, doneMessage,
                LiveRequest.failure(msg.obj instanceof String ? msg.obj : null, failMessage));
    }
}
