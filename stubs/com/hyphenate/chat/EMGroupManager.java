// Stand-in for the Hyphenate SDK's group manager: groups come from the chat server, which this
// machine has not, so there are none to load.
package com.hyphenate.chat;

public class EMGroupManager {

    EMGroupManager() {
    }

    public void loadAllGroups() {
    }
}
