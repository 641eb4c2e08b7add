/*
 * Handles the month task picture popup's choices. Only option 100 does anything: it opens a
 * ConfirmDialog for up to 140 characters. The dialog's confirm button closes it and hands the
 * typed words to the activity's uploadImage.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.melravex.bicycle.view.personal.activity.MonthTaskActivity;

/**
 * The month task's picture popup: "文字说明" (100) asks for the words to go with the picture,
 * then shares both as a new feel.
 */
public class PhotoPopupListener extends PhotoPopup {
    private static final int DESCRIBE = 100;
    private static final int MAX_WORDS = 140;

    private final MonthTaskActivity activity;

    public PhotoPopupListener(MonthTaskActivity activity, MonthTaskActivity screen, Bitmap picture) {
        super(screen, picture);
        this.activity = screen;
    }

    @Override
    protected void onOptionSelected(int id) {
        if (id != DESCRIBE) {
            return;
        }
        final ConfirmDialog words = new ConfirmDialog(activity, MAX_WORDS);
        words.showInput("文字说明", "说点什么吧", "分享");
        words.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first; then the words, with no check for empty input, go to
                // uploadImage.
                words.dismiss();
                activity.uploadImage(words.getInputText());
            }
        });
    }
}
