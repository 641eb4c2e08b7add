/*
 * One listener serves either screen. Each constructor sets exactly one of the two activity fields,
 * and onClick picks the input dialog and the sender by which field is non-null. The reply text is
 * placed before the typed text.
 */
package unnamed;

import android.view.View;

import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.record.details.RecordDetailsActivity;
import com.melravex.bicycle.view.square.mark.MarkDetailActivity;

/**
 * The send button of the older landmark and record details' comment input: writes the comment
 * (an answer starts with the input's hint, "回复昵称：") and closes the input.
 */
public class ReplyClickListener implements View.OnClickListener {
    private MarkDetailActivity markDetail;
    private RecordDetailsActivity recordDetail;
    private final String reply;

    public ReplyClickListener(MarkDetailActivity activity, String reply) {
        this.markDetail = activity;
        this.reply = reply;
    }

    public ReplyClickListener(RecordDetailsActivity activity, String reply) {
        this.recordDetail = activity;
        this.reply = reply;
    }

    @Override
    public void onClick(View v) {
        LoadingDialog input = markDetail != null ? MarkDetailActivity.getInputDialog(markDetail)
                : RecordDetailsActivity.getCommentInputDialog(recordDetail);
        String text = input.getInputText();
        // Empty input, as ToastUtil.isEmpty judges it, only shows a toast and leaves the dialog
        // open for typing.
        if (ToastUtil.isEmpty(text)) {
            ToastUtil.show(input.getContext(), "评论内容不能为空");
            return;
        }
        input.dismiss();
        if (markDetail != null) {
            // reply and the typed text are joined with nothing between them, so the hint "回复昵称："
            // and "好" give "回复昵称：好".
            MarkDetailActivity.getMarkPresenter(markDetail).comment(reply + text);
        } else {
            RecordDetailsActivity.getDataLoader(recordDetail).comment(reply + text);
        }
    }
}
