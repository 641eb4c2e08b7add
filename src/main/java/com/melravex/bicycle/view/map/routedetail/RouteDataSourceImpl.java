/*
 * Turns AMap walk and drive route results into point lists, and applies like, unlike, comment and
 * reply changes directly to a RouteDetailEntity before any request is sent. The comment and reply
 * methods also return the JSON request body, so the presenter can send it and remove the locally
 * added comment if the server rejects it. The current user's id and nickname come from
 * AccountManager.
 */
package com.melravex.bicycle.view.map.routedetail;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.melravex.bicycle.entity.community.Comments;
import com.melravex.bicycle.entity.community.Creator;
import com.melravex.bicycle.entity.community.LikedUsers;
import com.melravex.bicycle.entity.community.ReplyUser;
import com.melravex.bicycle.entity.map.route.RouteDetailEntity;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.model.span.LikedUsersTextBuilder;
import com.melravex.bicycle.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteDataSourceImpl implements RouteContract.RouteDataSource{
	
	@Override
	public ArrayList<LatLng> extractWalkPoints(WalkRouteResult result) {
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		// The list holds the start position, then each step's polyline points from the first path
		// in order, then the target position. A path of 2 steps with 3 points each gives 8 points.
		// get(0) throws if the result has no paths.
		latLngs.add(new LatLng(result.getStartPos().getLatitude(), result.getStartPos().getLongitude()));
		// 从第一条路线里面取出路径点
		List<WalkStep> steps = result.getPaths().get(0).getSteps();
		for (WalkStep step : steps) {
			List<LatLonPoint> points = step.getPolyline();
			for (LatLonPoint p : points) {
				latLngs.add(new LatLng(p.getLatitude(), p.getLongitude()));
			}
		}
		latLngs.add(new LatLng(result.getTargetPos().getLatitude(), result.getTargetPos().getLongitude()));
		return latLngs;
	}

	@Override
	public ArrayList<LatLng>extractDrivePoints(DriveRouteResult result) {
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		// Same layout as extractWalkPoints, built from the drive steps.
		latLngs.add(new LatLng(result.getStartPos().getLatitude(), result.getStartPos().getLongitude()));
		// 从第一条路线里面取出路径点
		List<DriveStep> steps = result.getPaths().get(0).getSteps();
		for (DriveStep step : steps) {
			List<LatLonPoint> points = step.getPolyline();
			for (LatLonPoint p : points) {
				latLngs.add(new LatLng(p.getLatitude(), p.getLongitude()));
			}
		}
		latLngs.add(new LatLng(result.getTargetPos().getLatitude(), result.getTargetPos().getLongitude()));
		return latLngs;
	}
	
	@Override
	public SpannableStringBuilder buildLikedUsersText(Context context, RouteDetailEntity detail,
			LikedUsersTextBuilder.LikeClickListener listener) {
		// Returns null when there is nobody to show; the presenter then passes showHint as false.
		if (detail == null || detail.getLikedUsers() == null || detail.getLikedUsers().isEmpty()) {
			return null;
		}
		LikedUsersTextBuilder builder = new LikedUsersTextBuilder();
		return builder.buildLikeText(context, detail.getLikedUsers(), detail.getLikedUsers().size(), listener, 1);
	}

	@Override
	public void addLike(RouteDetailEntity detail) {
		// Creates the list on the first like so the add below has somewhere to go.
		if (detail.getLikedUsers() == null) {
			detail.setLikedUsers(new ArrayList<LikedUsers>());
		}
		LikedUsers users = new LikedUsers();
		users.accId = AccountManager.getInstance().getAccountId();
		users.nickname = AccountManager.getInstance().getUserInfo().getNickname();

		detail.setIsLiked(1);
		// The count and the list are raised separately, so likeNum 4 becomes 5 whatever the list
		// currently holds.
		detail.setLikeNum(detail.getLikeNum()+1);
		detail.getLikedUsers().add(users);
	}

	@Override
	public void removeLike(RouteDetailEntity detail) {
		ArrayList<LikedUsers> likedUsers = detail.getLikedUsers();
		if (null == likedUsers) {
			return;
		}
		// The count is clamped at zero: a count of 0 stays 0 instead of going to -1.
		detail.setLikeNum(detail.getLikeNum() > 0 ? detail.getLikeNum()-1 : 0);
		detail.setIsLiked(0);
		// 删除自己的 元素
		for (LikedUsers u : likedUsers) {
			if (u.accId == AccountManager.getInstance().getAccountId()) {
				detail.getLikedUsers().remove(u);
				break;
			}
		}
	}

	@Override
	public String buildCommentParams(RouteDetailEntity detail,
			String content) {
		// The count and the comment list change before the request is sent; the presenter removes
		// the last list entry if the server rejects the comment.
		detail.setCommentNum( detail.getCommentNum() + 1);
        Comments comments = new Comments();
        comments.content = content;
        
        Creator creator = new Creator();
        creator.nickname = AccountManager.getInstance().getUserInfo().getNickname();
        creator.accId = AccountManager.getInstance().getAccountId();
        comments.creator = creator;
        
        detail.getComments().add(comments);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmtObjId", detail.getRouteId());
        params.put("content", content);
        // userId is the route creator's account id, not the commenter's.
        params.put("userId", detail.getCreator().getAccId());
        return JsonUtils.toJson2(params);
	}

	@Override
	public String buildReplyParams(RouteDetailEntity detail, String content,
			int accountId, String nickname) {
		// Same local update as buildCommentParams, plus a ReplyUser naming the person being
		// replied to.
		detail.setCommentNum(detail.getCommentNum() + 1);
		Comments comments = new Comments();
		comments.content = content;

		Creator creator = new Creator();
		creator.nickname = AccountManager.getInstance().getUserInfo().getNickname();
		creator.accId = AccountManager.getInstance().getAccountId();

		ReplyUser replyUser = new ReplyUser();
		replyUser.nickname = nickname;
		replyUser.accId = accountId;

		comments.creator = creator;
		comments.replyUser = replyUser;

		detail.getComments().add(comments);
		
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmtObjId", detail.getRouteId());
        params.put("content", content);
        // This body carries replyUsrId in place of the creator's userId.
        params.put("replyUsrId", accountId);
        return JsonUtils.toJson2(params);
	}
	

}
