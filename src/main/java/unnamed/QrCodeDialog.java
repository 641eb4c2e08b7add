package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.hd.hdframe.util.ErrorLogger;
import com.melravex.bicycle.R;
import com.melravex.bicycle.zxing.encode.QrCodeEncoder;

/**
 * "My QR code" of the older profile screen (qrcode_dialog_layout): the account as a QR code that
 * others scan to find the user, the head picture (the app's icon while there is none), and the
 * nickname with the gender mark. A tap closes it.
 */
public class QrCodeDialog {
    private final Dialog dialog;

    public QrCodeDialog(Activity activity, Bitmap head, String account, String nickname, int gender) {
        // Inflated with no parent; the dialog gives the layout its parameters.
        View layout = LayoutInflater.from(activity).inflate(R.layout.qrcode_dialog_layout, null);
        // The code is drawn at half the screen width in pixels. For example, 1080 gives 540.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        ImageView headView = (ImageView) layout.findViewById(R.id.qrcode_dialog_head);
        if (head != null) {
            headView.setImageBitmap(head);
        } else {
            headView.setImageResource(R.drawable.ic_launcher);
        }
        TextView nicknameView = (TextView) layout.findViewById(R.id.qrcode_dialog_nickname);
        nicknameView.setText(nickname);
        UserInfoUtils.setGenderIcon(activity, gender, nicknameView);
        try {
            Bitmap code = QrCodeEncoder.createQrCode(account, width / 2);
            ((ImageView) layout.findViewById(R.id.qrcode_dialog_image)).setImageBitmap(code);
        } catch (WriterException e) {
            ErrorLogger.log(e);
        }
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(layout);
        // A tap outside the dialog or on the layout closes it.
        dialog.setCanceledOnTouchOutside(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        // The checks make a repeated show, or a repeated dismiss, do nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
