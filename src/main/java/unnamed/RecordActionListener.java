/*
 * Callbacks a record row sends to its screen, each with the row's position in the list, plus
 * notices that a row changed or was removed.
 */
package unnamed;

import android.widget.TextView;

/**
 * What a tap on a part of a record row of a user's page does (FriendRecordAdapter's rows): the
 * row opens the record, the praise mark praises it (or takes the praise back), the comment mark
 * starts a comment on it, the comment count opens its comments, the share mark shares its picture.
 */
public interface RecordActionListener {

    void onItemDetailClicked(int position);

    /**
     * praiseView is the tapped count view itself.
     */
    void onPraiseClicked(int position, TextView praiseView);

    void onCommentInputClicked(int position, String recordId);

    void onCommentClicked(int position);

    void onShareClicked(int position);

    void onItemUpdated(int position);

    void onItemRemoved(int position);
}
