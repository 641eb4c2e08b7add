/*
 * Feeds a list view with comment rows, each showing the commenter's avatar and a clickable text
 * line built from nicknames and the comment content. The constructor picks one of two backing
 * lists and a row count from the list type: types 1 and 2 cap the rows at six and turn the sixth
 * into a "more" entry, while types 3 and 4 show every comment. getViewAt reuses a ViewHolder per
 * row and passes the row to bindItem, whose clickable segments open a user page or a reply dialog.
 * Replies leave the adapter only through the ReplyListener set by the caller. The "more" entry
 * opens a detail page chosen by clickType and given targetId.
 */
package com.melravex.bicycle.view.comment;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.model.span.ClickableTextBuilder;
import com.melravex.bicycle.view.BaseListAdapter;
import com.melravex.bicycle.view.custom.RoundedBitmapTransform;
import com.melravex.bicycle.view.custom.dialog.CommentDialog;
import com.melravex.bicycle.view.community.CommunityDetailFragment;
import com.melravex.bicycle.view.community.PersonalCommunityFragment;
import com.melravex.bicycle.view.live.LiveDetailFragment;
import com.melravex.bicycle.view.map.routedetail.RouteDetailFragment;
import com.melravex.bicycle.view.map.trace.TraceDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseListAdapter<Object> {

    /**
     * Rounding transform used for every avatar load in bindItem; it is created once in the
     * constructor and shared by all rows.
     */
    private RoundedBitmapTransform avatarOptions;
    private ReplyListener replyListener;
    /**
     * Selects which list field holds the data and whether a "more" row appears; only the values 1
     * to 4 bind anything.
     */
    private int listType;
    private int targetId;
    /**
     * Picks the destination page of the "more" entry in TypeClickListener; targetId is the id
     * handed to that page.
     */
    private int clickType;
    private MainActivity activity;
    /**
     * Number of rows reported to the list view. It is public and set only in the constructor, so
     * it does not follow later changes to the list.
     */
    public int count = 6;
    /**
     * Types 1 and 3 read from commentsList, and types 2 and 4 read from commentsAlt. The other
     * field stays null, so each path must read the field that matches its type.
     */
    private List<Comments> commentsList, commentsAlt;

    /**
     * Must be called before any reply is sent, because ReplyClickListener calls replyListener when
     * Send is tapped.
     */
    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * The raw list is stored as List<Comments> without a check. The activity must be a
     * MainActivity, or the cast below throws ClassCastException.
     */
    public CommentListAdapter(Activity activity, List list, int type, int targetId, int clickType) {
        super(activity, list);
        this.listType = type;
        this.targetId = targetId;
        this.clickType = clickType;
        // Worked example: 10 comments give count 6 (rows 0 to 4 are comments and row 5 is "more"),
        // while 4 comments give count 4.
        if (listType == 1) {
            this.commentsList = list;
            if (commentsList.size() <= 6)
                this.count = commentsList.size();
        }
        if (listType == 2){
            this.commentsAlt = list;
            if (commentsAlt.size() <= 6)
                this.count = commentsAlt.size();
        }
        // Types 3 and 4 take the full size, so the list is never cut and no "more" row is shown.
        if (listType == 3){
            this.commentsList = list;
            this.count = commentsList.size();
        }
        if (listType == 4){
            this.commentsAlt = list;
                this.count = commentsAlt.size();
        }
        // A listType outside 1 to 4 leaves count at 6 and both lists null, so getViewAt returns
        // rows with nothing bound.
        this.activity = (MainActivity)activity;
        this.avatarOptions = new RoundedBitmapTransform(context, 4);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    protected long getItemIdAt(int position) {
        return position;
    }

    @Override
    protected View getViewAt(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            // 通过ViewHolder来优化findViewById
            holder = new ViewHolder();
            // 填充布局
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.ft_community_comment_item, parent, false);

            holder.avatarView = (ImageView) view.findViewById(R.id.comment_usericon);
            holder.username = (TextView) view.findViewById(R.id.comment_username);
            holder.replyNameView = (TextView) view.findViewById(R.id.comment_replyname);
            holder.replyIconView = (ImageView) view.findViewById(R.id.comment_replyicon);
            holder.moreView = (TextView) view.findViewById(R.id.comment_havemore);
            holder.commentLayout=(LinearLayout)view.findViewById(R.id.comment_ll);
            holder.replyLayout=(LinearLayout)view.findViewById(R.id.comment_reply_ll);

            // Storing the holder as the view's tag lets a recycled convertView skip the
            // findViewById lookups.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // For positions other than 5, bindItem resets visibility, which undoes the "more" state a
        // recycled row may still carry.
        if (listType == 1) {
            // the sixth row of a shortened list shows the "more" entry instead of a comment
            if (position == 5) {
                holder.moreView.setVisibility(View.VISIBLE);
                holder.commentLayout.setVisibility(View.GONE);
            } else {
                this.bindItem(holder,listType, position);

                // The reply icon opens the creator's page, and its listener is set only when the
                // comment has a replyUser.
                if (commentsList.get(position).replyUser!=null)
                    holder.replyIconView.setOnClickListener(new ReplyClickListener(1,"","",commentsList.get(position).creator.accId,null));
            }
        }
        if (listType == 2) {
            if (position == 5) {
                holder.moreView.setVisibility(View.VISIBLE);
                holder.commentLayout.setVisibility(View.GONE);
            } else {
                this.bindItem(holder,listType, position);

                if (commentsAlt.get(position).replyUser!=null)
                    holder.replyIconView.setOnClickListener(new ReplyClickListener(1,"","",commentsAlt.get(position).creator.accId,null));
            }
        }

        // Type 3 keeps its data in commentsList, so it binds through the type 1 path.
        if (listType == 3) {
                this.bindItem(holder,1, position);

                if (commentsList.get(position).replyUser!=null)
                    holder.replyIconView.setOnClickListener(new ReplyClickListener(1,"","",commentsList.get(position).creator.accId,null));
        }
        // Type 4 shows the whole list with no "more" row and binds through the type 2 path,
        // because it also stores its data in commentsAlt.
        if (listType == 4) {
                this.bindItem(holder,2, position);

                if (commentsAlt.get(position).replyUser!=null)
                    holder.replyIconView.setOnClickListener(new ReplyClickListener(1,"","",commentsAlt.get(position).creator.accId,null));
        }
        // LinkMovementMethod lets the clickable spans built in bindItem receive taps; without it
        // the segments render but do nothing.
        holder.username.setMovementMethod(LinkMovementMethod.getInstance());
        holder.replyNameView.setMovementMethod(LinkMovementMethod.getInstance());
        // This listener is attached to every row, although moreView is visible only on the "more"
        // row.
        holder.moreView.setOnClickListener(new TypeClickListener());//查看更多

        return view;
    }

    private class TypeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each case passes targetId under the key its page expects: accId, liveId, shareId or
            // routeId. Cases 0 and 1 also pass a type, and any other clickType makes the entry do
            // nothing.
            switch (clickType) {
                case 0:
                    Bundle bundle0 = new Bundle();
                    bundle0.putInt("accId", targetId);
                    bundle0.putInt("type",0);
                    activity.openFragment(CommunityDetailFragment.class.getName(), bundle0, true, R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 1:
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("liveId", targetId);
                    bundle1.putInt("type", 1);
                    activity.openFragment(LiveDetailFragment.class.getName(), bundle1, true, R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 2:
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("shareId", targetId);
                    activity.openFragment(TraceDetailFragment.class.getName(), bundle2, true, R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 3:
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("routeId", targetId);
                    activity.openFragment(RouteDetailFragment.class.getName(), bundle3, true, R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Type 1 needs only accId. Type 2 needs the dialog and the accId and nickname of the user
     * being replied to.
     */
    private class ReplyClickListener implements View.OnClickListener {
        private Integer type;
        private String text,nickname;
        private Integer accId;
        private CommentDialog dialog;


        public ReplyClickListener(Integer type,String text,String nickname,Integer accId,CommentDialog dialog) {
            this.type = type;
            this.text = text;
            this.nickname=nickname;
            this.accId = accId;
            this.dialog=dialog;
        }

        @Override
        public void onClick(View v) {
            // 1: open the user's page, 2: send the reply typed into the dialog
            switch (type) {
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putInt("accId", accId);
                    activity.openFragment(PersonalCommunityFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 2:
                    // The input is read from the dialog at click time. An empty input only shows a
                    // toast and leaves the dialog open; otherwise the reply goes to replyListener
                    // and the dialog closes.
                    if (TextUtils.isEmpty(dialog.getInputText()))
                        ToastUtil.showToast(activity,"你还什么都没有输入哦");
                    else {
                        replyListener.sendReply(dialog.getInputText(), accId, nickname);
                        dialog.close();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds one comment from the list chosen by type (1 for commentsList, 2 for commentsAlt) into
     * the holder.
     */
    private void bindItem(ViewHolder holder, int type, final int position) {
        // Visibility is reset first because a recycled view may have been a "more" row.
        holder.commentLayout.setVisibility(View.VISIBLE);
        holder.moreView.setVisibility(View.GONE);
        switch (type) {
            case 1:
                // The avatar URL is the upload base URL joined with the creator's photoUrl.
                ImageLoader.loadImage(activity, AppConstants.TFS_UPLOAD_URL + commentsList.get(position).creator.photoUrl,avatarOptions, holder.avatarView);

                // The reply form is used only when replyUser exists and has a non-zero accId;
                // otherwise the row falls back to the two-segment form.
                if (commentsList.get(position).replyUser != null && commentsList.get(position).replyUser.accId != 0) {
                    holder.username.setText("");
                    // The segments are, in order: the creator's nickname, the word "reply", the
                    // replied user's nickname and the content.
                    ArrayList<String> mList=new ArrayList<String>();
                    mList.add(commentsList.get(position).creator.nickname);
                    mList.add("回复");
                    mList.add(commentsList.get(position).replyUser.nickname);
                    mList.add(commentsList.get(position).content);

                    SpannableStringBuilder mClickableText =new ClickableTextBuilder().buildSegmentedText(mList, mList.size(), new ClickableTextBuilder.PairClickListener() {
                        @Override
                        public void onPairClick(int id, int segment) {
                            Bundle bundle;
                            // The handled ids 0, 2 and 3 match the indices of the creator's
                            // nickname, the replied nickname and the content in mList. Id 1, the
                            // fixed word, falls to default.
                            switch (id){
                                case 0:
                                    bundle = new Bundle();
                                    bundle.putInt("accId", commentsList.get(position).creator.accId);
                                    activity.openFragment(PersonalCommunityFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
                                    break;
                                case 2:
                                    bundle = new Bundle();
                                    bundle.putInt("accId", commentsList.get(position).replyUser.accId);
                                    activity.openFragment(PersonalCommunityFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
                                    break;
                                case 3:
                                    // A new dialog is created on each tap, and its hint names the
                                    // creator.
                                    CommentDialog dialog=new CommentDialog(activity);
                                    TextView sendView=dialog.getSendView();
                                    EditText editText=dialog.getEditText();
                                    editText.setHint("回复"+commentsList.get(position).creator.nickname);
                                    // The Send view is wired, then the dialog is shown.
                                    // The reply targets the creator, not the replyUser.
                                    sendView.setOnClickListener(new ReplyClickListener(2,editText.getText().toString().trim(),commentsList.get(position).creator.nickname,commentsList.get(position).creator.accId,dialog));
                                    dialog.show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, 2);
                    holder.username.setText(mClickableText);
                } else {
                    holder.username.setText("");
                    // There are only two segments here: the creator's nickname at index 0 and the
                    // content at index 1, which opens the reply dialog.
                    ArrayList<String> mList=new ArrayList<String>();
                    mList.add(commentsList.get(position).creator.nickname);
                    mList.add(commentsList.get(position).content);

                    SpannableStringBuilder mClickableText =new ClickableTextBuilder().buildSegmentedText(mList, mList.size(), new ClickableTextBuilder.PairClickListener() {
                        @Override
                        public void onPairClick(int id, int segment) {
                            Bundle bundle;
                            switch (id){
                                case 0:
                                    bundle = new Bundle();
                                    bundle.putInt("accId", commentsList.get(position).creator.accId);
                                    activity.openFragment(PersonalCommunityFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
                                    break;
                                case 1:
                                    CommentDialog dialog=new CommentDialog(activity);
                                    TextView sendView=dialog.getSendView();
                                    EditText editText=dialog.getEditText();
                                    editText.setHint("回复"+commentsList.get(position).creator.nickname);
                                    sendView.setOnClickListener(new ReplyClickListener(2,editText.getText().toString().trim(),commentsList.get(position).creator.nickname,commentsList.get(position).creator.accId,dialog));
                                    dialog.show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, 1);
                    holder.username.setText(mClickableText);
                }
                break;
            case 2:
                // Same layout as case 1, but reading from commentsAlt.
                ImageLoader.loadImage(activity, AppConstants.TFS_UPLOAD_URL + commentsAlt.get(position).creator.photoUrl,avatarOptions, holder.avatarView);

                if (commentsAlt.get(position).replyUser != null && commentsAlt.get(position).replyUser.accId != 0) {
                    holder.username.setText("");
                    ArrayList<String> mList=new ArrayList<String>();
                    mList.add(commentsAlt.get(position).creator.nickname);
                    mList.add("回复");
                    mList.add(commentsAlt.get(position).replyUser.nickname);
                    mList.add(commentsAlt.get(position).content);

                    SpannableStringBuilder mClickableText =new ClickableTextBuilder().buildSegmentedText(mList, mList.size(), new ClickableTextBuilder.PairClickListener() {
                        @Override
                        public void onPairClick(int id, int segment) {
                            Bundle bundle;
                            switch (id){
                                case 0:
                                    bundle = new Bundle();
                                    // This path passes the account id under the key "UserId",
                                    // while the commentsList path uses "accId".
                                    bundle.putInt("UserId", commentsAlt.get(position).creator.accId);
                                    activity.openFragment(PersonalCommunityFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
                                    break;
                                case 2:
                                    bundle = new Bundle();
                                    bundle.putInt("UserId", commentsAlt.get(position).replyUser.accId);
                                    activity.openFragment(PersonalCommunityFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
                                    break;
                                case 3:
                                    CommentDialog dialog=new CommentDialog(activity);
                                    TextView sendView=dialog.getSendView();
                                    EditText editText=dialog.getEditText();
                                    editText.setHint("回复"+commentsAlt.get(position).creator.nickname);
                                    sendView.setOnClickListener(new ReplyClickListener(2,editText.getText().toString().trim(),commentsAlt.get(position).creator.nickname,commentsAlt.get(position).creator.accId,dialog));
                                    dialog.show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, 2);
                    holder.username.setText(mClickableText);
                } else {
                    holder.username.setText("");
                    ArrayList<String> mList=new ArrayList<String>();
                    mList.add(commentsAlt.get(position).creator.nickname);
                    mList.add(commentsAlt.get(position).content);

                    SpannableStringBuilder mClickableText =new ClickableTextBuilder().buildSegmentedText(mList, mList.size(), new ClickableTextBuilder.PairClickListener() {
                        @Override
                        public void onPairClick(int id, int segment) {
                            Bundle bundle;
                            switch (id){
                                case 0:
                                    bundle = new Bundle();
                                    bundle.putInt("UserId", commentsAlt.get(position).creator.accId);
                                    activity.openFragment(PersonalCommunityFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
                                    break;
                                case 1:
                                    CommentDialog dialog=new CommentDialog(activity);
                                    TextView sendView=dialog.getSendView();
                                    EditText editText=dialog.getEditText();
                                    editText.setHint("回复"+commentsAlt.get(position).creator.nickname);
                                    // The text argument here is an empty literal; the reply itself
                                    // is read from the dialog when Send is tapped.
                                    sendView.setOnClickListener(new ReplyClickListener(2,"",commentsAlt.get(position).creator.nickname,commentsAlt.get(position).creator.accId,dialog));
                                    dialog.show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, 1);
                    holder.username.setText(mClickableText);
                }
                break;
            default:
                break;
        }
    }

    public interface ReplyListener {
        /**
         * Receives the dialog's input together with the accId and nickname of the comment's
         * creator.
         */
        void sendReply(String reply, int accId, String nickname);
    }

    /**
     * Caches a row's child views so a recycled row can be rebound without looking them up again.
     */
    private class ViewHolder {
        private ImageView avatarView;
        private TextView username;
        private TextView replyNameView;
        private ImageView replyIconView;
        private TextView moreView;
        private LinearLayout commentLayout;
        private LinearLayout replyLayout;
    }
}
