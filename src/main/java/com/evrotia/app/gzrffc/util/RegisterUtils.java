/*
 * Checks a registration phone number against one precompiled pattern; matches requires the whole
 * string to fit it.
 */
package com.evrotia.app.gzrffc.util;

import java.util.regex.Pattern;

/**
 * 注册输入检查
 */
public class RegisterUtils {

    // 中国大陆手机号：1开头的11位数字，第二位为3到9
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNum(String mobile) {
        return MOBILE.matcher(mobile).matches();
    }
}
