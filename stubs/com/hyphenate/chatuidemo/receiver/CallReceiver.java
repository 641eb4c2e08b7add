// Stand-in for the Hyphenate demo's CallReceiver: the app has no call screens and no call
// reaches this machine, so an incoming-call broadcast is only logged.
package com.hyphenate.chatuidemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CallReceiver", "incoming call broadcast: " + intent.getAction());
    }
}
