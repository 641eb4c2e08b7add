/*
 * Drives the route-detail screen. The constructor requests the route detail, and when that result
 * arrives the like state and comments are shown and the route is drawn one segment at a time.
 * showPoint places a marker for the point at segmentIndex, and requestNextSegment searches a walk
 * or drive route from that point to the next one. Each search callback appends the segment or
 * skips it, advances segmentIndex and calls showPoint again; at the last point the map is fitted
 * to all collected points. The routing flag allows only one search in flight at a time, and the
 * commenting flag blocks new comments until the server answers.
 */
package com.melravex.bicycle.view.map.routedetail;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.entity.community.LikedUsers;
import com.melravex.bicycle.entity.map.route.LocPoint;
import com.melravex.bicycle.entity.map.route.RouteDetailEntity;
import com.melravex.bicycle.map.MapUtils;
import com.melravex.bicycle.model.span.LikedUsersTextBuilder;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.comment.CommentListAdapter;
import com.melravex.bicycle.view.custom.dialog.CommentDialog;

import java.util.ArrayList;

public class RoutePresenter  implements RouteSearch.OnRouteSearchListener,  // 根据给定的起点和终点, 绘制导航路况
		LikedUsersTextBuilder.LikeClickListener , CommentListAdapter.ReplyListener , RouteContract.TaskCallback{
	
	//界面
	private RouteContract.RouteView view;
	//路径集合实体包装
	private ArrayList<LatLng> routePoints = new ArrayList<LatLng>();
	//总里程
	private float totalDistance;
	//步行/开车
	private int travelMode;
	//索引
	private int segmentIndex;
	private RouteSearch routeSearch;
	//download routing data
	private boolean routing;
	//commenting 
	private boolean commenting;
	//详情实体
	private RouteDetailEntity detail;
	//路线id
	private int routeId;
	private Context context;
	private RouteDataSourceImpl dataSource;

	public RoutePresenter(Context context, int routeId, RouteContract.RouteView view) {
		this.routeId = routeId;
		this.context = context;
		this.view = view;
		dataSource = new RouteDataSourceImpl();
		initRouteSearch();
		// Loading starts inside the constructor, so the view's getToken and getActivity2 must
		// already work at this point.
		loadDetail();
	}

	private void initRouteSearch() {
		routeSearch = new RouteSearch(context);
		routeSearch.setRouteSearchListener(this);
	}
	
	@Override
	public void release() {
		routePoints.clear();
		// After release, any late search callback is ignored because detail is null.
		routePoints = null;
		detail = null;
	}
	
	/** 加载详情 */
	private void loadDetail() {
		String url = AppConstants.SERVER_URL + "/app/route/queryDetail/"+ routeId + ".do";
		// The task type "detail" is what onTaskResult matches to route this reply back.
		TaskEntity task2 = new TaskEntity(url, view.getToken(), null, "detail");
		task2.setHttpType(1);
		view.getActivity2().loadWithDialog(task2, context.getResources().getString(R.string.loadingData));
	}
	
	@Override
	public void onTaskResult(String taskType, TaskEntity result) throws Exception {
		String json = result.getResult();
		// 是否是详情任务
		if ("detail".equals(taskType) && ResultUtil.isSuccess(view.getActivity2(), json,
						context.getResources().getString(R.string.loadError))) {
			// detail is set only when isSuccess returns true; after a failed load it stays null,
			// so like and comment clicks are ignored.
			detail = JsonUtils.getJsonObject(json, "result",
					RouteDetailEntity.class);
			showDetail();
		} 
		// 是否是评论任务
		else if ("comment".equals(taskType)) {
			// Cleared first so a new comment can be sent whatever the outcome.
			commenting = false;
			ArrayList<Comments> comments = detail.getComments();
			// 提交服务器成功
			if (ResultUtil.isSuccess(view.getActivity2(), json, null)) {
				view.showComments(comments);
			}
			// 提交服务器失败
			else {
				// 删除之前假更新的评论列表
				if (null != comments && !comments.isEmpty()) {
					// Undoes the optimistic add by dropping the last entry, which is the one the
					// data source appended.
					comments.remove(comments.size() - 1);
				}
			}
		} 
	}
	
	private void showDetail() {
		SpannableStringBuilder builder = dataSource.buildLikedUsersText(context, detail, this);
		// A null likes list counts as 0; the hint shows only when buildLikedUsersText returned
		// text.
		int likes = detail.getLikedUsers() != null ? detail.getLikedUsers().size() : 0;
		view.updateLikeState(detail.getIsLiked() == 1, likes, builder != null, builder);
		// 评论列表
		view.showComments(detail.getComments());
		showPoint();
	}
	
	private void showPoint() {
		if (detail.getPoints() == null || detail.getPoints().isEmpty()) {
			return;
		}
		// Once past the last point, nothing more is drawn.
		if (segmentIndex >= detail.getPoints().size()) {
			return;
		}
		// For 4 points, index 0 gives type 0, indexes 1 and 2 give type 1, and index 3 gives type
		// 2; a single point gets type 0.
		int type = 0;
		//起点
		if (segmentIndex == 0) {
			type = 0;
		}else if (segmentIndex < detail.getPoints().size() - 1) {
			//路径过程中点
			type = 1;
		} else if (segmentIndex == detail.getPoints().size() - 1) {
			//终点
			type = 2;
		}
		LocPoint point = detail.getPoints().get(segmentIndex);
		LatLng latLng = new LatLng(point.getLat(), point.getLng());
		view.showPointMarker(type, latLng, segmentIndex,point.getAddress());
		//显示详情
		view.showRouteDetail(detail);
		//请求后续的子路径绘制
		requestNextSegment();
	}
	
	private void requestNextSegment() {
		if (routing) {
			return;
		}
		// At the last point there is no next segment, so the map is fitted to every point gathered
		// so far; with a single point that list is empty.
		if (segmentIndex >= detail.getPoints().size() - 1) {
			// RouteDetail 搜索完毕，调整地图显示区域
			MapUtils.moveFitBounds(view.getMapView(), routePoints);
			return;
		}
		// Set before the async search and cleared first thing in each callback, so a second
		// showPoint call cannot start an overlapping search.
		routing = true;
		
		ArrayList<LocPoint> mList = detail.getPoints();
		LatLonPoint start = new LatLonPoint(mList.get(segmentIndex).getLat(), mList.get(segmentIndex).getLng());
        LatLonPoint target = new LatLonPoint(mList.get(segmentIndex + 1).getLat(), mList.get(segmentIndex + 1).getLng());
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, target);
        // travelMode 0 means walking and any other value means driving; the mode changes from 0 to
        // 1 only after code 3003.
        if (travelMode == 0) {
        	//第一个参数表示路径规划的起点和终点，第二个参数表示步行默认方式 ， // 输入计算路线的参数信息
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
					fromAndTo, 0);// 默认方式
			routeSearch.calculateWalkRouteAsyn(query);
		} else {
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, 0, null, null,
					null);
			routeSearch.calculateDriveRouteAsyn(query);
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {

	}

	//开车路径绘制完毕
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		routing = false;
		if (detail == null) {
			return;
		}
		// 1000 is the success code for these searches; a failure skips that segment and moves on
		// to the next one.
		if (errorCode == 1000) {
			// The first path gives the distance, and extractDrivePoints reads its points from the
			// same path.
			DrivePath driverPath = result.getPaths().get(0);
			ArrayList<LatLng> latLngs = dataSource.extractDrivePoints(result);
			appendSegment(latLngs, driverPath.getDistance());
		}
		else {
			// A skipped segment still advances the index, so the chain reaches the last point and
			// fits the map.
			segmentIndex++;
			showPoint();
		}
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {

	}

	//步行路径绘制完毕
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		routing = false;
		if (detail == null) {
			return;
		}
		if (errorCode == 1000) {
			//获取步行的的构建路径
            WalkPath walkPath = result.getPaths().get(0);
            ArrayList<LatLng> latLngs = dataSource.extractWalkPoints(result);
            //添加路径元素
            appendSegment(latLngs, walkPath.getDistance());
        } else if (errorCode == 3003) {
        	view.showToast("距离车辆位置过远，已自动切换为驾车模式");
            // Drive mode stays on for all later segments. segmentIndex is not advanced, so the
            // same segment is searched again by car.
            travelMode = 1;
            requestNextSegment();
        } else {
        	segmentIndex++;
        	showPoint();
        }
	}
	
	//添加路径元素
	private void appendSegment(ArrayList<LatLng> latLngs, float distance) {
		// Distance accumulates across segments: 1200 followed by 800 gives 2000. drawRoute
		// receives that total with only the new segment's points.
		totalDistance += distance;
		routePoints.addAll(latLngs);
		view.drawRoute(latLngs, totalDistance);
		segmentIndex++;
		showPoint();
	}
	
	//点击点赞用户
	@Override
	public void onLikeClick(int index) {
		// Ignores any index past the end of the likes list.
		if (detail == null || detail.getLikedUsers() == null || detail.getLikedUsers().isEmpty() || index > detail.getLikedUsers().size() - 1) {
			return;
		}
		LikedUsers user = detail.getLikedUsers().get(index);
		view.openUserProfile(user.accId);
	}

	@Override
	public void onLikeClick() {
		if (null == detail) {
			return;
		}
		// Toggles on getIsLiked: 1 means already liked, so the click unlikes; any other value
		// likes.
		if (detail.getIsLiked() == 1) {
			dataSource.removeLike(detail);
			sendLikeRequest(false);
		} else {
			dataSource.addLike(detail);
			sendLikeRequest(true);
		}
		SpannableStringBuilder builder = dataSource.buildLikedUsersText(context,detail,this);
		int likes = detail.getLikedUsers() != null ? detail.getLikedUsers().size() : 0;
		view.updateLikeState(detail.getIsLiked() == 1,likes, builder != null, builder);
	}

	private void sendLikeRequest(boolean isAdd){
		String url = AppConstants.SERVER_URL;
		String type = "";
		String str = "";
		
		// Like and unlike use separate endpoints and task types, and both send an empty string as
		// the body.
		if(isAdd){
			url += "/app/route/like/" + detail.getRouteId() + ".do";
			type = "addZan";
		} else {
			url += "/app/route/unlike/" + detail.getRouteId() + ".do";
			type = "cancelZan";
		}
		
		TaskEntity task = new TaskEntity(url,view.getToken(), str,type);
		task.setHttpType(1);
		view.getActivity2().load(task);
	}
	
	@Override
	public void onCommentClick() {
		// Ignored while a comment is in flight or before the detail has loaded.
		if (commenting || detail == null) {
			return;
		}
		final CommentDialog dialog = new CommentDialog(view.getActivity2());
		dialog.getSubmitButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = dialog.getContent();
						// Empty content keeps the dialog open.
						if (ToastUtil.isEmpty(content)) {
							return;
						}
						dialog.dismiss();
						sendComment(dataSource.buildCommentParams(detail, content));
					}
				});
		dialog.show();
	}
	
	@Override
	public void sendReply(String content, int replyUserId, String replyUserName) {
		// A reply needs a positive user id and non-empty content and name.
		if (commenting || detail == null || replyUserId <= 0
				|| ToastUtil.isEmpty(content) || ToastUtil.isEmpty(replyUserName)) {
			return;
		}
		String param = dataSource.buildReplyParams(detail, content,replyUserId,replyUserName);
		sendComment(param);
	}
	
	private void sendComment(String comment) {
        // Cleared by the "comment" branch of onTaskResult when the reply arrives.
        commenting = true;
        String url = AppConstants.SERVER_URL + "/app/route/comment.do";
        TaskEntity task = new TaskEntity(url, view.getToken(), comment, "comment");
        view.getActivity2().loadWithDialog(task, context.getResources().getString(R.string.loadingData));
    }
}
