/*
 * Builds each grid cell from the o10_item_upload layout. It loads the item's local file,
 * centre-cropped, into the image and writes a label for the item's upload state.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melravex.bicycle.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The older upload screen's grid: each picture with how far its upload is.
 */
public class UploadGridAdapter extends UploadAdapter {
    private final Context context;

    /**
     * owner is not used; context both inflates the cells and drives Glide.
     */
    public UploadGridAdapter(Context owner, Context context, ArrayList<UploadItem> items) {
        super(items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells keep their old content, so the image and the label are both set again on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.o10_item_upload, parent, false);
        }
        UploadItem item = getItem(position);
        Glide.with(context).load(new File(item.getPath())).centerCrop()
                .into((ImageView) convertView.findViewById(R.id.o10_upload_image));
        ((TextView) convertView.findViewById(R.id.o10_upload_state)).setText(stateText(item.getState()));
        return convertView;
    }

    /**
     * SENDING, SENT and FAILED get their own labels. WAITING and any other value fall to the
     * default, 等待上传.
     */
    static String stateText(int state) {
        switch (state) {
            case UploadItem.SENDING:
                return "上传中";
            case UploadItem.SENT:
                return "已上传";
            case UploadItem.FAILED:
                return "上传失败";
            default:
                return "等待上传";
        }
    }
}
