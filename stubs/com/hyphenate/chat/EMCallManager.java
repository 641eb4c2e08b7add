// Stand-in for the Hyphenate SDK's call manager: names the incoming-call broadcast action (no
// calls are placed or received on this machine).
package com.hyphenate.chat;

public class EMCallManager {

    private static final String INCOMING_CALL_ACTION = "com.hyphenate.action.incomingcall";

    EMCallManager() {
    }

    public String getIncomingCallBroadcastAction() {
        return INCOMING_CALL_ACTION;
    }
}
