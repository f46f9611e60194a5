/*
 * Base of the login module's reply beans; subclasses add only the fields their endpoint returns.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * 服务器回复的公共部分：code 为 0 表示成功，msg 为提示文字
 */
public class Reply {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
