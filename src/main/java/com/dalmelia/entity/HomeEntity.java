/*
 * One home-screen section; category and app array stay untyped Object, so callers must convert
 * them.
 */
package com.dalmelia.entity;

/**
 * 首页的一个分区：model_id 0-6，apps 为原样保留的应用数组
 */
public class HomeEntity {
    private int model_id;
    private Object category_id;
    private Object apps;

    public int getModel_id() {
        return model_id;
    }

    public Object getCategory_id() {
        return category_id;
    }

    public Object getApps() {
        return apps;
    }
}
