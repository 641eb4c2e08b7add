/*
 * Shows a recorded route on an AMap MapView with start, pass-node and end markers, plus likes,
 * comments, and delete and share actions. init finds the views, wires the clicks, and creates a
 * RoutePresenter with the routeId argument, passing the fragment itself as the RouteView. The
 * RouteView methods below render whatever they are given. Sharing pairs onShareStart, which asks
 * for a map screenshot and saves it in a callback, with createShareImage, which blocks until a
 * saved path or a failure flag appears. The lifecycle overrides forward resume, pause and destroy
 * to the map view and release the presenter.
 */
package com.melravex.bicycle.view.map.routedetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.entity.map.route.RouteDetailEntity;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.base.ShareImageFragment;
import com.melravex.bicycle.view.base.SharePopupWindow;
import com.melravex.bicycle.view.community.PersonalCommunityFragment;
import com.melravex.bicycle.view.comment.CommentListAdapter;
import com.melravex.bicycle.view.custom.BigTextView;

import java.util.ArrayList;

public class RouteDetailFragment extends ShareImageFragment implements RouteContract.RouteView {

    private View backView; // 返回按钮
    private MapView mapView;

    /**
     * Created at the end of bindListeners and null before then, which onDestroy checks for.
     */
    private RoutePresenter presenter;

    private TextView zanNameView; // 赞的人
    private TextView commentView; // 跳转评论
    private TextView zanView; // 点赞

    private ListView commentListView;
    /**
     * Created on the first showComments call. Later calls only replace its items.
     */
    private CommentListAdapter commentAdapter;
    private ImageView shareView;
    private SharePopupWindow sharePopup;

