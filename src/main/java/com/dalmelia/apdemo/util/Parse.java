/*
 * Converts loosely typed values, such as those read from JSON, into strings, numbers, maps and
 * booleans, and returns a default instead of throwing on null or badly formed input. Every
 * converter except parseMap goes through isNull first, so a null and the text "null" both become
 * "" and then fall to the default. One shared instance is handed out by getInstance.
 */
package com.dalmelia.apdemo.util;

/**
 * 把 JSON 等来源的值转成所需类型，空值与格式错误给默认值
 */
public class Parse {

    private static final Parse INSTANCE = new Parse();

    public static Parse getInstance() {
        return INSTANCE;
    }

    /** 值的字符串形式，null 为 "" */
    public String isNull(Object value) {
        // A real null and an object whose text is "null" are both treated as missing.
        if (value == null || "null".equals(value.toString())) {
            return "";
        }
        return value.toString();
    }

    public int parseInt(Object value) {
        try {
            // Parsing as a double lets "3.9" give 3, truncated toward zero, while "" or "abc"
            // throw and give 0; values beyond the int range are clamped by the narrowing cast.
            return (int) Double.parseDouble(isNull(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long parseLong(Object value) {
        try {
            // Long.parseLong is tried first so large whole numbers keep full precision; only text
            // such as "12.5" falls through to the double parse and gives 12.
            return Long.parseLong(isNull(value).trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(isNull(value).trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** 值本身是 Map 时原样返回，否则为空 Map */
    @SuppressWarnings("unchecked")
    public java.util.Map<String, Object> parseMap(Object value) {
        if (value instanceof java.util.Map) {
            return (java.util.Map<String, Object>) value;
        }
        return new java.util.HashMap<>();
    }

    /** true、"true" 与非 0 数值为真 */
    public boolean parseBool(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = isNull(value).trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        try {
            // "1" and "-2.5" are true, "0" and "0.0" are false, and any other text such as "yes"
            // ends in the catch as false.
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
