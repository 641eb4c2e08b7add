/*
 * Keeps one process-wide holder for the current account id and the cached user record, and saves
 * both to preferences and the user table. Callers take the single instance and call init with a
 * context before persist or load, because both use that context and the data-access object that
 * init creates. load reads the id back and picks the stored user or an empty one.
 */
package com.melravex.bicycle.model;

import android.content.Context;

import com.melravex.bicycle.database.UserInfoDao;
import com.melravex.bicycle.entity.person.UserInfo;
import com.melravex.bicycle.util.PrefUtil;

/**
 * 用户信息本地存储，用于存储参数和需要持久化的数据。
 */
public class AccountManager {
    private static AccountManager instance;
    private Context context;
    private int accountId;

    public int getAccountId() {
        return this.accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getUserId() {
        return getAccountId();
    }

    private UserInfoDao userDao;
    private UserInfo userInfo;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public AccountManager init(Context context) {
        this.context = context;
        this.userDao = new UserInfoDao(this.context);
        // Returns the shared instance rather than this; they are the same object when the caller
        // got it from getInstance.
        return instance;
    }

    public UserInfo getUserInfo() {
        // Never returns null: a missing record is replaced by an empty UserInfo that is kept for
        // later calls.
        if (this.userInfo == null) {
            this.userInfo = new UserInfo();
        }
        return this.userInfo;
    }

    public UserInfo getCurrentUser() {
        return getUserInfo();
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 更新用户信息
     *
     * @param userInfo 新的用户信息
     */
    public void saveUserInfo(UserInfo userInfo) {
        setUserInfo(userInfo);
        this.persist();
    }

    /**
     * 持久化数据到数据库和偏好存储
     */
    public void persist() {
        try {
            // The id is written even when no user is cached, and the user row is only passed to
            // update, never inserted here.
            PrefUtil.putInt(this.context, "accountId", this.accountId);
            if (userInfo != null) {
                this.userDao.update(this.userInfo);
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers such as saveUserInfo cannot tell that
            // nothing was saved.
            e.printStackTrace();
        }
    }

    public void load() {
        this.accountId = PrefUtil.getInt(this.context, "accountId");
        // An id of 0 or less, or one with no stored row, leaves an empty UserInfo, so userInfo is
        // never null after load.
        if (accountId > 0 && this.userDao.existsByUserId(String.valueOf(accountId))) {
            this.userInfo = this.userDao.findByUserId(String.valueOf(accountId));
        } else {
            this.userInfo = new UserInfo();
        }
    }
}
