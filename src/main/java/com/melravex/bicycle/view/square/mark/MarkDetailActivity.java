/*
 * Shows the detail page of one landmark and lets the user collect it, open its position on a map,
 * write comments, load more comments and delete comments. A MarkPresenter built with this
 * activity's handler does the requests. Results come back into handleMessage under the same codes
 * passed to request() (100 detail, 102 more comments), plus 101 collect, 103 post and 104 delete,
 * with arg1 == 0 meaning success. The comment, reply and delete listeners live in separate
 * classes, so the static get/set/show helpers expose the private state they need. Back, whether
 * the text button or the hardware key, finishes and returns the comment count once comments have
 * been loaded.
 */
package com.melravex.bicycle.view.square.mark;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.mark.MarkDetailEntity;
import com.melravex.bicycle.entity.record.CommentPersonEntity;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.customView.MyGridView;
import com.melravex.bicycle.view.customView.NoScrollListView;
import com.melravex.bicycle.view.customView.widget.KJScrollView;
import com.melravex.bicycle.view.newThings.SelectPositionActivity;

import java.util.ArrayList;

import unnamed.CommentAdapter;
import unnamed.ImageAdapter;
import unnamed.MarkPresenter;
import com.hd.hdframe.util.ErrorLogger;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.LoadingDialog;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog2;
import unnamed.DetailHandler;
import unnamed.ItemLongClickListener;
import unnamed.ItemClickListener;
import unnamed.DeleteConfirmListener;
import unnamed.ReplyClickListener;

@SuppressLint("HandlerLeak")
public class MarkDetailActivity extends BaseActivity {
    private TextView backText;// 返回文本
    private TextView markNameText;// 地标名称
    private TextView markTagText;// 地标标签
    private TextView markTimeText;// 发表时间
    private TextView positionText;// 地标位置
    private TextView introduceText;// 介绍文本
    private TextView commentNumText;// 评论数
    private TextView writeCommentText;// 发表评论
    private TextView lookMoreCommentText;// 查看更多评论
    private ImageView collectionIcon;// 收藏图标
    private ImageView shareIcon;// 分享图标
    private MyGridView introduceImgGrid;// 介绍图片列表
    private NoScrollListView commentListView;// 评论列表
    private KJScrollView contentScrollView;
    private View noDataLayout;
    private TextView noDataText;

    private LoadingDialog2 loadingDialog;
    private LoadingDialog inputDialog;// 输入对话框
    private CommentAdapter commentAdapter;

    /**
     * Stays null until the detail request succeeds, so most click actions and all rendering are
     * skipped until then.
     */
    private MarkDetailEntity markDetail;
    /**
     * Replaced from markPresenter.getComments() after each successful load or post. The adapter is
     * built from whichever list is held when refreshCommentList first runs.
     */
    private ArrayList<CommentPersonEntity> comments;

    private int markId;
    /**
     * Set by the outside list listeners through setSelectedCommentIndex before a delete, and read
     * when the delete result (104) arrives to remove that entry.
     */
    private int selectedCommentIndex;// 选择评论index

    private MarkPresenter markPresenter;

    /**
     * Given to MarkPresenter so request results are posted back here, and also used for the
     * delayed keyboard message 5.
     */
    private Handler handler = new DetailHandler(this);


    /**
     * The listener classes are not inner classes, so these static accessors are their only way to
     * reach the dialog, adapter and presenter.
     */
    public static LoadingDialog getInputDialog(MarkDetailActivity markDetailActivity) {
        return markDetailActivity.inputDialog;
    }

    public static CommentAdapter getCommentAdapter(MarkDetailActivity markDetailActivity) {
        return markDetailActivity.commentAdapter;
    }

    public static MarkPresenter getMarkPresenter(MarkDetailActivity markDetailActivity) {
        return markDetailActivity.markPresenter;
    }

    public static void setSelectedCommentIndex(MarkDetailActivity markDetailActivity, int selectedCommentIndex) {
        markDetailActivity.selectedCommentIndex = selectedCommentIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_markdetail);

