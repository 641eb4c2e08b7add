/*
 * Runs on the Timer thread and moves each tick onto the manager's handler by sending it a message.
 */
package com.baidu.mapapi.radar;

import android.os.Message;

import java.util.TimerTask;

class RadarSearchTask extends TimerTask {

	final RadarSearchManager manager;

	RadarSearchTask(RadarSearchManager m) {

		super();

		manager = m;
	}

	@Override
	public void run() {
		Message msg = new Message();
		// 1 is the only message code that RadarSearchHandler acts on.
		msg.what = 1;
		manager.handler.sendMessage(msg);
	}

}
