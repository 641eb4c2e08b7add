/*
 * Builds the rows of a live's image-text list, where the row at position 0 stands for the live and
 * every other row for an image-text. Each row is bound from its ImageTexts item. A like or comment
 * first changes that item, then sends a request whose reply is addressed to LiveDetailFragment by
 * class name. Position alone picks the target: row 0 uses liveId and the /app/live/ paths, and the
 * other rows use the item's imgTxtId and the /app/imagetext/ paths. The adapter edits the item
 * objects of the list it was given in place, so the list's owner sees every change.
 */
package com.melravex.bicycle.view.community2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.entity.community.Creator;
import com.melravex.bicycle.entity.community.LikedUsers;
import com.melravex.bicycle.entity.community.ReplyUser;
import com.melravex.bicycle.entity.live.ImageTexts;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.model.span.LikedUsersTextBuilder;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.BaseListAdapter;
import com.melravex.bicycle.view.comment.CommentListAdapter;
import com.melravex.bicycle.view.comment.ImageGridAdapter;
import com.melravex.bicycle.view.community.PersonalCommunityFragment;
import com.melravex.bicycle.view.custom.MyRecyclerView;
import com.melravex.bicycle.view.custom.RoundedBitmapTransform;
import com.melravex.bicycle.view.custom.dialog.CommentDialog;
import com.melravex.bicycle.view.customView.NoScrollListView;
import com.melravex.bicycle.view.image.ImageSkimFragment;
import com.melravex.bicycle.view.live.LiveDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播详情的图文列表：第一项是直播本身（LiveDetailFragment puts it first, with the live's id as
 * imgTxtId), the others are the image-texts posted into the live. Each row can be liked and
 * commented; comments and likes of the first row go to the live, the others to the image-text.
 * Results come back to LiveDetailFragment as SendComment, ReplyComment, addZan and delZan.
 */
public class CommunityAdapter extends BaseListAdapter<ImageTexts> {

    /**
     * Cast from the given Activity, so the host must be a MainActivity. Requests and screen
     * changes go through it.
     */
    private MainActivity activity;
    /**
     * The same list object handed to the superclass. getViewAt reads it by position and changes
     * its items in place.
     */
    private List<ImageTexts> items;
    /**
     * Used in place of the item's imgTxtId for every comment, reply and like on row 0.
     */
    private int liveId;
    /**
     * One transform is created once and shared by every row's avatar.
     */
    private RoundedBitmapTransform roundTransform;

    public CommunityAdapter(Context context, Activity activity, List<ImageTexts> list, int liveId) {
        super(context, list);
        this.activity = (MainActivity) activity;
        this.items = list;
        this.liveId = liveId;
        this.roundTransform = new RoundedBitmapTransform(context, 4);
    }

    @Override
    protected long getItemIdAt(int position) {
        // The position serves as the id, so ids follow positions, not items.
        return position;
    }

