package com.dalmelia.learn.loginmodule.bean;

/**
 * 海外版接口的回复，与 Forgetuserinformation 相同
 */
public class Forgetuserinformation_en extends Forgetuserinformation {
}
