package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.personal.line.NaviLineActivity;

/**
 * The route planner's search line: the keyboard's search (or enter) looks the typed place up in
 * the user's city, and the map moves there.
 */
public class SearchEditorListener implements TextView.OnEditorActionListener {
    private final NaviLineActivity activity;

    public SearchEditorListener(NaviLineActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Search, done and the enter key go on; any other action returns false and is left to the
        // view.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE
                && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            return false;
        }
        // Trimmed, so a line of spaces counts as empty.
        String place = view.getText().toString().trim();
        if (ToastUtil.isEmpty(place)) {
            ToastUtil.show(activity, "请输入地址");
        } else {
            NaviLineActivity.searchAddress(activity, place, ApplicationData.instance.getAddress());
        }
        // The action is consumed even when the line was empty.
        return true;
    }
}
