package com.dalmelia.learn.loginmodule.bean;

/**
 * 海外版接口的回复，与 Signup 相同
 */
public class Signup_en extends Signup {
}
