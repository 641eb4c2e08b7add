/*
 * Binds each social-feed entry (image-text post, live stream, shared track or route) to a list
 * row, and handles the row's taps: profile, detail page, image viewer, commenting, liking and
 * deleting. getViewAt fills a cached ViewHolder from the shared items list and gives each tappable
 * view an ItemClickListener that carries the row position and an action code. Comments, likes and
 * replies change the in-memory entry and refresh the list first, then queue a server request
 * through MainActivity. Deleting is split in two: delete() remembers the position and sends the
 * request, and removeDeletedItem() must be called afterwards to drop the row and clear the busy
 * flag.
 */
package com.melravex.bicycle.view.comment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.entity.community.CommunityListBean;
import com.melravex.bicycle.entity.community.Creator;
import com.melravex.bicycle.entity.community.LikedUsers;
import com.melravex.bicycle.entity.community.ReplyUser;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.model.span.LikedUsersTextBuilder;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.BaseListAdapter;
import com.melravex.bicycle.view.community.CommunityDetailFragment;
import com.melravex.bicycle.view.community.PersonalCommunityFragment;
import com.melravex.bicycle.view.community3.CommunityFragment;
import com.melravex.bicycle.view.custom.MyRecyclerView;
import com.melravex.bicycle.view.customView.NoScrollListView;
import com.melravex.bicycle.view.custom.RoundedBitmapTransform;
import com.melravex.bicycle.view.custom.dialog.CommentDialog;
import com.melravex.bicycle.view.image.ImageSkimFragment;
import com.melravex.bicycle.view.live.LiveDetailFragment;
import com.melravex.bicycle.view.map.routedetail.RouteDetailFragment;
import com.melravex.bicycle.view.map.trace.TraceDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityListAdapter2 extends BaseListAdapter<CommunityListBean.Result> {
    /**
     * Entries shown by this adapter; comment, like and delete handlers edit this list object in
     * place, then call notifyDataSetChanged.
     */
    private List<CommunityListBean.Result> items;
    /**
     * Overwritten on every row bind by the type branches below and passed to that row's
     * CommentListAdapter, so it only describes the row most recently bound.
     */
    private int itemType;// 0-图文类型、1-直播、2-轨迹分享、3-路线
    /**
     * Server id of the most recently bound row (imgTxtId, liveId, shareId or routeId, chosen by
     * type); it is paired with itemType when the comment adapter is built.
     */
    private int itemId;
    /**
     * Host used to load images, open pages and submit network tasks; every navigation and request
     * in this adapter goes through it.
     */
    private MainActivity activity;
    /**
     * Created once with argument 4 and reused for every avatar, so rounding is not rebuilt on each
     * bind.
     */
    private RoundedBitmapTransform roundTransform;
    /**
     * When true, each row shows a delete button bound to action 10; it is read at bind time, so
     * callers must refresh the list after changing it.
     */
    private boolean deletable;
    /**
     * Index recorded by delete() and used later by removeDeletedItem(); it is only meaningful
     * while a delete request is in flight.
     */
    private int deletePosition;
    /**
     * Set when a delete request is sent and cleared only in removeDeletedItem, so a second delete
     * tap in between is refused with a toast.
     */
    private boolean deleting;

    /**
     * The activity argument must be a MainActivity, or the cast in the body throws
     * ClassCastException; the raw list is stored both in the base class and in items.
     */
    public CommunityListAdapter2(Context context, List list, Activity a) {
        super(context, list);
        items = list;
        activity = (MainActivity) a;
        roundTransform = new RoundedBitmapTransform(getContext(), 4);
    }

    /**
     * Affects only rows bound after the call, because visibility and the listener are applied
     * inside getViewAt.
     */
    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    /**
     * Uses the row position as its id, so ids are not stable across inserts or removals.
     */
    @Override
    protected long getItemIdAt(int i) {
        return i;
    }

    @Override
    protected View getViewAt(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflating with the parent but attachToRoot false lets the row's layout params come
            // from the ListView while the list itself adds the view.
            view = LayoutInflater.from(context).inflate(R.layout.ft_community_item, viewGroup, false);
            holder.userName = (TextView) view.findViewById(R.id.community_item_username);
            holder.location = (TextView) view.findViewById(R.id.community_item_location);
            holder.date = (TextView) view.findViewById(R.id.community_item_date);
            holder.content = (TextView) view.findViewById(R.id.community_item_content);
            holder.userIcon = (ImageView) view.findViewById(R.id.community_item_usericon);
            holder.typeIcon = (ImageView) view.findViewById(R.id.community_item_type);
            holder.selectImage = (ImageView) view.findViewById(R.id.community_item_selectimg);
            holder.selectLeft = (ImageView) view.findViewById(R.id.community_select_left);
            holder.selectRight = (ImageView) view.findViewById(R.id.community_select_right);
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.community_item_ll);
            holder.zanLayout = (LinearLayout) view.findViewById(R.id.community_zan_ll);
            holder.imageList = (MyRecyclerView) view.findViewById(R.id.community_recyclerview);
            holder.commentButton = (TextView) view.findViewById(R.id.community_comment);
            holder.zanButton = (TextView) view.findViewById(R.id.community_zan);
            holder.shareButton = (TextView) view.findViewById(R.id.community_share);
            holder.zanNames = (TextView) view.findViewById(R.id.community_zan_name);
            holder.zanCount = (TextView) view.findViewById(R.id.community_zan_count);
            holder.commentList = (NoScrollListView) view.findViewById(R.id.community_comment_list);
            holder.deleteButton = (ImageView) view.findViewById(R.id.community_delete);
            // Caching the holder in the tag means the findViewById lookups run once per inflated
            // view, not once per bind.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // 设置图片列表的显示样式为水平显示
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.imageList.setLayoutManager(layoutManager);
        // photoUrl is a path relative to the upload server, so TFS_UPLOAD_URL is prepended; the
        // shared rounded transform shapes the avatar.
        ImageLoader.display(activity,
                AppConstants.TFS_UPLOAD_URL + items.get(position).result.creator.photoUrl, roundTransform, holder.userIcon);
        // An empty or null address hides the label with INVISIBLE rather than GONE, so the row
        // keeps the same layout whether or not a place is given.
        if (!TextUtils.isEmpty(items.get(position).result.address)) {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(items.get(position).result.address);
            holder.location.setCompoundDrawables(ImageLoader.getDrawable(context, R.drawable.ic_community_location), null, null, null);
        } else {
            holder.location.setVisibility(View.INVISIBLE);
        }
        holder.userName.setText(items.get(position).result.creator.nickname);
        // createTime sits on the outer entry rather than on result, and is shown as a relative
        // time string.
        holder.date.setText(DateUtils.formatRelativeTime(items.get(position).createTime));
        // The + "" turns the int into a String; TextView.setText(int) would treat the number as a
        // string resource id and could throw Resources.NotFoundException.
        holder.commentButton.setText(items.get(position).result.commentNum + "");
        holder.zanButton.setText(items.get(position).result.likeNum + "");
        // The liked-names line is hidden when no user has liked the entry; its text is still
        // rebuilt below so that it stays current.
        if (items.get(position).result.likedUsers == null || items.get(position).result.likedUsers.size() == 0) {
            // 隐藏点赞部分
            holder.zanNames.setVisibility(View.GONE);
        } else {
            // 显示点赞部分
            holder.zanNames.setVisibility(View.VISIBLE);
        }
        // isLiked is compared to 1 exactly; any other value, including 0, shows the not-liked
        // icon.
        if (items.get(position).result.isLiked == 1) {
            // 已赞
            holder.zanButton.setCompoundDrawables(ImageLoader.getDrawable(activity, R.drawable.ic_community_zan), null, null, null);
        } else {
            // 未赞
            holder.zanButton.setCompoundDrawables(ImageLoader.getDrawable(activity, R.drawable.ic_attention), null, null, null);
        }
        // Index 0, action 7: tapping the count toggles this user's like (see case 7 of
        // ItemClickListener).
        holder.zanButton.setOnClickListener(new ItemClickListener(position, 0, 7));
        // Clearing first means a recycled row never shows another entry's names while the new text
        // is being built.
        holder.zanNames.setText("");
        // LinkMovementMethod is required for the clickable name spans to receive taps; without it,
        // the text renders but the names do nothing.
        holder.zanNames.setMovementMethod(LinkMovementMethod.getInstance());
        // A null list is made empty here, so the names line and a later like can use it.
        if (items.get(position).result.likedUsers == null) {
            items.get(position).result.likedUsers = new ArrayList<LikedUsers>();
        }
        // Builds the names text from the liked-users list and its size, with a callback per name;
        // the trailing 1 is passed through unchanged.
        LikedUsersTextBuilder builder = new LikedUsersTextBuilder();
        SpannableStringBuilder spannableStringBuilder = builder.buildLikeText(activity,
                (ArrayList<LikedUsers>) items.get(position).result.likedUsers, items.get(position).result.likedUsers.size(), new LikedUsersTextBuilder.LikeClickListener() {
                    @Override
                    public void onLikeClick(int position_1) {
                        // The list is looked up again at tap time, so position_1 indexes the list
                        // as it stands then, after any like or unlike made since the bind.
                        openProfile(items.get(position).result.likedUsers.get(position_1).accId);
                    }
                }, 1);
        holder.zanNames.setText(spannableStringBuilder);

        // The four type checks below are separate ifs, not an else chain; each sets itemType and
        // itemId, the body text, the type icon and the image area for its own type.
        if (items.get(position).type == 0) {// 图文类型
            itemType = 0;
            itemId = items.get(position).result.imgTxtId;
            // 设置图片可见、并监听
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.content.setText(items.get(position).result.description);
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_item_tximg));
            // Only a non-null descImages list binds images and makes the preview open the
            // full-image viewer (action 4); with two or more images the horizontal strip is shown
            // as well.
            if (items.get(position).result.descImages != null) {
                bindImages(holder, items.get(position).result.descImages, position);
                holder.selectImage.setOnClickListener(new ItemClickListener(position, 0, 4));
            }
        }
        // A live entry always hides the arrows and strip; its single descImage, if non-empty, is
        // wrapped in a one-item list so bindImages takes its one-image path.
        if (items.get(position).type == 1) {// 直播
            itemType = 1;
            itemId = items.get(position).result.liveId;
            // 设置图片可见
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.content.setText(items.get(position).result.description);
            holder.selectLeft.setVisibility(View.GONE);
            holder.selectRight.setVisibility(View.GONE);
            holder.imageList.setVisibility(View.GONE);
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_item_live));
            if (items.get(position).result.descImage != null) {
                if (items.get(position).result.descImage.length() != 0) {
                    List<String> strings = new ArrayList<String>();
                    strings.add(items.get(position).result.descImage);
                    bindImages(holder, strings, position);
                    // Tapping a live preview uses action 1 and opens the live detail page rather
                    // than the image viewer.
                    holder.selectImage.setOnClickListener(new ItemClickListener(position, 0, 1));
                }
            }
        }
        // A track entry shows trackName as its text and starts with the preview hidden; the
        // preview appears only when imageUrl is neither null nor empty.
        if (items.get(position).type == 2) {// 轨迹
            itemType = 2;
            itemId = items.get(position).result.shareId;
            holder.content.setText(items.get(position).result.trackName);
            holder.selectLeft.setVisibility(View.GONE);
            holder.selectRight.setVisibility(View.GONE);
            holder.imageList.setVisibility(View.GONE);
            holder.selectImage.setVisibility(View.GONE);
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_item_trace));
            if (items.get(position).result.imageUrl != null) {
                if (!"".equals(items.get(position).result.imageUrl)) {
                    holder.selectImage.setVisibility(View.VISIBLE);
                    List<String> strings = new ArrayList<String>();
                    strings.add(items.get(position).result.imageUrl);
                    bindImages(holder, strings, position);
                    // As with live entries, the preview tap opens the track detail page through
                    // action 1.
                    holder.selectImage.setOnClickListener(new ItemClickListener(position, 0, 1));
                }
            }
        }
        // A route entry keeps its previous body text when routeName is null; otherwise it mirrors
        // the track branch using routeId.
        if (items.get(position).type == 3) {// 路线
            itemType = 3;
            itemId = items.get(position).result.routeId;
            if (items.get(position).result.routeName != null) {
                holder.content.setText(items.get(position).result.routeName);
            }
            holder.selectImage.setVisibility(View.GONE);
            holder.selectLeft.setVisibility(View.GONE);
            holder.selectRight.setVisibility(View.GONE);
            holder.imageList.setVisibility(View.GONE);
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_item_route));
            if (items.get(position).result.imageUrl != null) {
                if (!"".equals(items.get(position).result.imageUrl)) {
                    holder.selectImage.setVisibility(View.VISIBLE);
                    List<String> strings = new ArrayList<String>();
                    strings.add(items.get(position).result.imageUrl);
                    bindImages(holder, strings, position);
                    holder.selectImage.setOnClickListener(new ItemClickListener(position, 0, 1));
                }
            }
        }
        // 设置评论
        final CommentListAdapter commentListAdapter = new CommentListAdapter(activity, items.get(position).result.comments, 1, itemId, itemType);
        commentListAdapter.setReplyListener(new CommentListAdapter.ReplyListener() {
            // Called when the user replies to an existing comment. The endpoint and cmtObjId come
            // from the type: for example, type 1 with liveId 42 posts to SERVER_URL +
            // "/app/live/comment.do" with cmtObjId 42, the text, and replyUsrId. A local Comments
            // built from the signed-in account and the replied-to user is appended, and commentNum
            // is raised by one before the request is queued, so the reply shows at once.
            @Override
            public void sendReply(String text, int replyUserId, String replyNickName) {
                Map<String, Object> map_comment = new HashMap<>();
                String path = "";
                if (items.get(position).type == 0) {
                    path = AppConstants.SERVER_URL + "/app/imagetext/comment.do";
                    map_comment.put("cmtObjId", items.get(position).result.imgTxtId);
                }
                if (items.get(position).type == 1) {
                    path = AppConstants.SERVER_URL + "/app/live/comment.do";
                    map_comment.put("cmtObjId", items.get(position).result.liveId);
                }
                if (items.get(position).type == 2) {
                    path = AppConstants.SERVER_URL + "/app/trackshare/comment.do";
                    map_comment.put("cmtObjId", items.get(position).result.shareId);
                }
                if (items.get(position).type == 3) {
                    path = AppConstants.SERVER_URL + "/app/route/comment.do";
                    map_comment.put("cmtObjId", items.get(position).result.routeId);
                }
                map_comment.put("content", text);
                map_comment.put("replyUsrId", replyUserId);
                // The request body is the JSON form of this map, sent as the task's post
                // parameter.
                String postParam = JsonUtils.toJson2(map_comment);
                items.get(position).result.commentNum++;
                Comments comments = new Comments();
                comments.content = text;
                Creator creator = new Creator();
                creator.nickname = AccountManager.getInstance().getUserInfo().getNickname();
                creator.accId = AccountManager.getInstance().getAccountId();
                creator.photoUrl = AccountManager.getInstance().getUserInfo().getHeadPhoto();
                ReplyUser replyUser = new ReplyUser();
                replyUser.nickname = replyNickName;
                replyUser.accId = replyUserId;
                comments.creator = creator;
                comments.replyUser = replyUser;
                // The entry's comments list must be non-null here, since the reply is appended to
                // it directly.
                items.get(position).result.comments.add(comments);
                notifyDataSetChanged();
                // The task is tagged "CommunityItemComment" with PersonalCommunityFragment's class
                // name as its target; the reply is already shown before the response arrives.
                TaskEntity taskEntity = new TaskEntity(path, PersonalCommunityFragment.class.getName(), postParam, "CommunityItemComment");
                activity.loadWithDialog(taskEntity, activity.getResources().getString(R.string.loadingData));
            }
        });
        // The action codes given below are: 0 for the avatar (author profile), 1 for the whole row
        // (detail page), 6 for the comment button (input dialog), 8 for share and 10 for delete.
        holder.commentList.setAdapter(commentListAdapter);
        holder.userIcon.setOnClickListener(new ItemClickListener(position, 0, 0));
        holder.itemLayout.setOnClickListener(new ItemClickListener(position, 0, 1));
        holder.commentButton.setOnClickListener(new ItemClickListener(position, 0, 6));
        holder.shareButton.setOnClickListener(new ItemClickListener(position, 0, 8));
        // The delete listener is attached only when deletable; a recycled row keeps its old
        // listener, but the button is hidden whenever deletable is false.
        holder.deleteButton.setVisibility(deletable ? View.VISIBLE : View.GONE);
        if (deletable) {
            holder.deleteButton.setOnClickListener(new ItemClickListener(position, 0, 10));
        }
        return view;
    }

    /**
     * Chooses a layout from the image count. Zero images hides the preview, arrows and strip. One
     * image shows only the preview, or hides it when the path is empty. Two or more show the first
     * image as the preview, the arrows, and a horizontal strip whose taps open the viewer at the
     * tapped index. The position parameter is not read in the body.
     */
    private void bindImages(ViewHolder holder, final List<String> images, int position) {
        if (images.size() == 0) {
            holder.selectLeft.setVisibility(View.GONE);
            holder.selectRight.setVisibility(View.GONE);
            holder.imageList.setVisibility(View.GONE);
            holder.selectImage.setVisibility(View.GONE);
        } else if (images.size() == 1) {
            holder.selectLeft.setVisibility(View.GONE);
            holder.selectRight.setVisibility(View.GONE);
            holder.imageList.setVisibility(View.GONE);
            holder.selectImage.setVisibility(View.VISIBLE);
            // An empty single path hides the preview and returns before any image load is started.
            if (images.get(0).equals("")) {
                holder.selectImage.setVisibility(View.GONE);
                return;
            }
            ImageLoader.display(activity, AppConstants.TFS_UPLOAD_URL + images.get(0), holder.selectImage);
        } else {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.selectLeft.setVisibility(View.VISIBLE);
            holder.selectRight.setVisibility(View.VISIBLE);
            holder.imageList.setVisibility(View.VISIBLE);
            // The preview starts on the first image; the strip adapter receives the same
            // ImageView, so it can change the preview.
            ImageLoader.display(activity, AppConstants.TFS_UPLOAD_URL + images.get(0), holder.selectImage);
            ImageGridAdapter imageGridAdapter = new ImageGridAdapter(context, images, holder.selectImage);
            imageGridAdapter.setOnImageClickListener(new ImageGridAdapter.OnImageClickListener() {
                @Override
                public void onImageClick(View view, int pos) {
                    // The viewer gets its own copy of the paths plus the tapped index; for
                    // example, tapping the third of five thumbnails opens the viewer at pos 2.
                    List<String> list = new ArrayList<String>();
                    list.addAll(images);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", pos);
                    bundle.putStringArrayList("pathList", (ArrayList<String>) list);
                    activity.openPage(ImageSkimFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            holder.imageList.setAdapter(imageGridAdapter);
        }
    }

    /**
     * Opens a user's profile page with accId in the bundle; it is used by the liked-names spans.
     */
    private void openProfile(int accId) {
        Bundle bundle = new Bundle();
        bundle.putInt("accId", accId);
        activity.openPage(PersonalCommunityFragment.class.getName(), bundle, true,
                R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Starts a delete of the entry at position. The request is refused with a toast while an
     * earlier one is pending, and ignored for an out-of-range position. The path is built from
     * type and id: for example, type 3 with routeId 7 gives "/app/route/delete/7.do". The row
     * stays in the list until removeDeletedItem runs.
     */
    private void delete(int position) {
        if (deleting) {
            ToastUtil.show(getContext(), "正在执行上一次删除操作，请稍后.");
            return;
        }
        if (null == items || position >= items.size()) {
            return;
        }
        // Both fields are set before the request goes out, so removeDeletedItem knows which row to
        // drop.
        deleting = true;
        deletePosition = position;

        CommunityListBean.Result result = items.get(position);
        String path = null;
        switch (result.type) {
            case 0:
                // 图文
                path = "/app/imagetext/delete/" + result.result.imgTxtId + ".do";
                break;
            case 1:
                // 直播
                path = "/app/live/delete/" + result.result.liveId + ".do";
                break;
            case 2:
                // 轨迹分享
                path = "/app/trackshare/delete/" + result.result.shareId + ".do";
                break;
            case 3:
                // 路线
                path = "/app/route/delete/" + result.result.routeId + ".do";
                break;
        }
        // The full URL is SERVER_URL plus the path; the task has no body, is tagged "delete", and
        // uses PersonalCommunityFragment's class name as its target.
        TaskEntity taskEntity = new TaskEntity(AppConstants.SERVER_URL + path, PersonalCommunityFragment.class.getName(), null, "delete");
        // HTTP type 1 is the same setting used for the like and unlike requests below.
        taskEntity.setHttpType(1);
        activity.loadWithDialog(taskEntity, "正在删除...");
    }

    /**
     * Meant to run after a delete succeeds. It drops the remembered row and refreshes the list. It
     * returns without clearing deleting when the list is null or deletePosition is now past the
     * end, so in that case later deletes stay refused.
     */
    public void removeDeletedItem() {
        if (items == null || deletePosition >= items.size()) {
            return;
        }
        // The busy flag is cleared before removal, so a new delete can start once this call
        // returns.
        deleting = false;
        items.remove(deletePosition);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views, found once at inflation and reused on every bind through the
     * view tag.
     */
    private class ViewHolder {
        private TextView userName, location, date, content;// 用户名、地址、时间、内容
        private TextView commentButton, zanButton, shareButton;// 评论数、赞数、分享数
        private LinearLayout itemLayout, zanLayout;// item区域实现点击、赞列表
        private ImageView userIcon, typeIcon, selectImage, selectLeft, selectRight;// 用户头像、类型、选择图片列表、左右箭头
        private MyRecyclerView imageList;// 图片列表
        private NoScrollListView commentList;// 评论
        private ImageView deleteButton; // 删除按钮
        private TextView zanNames;// 点过赞的人的昵称
        private TextView zanCount;// 点赞数量
    }

    /**
     * Handles a tap on one row element. The constructor order is (position, index, action), so new
     * ItemClickListener(p, 0, 7) means action 7 with index 0. The action picks the behaviour:
     * profile, detail page, image viewer, comment dialog, like toggle or delete. Codes with no
     * case do nothing. The position is fixed at bind time and read against items when the tap
     * happens.
     */
    private class ItemClickListener implements View.OnClickListener {
        private Integer position;
        private Integer action;
        private Integer index;

        public ItemClickListener(Integer position, Integer index, Integer action) {
            this.position = position;
            this.action = action;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            switch (action) {
                case 0:
                    // Opens the entry author's profile, keyed by the creator's accId.
                    Bundle bundle = new Bundle();
                    bundle.putInt("accId", items.get(position).result.creator.accId);
                    activity.openPage(PersonalCommunityFragment.class.getName(), bundle, true,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 1:
                    // item点击，根据类型，跳转到不同的页面
                    switch (items.get(position).type) {
                        case 0:
                            Bundle bundle_0 = new Bundle();
                            bundle_0.putInt("accId", items.get(position).result.imgTxtId);
                            bundle_0.putInt("type", 0);// 图文
                            activity.openPage(CommunityDetailFragment.class.getName(), bundle_0, true,
                                    R.anim.slide_in_right, R.anim.slide_out_left);
                            break;
                        case 1:
                            Bundle bundle_1 = new Bundle();
                            bundle_1.putInt("liveId", items.get(position).result.liveId);
                            bundle_1.putInt("type", 1);// 直播
                            activity.openPage(LiveDetailFragment.class.getName(), bundle_1, true,
                                    R.anim.slide_in_right, R.anim.slide_out_left);
                            break;
                        case 2:
                            // 轨迹分享
                            Bundle bundle_2 = new Bundle();
                            bundle_2.putInt("shareId", items.get(position).result.shareId);
                            activity.openPage(TraceDetailFragment.class.getName(), bundle_2, true, R.anim.slide_in_right, R.anim.slide_out_left);
                            break;
                        case 3:
                            // 路线
                            Bundle bundle_3 = new Bundle();
                            bundle_3.putInt("routeId", items.get(position).result.routeId);
                            activity.openPage(RouteDetailFragment.class.getName(), bundle_3, true, R.anim.slide_in_right, R.anim.slide_out_left);
                            break;
                    }
                    break;
                case 2:
                    Bundle bundle_2 = new Bundle();
                    // Opens the profile of the author of the first comment in the entry.
                    bundle_2.putInt("accId", items.get(position).result.comments.get(0).creator.accId);
                    activity.openPage(PersonalCommunityFragment.class.getName(), bundle_2, true,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 3:
                    Bundle bundle_3 = new Bundle();
                    // Opens the profile of the comment at the stored index.
                    bundle_3.putInt("accId", items.get(position).result.comments.get(index).creator.accId);
                    activity.openPage(PersonalCommunityFragment.class.getName(), bundle_3, true,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                case 4:
                    // 列表图片点击，查看大图
                    ArrayList<String> pStrings = new ArrayList<String>();
                    pStrings.addAll(items.get(position).result.descImages);
                    bundle_3 = new Bundle();
                    bundle_3.putInt("position", 0);
                    bundle_3.putStringArrayList("pathList", pStrings);
                    activity.openPage(ImageSkimFragment.class.getName(), bundle_3, true,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 5:
                    // Wraps the single descImage in a list so the same image viewer can show it.
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(items.get(position).result.descImage.toString());
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("position", 0);
                    bundle1.putStringArrayList("pathList", list);
                    activity.openPage(ImageSkimFragment.class.getName(), bundle1, true,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 6:// 评论
                    // Opens the input dialog; the send button's listener is attached after show(),
                    // and the dialog stays open while the input is empty.
                    final CommentDialog commentDialog = new CommentDialog(activity);
                    final TextView sendButton = commentDialog.getSendButton();
                    final EditText inputView = commentDialog.getInputView();
                    commentDialog.show();
                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Whitespace-only input counts as empty, so a comment made only of
                            // spaces is refused with a toast and no request is made.
                            if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                                ToastUtil.show(activity, "你还什么都没有输入哦");
                                return;
                            }
                            // Picks the same per-type endpoint and cmtObjId as the reply path, but
                            // sends the entry author's accId under "userId" instead of a reply
                            // target.
                            Map<String, Object> map_comment = new HashMap<String, Object>();
                            String path = "";
                            if (items.get(position).type == 0) {
                                path = AppConstants.SERVER_URL + "/app/imagetext/comment.do";
                                map_comment.put("cmtObjId", items.get(position).result.imgTxtId);
                            }
                            if (items.get(position).type == 1) {
                                path = AppConstants.SERVER_URL + "/app/live/comment.do";
                                map_comment.put("cmtObjId", items.get(position).result.liveId);
                            }
                            if (items.get(position).type == 2) {
                                path = AppConstants.SERVER_URL + "/app/trackshare/comment.do";
                                map_comment.put("cmtObjId", items.get(position).result.shareId);
                            }
                            if (items.get(position).type == 3) {
                                path = AppConstants.SERVER_URL + "/app/route/comment.do";
                                map_comment.put("cmtObjId", items.get(position).result.routeId);
                            }
                            map_comment.put("content", inputView.getText().toString().trim());
                            map_comment.put("userId", items.get(position).result.creator.accId);
                            String postParam = JsonUtils.toJson2(map_comment);
                            // The dialog is closed and the comment added locally before the
                            // request is queued; the text is read from the input again after
                            // dismiss.
                            commentDialog.dismiss();
                            items.get(position).result.commentNum++;
                            Comments comments = new Comments();
                            comments.content = inputView.getText().toString().trim();
                            Creator creator = new Creator();
                            creator.nickname = AccountManager.getInstance().getUserInfo().getNickname();
                            creator.accId = AccountManager.getInstance().getAccountId();
                            creator.photoUrl = AccountManager.getInstance().getUserInfo().getHeadPhoto();
                            comments.creator = creator;
                            items.get(position).result.comments.add(comments);
                            notifyDataSetChanged();
                            // Tagged "SendComment", which differs from the reply tag, so whatever
                            // handles the response can tell the two apart.
                            TaskEntity taskEntity = new TaskEntity(path, PersonalCommunityFragment.class.getName(), postParam, "SendComment");
                            activity.loadWithDialog(taskEntity, activity.getResources().getString(R.string.loadingData));
                        }
                    });
                    break;
                case 7:// 赞
                    // Toggles the user's like on the entry by type, changing local state first and
                    // then submitting a like or unlike request with no loading dialog. Unliking
                    // sets isLiked to 0, lowers likeNum by one and removes list entries whose
                    // nickname equals the user's. For example, likeNum 5 becomes 4. Liking sets
                    // isLiked to 1, raises likeNum and adds the user to the names list.
                    switch (items.get(position).type) {
                        case 0://图文
                            // Declared in this case, but still in scope in the later cases of the
                            // same switch; each of them assigns it in its for loop before use.
                            int i;
                            if (items.get(position).result.isLiked == 1) {
                                // 执行取消点赞
                                items.get(position).result.isLiked = 0;
                                TaskEntity entity = new TaskEntity(AppConstants.SERVER_URL + "/app/imagetext/unlike/" + items.get(position).result.imgTxtId + ".do",
                                        PersonalCommunityFragment.class.getName(), "", "delZan");
                                entity.setHttpType(1);
                                // 点赞用户列表中也删掉对应的啊
                                if (items.get(position).result.likeNum != 0) {
                                    items.get(position).result.likeNum--;
                                    for (i = 0; i < items.get(position).result.likedUsers.size(); i++) {
                                        // Matches the liked user by nickname, not by accId, so
                                        // every entry with the same nickname as the signed-in user
                                        // is a removal candidate.
                                        if (items.get(position).result.likedUsers.get(i).nickname.equals(AccountManager.getInstance().getUserInfo().getNickname())) {
                                            items.get(position).result.likedUsers.remove(i);
                                        }
                                    }
                                }
                                notifyDataSetChanged();
                                activity.submitTask(entity);
                            } else {
                                // 执行点赞
                                TaskEntity entity = new TaskEntity(AppConstants.SERVER_URL + "/app/imagetext/like/" + items.get(position).result.imgTxtId + ".do",
                                        PersonalCommunityFragment.class.getName(), "", "addZan");
                                entity.setHttpType(1);
                                items.get(position).result.isLiked = 1;
                                items.get(position).result.likeNum += 1;
                                LikedUsers likedUsers = new LikedUsers();
                                likedUsers.accId = AccountManager.getInstance().getAccountId();
                                likedUsers.nickname = AccountManager.getInstance().getUserInfo().getNickname();
                                // The new like goes to the front of the names list, so the user's
                                // own name appears first.
                                items.get(position).result.likedUsers.add(0, likedUsers);
                                notifyDataSetChanged();
                                activity.submitTask(entity);
                            }
                            break;
                        case 1://直播
                            if (items.get(position).result.isLiked == 1) {
                                // 执行取消点赞
                                items.get(position).result.isLiked = 0;
                                TaskEntity entity = new TaskEntity(AppConstants.SERVER_URL + "/app/live/unlike/" + items.get(position).result.liveId + ".do",
                                        PersonalCommunityFragment.class.getName(), "", "delZan");
                                entity.setHttpType(1);
                                // 点赞用户列表中也删掉对应的啊
                                if (items.get(position).result.likeNum != 0) {
                                    items.get(position).result.likeNum--;
                                    for (i = 0; i < items.get(position).result.likedUsers.size(); i++) {
                                        if (items.get(position).result.likedUsers.get(i).nickname.equals(AccountManager.getInstance().getUserInfo().getNickname())) {
                                            items.get(position).result.likedUsers.remove(i);
                                        }
                                    }
                                }
                                notifyDataSetChanged();
                                activity.submitTask(entity);
                            } else {
                                // 执行点赞
                                TaskEntity entity = new TaskEntity(AppConstants.SERVER_URL + "/app/live/like/" + items.get(position).result.liveId + ".do",
                                        PersonalCommunityFragment.class.getName(), "", "addZan");
                                entity.setHttpType(1);
                                items.get(position).result.isLiked = 1;
                                items.get(position).result.likeNum += 1;
                                LikedUsers likedUsers = new LikedUsers();
                                likedUsers.accId = AccountManager.getInstance().getAccountId();
                                likedUsers.nickname = AccountManager.getInstance().getUserInfo().getNickname();
                                // For live entries the user is appended to the end of the names
                                // list instead of inserted at the front.
                                items.get(position).result.likedUsers.add(likedUsers);
                                notifyDataSetChanged();
                                activity.submitTask(entity);
                            }
                            break;
                        case 2://轨迹分享
                            if (items.get(position).result.isLiked == 1) {
                                // 执行取消点赞
                                items.get(position).result.isLiked = 0;
                                TaskEntity entity = new TaskEntity(AppConstants.SERVER_URL + "/app/trackshare/unlike/" + items.get(position).result.shareId + ".do",
                                        CommunityFragment.class.getName(), "", "delZan");
                                entity.setHttpType(1);
                                // 点赞用户列表中也删掉对应的啊
                                if (items.get(position).result.likeNum != 0) {
                                    items.get(position).result.likeNum--;
                                    for (i = 0; i < items.get(position).result.likedUsers.size(); i++) {
                                        if (items.get(position).result.likedUsers.get(i).nickname.equals(AccountManager.getInstance().getUserInfo().getNickname())) {
                                            items.get(position).result.likedUsers.remove(i);
                                        }
                                    }
                                }
                                notifyDataSetChanged();
                                activity.submitTask(entity);
                            } else {
                                // 执行点赞
                                TaskEntity entity = new TaskEntity(AppConstants.SERVER_URL + "/app/trackshare/like/" + items.get(position).result.shareId + ".do",
                                        CommunityFragment.class.getName(), "", "addZan");
                                entity.setHttpType(1);
                                items.get(position).result.isLiked = 1;
                                items.get(position).result.likeNum += 1;
                                LikedUsers likedUsers = new LikedUsers();
                                likedUsers.accId = AccountManager.getInstance().getAccountId();
                                likedUsers.nickname = AccountManager.getInstance().getUserInfo().getNickname();
                                items.get(position).result.likedUsers.add(0, likedUsers);
                                notifyDataSetChanged();
                                activity.submitTask(entity);
                            }
                            break;
                        case 3://路线
                            if (items.get(position).result.isLiked == 1) {
                                // 执行取消点赞
                                items.get(position).result.isLiked = 0;
                                TaskEntity entity = new TaskEntity(AppConstants.SERVER_URL + "/app/route/unlike/" + items.get(position).result.routeId + ".do",
                                        CommunityFragment.class.getName(), "", "delZan");
                                entity.setHttpType(1);
                                // 点赞用户列表中也删掉对应的啊
                                if (items.get(position).result.likeNum != 0) {
                                    items.get(position).result.likeNum--;
                                    for (i = 0; i < items.get(position).result.likedUsers.size(); i++) {
                                        if (items.get(position).result.likedUsers.get(i).nickname.equals(AccountManager.getInstance().getUserInfo().getNickname())) {
                                            items.get(position).result.likedUsers.remove(i);
                                        }
                                    }
                                }
                                notifyDataSetChanged();
                                activity.submitTask(entity);
                            } else {
                                // 执行点赞
                                TaskEntity entity = new TaskEntity(AppConstants.SERVER_URL + "/app/route/like/" + items.get(position).result.routeId + ".do",
                                        CommunityFragment.class.getName(), "", "addZan");
                                entity.setHttpType(1);
                                items.get(position).result.isLiked = 1;
                                items.get(position).result.likeNum += 1;
                                LikedUsers likedUsers = new LikedUsers();
                                likedUsers.accId = AccountManager.getInstance().getAccountId();
                                likedUsers.nickname = AccountManager.getInstance().getUserInfo().getNickname();
                                items.get(position).result.likedUsers.add(0, likedUsers);
                                notifyDataSetChanged();
                                activity.submitTask(entity);
                            }
                            break;
                    }
                    break;
                case 9:
                    // Opens the single imageUrl in the image viewer, starting at index 0.
                    ArrayList<String> list1 = new ArrayList<String>();
                    list1.add(items.get(position).result.imageUrl.toString());
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("position", 0);
                    bundle2.putStringArrayList("pathList", list1);
                    activity.openPage(ImageSkimFragment.class.getName(), bundle2, true,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 10:
                    // Hands off to delete(), which does its own busy and range checks.
                    delete(position);
                    break;
            }
        }
    }
}
