/*
 * Static helpers that return device and app details as strings; none keeps state.
 */
package com.evrotia.app.gzrffc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 检查更新时上报的设备与应用信息
 */
public class AppUtils {

    /**
     * 屏幕分辨率，如 720x1280
     */
    public static String getScreen(Context context) {
        // Width first, then height, joined by x, both from LayoutUtils.
        return LayoutUtils.screenWidth(context) + "x" + LayoutUtils.screenHeight(context);
    }

    /**
     * 设备标识。读取IMEI需要普通应用得不到的权限，这里用ANDROID_ID代替
     */
    public static String getIMEI(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 应用版本名（versionName）
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty string on this failure branch, so callers get text here rather than an
            // exception.
            return "";
        }
    }
}
