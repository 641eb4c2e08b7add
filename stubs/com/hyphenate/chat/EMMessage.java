// Stand-in for the Hyphenate SDK's EMMessage: one chat message as given (id, sender, receiver,
// kind, body) and the time it was made; a text message to send is made from the signed-in user and
// counts as read.
package com.hyphenate.chat;

import java.util.UUID;

public class EMMessage {

    public enum Type {
        TXT, CMD
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    private final String msgId;
    private final String from;
    private final String to;
    private final Type type;
    private final ChatType chatType;
    private final EMMessageBody body;
    private final long msgTime = System.currentTimeMillis();
    private boolean unread = true;

    public EMMessage(String msgId, String from, String to, Type type, ChatType chatType, EMMessageBody body) {
        this.msgId = msgId;
        this.from = from;
        this.to = to;
        this.type = type;
        this.chatType = chatType;
        this.body = body;
    }

    /** A text message from the signed-in user to the given user, for sendMessage. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = new EMMessage(UUID.randomUUID().toString(), EMClient.getInstance().getCurrentUser(), to,
                Type.TXT, ChatType.Chat, new EMTextMessageBody(content));
        message.setUnread(false);
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    synchronized boolean isUnread() {
        return unread;
    }

    public synchronized void setUnread(boolean unread) {
        this.unread = unread;
    }
}