        // Views must be bound before listeners are attached to them, and both before initData,
        // because fillDetail writes straight into these views.
        bindViews();
        bindListeners();

        initData(savedInstanceState);
    }

    private void bindViews() {
        backText = (TextView) findViewById(R.id.tv_markDetail_back);
        markNameText = (TextView) findViewById(R.id.tv_markDetail_markName);
        markTagText = (TextView) findViewById(R.id.tv_markDetail_markTag);
        markTimeText = (TextView) findViewById(R.id.tv_markDetail_markTime);
        positionText = (TextView) findViewById(R.id.tv_markDetail_position);
        introduceText = (TextView) findViewById(R.id.tv_markDetail_introduceText);
        commentNumText = (TextView) findViewById(R.id.tv_markDetail_commentNum);
        writeCommentText = (TextView) findViewById(R.id.tv_markDetail_writeComment);
        lookMoreCommentText = (TextView) findViewById(R.id.tv_markDetail_lookMoreComment);
        collectionIcon = (ImageView) findViewById(R.id.iv_markDetail_collection);
        shareIcon = (ImageView) findViewById(R.id.iv_markDetail_share);
        introduceImgGrid = (MyGridView) findViewById(R.id.gv_markDetail_introduceImgs);
        commentListView = (NoScrollListView) findViewById(R.id.lv_markDetail_comments);
        contentScrollView = (KJScrollView) findViewById(R.id.kj_markDetail_content);
        noDataLayout = findViewById(R.id.no_data_layout);
        noDataText = (TextView) findViewById(R.id.no_data_layout_text);
    }

    private void bindListeners() {
        // Action codes: 0 back, 1 collect toggle, 2 share, 3 open map, 4 write comment, 5 load
        // more comments.
        backText.setOnClickListener(new ActionClickListener(0));
        collectionIcon.setOnClickListener(new ActionClickListener(1));
        shareIcon.setOnClickListener(new ActionClickListener(2));
        positionText.setOnClickListener(new ActionClickListener(3));
        writeCommentText.setOnClickListener(new ActionClickListener(4));
        lookMoreCommentText.setOnClickListener(new ActionClickListener(5));

        commentListView.setOnItemLongClickListener(new ItemLongClickListener(this));
        commentListView.setOnItemClickListener(new ItemClickListener(this));
    }

    class ActionClickListener implements View.OnClickListener {
        private int action;

        public ActionClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // Back must work even while the detail is still loading. Every other action
            // dereferences markDetail, so taps made before the detail arrives are ignored.
            if (action == 0 || markDetail != null) {
                switch (action) {
                    case 0:
                        finishWithResult();
                        break;
                    case 1:
                        // sc 1 means already collected, so the tap asks collect(0) to remove it;
                        // any other value asks collect(1) to add it. The reply under code 101
                        // carries the same value in arg2.
                        if (markDetail.getSc() == 1) {
                            getMarkPresenter(MarkDetailActivity.this).collect(0);
                        } else {
                            getMarkPresenter(MarkDetailActivity.this).collect(1);
                        }
                        break;
                    case 2:
                        break;
                    case 3:
                        // openMap takes (address, longitude, latitude), so jd is passed as
                        // longitude and wd as latitude.
                        openMap(markDetail.getDd(), markDetail.getJd(), markDetail.getWd());
                        break;
                    case 4:
                        showReplyDialog("");
                        break;
                    case 5:
                        // More comments are requested only when the server count is positive and
                        // the label has not already been switched to "无更多评论" by refreshCommentList
                        // or refreshCommentInfo.
                        if (markDetail.getPlgs() > 0 && !lookMoreCommentText.getText().toString().trim()
                                .equals("无更多评论")) {// 从评论条数判断
                            getMarkPresenter(MarkDetailActivity.this).request(102);
                        }
                        break;
                }
            }
        }
    }

    public static void showDeleteCommentDialogFor(MarkDetailActivity markDetailActivity, int commentIndex,
                                                  int myComment) {
        markDetailActivity.showDeleteCommentDialog(commentIndex, myComment);
    }

    private void showDeleteCommentDialog(int commentIndex, final int myComment) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show("删除评论", "是否删除你的评论？", "删除");
        // The listener gets the index, the myComment flag and the dialog itself so it can act on
        // the choice and close the dialog.
        dialog.getConfirmButton().setOnClickListener(new DeleteConfirmListener(this, commentIndex, myComment, dialog));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", markId);
        if (markDetail != null) {
            outState.putSerializable("actDetail", markDetail);
        }
        super.onSaveInstanceState(outState);
    }

    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the saved detail and id. When a detail is found, the request in the next
            // step is skipped.
            markDetail = (MarkDetailEntity) savedInstanceState.getSerializable("markDetail");
            markId = savedInstanceState.getInt("id");
        } else {
            // Falls back to -1 when the "markID" extra is absent; the presenter is still created
            // with that id.
            markId = getIntent().getIntExtra("markID", -1);
        }
        if (markPresenter == null) {
            markPresenter = new MarkPresenter(handler, markId);
        }

        // Only fetches when nothing was restored. fillDetail does nothing while markDetail is
        // null, and renders immediately when it was restored.
        if (markDetail == null) {
            showLoading();
            markPresenter.request(100);
        }
        fillDetail();
    }

    public void handleMessage(Message msg) {
        // Every incoming message dismisses the loading dialog, including the keyboard message 5.
        dismissLoading();
        switch (msg.what) {
            // Message 5 is posted 100 ms after showReplyDialog builds the input dialog. It toggles
            // the soft keyboard so it opens for typing.
            case 5:
                InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(
                        "input_method");
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case 100:
                // On success the detail is taken from the presenter and the content shown. On
                // failure the no-data layout shows the request-error string instead.
                if (msg.arg1 == 0) {
                    markDetail = markPresenter.getDetail();
                    contentScrollView.setVisibility(View.VISIBLE);
                    fillDetail();
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(getResources().getString(R.string.prompt_request_error));
                }
                break;
            case 101:// 收藏操作
                // arg2 says which way the toggle went (1 add, 0 remove), and arg1 0 means it
                // succeeded. sc is updated locally and the icon redrawn without refetching the
                // detail.
                if (msg.arg2 == 1 && msg.arg1 == 0) {
                    ToastUtil.showShortToast(this, "收藏成功");
                    markDetail.setSc(1);
                    updateCollectionState();
                } else if (msg.arg2 == 0 && msg.arg1 == 0) {
                    ToastUtil.showShortToast(this, "删除成功");
                    markDetail.setSc(0);
                    updateCollectionState();
                } else {
                    ToastUtil.showShortToast(this, "收藏操作失败，请重新再试");
                }
                break;
            case 102:// 加载更多评论
                if (msg.arg1 == 0) {
                    // Takes the presenter's current list. refreshCommentList then updates the
                    // adapter and the "no more" label.
                    comments = markPresenter.getComments();
                    refreshCommentList();
                } else {
                    ToastUtil.showShortToast(this, "评论数据加载失败，请重新再试");
                }
                break;
            case 103:// 发表评论
                if (msg.arg1 == 0) {
                    comments = markPresenter.getComments();
                    // The total is bumped locally so the count text and the "no more" comparison
                    // in refreshCommentList include the new comment without a refetch.
                    markDetail.setPlgs(markDetail.getPlgs() + 1);
                    refreshCommentList();
                } else {
                    ToastUtil.showShortToast(this, "评论失败，请重新再试");
                }
                break;
            case 104:// 删除评论
                if (msg.arg1 == 0) {
                    // Removes the entry chosen before the confirm dialog. The header then shows
                    // the loaded list's size, while plgs is decremented for later comparisons.
                    comments.remove(selectedCommentIndex);
                    markDetail.setPlgs(markDetail.getPlgs() - 1);
                    int commentnum2 = comments.size();
                    if (commentnum2 < 0) {
                        commentnum2 = 0;
                    }
                    commentNumText.setText(commentnum2 + "条");
                    commentAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showShortToast(this, "评论删除失败");
                }
                break;
        }
    }

    private void fillDetail() {
        if (markDetail != null) {
            // Maps the entity's short-named fields onto the header views. The image grid gets both
            // an adapter and setContent with the same tp list.
            markNameText.setText(markDetail.getMc());
            markTagText.setText(markDetail.getBq());
            positionText.setText(markDetail.getDd());
            introduceText.setText(markDetail.getNr());
            markTimeText.setText(markDetail.getSj());
            updateCollectionState();

            // Comments are read from the presenter here, so they are expected to be available once
            // the detail request has finished.
            refreshCommentInfo();

            ImageAdapter adapter = new ImageAdapter(this, markDetail.getTp());
            introduceImgGrid.setAdapter(adapter);
            introduceImgGrid.setContent(markDetail.getTp());
        }
    }

    private void refreshCommentInfo() {
        commentNumText.setText(markDetail.getPlgs() + "条");
        // With zero comments the label is set to "无更多评论" directly, which also makes the load-more
        // tap a no-op.
        if (markDetail.getPlgs() > 0) {
            comments = markPresenter.getComments();
            refreshCommentList();
        } else {
            lookMoreCommentText.setText("无更多评论");
        }
    }

    private void updateCollectionState() {
        // The icon's selected state mirrors sc, 1 meaning collected.
        if (markDetail.getSc() == 1) {
            collectionIcon.setSelected(true);
        } else {
            collectionIcon.setSelected(false);
        }
    }

    private void refreshCommentList() {
        // The adapter is created once and attached to the list; later calls only notify it of
        // changes.
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(this, comments);
            commentListView.setAdapter(commentAdapter);
        }
        commentAdapter.notifyDataSetChanged();

        // For example, with plgs 12 and 10 comments loaded the label is unchanged. Once 12 are
        // loaded it becomes "无更多评论", which blocks further 102 requests.
        if (comments.size() >= markDetail.getPlgs()) {
            lookMoreCommentText.setText("无更多评论");
        }

        commentNumText.setText(markDetail.getPlgs() + "条");
    }

    /**
     * The reply text becomes the input hint and is handed to ReplyClickListener; the write-comment
     * button passes "".
     */
    public void showReplyDialog(String reply) {
        inputDialog = new LoadingDialog(this);
        inputDialog.getInputView().setHint(reply);
        inputDialog.getSendButton().setOnClickListener(new ReplyClickListener(this, reply));

        Message msg = Message.obtain();
        msg.what = 5;
        // The keyboard toggle is deferred 100 ms through the handler, so it runs after the input
        // dialog has been built.
        handler.sendMessageDelayed(msg, 100);
    }

    private void openMap(String address, double longitude, double latitude) {
        Intent detailIntent = new Intent(this, SelectPositionActivity.class);
        // The detail position is passed to SelectPositionActivity under the "lat"/"lng" keys,
        // together with mode 2 under "lookMap" and a fixed title.
        detailIntent.putExtra("lookMap", 2);
        detailIntent.putExtra("position", address);
        detailIntent.putExtra("lat", latitude);
        detailIntent.putExtra("lng", longitude);
        detailIntent.putExtra("title", "地标位置");
        startActivity(detailIntent);
    }

    /**
     * 结束当前页面返回评论数量
     */
    private void finishWithResult() {
        // A result is set only when comments have been loaded. Otherwise the activity simply
        // finishes and the caller gets the default result. Exceptions are logged and swallowed.
        try {
            if (comments != null) {
                int commentnum = comments.size();
                if (commentnum < 0) {
                    commentnum = 0;
                }
                Intent intent = new Intent();
                intent.putExtra("commentnum", commentnum);
                setResult(RESULT_OK, intent);
            }
            finish();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true) after finishWithResult so the default back handling does not
        // finish a second time; other keys go to the superclass.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 返回带评论数
                finishWithResult();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private void showLoading() {
        // The dialog is created only when none is held, so repeated calls reuse the same instance.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this, "数据加载...");
        }
    }

    /**
     * The dialog is cleared only if isShowing() reports true; otherwise the reference stays.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onStop() {
        // Dismisses any loading dialog that is still showing before the activity leaves the
        // screen.
        dismissLoading();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from release is ignored so that super.onDestroy always runs.
            markPresenter.release();
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
