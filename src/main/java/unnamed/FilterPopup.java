package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * The drop-down choice list of the older list screens' filter bars, shown under its anchor as
 * soon as it is made; a tap on a choice tells the listener its position and text (the list stays
 * open until the listener closes it).
 */
public class FilterPopup extends PopupWindow {
    /** Hears the choice tapped. */
    public interface OnSelectListener {
        void onSelect(int position, String option);
    }

    private final ArrayList<String> options;
    private OnSelectListener listener;

    public FilterPopup(Activity activity, ArrayList<String> options, View anchor) {
        // Focusable (last argument true), so the popup takes touches and the back key closes it.
        super(new ListView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.options = options;
        ListView list = (ListView) getContentView();
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, options));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The listener gets the tapped position and its text; the popup is not
                    // dismissed here.
                    listener.onSelect(position, FilterPopup.this.options.get(position));
                }
            }
        });
        // A background is needed for an outside touch to dismiss the window on older platform
        // versions; with setOutsideTouchable, a tap outside closes the list.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        showAsDropDown(anchor);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }
}
