/*
 * Login_en extends this unchanged, so both login endpoints are read through the same fields.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * 登录回复：user_id 与 token 在顶层，昵称在 data 下
 */
public class Login extends Reply {
    /**
     * An int, so an absent user_id reads as 0.
     */
    private int user_id;
    private String token;
    private Data data;

    public int getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String nick_name;

        public String getNick_name() {
            return nick_name;
        }
    }
}
