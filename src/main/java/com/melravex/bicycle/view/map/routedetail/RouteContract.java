package com.melravex.bicycle.view.map.routedetail;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkRouteResult;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.entity.map.route.RouteDetailEntity;
import com.melravex.bicycle.model.span.LikedUsersTextBuilder;

import java.util.ArrayList;

/**
 * Contract that links the route detail screen, its data helpers and the presenter callbacks.
 */
public interface RouteContract {
	
	interface RouteView {
		/**获取当前上下文的方法引用*/
		MainActivity getActivity2();
		/** 显示详情 */
		void showRouteDetail(RouteDetailEntity detail);
		
		/**
		 * The map that receives the fitted bounds once every segment has been searched.
		 */
		MapView getMapView();
		/**
		 * 显示消息提示
		 */
		void showToast(String message);
		/**绘制路径*/
		void drawRoute(ArrayList<LatLng> points, float totalDistance);
		/**显示标记
		 * @param type 类型, 0起点, 1中间路途点, 2终点
		 * */
		void showPointMarker(int type,LatLng latLng, int position,String address);
		/**展示评论列表*/
		void showComments(ArrayList<Comments> comments);
		/**查看用户信息*/
		void openUserProfile(int accId);
		/**更新点赞状态*/
		void updateLikeState(boolean isLiked, int size, boolean showHint,
				SpannableStringBuilder likedUsersText);
		
		/**
		 * The screen's tag, sent with every detail, like and comment request so that the results
		 * come back to it.
		 */
		String getToken();
	}
	
	interface RouteDataSource{
		/**获取步行的的构建路径*/
		ArrayList<LatLng> extractWalkPoints(WalkRouteResult result);
		/**获取开车的的构建路径*/
		ArrayList<LatLng> extractDrivePoints(DriveRouteResult result);
		/**创建点赞用户列表的文字*/
		SpannableStringBuilder buildLikedUsersText(Context context, RouteDetailEntity detail,
				LikedUsersTextBuilder.LikeClickListener listener);
		/**添加点赞*/
		void addLike(RouteDetailEntity detail);
		/**取消点赞*/
		void removeLike(RouteDetailEntity detail);
		/**构建追加评论实体到原来的列表中的参数数据*/
		String buildCommentParams(RouteDetailEntity detail, String content);
		/**构建追加回复实体到原来的列表中的参数数据*/
		String buildReplyParams(RouteDetailEntity detail, String content, int accountId, String nickname);
	}
	
	/**
	 * Called by the hosting screen; onTaskResult receives the task type strings "detail" and
	 * "comment".
	 */
	interface TaskCallback{

		/**远程数据更新*/
		void onTaskResult(String taskType, TaskEntity result) throws Exception;

		/**点赞点击*/
		void onLikeClick();

		/**评论按钮点击事件*/
		void onCommentClick();
		/**释放路径和详情数据*/
		void release();
	}
	
}
