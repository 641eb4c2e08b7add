/*
 * Holds string keys for chat actions and message types. Because it extends EaseConstant,
 * EaseConstant's constants can also be read through this class.
 */
package com.melravex.bicycle.view.chat;

import com.hyphenate.easeui.EaseConstant;

/**
 * ClassName：ChatBroadcastConstants
 */

public class ChatBroadcastConstants extends EaseConstant {
    public static final String ITEM_CHATROOM = "item_chatroom";
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String CONFLICT = "conflict";
    public static final String ITEM_ROBOTS = "item_robots";
    public static final String MSG_TYPE = "msgtype";
    public static final String ACTION_GROUP_CHANGED = "action_group_changed";
    public static final String ACTION_CONTACT_CHANGED = "action_contact_changed";
}
