/*
 * Builds its whole layout in code: the title, the message, an optional length-limited input line,
 * an optional check box, and two buttons that share the row evenly. Text and showing go together:
 * show sets the texts and displays the dialog, and its four aliases do the same. showInput swaps
 * the message for the input line's hint. Both buttons close the dialog before telling the
 * listener, if one is set.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;

/**
 * The older screens' confirm dialog: a title, a message, and cancel and confirm buttons; made
 * with a length it also has an input line of at most that many characters, and it can carry a
 * check box. The texts are set and the dialog shown in one call. The cancel button closes it;
 * the confirm button, unless the caller sets its own click listener on it, closes it and tells
 * the listener.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final EditText inputView;
    private final CheckBox checkBox;
    private final Button cancelButton;
    private final Button confirmButton;
    /**
     * Null until setListener or setOnConfirmListener is called; both set this same field, and
     * without a listener the buttons just close the dialog.
     */
    private ConfirmListener listener;

    public ConfirmDialog(Activity activity) {
        this(activity, 0);
    }

    /** maxLength above 0 adds the input line, holding at most that many characters. */
    public ConfirmDialog(Activity activity, int maxLength) {
        super(activity);
        // This must come before setContentView. Without the window title, the title text view is
        // the first thing shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets cv_dialog_bg show without the default frame around
        // it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 16 dp in pixels; at a density of 2.0 this is 32 px.
        int padding = dp(16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.cv_dialog_bg);
        // At least 280 dp wide, which is 560 px at a density of 2.0.
        root.setMinimumWidth(dp(280));
        titleView = text(activity, 17);
        titleView.setPadding(padding, padding, padding, 0);
        messageView = text(activity, 15);
        messageView.setPadding(padding, padding, padding, padding);
        inputView = new EditText(activity);
        // Without a length the input line is GONE and takes no space.
        inputView.setVisibility(maxLength > 0 ? View.VISIBLE : View.GONE);
        if (maxLength > 0) {
            // LengthFilter stops typing or pasting at maxLength characters: with 20, a 21st
            // character is refused.
            inputView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        }
        checkBox = new CheckBox(activity);
        // Hidden until showCheckBox is called.
        checkBox.setVisibility(View.GONE);
        cancelButton = new Button(activity);
        cancelButton.setText("取消");
        confirmButton = new Button(activity);
        confirmButton.setText("确定");
        LinearLayout buttons = new LinearLayout(activity);
        // A width of 0 with weight 1 on each button splits the row evenly between them.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(titleView);
        root.addView(messageView);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(padding, 0, padding, 0);
        root.addView(inputView, inputParams);
        // The check box shares the input line's params, so it gets the same side margins.
        root.addView(checkBox, inputParams);
        root.addView(buttons);
        setContentView(root);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss the dialog before the listener is told.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // If a caller later sets its own listener through getConfirmButton, that replaces this
        // one, and the dialog then neither closes nor calls onConfirm by itself.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    private TextView text(Activity activity, int sp) {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    private int dp(int value) {
        // Rounded to the nearest pixel: 16 dp at a density of 1.5 gives 24 px.
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    /** Shows the dialog with the title, the message and the confirm button's label. */
    public void show(String title, String message, String confirmText) {
        titleView.setText(title);
        messageView.setText(message);
        // Made visible again in case an earlier showInput hid it.
        messageView.setVisibility(View.VISIBLE);
        confirmButton.setText(confirmText);
        show();
    }

    /**
     * showDialog, showConfirm, setTexts and setup all just call show, so each of them displays the
     * dialog.
     */
    public void showDialog(String title, String message, String confirmText) {
        show(title, message, confirmText);
    }

    public void showConfirm(String title, String message, String confirmText) {
        show(title, message, confirmText);
    }

    public void setTexts(String title, String message, String confirmText) {
        show(title, message, confirmText);
    }

    public void setup(String title, String message, String confirmText) {
        show(title, message, confirmText);
    }

    /** Shows the dialog of the input line, with the hint in the line in place of a message. */
    public void showInput(String title, String hint, String confirmText) {
        inputView.setHint(hint);
        // show first makes the message visible with empty text, since the message passed is null,
        // and it is hidden again right after.
        show(title, null, confirmText);
        messageView.setVisibility(View.GONE);
    }

    /** Adds the check box with its label, checked or not. */
    public void showCheckBox(String label, boolean checked) {
        checkBox.setText(label);
        checkBox.setChecked(checked);
        // Only changes visibility; it applies to a dialog already shown or to the next show.
        checkBox.setVisibility(View.VISIBLE);
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    /** What was typed in the input line, without leading and trailing blanks. */
    public String getInputText() {
        // Trimmed, so input of spaces alone reads as empty.
        return inputView.getText().toString().trim();
    }

    /** Whether the check box is checked. */
    public boolean isChecked() {
        // The box is read even while hidden; it stays unchecked unless it has been set.
        return checkBox.isChecked();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setOnConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
