package com.dalmelia.apdemo.braind.Beans;

/**
 * 扫描到的机器人；同一 IP 视为同一台
 */
public class RobotBean {
    /**
     * The IP alone is the identity used by equals and hashCode.
     */
    public String ip;
    /** 1 表示已被占用 */
    public int status;
    public String version;
    public String name;
    public int type;
    public boolean isSelected;

    /**
     * status is unboxed, so passing null throws NullPointerException.
     */
    public RobotBean(String ip, Integer status, String version, String name, int type) {
        this.ip = ip;
        this.status = status;
        this.version = version;
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Status, name, version and selection are ignored, so a rescan of the same IP matches the
        // old entry.
        return o instanceof RobotBean && ip != null && ip.equals(((RobotBean) o).ip);
    }

    @Override
    public int hashCode() {
        return ip == null ? 0 : ip.hashCode();
    }
}
