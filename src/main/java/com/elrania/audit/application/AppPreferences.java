/*
 * Static access to one private SharedPreferences file that holds the guide flag, login state,
 * ticket, and user and office details. Missing booleans read as false and missing strings as an
 * empty string, and every save commits at once. ClearUser wipes the file but carries the guide
 * flag across.
 */
package com.elrania.audit.application;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static final String PREFS_NAME = "elrania_audit";

    private static final String KEY_GUIDED = "isGuided";
    private static final String KEY_LOGINED = "isUserLogined";
    private static final String KEY_TICKET = "ticket";
    private static final String KEY_AVATAR = "userAvatar";
    private static final String KEY_REALNAME = "userRealName";
    private static final String KEY_USERNAME = "userName";
    private static final String KEY_USERID = "userID";
    private static final String KEY_OFFICECODE = "officeCode";
    private static final String KEY_OFFICENAME = "officeName";
    private static final String KEY_ROLENAME = "roleName";
    private static final String KEY_LOGINNAME = "loginName";
    private static final String KEY_LOGINPASS = "loginPass";

    /**
     * Fetched anew on each call with Ap.getContext(); nothing is cached.
     */
    private static SharedPreferences getPrefs() {
        return Ap.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String loadString(String key) {
        // A missing key yields "" rather than null, so callers cannot tell an unset value from one
        // saved empty.
        return getPrefs().getString(key, "");
    }

    private static void saveString(String key, String value) {
        // commit writes synchronously on the calling thread, and its success result is not passed
        // back.
        getPrefs().edit().putString(key, value).commit();
    }

    public static boolean loadIsGuided() {
        return getPrefs().getBoolean(KEY_GUIDED, false);
    }

    public static void saveIsGuided(boolean guided) {
        // Read by loadIsGuided; it is cleared only by saving false, never by ClearUser.
        getPrefs().edit().putBoolean(KEY_GUIDED, guided).commit();
    }

    public static boolean isUserLogined() {
        return getPrefs().getBoolean(KEY_LOGINED, false);
    }

    public static void saveUserLogined(boolean logined) {
        getPrefs().edit().putBoolean(KEY_LOGINED, logined).commit();
    }

    public static String loadTicket() {
        return loadString(KEY_TICKET);
    }

    public static void saveTicket(String ticket) {
        saveString(KEY_TICKET, ticket);
    }

    public static String loadUserAvatar() {
        return loadString(KEY_AVATAR);
    }

    public static void saveUserAvatar(String avatar) {
        saveString(KEY_AVATAR, avatar);
    }

    public static String loadUserRealName() {
        return loadString(KEY_REALNAME);
    }

    public static void saveUserRealName(String realName) {
        saveString(KEY_REALNAME, realName);
    }

    public static void saveUserName(String userName) {
        saveString(KEY_USERNAME, userName);
    }

    public static String loadUserID() {
        return loadString(KEY_USERID);
    }

    public static void saveUserID(String userId) {
        saveString(KEY_USERID, userId);
    }

    public static void saveOfficeCode(String officeCode) {
        saveString(KEY_OFFICECODE, officeCode);
    }

    public static String loadOfficeName() {
        return loadString(KEY_OFFICENAME);
    }

    public static void saveOfficeName(String officeName) {
        saveString(KEY_OFFICENAME, officeName);
    }

    public static void saveRoleName(String roleName) {
        saveString(KEY_ROLENAME, roleName);
    }

    public static void saveLoginName(String loginName) {
        saveString(KEY_LOGINNAME, loginName);
    }

    public static void saveLoginPass(String loginPass) {
        saveString(KEY_LOGINPASS, loginPass);
    }

    //清空用户信息（保留引导页标记）
    public static void ClearUser() {
        // Read before clearing because clear removes every key, this one included.
        boolean guided = loadIsGuided();
        // The editor applies clear before its puts, so the flag survives in the same commit.
        // Example: guided true and logged in true become guided true with isUserLogined back to
        // false.
        getPrefs().edit().clear().putBoolean(KEY_GUIDED, guided).commit();
    }
}
