package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.R;

/**
 * Asks the user to switch Bluetooth on (o11_dialog_bluetooth): a title, a hint, an icon to tap
 * and a button that closes the dialog. A tap on the icon goes to the callback.
 */
public class BluetoothDialog extends Dialog {

    /** Hears the tap on the dialog's icon. */
    public interface Callback {
        /**
         * Called on every icon tap. The dialog stays open unless the callback closes it.
         */
        void onIconClicked();
    }

    private final TextView titleView;
    private final TextView contentView;
    private final ImageView iconView;
    private final TextView cancelView;
    private Callback callback;

    public BluetoothDialog(Activity activity) {
        super(activity);
        // Must come before setContentView, because window features can only be requested before
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the layout's own shape shows and not the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.o11_dialog_bluetooth);
        titleView = (TextView) findViewById(R.id.o11_bluetooth_title);
        contentView = (TextView) findViewById(R.id.o11_bluetooth_content);
        iconView = (ImageView) findViewById(R.id.o11_bluetooth_icon);
        cancelView = (TextView) findViewById(R.id.o11_bluetooth_cancel);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback may still be unset; a tap before setCallback does nothing.
                if (callback != null) {
                    callback.onIconClicked();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Replaces any earlier callback; null turns icon taps off.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Shows the title, the hint, the icon and the closing button's label. */
    public void show(String title, String content, int iconRes, String cancelText) {
        // The views are filled on each call, so one dialog can be shown again with other texts.
        // iconRes must be a drawable resource id.
        titleView.setText(title);
        contentView.setText(content);
        iconView.setImageResource(iconRes);
        cancelView.setText(cancelText);
        show();
    }
}
