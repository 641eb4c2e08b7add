/*
 * One listener class serves three screens: the constructor used sets exactly one of the three
 * activity fields, and onItemClick branches on which is set, checking the landmark detail first,
 * then the live list, and treating anything else as the ranking list.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melravex.bicycle.entity.person.PersonalWMYPKEntity;
import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.live.LiveDetailActivity;
import com.melravex.bicycle.view.personal.activity.PersonDetailActivity;
import com.melravex.bicycle.view.personal.top.LookMoreActivity;
import com.melravex.bicycle.view.live.LiveListActivity;
import com.melravex.bicycle.view.square.mark.MarkDetailActivity;

/**
 * A tap on a row of an older list: a live opens its live screen (the row's item id is the
 * live's id), a ranking row opens the rider's page, someone else's comment on a landmark opens
 * the input to answer them ("回复昵称：").
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Two of these three fields stay null for the life of each listener.
     */
    private LiveListActivity liveList;
    private LookMoreActivity lookMore;
    private MarkDetailActivity markDetail;

    public ItemClickListener(LiveListActivity activity) {
        this.liveList = activity;
    }

    public ItemClickListener(LookMoreActivity activity) {
        this.lookMore = activity;
    }

    public ItemClickListener(MarkDetailActivity activity) {
        this.markDetail = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (markDetail != null) {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof CommentPersonEntity) {
                CommentPersonEntity comment = (CommentPersonEntity) item;
                // A comment with no account, or with an account other than the user's, can be
                // answered; a tap on the user's own comment does nothing.
                if (comment.getZh() == null || !comment.getZh().equals(ApplicationData.instance.getAccount())) {
                    markDetail.showReplyDialog("回复" + comment.getNc() + "：");
                }
            }
        } else if (liveList != null) {
            Intent intent = new Intent(liveList, LiveDetailActivity.class);
            // The adapter's row id is the live's id and goes in as an int extra.
            intent.putExtra("id", (int) id);
            liveList.startActivity(intent);
        } else {
            // Header rows count in position but not in the entries list; with one header, position
            // 3 is entry 2.
            int index = position - ((ListView) parent).getHeaderViewsCount();
            PersonalWMYPKEntity rider = (PersonalWMYPKEntity) LookMoreActivity.getEntries(lookMore).get(index);
            Intent intent = new Intent(lookMore, PersonDetailActivity.class);
            intent.putExtra("account", rider.getZh());
            lookMore.startActivity(intent);
        }
    }
}
