/*
 * Keeps one SQLite database with two tables: one row per saved account keyed by uid, and one row
 * per uid and flag name. saveUser inserts or replaces an account and stamps the save time that
 * getUsers sorts by, and setOffline clears the online state of one row. Each flag has a read-only
 * "is" or "has" method and a second method that reads and then inserts, both going through hasFlag
 * and recordFlag. Every method that touches the database is synchronized on the single instance,
 * so a flag check and its insert cannot interleave with another thread's. With no user or no uid,
 * the flag methods report the flag as present and write nothing.
 */
package com.zenvono.pay.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvono.pay.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地账号数据库：保存登录过的账号（最近保存的在前）、首次支付标记、每个账号的留存打点标记
 */
public class AccountManager {

    private static final String DB_NAME = "zenvono.db";

    private static final String TABLE_USER = "user";
    private static final String TABLE_FLAG = "user_flag";

    // user_flag 中的标记名
    private static final String FLAG_FIRST_PAY = "first_pay";
    private static final String FLAG_STAY_ONE = "stay_1";
    private static final String FLAG_STAY_FIVE = "stay_5";
    private static final String FLAG_STAY_TEN = "stay_10";
    private static final String FLAG_STAY_THIRTY = "stay_30";

    private static AccountManager instance;

    /**
     * Opened once in the constructor and kept open for the life of the singleton.
     */
    private final SQLiteDatabase db;

    private AccountManager(Context context) {
        // 数据库放在 DatabaseContext 指定的应用私有目录
        db = new DatabaseContext(context).openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // Both tables are created only if absent, so reopening keeps existing rows; the composite
        // key on user_flag lets each uid hold each flag at most once.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER + " ("
                + "uid TEXT PRIMARY KEY, username TEXT, account_name TEXT, token TEXT, "
                + "user_type INTEGER, login_type INTEGER, online_state INTEGER, avatar TEXT, email TEXT, "
                + "fb_bind INTEGER, google_bind INTEGER, save_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FLAG + " ("
                + "uid TEXT, flag TEXT, PRIMARY KEY (uid, flag))");
    }

    /**
     * The application context is stored, so the singleton does not keep the caller's activity;
     * later calls return the first instance whatever context they pass.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 按 uid 新增或替换账号，并记下保存时间
     */
    public synchronized void saveUser(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("uid", user.getUserId());
        values.put("username", user.getUserName());
        values.put("account_name", user.getAccountName());
        values.put("token", user.getToken());
        values.put("user_type", user.getUserType());
        values.put("login_type", user.getLoginType());
        values.put("online_state", user.getOnlineState());
        values.put("avatar", user.getAvatarUrl());
        values.put("email", user.getEmail());
        values.put("fb_bind", user.isFacebookBound() ? 1 : 0);
        values.put("google_bind", user.isGoogleBound() ? 1 : 0);
        // The save time is refreshed on every save, so saving an account again moves it to the
        // front of getUsers.
        values.put("save_time", System.currentTimeMillis());
        // A row with the same uid is replaced as a whole, so every column is rewritten from the
        // user passed in.
        db.insertWithOnConflict(TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 所有保存的账号，最近保存的在前
     */
    public synchronized List<UserInfo> getUsers() {
        List<UserInfo> users = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT uid, username, account_name, token, user_type, login_type, "
                + "online_state, avatar, email, fb_bind, google_bind FROM " + TABLE_USER
                + " ORDER BY save_time DESC, rowid DESC", null);
        try {
            while (cursor.moveToNext()) {
                UserInfo user = new UserInfo();
                // Column indexes follow the order of the SELECT list; the two bind columns are
                // stored as 1 or 0 and read back as true only for 1.
                user.uid = cursor.getString(0);
                user.setUserName(cursor.getString(1));
                user.setAccountName(cursor.getString(2));
                user.setToken(cursor.getString(3));
                user.setUserType(cursor.getInt(4));
                user.setLoginType(cursor.getInt(5));
                user.setOnlineState(cursor.getInt(6));
                user.setAvatarUrl(cursor.getString(7));
                user.setEmail(cursor.getString(8));
                user.setFacebookBound(cursor.getInt(9) == 1);
                user.setGoogleBound(cursor.getInt(10) == 1);
                users.add(user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    /**
     * 把账号标记为离线，下次登录不再用它的 token 自动登录
     */
    public synchronized void setOffline(String uid) {
        db.execSQL("UPDATE " + TABLE_USER + " SET online_state = 0 WHERE uid = ?", new Object[]{uid});
    }

    public boolean hasFirstPay(UserInfo user) {
        return hasFlag(user, FLAG_FIRST_PAY);
    }

    public void saveFirstPay(UserInfo user) {
        recordFlag(user, FLAG_FIRST_PAY);
    }

    public boolean isOneMinuteLogged(UserInfo user) {
        return hasFlag(user, FLAG_STAY_ONE);
    }

    /**
     * Despite its name it also records: for a given user the first call returns true and stores
     * stay_1, and later calls return false. The other "should" methods behave the same way for
     * their flags.
     */
    public boolean shouldLogOneMinute(UserInfo user) {
        return recordFlag(user, FLAG_STAY_ONE);
    }

    public boolean isFiveMinutesLogged(UserInfo user) {
        return hasFlag(user, FLAG_STAY_FIVE);
    }

    public boolean shouldLogFiveMinutes(UserInfo user) {
        return recordFlag(user, FLAG_STAY_FIVE);
    }

    public boolean isTenMinutesLogged(UserInfo user) {
        return hasFlag(user, FLAG_STAY_TEN);
    }

    public boolean shouldLogTenMinutes(UserInfo user) {
        return recordFlag(user, FLAG_STAY_TEN);
    }

    public boolean isThirtyMinutesLogged(UserInfo user) {
        return hasFlag(user, FLAG_STAY_THIRTY);
    }

    public boolean shouldLogThirtyMinutes(UserInfo user) {
        return recordFlag(user, FLAG_STAY_THIRTY);
    }

    /**
     * 账号是否已有该标记；没有账号时按已有处理，不上报
     */
    private synchronized boolean hasFlag(UserInfo user, String flag) {
        // Treating a missing user as already flagged makes recordFlag return false without writing
        // a row that has a null uid.
        if (user == null || user.getUserId() == null) {
            return true;
        }
        Cursor cursor = db.rawQuery("SELECT 1 FROM " + TABLE_FLAG + " WHERE uid = ? AND flag = ?",
                new String[]{user.getUserId(), flag});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * 记下标记；这次新记下时返回 true，已记过（或没有账号）返回 false
     */
    private synchronized boolean recordFlag(UserInfo user, String flag) {
        if (hasFlag(user, flag)) {
            return false;
        }
        // The check above has already returned for an existing flag; OR IGNORE keeps the statement
        // from failing if the key is present anyway.
        db.execSQL("INSERT OR IGNORE INTO " + TABLE_FLAG + " (uid, flag) VALUES (?, ?)",
                new Object[]{user.getUserId(), flag});
        return true;
    }
}
