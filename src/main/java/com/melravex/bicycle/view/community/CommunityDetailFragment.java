/*
 * Shows one image-text post in a list: the post sits in the header, and its comments fill the rows
 * below. Users can like the post, comment on it and reply to comments, and the creator can delete
 * it. initData reads the id, binds the header views and requests the detail; onTaskEvent parses
 * the reply into the shared detail field, and showDetail fills the views from it. Likes and
 * comments change detail and redraw before their request goes out, so the screen shows a change
 * before the server confirms it. Every click handler checks detail for null because the handlers
 * are wired before any reply arrives.
 */
package com.melravex.bicycle.view.community;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.entity.community.CommunityListBean;
import com.melravex.bicycle.entity.community.Creator;
import com.melravex.bicycle.entity.community.LikedUsers;
import com.melravex.bicycle.entity.community.ReplyUser;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.model.span.LikedUsersTextBuilder;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.base.ShareImageFragment;
import com.melravex.bicycle.view.comment.CommentListAdapter;
import com.melravex.bicycle.view.comment.ImageGridAdapter;
import com.melravex.bicycle.view.custom.MyRecyclerView;
import com.melravex.bicycle.view.custom.RoundedBitmapTransform;
import com.melravex.bicycle.view.custom.dialog.CommentDialog;
import com.melravex.bicycle.view.image.ImageSkimFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 图文详情：作者、文字、图片、点赞和全部评论；评论、回复、点赞；作者可删除。
 * Opened with the image-text's id under "accId" (and "type" 0).
 */
public class CommunityDetailFragment extends ShareImageFragment {

    /**
     * Set in initData and used for every request and view creation, so the hosting activity must
     * be a MainActivity or the cast throws.
     */
    private MainActivity activity;
    /**
     * Read from the "accId" argument; it stays 0 when no arguments were passed, and the detail
     * request then asks for id 0.
     */
    private int imgTxtId;
    /**
     * Null until a detail reply parses. From then on its comments and likedUsers are never null,
     * because onTaskEvent replaces missing lists with empty ones.
     */
    private CommunityListBean.Content detail;

