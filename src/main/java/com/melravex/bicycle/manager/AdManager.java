/*
 * Refreshes the cached ad image in the background. One shared instance asks the server for the
 * current ad id and preloads the image through ImageLoader when the id is new. It stores the id in
 * preferences so the next run can compare.
 */
package com.melravex.bicycle.manager;

import android.app.Application;
import android.text.TextUtils;

import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PrefUtil;

/**
 * 广告图片管理器: 查询广告图片地址,有更新则重新加载并保存.
 */
public class AdManager {

	static AdManager instance;
	private Application application;

	/**
	 * Creates the instance on the first call and keeps that call's Application; arguments on later
	 * calls are ignored.
	 */
	public static AdManager getInstance(Application application) {
		if (instance == null) {
			instance = new AdManager(application);
		}
		return instance;
	}

	private AdManager(Application application) {
		this.application = application;
	}

	/**
	 * Each call starts its own thread, and errors are caught inside that thread, so the caller
	 * never sees them.
	 */
	public void loadAd() {
		new Thread() {
			@Override
			public void run() {
				TaskEntity loadingEntity = new TaskEntity();
				loadingEntity.setUrl(AppConstants.SERVER_URL + "/app/system/queryAd.do");
				try {
					String result = HttpUtil.execute(loadingEntity);
					if (!TextUtils.isEmpty(result)) {
						String tfs = JsonUtils.getJsonString(result, "result");
						if (!TextUtils.isEmpty(tfs)) {
							String oldTfs = PrefUtil.getString(application, "SP_KEY_AD_IMAGE_TFS");
							// Loads the image when no id was stored yet or the stored id differs;
							// an unchanged id skips loading.
							if (TextUtils.isEmpty(oldTfs)) {
								ImageLoader.loadImage(application, AppConstants.TFS_UPLOAD_URL + tfs);
							} else if (!tfs.equals(oldTfs)) {
								ImageLoader.loadImage(application, AppConstants.TFS_UPLOAD_URL + tfs);
							}
							// Written even when unchanged, so the stored id matches the latest
							// non-empty reply.
							PrefUtil.putString(application, "SP_KEY_AD_IMAGE_TFS", tfs);
						}
					}
				} catch (Exception e) {
					com.google.a.a.a.a.a.a_2.b(e);
				}
			}
		}.start();
	}

}
