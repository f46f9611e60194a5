package com.dalmelia.learn.loginmodule.bean;

/**
 * 海外版登录回复，与 Login 相同
 */
public class Login_en extends Login {
}
