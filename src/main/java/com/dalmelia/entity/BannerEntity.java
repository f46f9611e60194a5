/*
 * Holds one banner's image address, read through getBanner_url; the class has no setter, and
 * nothing in it assigns banner_url.
 */
package com.dalmelia.entity;

/**
 * 首页轮播图
 */
public class BannerEntity {
    private String banner_url;

    public String getBanner_url() {
        return banner_url;
    }
}
