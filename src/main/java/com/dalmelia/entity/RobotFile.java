/*
 * Mutable record of one app on a robot: APK name, package name, and version code and name, all
 * kept as strings. Unlike the server beans it has setters, so callers fill it field by field.
 */
package com.dalmelia.entity;

/**
 * 机器人上的一个应用
 */
public class RobotFile {
    private String apkName;
    private String versionCode;
    private String versionName;
    private String packageName;

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
