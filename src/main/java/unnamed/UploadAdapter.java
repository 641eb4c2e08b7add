package unnamed;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list of uploads on an older screen; the items can be set after it is made (none: empty).
 */
public abstract class UploadAdapter extends BaseAdapter {
    protected ArrayList<UploadItem> items;

    protected UploadAdapter(ArrayList<UploadItem> items) {
        this.items = items;
    }

    public void setItems(ArrayList<UploadItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Items may be null until set; the list is then empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public UploadItem getItem(int position) {
        // Only positions below getCount reach here, so items is not null.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
