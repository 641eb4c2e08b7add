// Stand-in for the Hyphenate SDK's chat manager: keeps the signed-in user's conversations in
// memory and the message listeners added to it; a sent message is kept in the conversation with
// its receiver (nothing is delivered anywhere).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    /** A copy of the conversations, keyed by conversation id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    /** Conversations live in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** The conversation with the given id; null when there is none yet. */
    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    /** Keeps the message in the conversation with its receiver, starting that conversation. */
    public synchronized void sendMessage(EMMessage message) {
        EMConversation conversation = conversations.get(message.getTo());
        if (conversation == null) {
            conversation = new EMConversation(message.getTo());
            conversations.put(message.getTo(), conversation);
        }
        conversation.addMessage(message);
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Listeners are kept but never called here, while the SDK calls them as messages arrive.
     */
    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    synchronized void clear() {
        conversations.clear();
    }
}