    private ListView commentList;
    private ImageView headView, bigImage;
    private TextView nicknameView, dateView, contentView, locationView, zanButton, commentButton, zanNamesView;
    private MyRecyclerView imageStrip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a5_ft_community_detail, container, false);
    }

    @Override
    public void initData() {
        // A failure while binding or requesting is reported and leaves the screen unfilled instead
        // of propagating.
        try {
            activity = (MainActivity) getActivity();
            if (getArguments() != null) {
                imgTxtId = getArguments().getInt("accId");
            }
            // Views are bound before the request so the fields exist when the reply fills them.
            bindViews(getView());
            requestDetail();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    @Override
    public int getShareButtonId() {
        // Together with the null share image below, this screen gives no share button and no share
        // image.
        return 0;
    }

    @Override
    public String createShareImage() {
        return null;
    }

    @Override
    public int getDeleteButtonId() {
        return R.id.iv_communityDetail_delete;
    }

    private void bindViews(View view) {
        view.findViewById(R.id.iv_communityDetail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen with the slide-out-to-the-right animation.
                popBack(CommunityDetailFragment.this, null, R.anim.slide_out_right);
            }
        });
        commentList = (ListView) view.findViewById(R.id.lv_communityDetail_comments);
        // The post is inflated as the list header so it scrolls with the comments. Passing
        // commentList as the parent, with attach false, gives the header the list's layout params
        // without attaching it.
        View header = LayoutInflater.from(activity).inflate(R.layout.a5_community_detail_header, commentList, false);
        headView = (ImageView) header.findViewById(R.id.iv_communityDetail_head);
        nicknameView = (TextView) header.findViewById(R.id.tv_communityDetail_nickname);
        dateView = (TextView) header.findViewById(R.id.tv_communityDetail_date);
        contentView = (TextView) header.findViewById(R.id.tv_communityDetail_content);
        bigImage = (ImageView) header.findViewById(R.id.iv_communityDetail_bigImg);
        imageStrip = (MyRecyclerView) header.findViewById(R.id.rv_communityDetail_images);
        // The thumbnail strip scrolls sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageStrip.setLayoutManager(layoutManager);
        locationView = (TextView) header.findViewById(R.id.tv_communityDetail_location);
        zanButton = (TextView) header.findViewById(R.id.tv_communityDetail_zan);
        commentButton = (TextView) header.findViewById(R.id.tv_communityDetail_comment);
        zanNamesView = (TextView) header.findViewById(R.id.tv_communityDetail_zanNames);
        // Needed so the clickable name spans built in showLikes respond to taps.
        zanNamesView.setMovementMethod(LinkMovementMethod.getInstance());
        // The header is added here, before showComments sets any adapter on the list.
        commentList.addHeaderView(header);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the detail arrives, or on a post without a creator, do nothing.
                if (detail != null && detail.creator != null) {
                    openUserPage(detail.creator.accId);
                }
            }
        });
        zanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail != null) {
                    toggleLike();
                }
            }
        });
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail != null) {
                    showCommentDialog();
                }
            }
        });
    }

    private void requestDetail() {
        // The id goes into the path; for example, id 42 gives SERVER_URL +
        // "/app/imagetext/queryDetail/42.do".
        String url = AppConstants.SERVER_URL + "/app/imagetext/queryDetail/" + imgTxtId + ".do";
        // No body is sent; the "detail" type is what onTaskEvent matches on when the reply comes.
        TaskEntity task = new TaskEntity(url, getFragmentTag(), null, "detail");
        task.setHttpType(1);
        // The loading text shows while the request runs.
        activity.loadWithDialog(task, getResources().getString(R.string.loadingData));
    }

    @Override
    public void onTaskEvent(String type, TaskEntity task) {
        try {
            String result = task.getResult();
            if ("detail".equals(type)) {
                // isSuccess is given the message to show on failure. On failure nothing is parsed,
                // and the views keep what they had.
                if (ResultUtil.isSuccess(activity, result, getResources().getString(R.string.loadError))) {
                    // A success with no usable "result" object means the post is gone: a toast
                    // says so, and detail stays null, so the buttons stay inert.
                    detail = JsonUtils.getJsonObject(result, "result", CommunityListBean.Content.class);
                    if (detail == null) {
                        ToastUtil.show(activity, getResources().getString(R.string.this_dynamic_has_been_deleted));
                        return;
                    }
                    // Empty lists replace missing ones so showLikes, showComments, sendComment and
                    // toggleLike can size, add to and remove from them without null checks.
                    if (detail.comments == null) {
                        detail.comments = new ArrayList<Comments>();
                    }
                    if (detail.likedUsers == null) {
                        detail.likedUsers = new ArrayList<LikedUsers>();
                    }
                    showDetail();
                }
            } else if ("SendComment".equals(type) || "ReplyComment".equals(type)) {
                // New comments and replies are handled alike. On success the comment already shown
                // stays as it is.
                if (ResultUtil.isSuccess(activity, result, "评论失败,请稍后重试！")) {
                    ToastUtil.show(activity, "评论成功!");
                } else {
                    // The comment shown before the reply came is taken back by loading again
                    requestDetail();
                }
            } else if ("addZan".equals(type)) {
                // Like and unlike replies only show a message on failure; the changed like state
                // stays on screen until the detail is loaded again.
                ResultUtil.isSuccess(activity, result, "点赞失败,请稍后重试！");
            } else if ("delZan".equals(type)) {
                ResultUtil.isSuccess(activity, result, "取消失败,请稍后重试！");
            }
        } catch (Exception e) {
            // Any exception here, such as a parse error, shows the load error and is reported.
            ToastUtil.show(activity, getResources().getString(R.string.loadError));
            CrashReporter.reportException(e);
        }
    }

    private void showDetail() {
        // Without a creator, the name and avatar keep what the layout gives them.
        if (detail.creator != null) {
            nicknameView.setText(detail.creator.nickname);
            // The avatar path is appended to TFS_UPLOAD_URL and drawn through a rounded-corner
            // transform.
            ImageLoader.display(activity, AppConstants.TFS_UPLOAD_URL + detail.creator.photoUrl,
                    new RoundedBitmapTransform(activity, 4), headView);
        }
        dateView.setText(DateUtils.formatRelativeTime(detail.cTime));
        contentView.setText(detail.description);
        // A missing address shows as empty text instead of the layout's default.
        locationView.setText(TextUtils.isEmpty(detail.address) ? "" : detail.address);
        // Images, likes and comments are drawn from detail in this order, each independently of
        // the others.
        showImages();
        showLikes();
        showComments();
        // 自己的图文可以删除
        if (detail.creator != null && detail.creator.accId == AccountManager.getInstance().getAccountId()) {
            // Reached only when the creator's accId equals the signed-in account id; other viewers
            // never get the delete option.
            showDeleteOption(MODE_NONE, imgTxtId);
        }
    }

    // The first picture is shown large; two or more also get the thumbnail strip
    private void showImages() {
        // The paths are copied into a new ArrayList, which the click handlers keep and which
        // putStringArrayList in openImages needs.
        final ArrayList<String> images = new ArrayList<String>();
        if (detail.descImages != null) {
            images.addAll(detail.descImages);
        }
        if (images.isEmpty()) {
            bigImage.setVisibility(View.GONE);
            imageStrip.setVisibility(View.GONE);
            return;
        }
        bigImage.setVisibility(View.VISIBLE);
        // The first path is always the large picture, and tapping it opens the viewer at position
        // 0.
        ImageLoader.display(activity, AppConstants.TFS_UPLOAD_URL + images.get(0), bigImage);
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImages(images, 0);
            }
        });
        if (images.size() > 1) {
            imageStrip.setVisibility(View.VISIBLE);
            // The strip's adapter is also given bigImage. Taps on a thumbnail open the viewer at
            // the tapped position, counted in the same list as the large picture.
            ImageGridAdapter gridAdapter = new ImageGridAdapter(activity, images, bigImage);
            gridAdapter.setOnImageClickListener(new ImageGridAdapter.OnImageClickListener() {
                @Override
                public void onImageClick(View view, int position) {
                    openImages(images, position);
                }
            });
            imageStrip.setAdapter(gridAdapter);
        } else {
            imageStrip.setVisibility(View.GONE);
        }
    }

    private void showLikes() {
        // For example, a liked post with 5 likes shows "已赞 5", and an unliked one shows "赞 5".
        // sendComment calls this again so the comment count also refreshes.
        zanButton.setText((detail.isLiked == 1 ? "已赞 " : "赞 ") + detail.likeNum);
        commentButton.setText("评论 " + detail.commentNum);
        // With nobody in likedUsers, the names row is hidden altogether.
        if (detail.likedUsers.isEmpty()) {
            zanNamesView.setVisibility(View.GONE);
            return;
        }
        zanNamesView.setVisibility(View.VISIBLE);
        // The cast requires detail.likedUsers to be an ArrayList; the lists created in onTaskEvent
        // are.
        zanNamesView.setText(new LikedUsersTextBuilder().buildLikeText(activity, (ArrayList<LikedUsers>) detail.likedUsers,
                detail.likeNum, new LikedUsersTextBuilder.LikeClickListener() {
                    @Override
                    public void onLikeClick(int position) {
                        // The index is a position in detail.likedUsers, so it names the right user
                        // while that list matches the text that was built from it.
                        openUserPage(detail.likedUsers.get(position).accId);
                    }
                }, 2));
    }

    // All comments; tapping one answers its author
    private void showComments() {
        // A new adapter is built on every call, so calling this again after sendComment redraws
        // the whole comment list from detail.comments.
        CommentListAdapter commentAdapter = new CommentListAdapter(activity, detail.comments, 3, imgTxtId, 0);
        commentAdapter.setReplyListener(new CommentListAdapter.ReplyListener() {
            @Override
            public void sendReply(String reply, int accId, String nickname) {
                // The replied-to user is kept on the comment shown at once. The body names that
                // user as replyUsrId and, unlike a new comment, carries no userId.
                ReplyUser replyUser = new ReplyUser();
                replyUser.accId = accId;
                replyUser.nickname = nickname;
                Map<String, Object> body = new HashMap<String, Object>();
                body.put("cmtObjId", imgTxtId);
                body.put("content", reply);
                body.put("replyUsrId", accId);
                sendComment(body, reply, replyUser, "ReplyComment");
            }
        });
        commentList.setAdapter(commentAdapter);
    }

    private void showCommentDialog() {
        // A new dialog is created for each tap on the comment button.
        final CommentDialog dialog = new CommentDialog(activity);
        final EditText input = dialog.getInputView();
        dialog.show();
        dialog.getSendButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input of only spaces counts as empty and keeps the
                // dialog open.
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show(activity, "你还什么都没有输入哦");
                    return;
                }
                // The dialog closes only once there is text to send.
                dialog.dismiss();
                Map<String, Object> body = new HashMap<String, Object>();
                body.put("cmtObjId", imgTxtId);
                body.put("content", text);
                // userId is the post creator's account id and is left out when the post has no
                // creator.
                if (detail.creator != null) {
                    body.put("userId", detail.creator.accId);
                }
                sendComment(body, text, null, "SendComment");
            }
        });
    }

    /**
     * The comment is shown at once, then sent to /app/imagetext/comment.do.
     */
    private void sendComment(Map<String, Object> body, String text, ReplyUser replyUser, String type) {
        // The comment is built from the signed-in account's id, nickname and photo so it can be
        // shown before the server answers.
        Comments comment = new Comments();
        comment.content = text;
        comment.time = System.currentTimeMillis();
        Creator creator = new Creator();
        creator.accId = AccountManager.getInstance().getAccountId();
        creator.nickname = AccountManager.getInstance().getUserInfo().getNickname();
        creator.photoUrl = AccountManager.getInstance().getUserInfo().getHeadPhoto();
        comment.creator = creator;
        comment.replyUser = replyUser;
        // Adding the comment and raising commentNum before redrawing is what makes it appear; for
        // example, 4 comments become 5 and the button reads "评论 5".
        detail.comments.add(comment);
        detail.commentNum++;
        showLikes();
        showComments();

        String url = AppConstants.SERVER_URL + "/app/imagetext/comment.do";
        // The body is sent as JSON, and the type ("SendComment" or "ReplyComment") comes back to
        // onTaskEvent.
        TaskEntity task = new TaskEntity(url, getFragmentTag(), JsonUtils.toJson2(body), type);
        activity.loadWithDialog(task, getResources().getString(R.string.loadingData));
    }

    // The like state changes at once, then the request goes out
    private void toggleLike() {
        String url;
        String type;
        // Unliking keeps the count at 0 or above and removes every entry of the signed-in account.
        // The loop walks backwards so a removal never shifts an index still to be checked.
        if (detail.isLiked == 1) {
            detail.isLiked = 0;
            detail.likeNum = Math.max(0, detail.likeNum - 1);
            for (int i = detail.likedUsers.size() - 1; i >= 0; i--) {
                if (detail.likedUsers.get(i).accId == AccountManager.getInstance().getAccountId()) {
                    detail.likedUsers.remove(i);
                }
            }
            url = AppConstants.SERVER_URL + "/app/imagetext/unlike/" + imgTxtId + ".do";
            type = "delZan";
        } else {
            // Liking puts the signed-in user first among the names; for example, 2 likes become 3.
            detail.isLiked = 1;
            detail.likeNum++;
            LikedUsers me = new LikedUsers();
            me.accId = AccountManager.getInstance().getAccountId();
            me.nickname = AccountManager.getInstance().getUserInfo().getNickname();
            me.photoUrl = AccountManager.getInstance().getUserInfo().getHeadPhoto();
            detail.likedUsers.add(0, me);
            url = AppConstants.SERVER_URL + "/app/imagetext/like/" + imgTxtId + ".do";
            type = "addZan";
        }
        // The new state is drawn before the request is sent, and the reply only reaches the addZan
        // or delZan branch of onTaskEvent.
        showLikes();
        TaskEntity task = new TaskEntity(url, getFragmentTag(), null, type);
        task.setHttpType(1);
        sendTask(task);
    }

    private void openUserPage(int accId) {
        Bundle bundle = new Bundle();
        // The profile screen reads the user's id under "accId", the same key this screen is opened
        // with.
        bundle.putInt("accId", accId);
        openFragment(PersonalCommunityFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openImages(ArrayList<String> images, int position) {
        Bundle bundle = new Bundle();
        // The viewer gets the whole path list and the index to start at.
        bundle.putInt("position", position);
        bundle.putStringArrayList("pathList", images);
        openFragment(ImageSkimFragment.class.getName(), bundle, true, R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
