package com.dalmelia.learn.loginmodule.bean;

/**
 * 海外版接口的回复，与 Modifypassword 相同
 */
public class Modifypassword_en extends Modifypassword {
}
