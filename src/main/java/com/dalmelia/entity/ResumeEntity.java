/*
 * One user review: reviewer nickname, time, text and star rating, all held as strings with getters
 * only.
 */
package com.dalmelia.entity;

/**
 * 一条评论
 */
public class ResumeEntity {
    private String nickname;
    private String remark_time;
    private String remark;
    private String remartstar;

    public String getNickname() {
        return nickname;
    }

    public String getRemark_time() {
        return remark_time;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemartstar() {
        return remartstar;
    }
}
