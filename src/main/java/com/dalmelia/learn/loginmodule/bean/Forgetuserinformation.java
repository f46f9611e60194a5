package com.dalmelia.learn.loginmodule.bean;

/**
 * 回复：只有 code 和 msg
 */
public class Forgetuserinformation extends Reply {
}
