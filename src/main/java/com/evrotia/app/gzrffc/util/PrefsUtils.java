/*
 * Wraps one private SharedPreferences file named gzrffc with typed getters and setters, plus a
 * batch write of the signed-in user's fields. Every write uses commit, which stores the value
 * synchronously and blocks the calling thread until it is done.
 */
package com.evrotia.app.gzrffc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrotia.app.gzrffc.bean.User;

/**
 * SharedPreferences工具类，所有值存在同一个文件中
 */
public class PrefsUtils {

    private static final String PREFS_NAME = "gzrffc";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * A missing key reads as 0.
     */
    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    /**
     * 保存用户信息：user_name是登录名，自动登录时与user_passwd一起发送。退出登录时传入空用户，
     * 各项随之清空
     */
    public static void saveUserPrefs(Context context, User user) {
        // All five values are written in a single editor and one commit, so the stored id, name,
        // password, nickname and head image always come from the same user.
        prefs(context).edit()
                .putLong("user_id", user.Id)
                .putString("user_name", user.Name)
                .putString("user_passwd", user.Passwd)
                .putString("user_nickname", user.NiName)
                .putString("user_head", user.HeadImage)
                .commit();
    }
}
