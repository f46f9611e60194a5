/*
 * Avatar-upload reply whose data holds the stored avatar's address.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * 上传头像回复
 */
public class Updateuseravatar extends Reply {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
