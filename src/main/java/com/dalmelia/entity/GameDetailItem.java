/*
 * Read-only record of one store app: identity, version, icon and APK links, install position,
 * size, rating, download count, category, model and description. There are no setters, so fields
 * can only be filled from outside by reflection or serialization.
 */
package com.dalmelia.entity;

import java.io.Serializable;

/**
 * 商店里的一个应用（字段名即服务器 JSON 的键）
 */
public class GameDetailItem implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String sku;
    private String app_name;
    private String package_name;
    private String version;
    private String icon_url;
    private String apk_url;
    private String install_position;
    private String file_size;
    /**
     * Typed Object rather than a number or string, so it keeps whatever type it was filled with
     * and callers must check it before use.
     */
    private Object star;
    private int down_count;
    private String category_id;
    private String category_name;
    private Object model_id;
    private String use_model;
    private String creator;
    private String detail;

    public String getSku() {
        return sku;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getVersion() {
        return version;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getApk_url() {
        return apk_url;
    }

    public String getInstall_position() {
        return install_position;
    }

    public String getFile_size() {
        return file_size;
    }

    public Object getStar() {
        return star;
    }

    public int getDown_count() {
        return down_count;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public Object getModel_id() {
        return model_id;
    }

    public String getUse_model() {
        return use_model;
    }

    public String getCreator() {
        return creator;
    }

    public String getDetail() {
        return detail;
    }
}
