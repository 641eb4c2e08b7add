/*
 * Runs periodic uploads on the thread whose Looper the handler was created on. A message with what
 * == 1 makes it ask the manager's provider for fresh info and pass that info to doUpload.
 */
package com.baidu.mapapi.radar;

import android.os.Handler;
import android.os.Message;

class RadarSearchHandler extends Handler {

	final RadarSearchManager manager;

	RadarSearchHandler(RadarSearchManager m) {
		super();

		manager = m;
	}

	@Override
	public void handleMessage(Message msg) {
		// Drops queued messages once destroy has cleared the singleton.
		if (RadarSearchManager.instance == null) {
			return;
		}
		if (msg.what == 1) {
			if (manager.uploadInfoProvider != null) {
				RadarUploadInfo info = manager.uploadInfoProvider
						.getUploadInfo();
				// A null from the provider keeps the previous info, but doUpload still receives
				// null and returns false.
				if (info != null) {
					manager.currentUploadInfo = info;
				}
				manager.doUpload(info);
			}
		}
		super.handleMessage(msg);
	}
}
