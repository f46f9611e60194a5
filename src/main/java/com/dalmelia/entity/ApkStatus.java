/*
 * Plain data holder for one row of the apk_status table. Every column is kept as a String with its
 * own getter and setter, and no value is checked or converted, so any field never set reads as
 * null. The fields use_model and filename keep their column-style names in their accessors,
 * getUse_model and getFilename.
 */
package com.dalmelia.entity;

/**
 * 数据库 apk_status 表的一行
 */
public class ApkStatus {
    private String uuid;
    private String apkName;
    private String type;
    private String design;
    private String status;
    private String version;
    private String packageName;
    private String robotVersion;
    private String icon;
    private String appName;
    private String use_model;
    private String filename;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesign() {
        return design;
    }

    public void setDesign(String design) {
        this.design = design;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getRobotVersion() {
        return robotVersion;
    }

    public void setRobotVersion(String robotVersion) {
        this.robotVersion = robotVersion;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUse_model() {
        return use_model;
    }

    public void setUse_model(String use_model) {
        this.use_model = use_model;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
