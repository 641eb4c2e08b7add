/*
 * Shows a user's profile page, either someone else's or one's own. onLoad reads the account id,
 * binds views through bindViews and requests the first page behind a loading dialog. Each page
 * reply carries statistics, relation and posts together, and onTaskEvent, keyed by the task type
 * string, updates the header, the follow button and the post list. Paging state lives in pageIndex
 * and in the dynamics list, which the adapter shares. Page loads and follow replies both write the
 * relation through showRelation. Pull-to-refresh, load more and a returned refresh bundle all go
 * through requestPersonal.
 */
package com.melravex.bicycle.view.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.community.CommunityListBean;
import com.melravex.bicycle.entity.community.PersonalBean;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.comment.CommunityListAdapter2;
import com.melravex.bicycle.view.custom.LoadMoreFooter;
import com.melravex.bicycle.view.custom.RoundedBitmapTransform;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.custom.refresh.PullToRefreshBase;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人动态：一个用户的统计数据、与他的关系（关注/取消关注）和他的动态。
 * Opened with the user's id under "accId" (or "UserId"). On one's own page the posts can be
 * deleted and no follow button is shown.
 */
public class PersonalCommunityFragment extends BaseFragment {

    /** 每页条数 */
    private static final int PAGE_SIZE = 10;
    /** PersonalBean relation: 0 无关系, 1 好友（互相关注）, 2 粉丝（他关注我）, 3 关注（我关注他） */
    private static final int RELATION_NONE = 0, RELATION_FRIEND = 1, RELATION_FAN = 2, RELATION_FOLLOWING = 3;

    /**
     * Cast in onLoad, so the fragment must sit in MainActivity, whose loadWithDialog it calls.
     */
    private MainActivity activity;
    /**
     * "accId" wins over "UserId" when both are given; with no arguments it stays 0.
     */
    private int accId;
    /**
     * Fixed once in onLoad by comparing with the signed-in account. It hides the follow button and
     * makes posts deletable.
     */
    private boolean ownPage;
    /**
     * The relation last shown, as sent by the server or as set after a follow reply;
     * onRelationClick decides from it.
     */
    private int relation;

    private TextView titleView;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private LoadMoreFooter loadMoreFooter;
    private ImageView headView;
    private TextView nicknameView, dynamicNumView, attentionNumView, fansNumView, friendNumView, relationButton;

