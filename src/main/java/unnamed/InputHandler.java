package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.melravex.bicycle.view.newThings.InputActivity;

/**
 * The older input screen's delayed work: message 1, half a second after the screen opens, brings
 * up the keyboard for the input.
 */
public class InputHandler extends Handler {
    private final InputActivity activity;

    public InputHandler(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The half-second delay can outlast the screen, so a finishing screen gets no keyboard;
        // other message codes are ignored.
        if (msg.what == 1 && !activity.isFinishing()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
