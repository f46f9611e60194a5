/*
 * Each check returns false for null instead of throwing and requires the whole text to match.
 */
package com.dalmelia.learn.loginmodule.utils;

import java.util.regex.Pattern;

/**
 * 输入格式检查：密码 6-16 位字母数字，国内手机号，电子邮箱，海外电话
 */
public class MatchEditText {

    /**
     * Letters and digits only, e.g. "abc123" passes and "abc 123" fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    /**
     * Eleven digits starting 1 then 3 to 9, e.g. 13812345678 passes and 12812345678 fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Optional leading "+", then 6 to 15 digits; spaces or dashes fail.
     */
    private static final Pattern MOBILE_EN = Pattern.compile("^\\+?\\d{6,15}$");

    public boolean checkPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    public boolean checkMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public boolean checkEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public boolean checkMobile_En(String text) {
        return text != null && MOBILE_EN.matcher(text).matches();
    }
}
