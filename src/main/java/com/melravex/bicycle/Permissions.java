/*
 * Holds the permission name that push broadcast senders must hold.
 */
package com.melravex.bicycle;

public final class Permissions {
  public static final class JPushPermission {
    public static final String JPUSH_MESSAGE_PERMISSION = "com.melravex.bicycle.permission.JPUSH_MESSAGE";
  }
}
