/*
 * Keeps no user state of its own: getUserInfo, setUserInfo and getAccId each forward to the
 * AccountManager singleton, so both managers always agree on these values.
 */
package com.melravex.bicycle.model;

import com.melravex.bicycle.entity.person.UserInfo;

/**
 * 当前登录用户的信息。与 AccountManager 是同一份数据: 账号id和用户信息都由 AccountManager 保存和持久化。
 */
public class UserManager {
    private static UserManager instance;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return AccountManager.getInstance().getUserInfo();
    }

    /**
     * 更新内存中的用户信息 (不写数据库)
     */
    public void setUserInfo(UserInfo userInfo) {
        AccountManager.getInstance().setUserInfo(userInfo);
    }

    /**
     * An int account id from AccountManager, separate from UserInfo's String userId.
     */
    public int getAccId() {
        return AccountManager.getInstance().getAccountId();
    }
}
