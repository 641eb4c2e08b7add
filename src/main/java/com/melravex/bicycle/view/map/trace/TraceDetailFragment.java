/*
 * Shows one shared ride trace: it reads a shareId argument, requests the share detail, then fills
 * in the comment and like counts, the liked-users line and a comment list, and next requests the
 * track points and the ride summary for the share's device and time range. Every server reply
 * arrives in onTaskEvent and is routed by its task name. Track points pass through a LoopWorker
 * and then a Handler before they are drawn on the map. Likes and comments change traceDetail
 * locally before their request is sent, and the views are refreshed from traceDetail when the
 * matching task succeeds. For sharing, the map is swapped for a screenshot so that the map and
 * data container can be captured as one image.
 */
package com.melravex.bicycle.view.map.trace;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.entity.community.Creator;
import com.melravex.bicycle.entity.community.LikedUsers;
import com.melravex.bicycle.entity.community.ReplyUser;
import com.melravex.bicycle.entity.map.trace.ShareTraceDetail;
import com.melravex.bicycle.entity.map.trace.TraceSummery;
import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.model.BicycleApplication;
import com.melravex.bicycle.model.span.LikedUsersTextBuilder;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.DateUtils;
import com.melravex.bicycle.util.DistanceFormatter;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.LogUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.base.ShareImageFragment;
import com.melravex.bicycle.view.community.PersonalCommunityFragment;
import com.melravex.bicycle.view.comment.CommentListAdapter;
import com.melravex.bicycle.view.custom.dialog.CommentDialog;
import com.melravex.bicycle.view.map.trace.bigTrace.BigTraceAct;
import com.melravex.bicycle.view.person.dialog.LoopWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The HandlerLeak warning is silenced for the anonymous Handler assigned to the handler field,
 * which keeps a reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class TraceDetailFragment extends ShareImageFragment {
	private View zoomView;
	private View backView;
	/**
	 * Built in onDeleteFailed and fed only successful locs replies; it fills devLocs and latLngs
	 * and then signals handler to draw.
	 */
	private LoopWorker locsCallback;
	private MainActivity activity;
	/**
	 * Read from the "shareId" fragment argument and used in the detail URL and for the delete
	 * option.
	 */
	private int shareId;
	private int locsRetries; // 轨迹点请求失败后已重试的次数
	private TextView timeView;
	private TextView unhillView;
	private TextView topSpeedView;
	private TextView avgSpeedView;
	private TextView paceView;
	private TextView downhillView;
	private TextView commentView;
	private TextView zanView;
	private TextView shareView;
	private TextView zanNameView;
	private LinearLayout zanLayout;
	private ListView commentListView;
	/**
	 * Null until the detail task succeeds; the like and comment clicks and request actions 1 and 2
	 * all read it.
	 */
	private ShareTraceDetail traceDetail;
	/**
	 * Built in the same order as devLocs, so index 0 is the start marker and the last index is the
	 * end marker.
	 */
	private ArrayList<LatLng> latLngs;
	private ArrayList<DevLoc> devLocs;
	/**
	 * Shows the map screenshot in place of the live map while a share image is being captured.
	 */
	private ImageView coverView;
	private View shareButton;
	private View deleteView;
	private LinearLayout dataLayout;
	/**
	 * The view that createShareImage captures, holding both the map area and the data rows.
	 */
	private LinearLayout mapDataContainer;
	private MapView mapView;
	private TextView distanceView;
	/**
	 * Created in showCommentsAndLikes, so it stays null until the detail reply has been handled.
	 */
	private CommentListAdapter commentAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ft_trace_detail, container, false);
	}

	@Override
	protected void onShareStart() {
		shareImagePath = null;
		// The screenshot arrives asynchronously. The callback puts it in coverView and makes the
		// map INVISIBLE rather than GONE, so the map keeps its layout space and the container's
		// size does not change.
		mapView.getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
			@Override
			public void onMapScreenShot(Bitmap bitmap) {
				try {
					LogUtil.debug("SHARE", "onMapScreenShot");
					coverView.setImageBitmap(bitmap);
					coverView.setVisibility(View.VISIBLE);
					mapView.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					CrashReporter.reportException(e);
				}
			}

			@Override
			public void onMapScreenShot(Bitmap bitmap, int i) {
			}
		});
	}

	@Override
	protected void onPrepareShare() {
		// Reverses onShareStart by hiding the cover and showing the live map again.
		LogUtil.debug("SHARE", " preShowPop");
		coverView.setVisibility(View.GONE);
		mapView.setVisibility(View.VISIBLE);
	}

	@Override
	public String createShareImage() {
		try {
			// Polls every 500 ms until the screenshot callback has made coverView visible, so the
			// capture contains the screenshot and not the live map surface. This blocks the
			// calling thread, and an interrupt ends the wait early and captures anyway.
			while (coverView.getVisibility() != View.VISIBLE) {
				LogUtil.debug("SHARE", "Thread.sleep(500)");
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return ImageLoader.captureView(mapDataContainer);
	}

	@Override
	public void initData() {
		try {
			activity = (MainActivity) getActivity();
			bindViews(getView(), getSavedState());
			showSharePopup();
			onDeleteFailed();
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
	}

	/**
	 * Finds every view this fragment uses. Comment and like listeners are attached later, once the
	 * detail has loaded.
	 */
	private void bindViews(View parent, Bundle savedInstanceState) throws Exception {
		backView = parent.findViewById(R.id.tv_traceDetail_back);
		zoomView = parent.findViewById(R.id.iv_traceDetail_btnZoom);
		shareView = (TextView) parent.findViewById(R.id.trace_detail_share);
		zanNameView = (TextView) parent.findViewById(R.id.trace_detail_zan_name);
		commentView = (TextView) parent.findViewById(R.id.trace_detail_comment);
		zanView = (TextView) parent.findViewById(R.id.trace_detail_zan);
		zanLayout = (LinearLayout) parent.findViewById(R.id.trace_detail_zan_ll);
		commentListView = (ListView) parent.findViewById(R.id.trace_detail_comment_list);

		unhillView = (TextView) parent.findViewById(R.id.trace_share_unhill);
		downhillView = (TextView) parent.findViewById(R.id.trace_share_downhill);
		timeView = (TextView) parent.findViewById(R.id.trace_share_time);
		topSpeedView = (TextView) parent.findViewById(R.id.trace_share_topSpd);
		avgSpeedView = (TextView) parent.findViewById(R.id.trace_share_avgSpeed);
		paceView = (TextView) parent.findViewById(R.id.trace_share_pace);

		mapView = (MapView) parent.findViewById(R.id.map_traceDetail_mapview);
		// The saved state is forwarded to the map view's lifecycle before its map is used just
		// below.
		mapView.onCreate(savedInstanceState);
		MapUtils.setZoomControls(mapView.getMap(), false);
		mapDataContainer = (LinearLayout) parent.findViewById(R.id.ll_map_data_container);
		dataLayout = (LinearLayout) parent.findViewById(R.id.ll_datas);
		coverView = (ImageView) parent.findViewById(R.id.iv_map_cover);
		shareButton = parent.findViewById(R.id.iv_map_share);

		deleteView = parent.findViewById(R.id.iv_delete);
	}

	/**
	 * Attaches only the back (action 0) and enlarge (action 3) listeners, since those two do not
	 * need traceDetail.
	 */
	private void showSharePopup() throws Exception {
		backView.setOnClickListener(new ButtonClickListener(0));
		zoomView.setOnClickListener(new ButtonClickListener(3));
	}

	/**
	 * Reads shareId, prepares the locs callback and sends the detail request (action 0). The
	 * callback must exist before any locs reply arrives, and that reply can only come after the
	 * detail reply.
	 */
	private void onDeleteFailed() throws Exception {
		shareId = getArguments().getInt("shareId");
		locsCallback = new LoopWorker() {
			@Override
			public void process(Object o) {
				try {
					// The "result" array is parsed into DevLoc objects. If it is empty or missing,
					// latLngs keeps its old value and nothing is drawn.
					devLocs = JsonUtils.getJsonList(String.valueOf(o), "result", DevLoc.class);

					if (devLocs == null || devLocs.isEmpty()) {
						return;
					}

					latLngs = new ArrayList<>();
					for (DevLoc loc : devLocs) {
						latLngs.add(new LatLng(loc.getLat(), loc.getLng()));
					}

					// Drawing is handed to handler; the message's what value is not checked by
					// handleMessage.
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					CrashReporter.reportException(e);
				}
			}
		};

		requestTask(0);
	}

	/**
	 * Runs after traceDetail is parsed. It fills the counts and lists, then requests the points
	 * (1) and the summary (2), which both need the device id and times from traceDetail.
	 */
	private void onDeleteSucceeded() throws Exception {
		showCommentsAndLikes();

		requestTask(1);
		requestTask(2);
	}

	/**
	 * Each number is formatted with the "#0.0" pattern. downhillView is filled from getTotalMile.
	 * The summary is also stored in the activity's data model for use elsewhere.
	 */
	private void showSummary(TraceSummery summery) throws Exception {
		unhillView.setText(DistanceFormatter.formatWithPattern(summery.getUpMile(), "#0.0"));
		downhillView.setText(DistanceFormatter.formatWithPattern(summery.getTotalMile(), "#0.0"));
		timeView.setText(DateUtils.formatDurationMinutes(summery.getTotalTime()));
		topSpeedView.setText(DistanceFormatter.formatWithPattern(summery.getTopSpd(), "#0.0"));
		avgSpeedView.setText(DistanceFormatter.formatWithPattern(summery.getAvgSpd(), "#0.0"));
		paceView.setText(DistanceFormatter.formatWithPattern(summery.getPace(), "#0.0"));

		activity.getDataModel().setTraceSummery(summery);
	}

	private void showCommentsAndLikes() throws Exception {
		commentView.setText(traceDetail.getCommentNum() + "");
		zanView.setText(traceDetail.getLikeNum() + "");
		// The likes list is treated as possibly null here and in showLikedUsers right after.
		if (traceDetail.getLikedUsers() == null || traceDetail.getLikedUsers().size() == 0) {
			zanNameView.setVisibility(View.GONE);
		} else {
			zanNameView.setVisibility(View.VISIBLE);
		}

		// An isLiked value of 1 means the current user has already liked the share, which selects
		// the filled icon.
		if (traceDetail.getIsLiked() == 1) {//:已点赞
			Drawable drawable = ImageLoader.getDrawable(activity, R.drawable.ic_community_zan);
			zanView.setCompoundDrawables(drawable, null, null, null);
		} else {
			zanView.setCompoundDrawables(ImageLoader.getDrawable(activity, R.drawable.ic_attention), null, null, null);
		}

		commentView.setOnClickListener(new ButtonClickListener(1));
		zanView.setOnClickListener(new ButtonClickListener(2));

		showLikedUsers();

		// The adapter is given the same comment list object that the reply and send paths later
		// append to.
		commentAdapter = new CommentListAdapter(activity, traceDetail.getComments(), 3, 0,0);

		commentAdapter.setReplyListener(new CommentListAdapter.ReplyListener() {
			@Override
			public void sendReply(String content, int accId, String replyName) {
				Map<String, Object> params = new HashMap<>();
				String commentUrl = AppConstants.SERVER_URL + "/app/trackshare/comment.do";
				params.put("cmtObjId", traceDetail.getShareId());
				params.put("content", content);
				// replyUsrId is the account id of the user being replied to, passed in by the
				// adapter.
				params.put("replyUsrId", accId);

				String json = JsonUtils.toJson2(params);

				traceDetail.setCommentNum(traceDetail.getCommentNum() + 1);
				Comments replyComment = new Comments();
				replyComment.content = content;
				Creator creator = new Creator();
				creator.nickname = AccountManager.getInstance().getUserInfo().getNickname();
				creator.accId = AccountManager.getInstance().getAccountId();
				ReplyUser replyUser = new ReplyUser();
				replyUser.nickname =replyName;
				replyUser.accId =accId ;
				replyComment.creator = creator;
				replyComment.replyUser = replyUser;

				traceDetail.getComments().add(replyComment);

				TaskEntity entity = new TaskEntity(commentUrl, getTaskCallback(), json, "trackDetailComment");
				activity.loadWithDialog(entity, activity.getResources().getString(R.string.loadingData));
			}
		});
		commentListView.setAdapter(commentAdapter);

		//如果是当前用户的轨迹那么就显示删除按钮。否则不显示。
		if (traceDetail.getCreator().getAccId() == AccountManager.getInstance().getAccountId()) {
			// The inherited delete option is shown with this shareId only when the trace's creator
			// is the signed-in account.
			showDeleteOption(MODE_DELETE, shareId);
		}
	}

	/**
	 * Opens the community profile of the given account, passing accId in a Bundle and sliding in
	 * from the right.
	 */
	private void openUserInfo(int accId) throws Exception {
		Bundle data = new Bundle();
		data.putInt("accId", accId);
		activity.openFragment(PersonalCommunityFragment.class.getName(), data, true, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * The text is cleared first so that stale names do not remain when the list has shrunk.
	 * LinkMovementMethod is needed so the clickable spans receive taps. A tapped position indexes
	 * likedUsers directly, and any exception while opening the profile is swallowed.
	 */
	private void showLikedUsers() throws Exception {
		zanNameView.setText("");
		if (traceDetail.getLikedUsers() != null && traceDetail.getLikedUsers().size() != 0) {
			zanNameView.setVisibility(View.VISIBLE);
			zanNameView.setMovementMethod(LinkMovementMethod.getInstance());
			LikedUsersTextBuilder likedUsersTextBuilder = new LikedUsersTextBuilder();
			SpannableStringBuilder spanUserNames = likedUsersTextBuilder.buildLikeText(activity, traceDetail.getLikedUsers(), traceDetail.getLikedUsers().size(), new LikedUsersTextBuilder.LikeClickListener() {
				@Override
				public void onLikeClick(int position) {
					try {
						openUserInfo(traceDetail.getLikedUsers().get(position).accId);
					} catch (Exception e) {

					}
				}
			}, 1);
			zanNameView.setText(spanUserNames);

		} else {
			zanNameView.setVisibility(View.GONE);
		}
	}

	/**
	 * A null map or list returns early. The zoom and share buttons appear only once a trace is
	 * drawn. With three points, for example, the start icon goes on index 0 and the end icon on
	 * index 2.
	 */
	private void drawTrace(ArrayList<LatLng> latLngs) throws Exception {
		if(mapView == null || latLngs == null){
			return;
		}
		
		zoomView.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		MapUtils.drawTrace(mapView.getMap(), latLngs);
		MapUtils.fitBounds(mapView, latLngs);
		MapUtils.addIconMarker(mapView.getMap(), latLngs.get(0), R.drawable.ic_start);
		MapUtils.addIconMarker(mapView.getMap(), latLngs.get(latLngs.size() - 1), R.drawable.ic_end);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 100 && resultCode == -1) {
				if (mapView != null && latLngs != null) {
					if (!latLngs.isEmpty())
						MapUtils.fitBounds(mapView, latLngs);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Maps an action code to a task name and URL. Only action 0 shows a loading dialog, because
	 * only it sets isDialog. Codes 0–2 use httpType 1; any other code uses httpType 0 and leaves
	 * the URL and task name null.
	 */
	private void requestTask(int action) throws Exception {
		String taskName = null;
		String url = null;
		String isDialog = null;
		int httpType = 1;
		switch (action) {
			case 0:
				taskName = "detail";
				url = AppConstants.SERVER_URL + "/app/trackshare/queryDetail/" + this.shareId + ".do";
				isDialog = getResources().getString(R.string.loadingData);
				break;
			case 1:
				taskName = "locs";
				// The locs URL takes whole seconds, so 90500 ms becomes 90 through integer
				// division. The summery URL below passes the raw times unchanged.
				long start = traceDetail.getShareSTime() / 1000;
				long end = traceDetail.getShareETime() / 1000;
				url = AppConstants.SERVER_URL + "/app/dev/track/locs" + "/" + traceDetail.getDeviceId() + "/" + start + "/" + end + ".do";
				break;
			case 2:
				taskName = "summery";
				url = AppConstants.SERVER_URL + "/app/dev/track/summery" + "/" + traceDetail.getDeviceId()
						+ "/" + traceDetail.getShareSTime() + "/" + traceDetail.getShareETime() + ".do";
				break;
			default:
				httpType = 0;
				break;
		}

		TaskEntity entity = new TaskEntity(url, this.getTaskCallback(), null, taskName);
		entity.setHttpType(httpType);
		if (!TextUtils.isEmpty(isDialog)) {
			activity.loadWithDialog(entity, isDialog);
		} else {
			activity.load(entity);
		}
	}

	@Override
	public void onTaskEvent(String flag, TaskEntity entity) {
		try {
			String result = entity.getResult();
			if ("detail".equals(flag) && ResultUtil.isSuccess(activity, result, getResources().getString(R.string.loadError))) {
				// traceDetail is replaced by the parsed object before the views and follow-up
				// requests read it.
				traceDetail = JsonUtils.getJsonObject(result, "result", ShareTraceDetail.class);
				onDeleteSucceeded();
			} else if ("locs".equals(flag)) {
				// On failure, locsRetries is compared before it is incremented, so the values 0, 1
				// and 2 pass and the fourth failure stops. The counter is never reset during this
				// fragment's life.
				boolean isSuccess = ResultUtil.isSuccess(activity, result, null);
				if (isSuccess) {
					locsCallback.submit(result);
				} else if (locsRetries++ < 3) {
					// A failed locs result requests the same range again, at most three times, so
					// a server that keeps failing does not keep this request repeating.
					requestTask(1);
				}
			} else if ("delZan".equals(flag) && ResultUtil.isSuccess(activity, result, "取消失败")) {
				// The click handler has already updated the like state locally, so this only
				// redraws the names, the count and the icon.
				showLikedUsers();
				zanView.setText(traceDetail.getLikeNum() + "");
				zanView.setCompoundDrawables(ImageLoader.getDrawable(activity, R.drawable.ic_attention), null, null, null);
			} else if ("addZan".equals(flag) && ResultUtil.isSuccess(activity, result, "点赞失败")) {
				showLikedUsers();
				zanView.setText(traceDetail.getLikeNum() + "");
				zanView.setCompoundDrawables(ImageLoader.getDrawable(activity, R.drawable.ic_community_zan), null, null, null);
			} else if ("trackDetailComment".equals(flag) && ResultUtil.isSuccess(activity, result, null)) {
				commentView.setText(traceDetail.getCommentNum() + "");
				// The adapter's count is raised by one and its items are replaced with
				// traceDetail's list, which already holds the new comment.
				commentAdapter.count++;
				commentAdapter.replaceListItems(traceDetail.getComments());
			} else if ("SendComment".equals(flag) && ResultUtil.isSuccess(activity, result, null)) {
				commentView.setText(traceDetail.getCommentNum() + "");
				commentAdapter.count++;
				commentAdapter.replaceListItems(traceDetail.getComments());
			} else if ("summery".equals(flag) && ResultUtil.isSuccess(activity, result, getResources().getString(R.string.loadError))) {
				// The "result" field may be JSON null. In that case an empty TraceSummery is shown
				// so the rows still get filled.
				String summaryJson = JsonUtils.getJsonString(entity.getResult(), "result");
				if (summaryJson == null || summaryJson.equals("null")) {
					showSummary(new TraceSummery());
				} else {
					showSummary(JsonUtils.fromJsonClass(summaryJson, TraceSummery.class));
				}
			}

		} catch (Exception e) {
			ToastUtil.show(activity, "网络请求失败");
			CrashReporter.reportException(e);
		}
	}

	/**
	 * Each message redraws whatever latLngs currently holds, whatever the message's what value.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				drawTrace(latLngs);
			} catch (Exception e) {
				CrashReporter.reportException(e);
			}
		}
	};

	/**
	 * Action codes: 0 closes the fragment, 1 opens the comment dialog, 2 toggles the like, and 3
	 * opens the enlarged trace.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		private int action;

		public ButtonClickListener(int action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			try {
				switch (action) {
					case 0:
						activity.closeFragment(TraceDetailFragment.this, null, R.anim.slide_out_right);
						break;
					case 1:
						// The dialog is shown first and its send button is wired afterwards; the
						// dialog closes only once a non-empty comment is sent.
						final CommentDialog dialog = new CommentDialog(activity);
						final TextView sendView = dialog.getSendButton();
						final EditText inputView = dialog.getInputView();

						dialog.show();
						sendView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Input that is empty after trimming is rejected with a toast, and
								// the dialog stays open.
								if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
									ToastUtil.show(activity, "你还什么都没有输入哦");
									return;
								}

								Map<String, Object> params = new HashMap<>();
								String commentUrl = AppConstants.SERVER_URL + "/app/trackshare/comment.do";
								params.put("cmtObjId", traceDetail.getShareId());
								params.put("content", inputView.getText().toString().trim());
								// userId is the trace creator's account id, unlike the reply path,
								// which sends replyUsrId.
								params.put("userId", traceDetail.getCreator().getAccId());

								String json = JsonUtils.toJson2(params);

								dialog.dismiss();
								int commentNum = traceDetail.getCommentNum();
								traceDetail.setCommentNum(commentNum + 1);
								Comments comments = new Comments();
								Creator creator = new Creator();
								comments.content = inputView.getText().toString().trim();
								creator.nickname = AccountManager.getInstance().getUserInfo().getNickname();
								creator.accId = AccountManager.getInstance().getAccountId();
								comments.creator = creator;
								traceDetail.getComments().add(comments);

								TaskEntity entity = new TaskEntity(commentUrl, getTaskCallback(), json, "SendComment");
								activity.loadWithDialog(entity, activity.getResources().getString(R.string.loadingData));
							}
						});
						break;
					case 2:
						TaskEntity entity;
						// The local state flips before the request is sent. The count, names and
						// icon views are redrawn in onTaskEvent when "delZan" or "addZan"
						// succeeds.
						if (traceDetail.getIsLiked() == 1) {
							//取消赞
							entity = new TaskEntity(AppConstants.SERVER_URL + "/app/trackshare/unlike/" + traceDetail.getShareId() + ".do", getTaskCallback(), "", "delZan");
							entity.setHttpType(1);
							traceDetail.setIsLiked(0);
							// The count is lowered only when it is nonzero, so it cannot drop
							// below zero. Liked users are matched to the current user by nickname.
							if (traceDetail.getLikeNum() != 0) {
								traceDetail.setLikeNum(traceDetail.getLikeNum() - 1);
								for (int i = 0; i < traceDetail.getLikedUsers().size(); i++) {
									if (traceDetail.getLikedUsers().get(i).nickname.equals(AccountManager.getInstance().getUserInfo().getNickname())) {
										traceDetail.getLikedUsers().remove(i);
									}
								}


							}
							activity.load(entity);
						} else {
							//点赞
							entity = new TaskEntity(AppConstants.SERVER_URL + "/app/trackshare/like/" + traceDetail.getShareId() + ".do", getTaskCallback(), "", "addZan");
							entity.setHttpType(1);
							traceDetail.setIsLiked(1);
							traceDetail.setLikeNum(traceDetail.getLikeNum() + 1);
							LikedUsers likedUser = new LikedUsers();
							likedUser.accId = AccountManager.getInstance().getAccountId();
							likedUser.nickname = AccountManager.getInstance().getUserInfo().getNickname();
							// The current user is appended with account id and nickname, so
							// showLikedUsers lists them after a successful like.
							traceDetail.getLikedUsers().add(likedUser);
							activity.load(entity);
						}

						break;
					case 3:

						// Tapping before points have loaded only shows a toast.
						if (devLocs == null || devLocs.isEmpty()) {
							ToastUtil.show(getActivity(), "加载轨迹尚未完成，无法查看。");
							return;
						}

						// The points are handed to BigTraceAct through the application object
						// rather than the intent. The map's size goes as extras, and request code
						// 100 is the one onActivityResult matches.
						BicycleApplication.instance.setDevLocs(devLocs);
						BicycleApplication.instance.setLatLngs(latLngs);

						Intent intent = new Intent(getActivity(), BigTraceAct.class);
						intent.putExtra("width", mapView.getWidth());
						intent.putExtra("height", mapView.getHeight());
						startActivityForResult(intent, 100);
						break;
				}
			} catch (Exception e) {
				CrashReporter.reportException(e);
			}
		}
	}


	/**
	 * 在Activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
	 */
	@Override
	public void onResume() {
		try {
			if (mapView != null) {
				// The map view's resume is forwarded before the fragment's own, and the null check
				// covers the case where views were never bound.
				mapView.onResume();
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}
		super.onResume();
	}

	/**
	 * 在Activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
	 */
	@Override
	public void onPause() {
		try {
			if (mapView != null) {
				// The map view's pause is forwarded before the fragment's own.
				mapView.onPause();
			}
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The null check covers a fragment destroyed before bindViews ran. Unlike onResume and
		// onPause, exceptions here are not caught.
		if (mapView != null) {
			// The map is paused and then destroyed here.
			mapView.onPause();
			mapView.destroyDrawingCache();
			mapView.clearAnimation();
			mapView.clearFocus();
			mapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public int getShareButtonId() {
		return R.id.iv_map_share;
	}

	@Override
	public int getDeleteButtonId() {
		return R.id.iv_delete;
	}
}
