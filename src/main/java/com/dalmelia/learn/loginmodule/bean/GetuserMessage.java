/*
 * User-profile reply: Reply's code and msg plus a nested data object with avatar, birthday,
 * nicknames, second mobile, e-mail and sex.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * 用户信息回复
 */
public class GetuserMessage extends Reply {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String avatar;
        private String birthday;
        private String nickname;
        private String true_name;
        private String mobile_2;
        private String email;
        /**
         * An int, so an absent sex field reads as 0; what each number means is decided by the
         * server.
         */
        private int sex;

        public String getAvatar() {
            return avatar;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTrue_name() {
            return true_name;
        }

        public String getMobile_2() {
            return mobile_2;
        }

        public String getEmail() {
            return email;
        }

        public int getSex() {
            return sex;
        }
    }
}
