package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.entity.live.ImageTexts;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.live.LiveDetailActivity;

import java.util.ArrayList;

/**
 * The posts tab (图文) of the older live screen: the pictures and words posted during the live,
 * newest first, each with its time. A new count from the live reads them again. The live's own
 * rider is told where the posts will show while there are none.
 */
public class TrackFragment extends Fragment {
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    /**
     * -1 matches no real count, so the first updateCount always loads the posts.
     */
    private int shownCount = -1;
    private boolean ownerMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        emptyView = new TextView(getActivity());
        emptyView.setPadding(30, 30, 30, 30);
        // The empty text is a header that cannot be selected. It is hidden rather than removed, so
        // it stays in the list.
        list.addHeaderView(emptyView, null, false);
        showEmptyText();
        return list;
    }

    /** The live belongs to the user looking at it. */
    public void enableOwnerMode() {
        ownerMode = true;
        showEmptyText();
    }

    /** The live now has count posts; they are read again when the count changed. */
    public void updateCount(int count) {
        // Without an activity the count is not recorded, so the same count asks again next time.
        if (count != shownCount && getActivity() != null) {
            shownCount = count;
            ((LiveDetailActivity) getActivity()).getLiveRequest().sendRequest(LiveRequest.IMAGE_TEXTS);
        }
    }

    public void showImageTexts(ArrayList<ImageTexts> texts) {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        // The list must not be null. Each post becomes its time, a line break and its words, plus
        // "[2张图片]" when it has two pictures.
        for (ImageTexts text : texts) {
            int pictures = text.descImages == null ? 0 : text.descImages.size();
            adapter.add(DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, text.cTime) + "\n"
                    + (text.description == null ? "" : text.description)
                    + (pictures > 0 ? "\n[" + pictures + "张图片]" : ""));
        }
        // Run after filling, so the empty text follows the new contents.
        showEmptyText();
    }

    private void showEmptyText() {
        if (emptyView == null) {
            return;
        }
        // Counts only the posts in the adapter, not the header.
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        emptyView.setText(ownerMode ? "直播中发布的图文会显示在这里" : "暂无图文");
    }
}
