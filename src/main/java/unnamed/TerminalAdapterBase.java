/*
 * Holds the bound terminals for a ListView: count, item and id all read the one list, and setData
 * swaps it and tells the view to redraw.
 */
package unnamed;

import android.widget.BaseAdapter;

import com.melravex.bicycle.entity.tetminal.BindDriveEntity;

import java.util.ArrayList;

/**
 * The bound terminals of a list, one row each; the subclass draws the rows.
 */
public abstract class TerminalAdapterBase extends BaseAdapter {
    protected ArrayList<BindDriveEntity> drives;

    protected TerminalAdapterBase(ArrayList<BindDriveEntity> drives) {
        this.drives = drives;
    }

    public void setData(ArrayList<BindDriveEntity> drives) {
        this.drives = drives;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty; getItem still needs a non-null list and a position inside
        // it.
        return drives == null ? 0 : drives.size();
    }

    @Override
    public BindDriveEntity getItem(int position) {
        return drives.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
