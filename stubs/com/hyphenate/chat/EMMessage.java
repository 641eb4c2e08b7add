// Stand-in for the Hyphenate SDK's EMMessage: one chat message as given (id, sender, receiver,
// kind, body).
package com.hyphenate.chat;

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
    private boolean unread = true;

    public EMMessage(String msgId, String from, String to, Type type, ChatType chatType, EMMessageBody body) {
        this.msgId = msgId;
        this.from = from;
        this.to = to;
        this.type = type;
        this.chatType = chatType;
        this.body = body;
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

    synchronized boolean isUnread() {
        return unread;
    }
}
