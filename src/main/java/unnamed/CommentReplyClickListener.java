package unnamed;

import android.view.View;

import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.square.bikeShop.BikeShopDetailsActivity;

/**
 * The send button of the older bike shop detail's comment input: writes the comment (an answer
 * starts with the input's hint, "回复昵称：") and closes the input.
 */
public class CommentReplyClickListener implements View.OnClickListener {
    private final BikeShopDetailsActivity activity;
    private final String hint;

    public CommentReplyClickListener(BikeShopDetailsActivity activity, String hint) {
        this.activity = activity;
        this.hint = hint;
    }

    @Override
    public void onClick(View v) {
        CommentInputDialog input = BikeShopDetailsActivity.getCommentInputDialog(activity);
        String text = input.getInputText();
        // An empty input keeps the dialog open and only shows a toast.
        if (ToastUtil.isEmpty(text)) {
            ToastUtil.show(activity, "评论内容不能为空");
            return;
        }
        input.dismiss();
        // The hint is sent as part of the comment, so a plain comment needs an empty hint.
        BikeShopDetailsActivity.getDetailRequest(activity).comment(hint + text);
    }
}