    private View deleteView;
    private int routeId; // 轨迹ID
    /**
     * Volatile so that a write from the screenshot callback is seen by the wait loop in
     * createShareImage even when that loop runs on another thread.
     */
    private volatile boolean shareImageFailed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_route_detail, container, false);
    }

    @Override
    public void init() {
        // Setup errors are reported instead of thrown. If findViews fails partway through, later
        // fields stay null.
        try {
            findViews();
            bindListeners();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    private void findViews() throws Exception {
        shareView = (ImageView) getView().findViewById(R.id.iv_map_share);
        backView = getView().findViewById(R.id.tv_routeDetail_back);
        zanNameView = (TextView) getView().findViewById(R.id.route_detail_zan_name);
        commentView = (TextView) getView().findViewById(R.id.route_detail_comment);
        zanView = (TextView) getView().findViewById(R.id.route_detail_zan);
        commentListView = (ListView) getView().findViewById(R.id.route_detail_comment_list);

        // The map view must get onCreate before the onResume, onPause and onDestroy forwarding
        // below.
        mapView = (MapView) getView().findViewById(R.id.map_routeDetail_mapview);
        // 隐藏地图缩放工具
        MapUtils.setZoomControls(mapView.getMap(), false);
        mapView.onCreate(getSavedInstanceState());

        /* 删除按钮 */
        deleteView = getView().findViewById(R.id.iv_delete);
    }

    private void bindListeners() throws Exception {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment(RouteDetailFragment.this, null, R.anim.slide_out_right);
            }
        });

        zanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like and comment clicks go to the presenter assigned at the end of this method.
                presenter.onLikeClick();
            }
        });

        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCommentClick();
            }
        });

        // getInt returns 0 when "routeId" is absent from the arguments.
        routeId = getArguments().getInt("routeId");
        presenter = new RoutePresenter(getActivity(), routeId, this);
    }


    @Override
    protected void onShareStart() {
        // Both fields are reset before the request so that createShareImage waits for this share
        // and does not return an old path.
        shareImagePath = null;
        shareImageFailed = false;
        mapView.getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                try {
                    int width = 0;
                    int height = 0;
                    WindowManager wm = (WindowManager) getContext()
                            .getSystemService(Context.WINDOW_SERVICE);

                    width = wm.getDefaultDisplay().getWidth();
                    height = wm.getDefaultDisplay().getHeight();
                    int x = (width - bitmap.getWidth()) / 2;
                    // An empty path from saveBitmap counts as failure: the flag ends the wait in
                    // createShareImage, a toast asks the user to retry, and the bitmap is
                    // recycled.
                    String capturePath = ImageLoader.saveBitmap(bitmap, 100);

                    if (TextUtils.isEmpty(capturePath)) {
                        shareImageFailed = true;
                        ToastUtil.show(getActivity(), "分享失败，请重试！");
                        bitmap.recycle();
                        return;
                    }
                    // Setting the path is what ends the wait loop on success.
                    shareImagePath = capturePath;
                    LogUtil.info("SHARE", "mImageFilePath:" + shareImagePath);
                } catch (Exception e) {
                    // Any exception also sets the flag, so the waiting thread does not loop
                    // forever.
                    shareImageFailed = true;
                    CrashReporter.reportException(e);
                }
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {

            }
        });
    }


    @Override
    public String createShareImage() {
        try {
            // Blocks the calling thread in 100 ms steps until the screenshot callback sets
            // shareImagePath. If saving fails the loop stops and the path stays null.
            while (TextUtils.isEmpty(shareImagePath) && !shareImageFailed) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            com.google.a.a.a.a.a.a_2.b(e);
        }
        // Null if the wait ended through failure, or through interruption before a path was set.
        return shareImagePath;
    }

    @Override
    public MainActivity getActivity2() {
        return mainActivity;
    }

    @Override
    public String getToken() {
        // The fragment tag is used as the token.
        return getFragmentTag();
    }

    @Override
    public void showToast(String message) {
        ToastUtil.show(getActivity(), message);
    }

    @Override
    public MapView getMapView() {
        return mapView;
    }

    @Override
    public void onResume() {
        // The null check covers an init that failed before mapView was found.
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onDestroy() {
        // The map is paused and destroyed here, before the presenter releases and the fragment is destroyed;
        // these calls are skipped when findViews never ran.
        if (mapView != null) {
            mapView.onPause();
            mapView.destroyDrawingCache();
            mapView.clearAnimation();
            mapView.clearFocus();
            mapView.onDestroy();
        }
        if (presenter != null)
            presenter.release();
        super.onDestroy();
    }

    @Override
    public void onTaskEvent(String content, TaskEntity task) throws Exception {
        try {
            // Exceptions from the presenter's task handling are caught here and not passed on.
            presenter.onTaskResult(content, task);
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.b(e);
        }
    }

    @Override
    public void showRouteDetail(RouteDetailEntity routeDetailEntity) {
        /** 是否可删除 */
        if (routeDetailEntity != null && routeDetailEntity.getCreator().getAccId() ==
                AccountManager.getInstance().getAccountId()) {
            showDeleteOption(MODE_EXTRA, routeDetailEntity.getRouteId());
        }
    }

    @Override
    public void showPointMarker(int type, LatLng latLng, int passNodeIndex, String passNodeDes) {
        // Type 0 draws the start icon and type 2 the end icon. Any other type draws a pass node
        // labelled with passNodeIndex and carrying passNodeDes as its snippet. Case 2 still takes
        // its own branch even though it comes after default.
        switch (type) {
            case 0:
                MapUtils.addIconMarker(mapView.getMap(), latLng,
                        R.drawable.navigation_icon_start);
                break;
            default:
                MapUtils.addSnippetMarker(mapView, latLng,
                        createPassNodeView(String.valueOf(passNodeIndex)), passNodeDes);
                break;
            case 2:
                MapUtils.addIconMarker(mapView.getMap(), latLng,
                        R.drawable.navigation_icon_end);
                break;
        }
        // 将地图移动至目的点
        MapUtils.moveCameraTo(mapView.getMap(), latLng, mapView.getMap().getMaxZoomLevel());
    }

    /**
     * 创建途径点View
     *
     * @param text 附加文字
     * @return 途径点兴趣点View
     */
    private View createPassNodeView(String text) {
        // Builds a numbered badge with the pass-node background and centred text in rgb(51, 133,
        // 255).
        BigTextView passNode = new BigTextView(mainActivity);
        passNode.setBackgroundResource(R.drawable.icon_through_node);
        passNode.setGravity(Gravity.CENTER);
        passNode.setTextColor(Color.rgb(51, 133, 255));
        passNode.setText(text);
        return passNode;
    }

    @Override
    public void drawRoute(ArrayList<LatLng> passPoints, float radius) {
        // Draws passPoints as a trace textured with the blue arrow drawable.
        MapUtils.drawTraceWithTexture(mapView.getMap(), passPoints,
                R.drawable.ic_trace_arrow_blue);
    }

    @Override
    public void updateLikeState(boolean isLike, int likeCount, boolean needShowName,
                                SpannableStringBuilder nameBuilder) {

        // The count text is always updated. The icon is ic_community_zan when liked and
        // ic_attention otherwise.
        zanView.setText(String.valueOf(likeCount));
        int resId = isLike ? R.drawable.ic_community_zan : R.drawable.ic_attention;
        zanView.setCompoundDrawables(ImageLoader.getDrawable(getActivity(), resId), null, null, null);

        if (needShowName) {
            zanNameView.setVisibility(View.VISIBLE);
            // LinkMovementMethod lets clickable spans in nameBuilder respond to taps.
            zanNameView.setMovementMethod(LinkMovementMethod.getInstance());
            zanNameView.setText(nameBuilder);
        } else {
            zanNameView.setVisibility(View.GONE);
            // Hiding the view also clears its text, so old names do not reappear later.
            zanNameView.setText("");
        }
    }

    @Override
    public void showComments(ArrayList<Comments> datas) {
        // A null list counts as zero comments. For example, 5 comments show "5" in commentView.
        int commentCount = datas == null ? 0 : datas.size();
        commentView.setText(String.valueOf(commentCount));

        if (commentAdapter == null) {
            // The first call creates the adapter with the presenter as its reply listener. Later
            // calls set its count field and replace its items, keeping the same adapter on the
            // list.
            commentAdapter = new CommentListAdapter(mainActivity, datas, 3, 0, 0);
            commentAdapter.setReplyListener(presenter);
            commentListView.setAdapter(commentAdapter);
        } else {
            commentAdapter.count = commentCount;
            commentAdapter.replaceListItems(datas);
        }
    }

    @Override
    public void openUserProfile(int accId) {
        // Opens that user's community page with accId in the arguments, sliding in from the right.
        Bundle args = new Bundle();
        args.putInt("accId", accId);
        openFragment(PersonalCommunityFragment.class.getName(), args, true,
                R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public int getShareButtonId() {
        // Returns the same IDs that findViews looked up for shareView and deleteView.
        return R.id.iv_map_share;
    }

    @Override
    public int getDeleteButtonId() {
        return R.id.iv_delete;
    }
}
