/*
 * Coordinates radar uploads and nearby searches. Each public call first checks the singleton and a
 * non-empty ak, then hands its parameters to b_2.a(). The overridden a and b methods turn numeric
 * codes into RadarSearchError values and pass them to every registered listener. Periodic upload
 * chains a Timer, RadarSearchTask and RadarSearchHandler, which pulls info from the provider and
 * calls doUpload. nearbySearch records pageIndex and pageCapacity so that parseResult can read
 * them when the reply arrives.
 */
package com.baidu.mapapi.radar;

import android.os.Handler;

import com.baidu.mapapi.common.BaiduMapSDKException;
import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.NativeLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadarSearchManager implements com.baidu.platform.comapi.d.d {

	/**
	 * Duplicates are kept, so a listener added twice is called twice for each event.
	 */
	private ArrayList<RadarSearchListener> listeners = new ArrayList<RadarSearchListener>();
	private Timer timer = new Timer();
	private TimerTask searchTask;
	Handler handler;
	static RadarSearchManager instance;
	/**
	 * True from a successful startPeriodicUpload until stopPeriodicUpload; while it is set,
	 * repeated start calls do nothing.
	 */
	private boolean periodicUploadStarted = false;

	/**
	 * Holds the info last accepted by doUpload or fetched by the handler. nearbySearch uses its
	 * location when the option has no center, and setUserId resets it.
	 */
	RadarUploadInfo currentUploadInfo;
	RadarUploadInfoProvider uploadInfoProvider;
	/**
	 * Starts at 0, so the first upload is never throttled.
	 */
	private long lastUploadTime;
	private int pageIndex = 0;
	/**
	 * Static, so the id outlives destroy and carries over to later instances; while it is empty,
	 * upload, clear and search all stop early.
	 */
	private static String ak = "";
	/**
	 * Static divisor for pageCount in parseResult, overwritten by each nearbySearch; it must be
	 * nonzero when a reply is parsed.
	 */
	private static int pageCapacity = 10;

	static {
		// A mismatch throws during class initialization, so no manager can be created; otherwise
		// the radar library name is passed to NativeLoader.a().a.
		if (!com.baidu.mapapi.f.a().equals(RadarConstants.getVersion())) {
			throw new BaiduMapSDKException(
					"the version of radar is not match with base");
		}
		NativeLoader.a().a(RadarConstants.getLibraryName());
	}

	/**
	 * Private, so instances come only from getInstance. The constructor calls a_2.a() and hands
	 * itself to b_2.a().a before use.
	 */
	private RadarSearchManager() {
		com.baidu.mapapi.a_2.a();
		com.baidu.platform.comapi.d.b_2.a().a(this);
	}

	/**
	 * Creates the instance lazily. After destroy clears it, the next call builds a new manager
	 * with no listeners and a fresh Timer.
	 */
	public static RadarSearchManager getInstance() {
		if (instance == null) {
			instance = new RadarSearchManager();
		}
		return instance;
	}

	/**
	 * Returns null for null or empty input. Otherwise it returns a result whose paging reflects
	 * the last nearbySearch.
	 */
	private RadarNearbyResult parseResult(String result) {
		if (result == null || result.equals("")) {
			return null;
		}
		RadarNearbyResult nearbyResult = new RadarNearbyResult();
		try {
			JSONObject nearbyResultJsonObject = new JSONObject(result);
			int total = nearbyResultJsonObject.optInt("total");
			nearbyResult.total = total;
			int count = nearbyResultJsonObject.optInt("count");
			// Ceiling division: with total 23 and pageCapacity 10, 23 / 10 = 2, and the remainder
			// 3 adds 1, so pageCount is 3.
			nearbyResult.pageCount = total / RadarSearchManager.pageCapacity
					+ (total % RadarSearchManager.pageCapacity > 0 ? 1 : 0);
			nearbyResult.pageIndex = this.pageIndex;
			// When count is 0 or missing, results stays null, and a(String, int) then reports
			// RADAR_NO_RESULT.
			if (count > 0) {
				JSONArray jsonArray = nearbyResultJsonObject
						.optJSONArray("contents");
				if (jsonArray != null) {
					ArrayList<RadarNearbyInfo> nearbyInfoList = new ArrayList<RadarNearbyInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						RadarNearbyInfo nearbyInfo = new RadarNearbyInfo();
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						// Array items that are not objects are skipped, so the list can be shorter
						// than the array.
						if (jsonObject != null) {
							nearbyInfo.uid = jsonObject.optString("uid");
							// locy is passed as the first LatLng argument and locx as the second.
							nearbyInfo.location = new LatLng(jsonObject
									.optDouble("locy"), jsonObject
									.optDouble("locx"));
							nearbyInfo.distance = jsonObject.optInt("distance");
							nearbyInfo.mobileModel = jsonObject.optString("mb");
							nearbyInfo.operatingSystem = jsonObject
									.optString("os");
							nearbyInfo.comments = jsonObject
									.optString("comments");
							// the time is given in seconds
							long time = (long) jsonObject.optDouble("time");
							// A time of 1500.7 is truncated to 1500 and becomes a Date at 1500000
							// ms.
							nearbyInfo.time = new Date(time * 1000);
							nearbyInfoList.add(nearbyInfo);
						}
					}
					nearbyResult.results = nearbyInfoList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return nearbyResult;
	}

	/**
	 * Refuses null info, a null or empty ak, and calls less than 5 seconds apart. Only an accepted
	 * call updates currentUploadInfo and lastUploadTime.
	 */
	boolean doUpload(RadarUploadInfo info) {
		if (info == null || ak == null) {
			return false;
		}
		if (ak.equals("")) {
			return false;
		}
		long operateTime = System.currentTimeMillis();
		// With the last upload at t, a call at t + 3000 returns false and leaves lastUploadTime
		// unchanged, so a call at t + 5000 passes.
		if (operateTime - lastUploadTime < 5000) {
			return false;
		}
		currentUploadInfo = info;

		lastUploadTime = System.currentTimeMillis();
		return com.baidu.platform.comapi.d.b_2.a().a(ak, info.location, info.comments);
	}

	/**
	 * Several codes share one value, for example 500 and 504 both map to RADAR_AK_ERROR.
	 */
	private RadarSearchError toSearchError(int error) {
		switch (error) {
		case 0:
			return RadarSearchError.RADAR_NO_ERROR;
		case 8:
			return RadarSearchError.RADAR_NETWORK_TIMEOUT;
		case 500:
		case 504:
			return RadarSearchError.RADAR_AK_ERROR;
		case 503:
			return RadarSearchError.RADAR_FORBID_BY_ADMIN;
		case 502:
			return RadarSearchError.RADAR_FORBID_BY_USER;
		case 506:
			return RadarSearchError.RADAR_AK_NOT_BIND;
		case 507:
			return RadarSearchError.RADAR_USERID_NOT_EXIST;
		case 508:
			return RadarSearchError.RADAR_PERMISSION_UNFINISHED;
		case 2:
		case 404:
			return RadarSearchError.RADAR_NETWORK_ERROR;

		}
		// Any unlisted code, such as 999, maps to RADAR_NO_RESULT.
		return RadarSearchError.RADAR_NO_RESULT;
	}

	public boolean uploadInfo(RadarUploadInfo info) {
		if (instance == null) {
			return false;
		}

		return doUpload(info);
	}

	public void clearUploadInfo() {
		if (instance == null) {
			return;
		}

		if (ak == null || ak.equals(""))
			return;
		com.baidu.platform.comapi.d.b_2.a().a(ak);
	}

	public void addListener(RadarSearchListener listener) {
		if (instance == null) {
			return;
		}

		if (listener == null) {
			return;
		}

		listeners.add(listener);
	}

	public void removeListener(RadarSearchListener listener) {
		if (instance == null) {
			return;
		}

		// Removes only the first occurrence of a listener that was added more than once.
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public void startPeriodicUpload(RadarUploadInfoProvider provider,
			int periodSeconds) {
		if (instance == null) {
			return;
		}

		// periodSeconds is passed to Timer.schedule as a period in milliseconds, and values below
		// 5000 are refused. For example, 10000 first fires after 1000 ms and then every 10000 ms.
		if (periodSeconds < 5 * 1000) {
			return;
		}
		if (provider == null) {
			return;
		}

		if (periodicUploadStarted) {
			return;
		}

		periodicUploadStarted = true;
		uploadInfoProvider = provider;

		// Handler's no-argument constructor binds to the calling thread's Looper, so this method
		// must be called on a thread that has one.
		handler = new RadarSearchHandler(this);
		searchTask = new RadarSearchTask(this);
		int delay = 1000;
		timer.schedule(searchTask, delay, periodSeconds);
	}

	public void stopPeriodicUpload() {
		if (instance == null) {
			return;
		}

		if (!periodicUploadStarted) {
			return;
		}
		periodicUploadStarted = false;
		uploadInfoProvider = null;

		// Cancelling stops further runs; the Timer itself stays usable until destroy.
		searchTask.cancel();
		handler = null;
	}

	public void setUserId(String id) {
		if (instance == null) {
			return;
		}

		// An empty or null id falls back to the value of common.d.d().
		if (id == null || id.equals("")) {
			id = com.baidu.mapapi.common.d.d();
		}
		ak = id;
		// Clearing this stops later searches without a center from reusing a location uploaded
		// under the previous id.
		currentUploadInfo = null;
	}

	public boolean nearbySearch(RadarNearbySearchOption option) {
		if (instance == null) {
			return false;
		}

		if (option == null) {
			return false;
		}

		// Mapping to (sortby, order): near-to-far gives (0, 0), far-to-near gives (0, 1),
		// past-to-recent gives (1, 1), and any other type keeps (1, 0).
		int sortby = 1;
		int order = 0;
		if (option.sortType == RadarNearbySearchSortType.distance_from_far_to_near
				|| option.sortType == RadarNearbySearchSortType.distance_from_near_to_far) {
			sortby = 0;
			order = option.sortType == RadarNearbySearchSortType.distance_from_far_to_near ? 1
					: 0;
		} else if (option.sortType == RadarNearbySearchSortType.time_from_past_to_recent) {
			sortby = 1;
			order = 1;
		}

		// A search needs either an explicit center or a previously uploaded location, and a
		// non-empty ak.
		if ((option.center == null && currentUploadInfo == null)
				|| ak.equals("")) {
			return false;
		}
		LatLng searchCenter = null;
		if (option.center == null) {
			if (currentUploadInfo.location == null) {
				return false;
			}
			searchCenter = currentUploadInfo.location;
		} else {
			searchCenter = option.center;
		}

		// Sent as start and end in whole seconds: 5000 ms to 65000 ms gives "5,65". Without a
		// range, an empty string is sent.
		String timeRange = "";
		if (option.startTime != null && option.endTime != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(option.startTime);
			long start = cal.getTimeInMillis();
			cal.setTime(option.endTime);
			long end = cal.getTimeInMillis();
			if (start >= end) {
				return false;
			} else {
				timeRange = String.valueOf(start / 1000) + ","
						+ String.valueOf(end / 1000);
			}
		}

		// Recorded before the call so that parseResult can derive pageCount and pageIndex when the
		// reply arrives.
		pageCapacity = option.pageCapacity;
		pageIndex = option.pageIndex;
		return com.baidu.platform.comapi.d.b_2.a().a(ak, searchCenter, option.radius, option.pageIndex,
				option.pageCapacity, sortby, order, timeRange);
	}

	/**
	 * Stops periodic upload and the Timer if they are running, calls the teardown methods on
	 * b_2.a() and a_2, then clears the singleton. After that, every public method of this object
	 * returns early.
	 */
	public void destroy() {
		if (instance == null) {
			return;
		}

		if (periodicUploadStarted) {
			stopPeriodicUpload();
			timer.cancel();
		}
		com.baidu.platform.comapi.d.b_2.a().b();
		com.baidu.platform.comapi.d.b_2.a().d();
		com.baidu.mapapi.a_2.b();

		instance = null;
	}

	/**
	 * Handles a search reply. With no listeners, the reply is discarded and not parsed.
	 */
	@Override
	public void a(String result, int error) {

		if (listeners == null) {
			return;
		}

		if (listeners.size() == 0) {
			return;
		}

		RadarSearchError resultError = toSearchError(error);

		// On any error, every listener receives a null result, and the string is not parsed.
		if (resultError != RadarSearchError.RADAR_NO_ERROR) {
			for (RadarSearchListener listener : listeners) {
				listener.onGetNearbyInfoResult(null, resultError);
			}
			return;
		}

		RadarNearbyResult parseResult = this.parseResult(result);
		// A reply that parses but has no entries is delivered with RADAR_NO_RESULT, together with
		// the parsed object, which may itself be null.
		if (parseResult == null || parseResult.results == null
				|| parseResult.results.size() <= 0) {
			for (RadarSearchListener listener : listeners) {
				listener.onGetNearbyInfoResult(parseResult,
						RadarSearchError.RADAR_NO_RESULT);
			}
		} else {
			for (RadarSearchListener listener : listeners) {
				listener.onGetNearbyInfoResult(parseResult, resultError);
			}
		}
	}

	/**
	 * Passes an upload outcome to every listener through onUploadInfoError, including when the
	 * mapped value is RADAR_NO_ERROR.
	 */
	@Override
	public void a(int error) {
		RadarSearchError resultError = toSearchError(error);

		if (listeners != null && listeners.size() > 0) {
			for (RadarSearchListener listener : listeners) {
				listener.onUploadInfoError(resultError);
			}
		}
	}

	/**
	 * Passes a clear outcome to every listener through onClearUploadInfoError, with the same code
	 * mapping as uploads.
	 */
	@Override
	public void b(int error) {
		RadarSearchError resultError = toSearchError(error);

		if (listeners != null && listeners.size() > 0) {
			for (RadarSearchListener listener : listeners) {
				listener.onClearUploadInfoError(resultError);
			}
		}

	}
}
