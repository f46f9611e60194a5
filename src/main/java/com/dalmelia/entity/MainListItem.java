/*
 * One category entry: display name and an untyped category id.
 */
package com.dalmelia.entity;

/**
 * 一个应用分类
 */
public class MainListItem {
    private String name;
    private Object category_id;

    public String getName() {
        return name;
    }

    public Object getCategory_id() {
        return category_id;
    }
}