    private CommunityListAdapter2 adapter;
    private List<CommunityListBean.Result> dynamics = new ArrayList<CommunityListBean.Result>();
    /** Page of the next load-more; a page is counted only once it came back non-empty. */
    private int pageIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a5_ft_personal_community, container, false);
    }

    @Override
    public void onLoad() {
        try {
            activity = (MainActivity) getActivity();
            Bundle args = getArguments();
            if (args != null) {
                // Bundle.getInt returns 0 for a missing key, so arguments with neither key also
                // give accId 0.
                accId = args.containsKey("accId") ? args.getInt("accId") : args.getInt("UserId");
            }
            ownPage = accId == AccountManager.getInstance().getAccountId();
            bindViews(getView());
            // The footer shows a loading text while the first page, requested next, is in flight.
            loadMoreFooter.setLoadingState(true, getResources().getString(R.string.loadingData));
            requestPersonal(false, true);
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_personalCommunity_title);
        view.findViewById(R.id.iv_personalCommunity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBack(PersonalCommunityFragment.this, null, R.anim.slide_out_right);
            }
        });
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_personalCommunity_list);
        // Pulling works only from the top, where it reloads the first page; further pages come
        // from the footer instead.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestPersonal(false, false);
            }
        });
        listView = refreshListView.getRefreshableView();

        // The statistics are added as a list header, so they scroll with the posts.
        View header = LayoutInflater.from(activity).inflate(R.layout.a5_personal_community_header, listView, false);
        headView = (ImageView) header.findViewById(R.id.iv_personalCommunity_head);
        nicknameView = (TextView) header.findViewById(R.id.tv_personalCommunity_nickname);
        dynamicNumView = (TextView) header.findViewById(R.id.tv_personalCommunity_dynamicNum);
        attentionNumView = (TextView) header.findViewById(R.id.tv_personalCommunity_attentionNum);
        fansNumView = (TextView) header.findViewById(R.id.tv_personalCommunity_fansNum);
        friendNumView = (TextView) header.findViewById(R.id.tv_personalCommunity_friendNum);
        relationButton = (TextView) header.findViewById(R.id.tv_personalCommunity_relation);
        relationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRelationClick();
            }
        });
        listView.addHeaderView(header);

        // The adapter holds the same dynamics list that onTaskEvent fills, so changes show after
        // notifyDataSetChanged.
        adapter = new CommunityListAdapter2(activity, dynamics, activity);
        adapter.setDeletable(ownPage);
        listView.setAdapter(adapter);
        // The overridden onLoadMore reads the loadMoreFooter field, which is assigned by the time
        // the footer can trigger it.
        loadMoreFooter = new LoadMoreFooter(activity, listView) {
            @Override
            public void onLoadMore() {
                loadMoreFooter.setLoadingState(true, getResources().getString(R.string.onLoading));
                requestPersonal(true, false);
            }
        };
    }

    /**
     * 请求个人动态：统计、关系和一页动态
     *
     * @param more        true: the next page; false: the first page again
     * @param withLoading show the loading dialog (first load)
     */
    private void requestPersonal(boolean more, boolean withLoading) {
        // The first page is 0, and a load-more asks for pageIndex. After a first page of 10 posts
        // pageIndex is 1, so the next URL ends in /{accId}/1/10.do.
        int page = more ? pageIndex : 0;
        String url = AppConstants.SERVER_URL + "/app/social/queryPersonalDynamics/" + accId + "/" + page + "/" + PAGE_SIZE + ".do";
        // The task type keeps the two replies apart in onTaskEvent: "personal" replaces the list,
        // "personalMore" appends to it.
        TaskEntity task = new TaskEntity(url, getFragmentTag(), null, more ? "personalMore" : "personal");
        task.setHttpType(1);
        if (withLoading) {
            activity.loadWithDialog(task, getResources().getString(R.string.loadingData));
        } else {
            // Pull-to-refresh and reloads from onResult send without the dialog; only the first
            // load uses it.
            sendTask(task);
        }
    }

    // 关注 / 取消关注（取消前确认）
    private void onRelationClick() {
        // When not yet following (no relation, or only a fan), the follow request is sent at once.
        // A friend or a followed user is unfollowed only after confirming.
        if (relation == RELATION_NONE || relation == RELATION_FAN) {
            sendRelationTask("addAttention");
            return;
        }
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.setup("取消关注", "您需要取消关注吗？", "确认");
        // Only the confirm button sends cancelAttention; it also closes the dialog.
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendRelationTask("cancelAttention");
            }
        });
    }

    private void sendRelationTask(String type) {
        // type is both the URL segment and the task type, so the reply returns to onTaskEvent as
        // "addAttention" or "cancelAttention".
        String url = AppConstants.SERVER_URL + "/app/social/" + type + "/" + accId + ".do";
        TaskEntity task = new TaskEntity(url, getFragmentTag(), null, type);
        task.setHttpType(1);
        activity.loadWithDialog(task, getResources().getString(R.string.loadingData));
    }

    @Override
    public void onTaskEvent(String type, TaskEntity task) {
        try {
            String result = task.getResult();
            if ("personal".equals(type)) {
                // The pull indicator is stopped whether or not the load succeeded.
                refreshListView.onRefreshComplete();
                // If a reload fails while posts are shown, the posts and footer stay as they were;
                // only an empty page gets the retry footer.
                if (ResultUtil.isSuccess(activity, result, getResources().getString(R.string.loadError))) {
                    PersonalBean.Personal personal = JsonUtils.getJsonObject(result, "result", PersonalBean.Personal.class);
                    showStatistics(personal);
                    // A successful first page replaces all posts, so a pull-to-refresh drops the
                    // pages loaded before it.
                    dynamics.clear();
                    if (personal != null && personal.dynamics != null) {
                        dynamics.addAll(personal.dynamics);
                    }
                    adapter.notifyDataSetChanged();
                    // The first page now counts as loaded, so the next load-more asks for page 1.
                    pageIndex = 1;
                    // A first page shorter than PAGE_SIZE means there is nothing more: 7 posts
                    // show the end hint at once, while exactly 10 keep load-more on.
                    if (dynamics.size() < PAGE_SIZE) {
                        loadMoreFooter.showEndHint(getResources().getString(R.string.noMoreData));
                    } else {
                        loadMoreFooter.setLoadingState(false, getResources().getString(R.string.loadMore));
                    }
                } else if (dynamics.isEmpty()) {
                    // Nothing shown yet: the footer offers the first page again
                    loadMoreFooter.setLoadingState(false, getResources().getString(R.string.loadError_again));
                }
            } else if ("personalMore".equals(type)) {
                if (ResultUtil.isSuccess(activity, result, null)) {
                    PersonalBean.Personal personal = JsonUtils.getJsonObject(result, "result", PersonalBean.Personal.class);
                    // Each page reply also refreshes the header and the relation.
                    showStatistics(personal);
                    // An empty page ends paging without advancing pageIndex.
                    if (personal == null || personal.dynamics == null || personal.dynamics.isEmpty()) {
                        loadMoreFooter.showEndHint(getResources().getString(R.string.noMoreData));
                    } else {
                        // pageIndex grows only on a non-empty page; once pages 0 and 1 have
                        // loaded, it is 2.
                        pageIndex++;
                        dynamics.addAll(personal.dynamics);
                        adapter.notifyDataSetChanged();
                        loadMoreFooter.setLoadingState(false, getResources().getString(R.string.loadMore));
                    }
                } else {
                    // A failed load-more keeps pageIndex, so a retry asks for the same page.
                    loadMoreFooter.setLoadingState(false, getResources().getString(R.string.loadError_again));
                }
            } else if ("addAttention".equals(type)) {
                // Only a successful reply changes the relation: a fan (2) becomes a friend (1),
                // anything else becomes following (3).
                if (ResultUtil.isSuccess(activity, result, "关注失败,请稍后重试！")) {
                    // Following a fan makes a friend
                    showRelation(relation == RELATION_FAN ? RELATION_FRIEND : RELATION_FOLLOWING);
                }
            } else if ("cancelAttention".equals(type)) {
                // On success, a friend (1) goes back to fan (2), and anything else goes to none
                // (0).
                if (ResultUtil.isSuccess(activity, result, "取消关注失败,请稍后重试！")) {
                    // A friend stays a fan
                    showRelation(relation == RELATION_FRIEND ? RELATION_FAN : RELATION_NONE);
                }
            } else if ("SendComment".equals(type) || "CommunityItemComment".equals(type)) {
                // The comment row was already added by the adapter
                if (ResultUtil.isSuccess(activity, result, "评论失败,请稍后重试！")) {
                    ToastUtil.show(activity, "评论成功!");
                }
                // Notified even on failure, so the list redraws with whatever the adapter now
                // holds.
                adapter.notifyDataSetChanged();
            } else if ("addZan".equals(type)) {
                // The result of isSuccess is not used here; the like state is left as the adapter
                // has it.
                ResultUtil.isSuccess(activity, result, "点赞失败,请稍后重试！");
            } else if ("delZan".equals(type)) {
                ResultUtil.isSuccess(activity, result, "取消失败,请稍后重试！");
            } else if ("delete".equals(type)) {
                if (ResultUtil.isSuccess(activity, result, "删除失败,请稍后重试！")) {
                    // The adapter drops the post it is deleting only after the server confirmed
                    // it.
                    adapter.removeDeletedItem();
                    ToastUtil.show(activity, "删除成功!");
                }
            }
        } catch (Exception e) {
            // Any exception while handling a reply shows the generic load error and is reported.
            ToastUtil.show(activity, getResources().getString(R.string.loadError));
            CrashReporter.reportException(e);
        }
    }

    private void showStatistics(PersonalBean.Personal personal) {
        // A reply without statistics leaves the header and the follow button unchanged.
        if (personal == null || personal.statistics == null) {
            return;
        }
        PersonalBean.Statistics statistics = personal.statistics;
        titleView.setText(statistics.nickname);
        nicknameView.setText(statistics.nickname);
        // The head photo is a stored path like the post pictures, loaded from the file store and
        // passed through RoundedBitmapTransform.
        ImageLoader.display(activity, AppConstants.TFS_UPLOAD_URL + statistics.headPhoto,
                new RoundedBitmapTransform(activity, 4), headView);
        dynamicNumView.setText("动态 " + statistics.dynamicNum);
        attentionNumView.setText("关注 " + statistics.attentionNum);
        fansNumView.setText("粉丝 " + statistics.fansNum);
        friendNumView.setText("好友 " + statistics.friendNum);
        showRelation(personal.relation);
    }

    private void showRelation(int relation) {
        // Stored before the own-page return, so onRelationClick always sees the last relation.
        this.relation = relation;
        if (ownPage) {
            relationButton.setVisibility(View.GONE);
            return;
        }
        relationButton.setVisibility(View.VISIBLE);
        // FAN, NONE and any other value fall to the default "+ 关注", since a fan can still follow
        // back.
        switch (relation) {
            case RELATION_FRIEND:
                relationButton.setText("互相关注");
                break;
            case RELATION_FOLLOWING:
                relationButton.setText("已关注");
                break;
            default:
                relationButton.setText("+ 关注");
                break;
        }
    }

    /**
     * A detail page that deleted or changed a post hands back a Bundle with refresh 1; the page is
     * then loaded again.
     */
    @Override
    public void onResult(Object data) {
        // A missing "refresh" key reads as 0, so other bundles and non-Bundle data do nothing.
        if (data instanceof Bundle && ((Bundle) data).getInt("refresh") == 1) {
            // Reloads the first page without a dialog. On success this replaces the list and
            // resets pageIndex to 1.
            requestPersonal(false, false);
        }
    }
}
