/*
 * Sends a comment from the user's page's comment dialog. It finds the PersonDetailActivity behind
 * the clicked view, reads and trims the dialog's text, and passes it with the stored record
 * position to the page's data loader. Empty text only shows a toast.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.activity.PersonDetailActivity;

/**
 * The send button of the comment input on a user's page: sends the typed comment on the record
 * at the position; nothing typed asks for words.
 */
public class ShareImageClickListener implements View.OnClickListener {
    private final int position;

    public ShareImageClickListener(PersonDetailActivity.RecordListener listener, int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PersonDetailActivity activity = activityOf(v.getContext());
        if (activity == null) {
            return;
        }
        LoadingDialog input = PersonDetailActivity.getLoadingDialog(activity);
        // A missing dialog gives an empty string, and trimming makes spaces-only input empty too.
        String text = input == null ? "" : input.getInputView().getText().toString().trim();
        if (ToastUtil.isEmpty(text)) {
            ToastUtil.show(activity, "请输入评论内容");
            return;
        }
        PersonDetailActivity.getDataLoader(activity).comment(position, text);
    }

    /** The page the input belongs to, from the dialog's context. */
    private static PersonDetailActivity activityOf(Context context) {
        // Unwraps context wrappers, such as a dialog's themed context, until an Activity or a
        // plain Context is reached. Anything other than a PersonDetailActivity gives null, and the
        // click is ignored.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof PersonDetailActivity ? (PersonDetailActivity) context : null;
    }
}
