package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravex.bicycle.R;

/**
 * A picture with a choice of what to do with it (o11_dialog_photo): the picture above, the
 * options added below it and a cancel line; a chosen option goes to the subclass.
 */
public abstract class PhotoPopup {
    private final Dialog dialog;
    private final LinearLayout options;

    protected PhotoPopup(Activity activity, Bitmap picture) {
        dialog = new Dialog(activity);
        // This must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent, so only the layout's own shape shows, at the bottom of the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.o11_dialog_photo);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        ((ImageView) dialog.findViewById(R.id.o11_photo_picture)).setImageBitmap(picture);
        options = (LinearLayout) dialog.findViewById(R.id.o11_photo_options);
        dialog.findViewById(R.id.o11_photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /** The option chosen; the popup is closed by then. */
    protected abstract void onOptionSelected(int id);

    public void addOption(final int id, String text) {
        // Inflated with no parent; addView gives it its layout parameters. Options show in the
        // order they are added.
        TextView option = (TextView) View.inflate(dialog.getContext(), R.layout.o11_item_photo_option, null);
        option.setText(text);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the subclass is told, so the subclass may open another dialog from
                // there.
                dialog.dismiss();
                onOptionSelected(id);
            }
        });
        options.addView(option);
    }

    public void show() {
        dialog.show();
    }
}
