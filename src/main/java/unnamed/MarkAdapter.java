/*
 * Keeps the list and mode that the subclasses' rows are built from, and each setter tells the list
 * view to redraw. getCount treats a null list as empty. A row's id is the landmark's id.
 */
package unnamed;

import android.widget.BaseAdapter;

import com.melravex.bicycle.entity.mark.MarkListEntity;

import java.util.ArrayList;

/**
 * The rows of the older landmark list, in one of its two modes (0 landmarks found, 1 the user's
 * own); setType sets the mode, setMarks the landmarks. An item is the landmark.
 */
public abstract class MarkAdapter extends BaseAdapter {
    /**
     * Stays -1, which is neither mode, until setType is called.
     */
    protected int type = -1;
    protected ArrayList<MarkListEntity> marks;

    /** The mode: 0 landmarks found, 1 the user's own. */
    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    /** The landmarks shown. */
    public void setMarks(ArrayList<MarkListEntity> marks) {
        // The list is held rather than copied, so the presenter's later additions show at the next
        // notify.
        this.marks = marks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return marks == null ? 0 : marks.size();
    }

    @Override
    public MarkListEntity getItem(int position) {
        return marks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return marks.get(position).getId();
    }
}