    @Override
    protected View getViewAt(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. Views are looked up and the fixed parts hidden only when a row is
        // first inflated; everything that depends on the item is set again below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ft_community_item, parent, false);
            holder = new ViewHolder();
            holder.userIcon = (ImageView) view.findViewById(R.id.community_item_usericon);
            holder.userName = (TextView) view.findViewById(R.id.community_item_username);
            holder.date = (TextView) view.findViewById(R.id.community_item_date);
            holder.content = (TextView) view.findViewById(R.id.community_item_content);
            holder.typeIcon = (ImageView) view.findViewById(R.id.community_item_type);
            holder.selectImage = (ImageView) view.findViewById(R.id.community_item_selectimg);
            holder.imageList = (MyRecyclerView) view.findViewById(R.id.community_recyclerview);
            holder.commentButton = (TextView) view.findViewById(R.id.community_comment);
            holder.zanButton = (TextView) view.findViewById(R.id.community_zan);
            holder.zanNames = (TextView) view.findViewById(R.id.community_zan_name);
            holder.commentList = (NoScrollListView) view.findViewById(R.id.community_comment_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.imageList.setLayoutManager(layoutManager);
            // A live's image-texts have no address, share or delete, nor the arrows of the strip
            view.findViewById(R.id.community_item_location).setVisibility(View.GONE);
            view.findViewById(R.id.community_share).setVisibility(View.GONE);
            view.findViewById(R.id.community_delete).setVisibility(View.GONE);
            // The separate like count is hidden here too; the count is shown on the like button
            // itself.
            view.findViewById(R.id.community_zan_count).setVisibility(View.GONE);
            view.findViewById(R.id.community_select_left).setVisibility(View.GONE);
            view.findViewById(R.id.community_select_right).setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ImageTexts item = items.get(position);
        // Missing lists are replaced with empty ones stored back into the item, so later adds and
        // removes never meet null.
        if (item.comments == null) {
            item.comments = new ArrayList<Comments>();
        }
        if (item.likedUsers == null) {
            item.likedUsers = new ArrayList<LikedUsers>();
        }
        // Row 0 is always treated as the live, whatever item sits there.
        final boolean isLive = position == 0;

        if (item.creator != null) {
            holder.userName.setText(item.creator.nickname);
            ImageLoader.display(activity, AppConstants.TFS_UPLOAD_URL + item.creator.photoUrl, roundTransform, holder.userIcon);
            holder.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(item.creator.accId);
                }
            });
        } else {
            // Clearing these keeps a recycled row from showing the previous item's name, avatar or
            // profile tap.
            holder.userName.setText("");
            holder.userIcon.setImageDrawable(null);
            holder.userIcon.setOnClickListener(null);
        }
        holder.date.setText(DateUtils.formatRelativeTime(item.cTime));
        holder.content.setText(item.description);
        // Row 0 gets the live icon; all other rows get the image-text icon.
        holder.typeIcon.setImageDrawable(context.getResources().getDrawable(isLive ? R.drawable.ic_item_live : R.drawable.ic_item_tximg));
        bindImages(holder, item.descImages);

        // Counts show as bare numbers; for example, 3 comments show "3".
        holder.commentButton.setText(item.commentNum + "");
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog(item, isLive);
            }
        });
        holder.zanButton.setText(item.likeNum + "");
        // The icon on the left of the like button follows isLiked: 1 picks the first drawable, and
        // any other value picks the second.
        holder.zanButton.setCompoundDrawables(ImageLoader.getDrawable(activity,
                item.isLiked == 1 ? R.drawable.ic_community_zan : R.drawable.ic_attention), null, null, null);
        holder.zanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike(item, isLive);
            }
        });
        // Cleared first so a recycled row never keeps the names text of the item it showed before.
        holder.zanNames.setText("");
        if (item.likedUsers.isEmpty()) {
            holder.zanNames.setVisibility(View.GONE);
        } else {
            holder.zanNames.setVisibility(View.VISIBLE);
            holder.zanNames.setMovementMethod(LinkMovementMethod.getInstance());
            // The cast requires item.likedUsers to be an ArrayList; the lists created above are.
            holder.zanNames.setText(new LikedUsersTextBuilder().buildLikeText(activity, (ArrayList<LikedUsers>) item.likedUsers,
                    item.likeNum, new LikedUsersTextBuilder.LikeClickListener() {
                        @Override
                        public void onLikeClick(int index) {
                            // The index points into this item's likedUsers, the list the text was
                            // built from.
                            openProfile(item.likedUsers.get(index).accId);
                        }
                    }, 1));
        }

        // "More" of the first row leads to the live, of the others to the image-text's detail
        CommentListAdapter commentAdapter = new CommentListAdapter(activity, item.comments, 2,
                isLive ? liveId : item.imgTxtId, isLive ? 1 : 0);
        // A reply goes to the same target as its row; on row 0, cmtObjId is liveId, otherwise the
        // item's imgTxtId.
        commentAdapter.setReplyListener(new CommentListAdapter.ReplyListener() {
            @Override
            public void sendReply(String reply, int accId, String nickname) {
                ReplyUser replyUser = new ReplyUser();
                replyUser.accId = accId;
                replyUser.nickname = nickname;
                Map<String, Object> body = new HashMap<String, Object>();
                body.put("cmtObjId", isLive ? liveId : item.imgTxtId);
                body.put("content", reply);
                body.put("replyUsrId", accId);
                sendComment(item, isLive, body, reply, replyUser, "ReplyComment");
            }
        });
        // A fresh comment adapter is set on every bind, so the comments are redrawn whenever the
        // row is.
        holder.commentList.setAdapter(commentAdapter);
        return view;
    }

    // No picture hides the image views; one shows it large; more also show the thumbnail strip
    private void bindImages(ViewHolder holder, List<String> descImages) {
        // Null and empty paths are dropped; for example, ["a", "", "b"] keeps a and b, and since
        // two remain the strip is shown.
        final ArrayList<String> images = new ArrayList<String>();
        if (descImages != null) {
            for (String path : descImages) {
                if (!TextUtils.isEmpty(path)) {
                    images.add(path);
                }
            }
        }
        if (images.isEmpty()) {
            holder.selectImage.setVisibility(View.GONE);
            holder.imageList.setVisibility(View.GONE);
            return;
        }
        holder.selectImage.setVisibility(View.VISIBLE);
        ImageLoader.display(activity, AppConstants.TFS_UPLOAD_URL + images.get(0), holder.selectImage);
        holder.selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImages(images, 0);
            }
        });
        // With one picture the strip is hidden, because the large view already shows that picture.
        if (images.size() == 1) {
            holder.imageList.setVisibility(View.GONE);
            return;
        }
        holder.imageList.setVisibility(View.VISIBLE);
        // Taps on a thumbnail open the viewer at that position in the filtered list.
        ImageGridAdapter gridAdapter = new ImageGridAdapter(context, images, holder.selectImage);
        gridAdapter.setOnImageClickListener(new ImageGridAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(View view, int pos) {
                openImages(images, pos);
            }
        });
        holder.imageList.setAdapter(gridAdapter);
    }

    private void showCommentDialog(final ImageTexts item, final boolean isLive) {
        // A new dialog is created for each tap, bound to the item and row kind of the tapped row.
        final CommentDialog dialog = new CommentDialog(activity);
        final EditText input = dialog.getInputView();
        dialog.show();
        dialog.getSendButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input of only spaces counts as empty and leaves the
                // dialog open.
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show(activity, "你还什么都没有输入哦");
                    return;
                }
                dialog.dismiss();
                Map<String, Object> body = new HashMap<String, Object>();
                body.put("cmtObjId", isLive ? liveId : item.imgTxtId);
                body.put("content", text);
                // An item without a creator sends userId 0, unlike the detail screen, which leaves
                // the key out.
                body.put("userId", item.creator == null ? 0 : item.creator.accId);
                sendComment(item, isLive, body, text, null, "SendComment");
            }
        });
    }

    /**
     * The comment is added to the row at once; LiveDetailFragment redraws the list when the reply
     * comes.
     */
    private void sendComment(ImageTexts item, boolean isLive, Map<String, Object> body, String text, ReplyUser replyUser, String type) {
        // The comment is built from the signed-in account and added to the item with its count
        // raised. Nothing is redrawn here, so the row changes on the next list refresh.
        Comments comment = new Comments();
        comment.content = text;
        comment.time = System.currentTimeMillis();
        Creator creator = new Creator();
        creator.accId = AccountManager.getInstance().getAccountId();
        creator.nickname = AccountManager.getInstance().getUserInfo().getNickname();
        creator.photoUrl = AccountManager.getInstance().getUserInfo().getHeadPhoto();
        comment.creator = creator;
        comment.replyUser = replyUser;
        item.comments.add(comment);
        item.commentNum++;

        // Row 0 posts to the live's comment path; other rows post to the image-text one.
        String url = AppConstants.SERVER_URL + (isLive ? "/app/live/comment.do" : "/app/imagetext/comment.do");
        // The reply is addressed to LiveDetailFragment by class name, not to this adapter, and
        // carries the SendComment or ReplyComment type.
        TaskEntity task = new TaskEntity(url, LiveDetailFragment.class.getName(), JsonUtils.toJson2(body), type);
        activity.loadWithDialog(task, activity.getResources().getString(R.string.loadingData));
    }

    // The like state changes at once, then the request goes out
    private void toggleLike(ImageTexts item, boolean isLive) {
        // For example, liking row 0 with liveId 7 gives SERVER_URL + "/app/live/like/7.do", and
        // unliking image-text 12 gives ".../app/imagetext/unlike/12.do".
        String base = AppConstants.SERVER_URL + (isLive ? "/app/live/" : "/app/imagetext/");
        int id = isLive ? liveId : item.imgTxtId;
        TaskEntity task;
        // Unliking keeps the count at 0 or above and removes every entry of the signed-in account,
        // walking backwards so removals don't shift indices still to be checked.
        if (item.isLiked == 1) {
            item.isLiked = 0;
            item.likeNum = Math.max(0, item.likeNum - 1);
            for (int i = item.likedUsers.size() - 1; i >= 0; i--) {
                if (item.likedUsers.get(i).accId == AccountManager.getInstance().getAccountId()) {
                    item.likedUsers.remove(i);
                }
            }
            task = new TaskEntity(base + "unlike/" + id + ".do", LiveDetailFragment.class.getName(), null, "delZan");
        } else {
            // Liking puts the signed-in user first among the names; for example, 2 likes become 3.
            item.isLiked = 1;
            item.likeNum++;
            LikedUsers me = new LikedUsers();
            me.accId = AccountManager.getInstance().getAccountId();
            me.nickname = AccountManager.getInstance().getUserInfo().getNickname();
            me.photoUrl = AccountManager.getInstance().getUserInfo().getHeadPhoto();
            item.likedUsers.add(0, me);
            task = new TaskEntity(base + "like/" + id + ".do", LiveDetailFragment.class.getName(), null, "addZan");
        }
        // Unlike sendComment, a like redraws the list itself before its request goes out.
        notifyDataSetChanged();
        task.setHttpType(1);
        // The request goes through the activity, because the adapter has no task methods of its
        // own.
        activity.sendTask(task);
    }

    private void openProfile(int accId) {
        Bundle bundle = new Bundle();
        bundle.putInt("accId", accId);
        // The profile screen receives the user's id under "accId".
        activity.openFragment(PersonalCommunityFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openImages(ArrayList<String> images, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putStringArrayList("pathList", images);
        // The viewer gets the filtered path list and the index to start at.
        activity.openFragment(ImageSkimFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Holds one row's views and is stored as the row's tag when the row is inflated, so recycled
     * rows skip the lookups.
     */
    private class ViewHolder {
        private ImageView userIcon, typeIcon, selectImage;
        private TextView userName, date, content, commentButton, zanButton, zanNames;
        private MyRecyclerView imageList;
        private NoScrollListView commentList;
    }
}
