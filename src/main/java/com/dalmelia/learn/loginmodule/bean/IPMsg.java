/*
 * IP-location reply with a status and, under content, a point with x and y and an address with
 * province and city. It does not extend Reply, so it has no code or msg.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * IP 定位回复
 */
public class IPMsg {
    private int status;
    private Content content;

    public int getStatus() {
        return status;
    }

    public Content getContent() {
        return content;
    }

    public static class Content {
        private Point point;
        private AddressDetail address_detail;

        public Point getPoint() {
            return point;
        }

        public AddressDetail getAddress_detail() {
            return address_detail;
        }
    }

    public static class Point {
        /**
         * Coordinates stay strings and must be parsed before any arithmetic.
         */
        private String x;
        private String y;

        public String getX() {
            return x;
        }

        public String getY() {
            return y;
        }
    }

    public static class AddressDetail {
        private String province;
        private String city;

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }
    }
}
