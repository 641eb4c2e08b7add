/*
 * Shows the live's comments as plain text rows in a ListView built in code. updateCount starts the
 * work: when the count differs from the last one it sent a request for and the fragment has an
 * activity, it asks the live's request object for COMMENTS. showComments then fills the adapter
 * with the comments it is given. The "no comments" header is visible only while the adapter is
 * empty.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.view.live.LiveDetailActivity;

import java.util.ArrayList;

/**
 * The comments tab of the older live screen: each comment with its writer and time. A new count
 * from the live reads them again.
 */
public class CommentFragment extends Fragment {
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    /**
     * -1 differs from any count of zero or more, so the first such update always reads the
     * comments.
     */
    private int shownCount = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        emptyView = new TextView(getActivity());
        emptyView.setPadding(30, 30, 30, 30);
        emptyView.setText("暂无评论");
        // Added as a non-selectable header, so it stays in the list and is hidden through its
        // visibility rather than removed.
        list.addHeaderView(emptyView, null, false);
        return list;
    }

    /** The live now has count comments; they are read again when the count changed. */
    public void updateCount(int count) {
        // Without an activity there is nothing to send the request through. shownCount then stays
        // unchanged, so the next call tries again.
        if (count != shownCount && getActivity() != null) {
            shownCount = count;
            ((LiveDetailActivity) getActivity()).getLiveRequest().sendRequest(LiveRequest.COMMENTS);
        }
    }

    public void showComments(ArrayList<Comments> comments) {
        // Comments that arrive before onCreateView has built the adapter are dropped.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (Comments comment : comments) {
            // A comment with no creator gets an empty writer name. Rows read as the writer, two
            // spaces and the minute-precision time, then the content on a new line.
            String writer = comment.creator == null ? "" : comment.creator.nickname;
            adapter.add(writer + "  " + DateUtils.formatMillis(DateUtils.DATE_MINUTE_FORMAT, comment.time)
                    + "\n" + comment.content);
        }
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
