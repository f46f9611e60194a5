/*
 * Fills beans from JSON by reflection, matching each non-static field to the key of the same name.
 * The array form builds one bean per object element. The object form creates the bean with its
 * no-argument constructor, then sets fields of the class and of each superclass, converting values
 * by field type in value.
 */
package com.dalmelia.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 把服务器 JSON 填进同名字段的 bean
 */
public class JsonUtils {

    public static <T> List<T> getInstance(Class<T> type, JSONArray array) {
        List<T> list = new ArrayList<>();
        // A null array gives an empty list, and elements that aren't objects are skipped.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                list.add(getInstance(type, object));
            }
        }
        return list;
    }

    public static <T> T getInstance(Class<T> type, JSONObject object) {
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            // Walks up to Object, so inherited fields are set too.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Missing keys and JSON nulls leave the field at its default.
                    if (Modifier.isStatic(field.getModifiers()) || !object.has(field.getName()) || object.isNull(field.getName())) {
                        continue;
                    }
                    // Lets private fields be set.
                    field.setAccessible(true);
                    field.set(bean, value(field.getType(), object, field.getName()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException | JSONException e) {
            // Wraps reflection and JSON failures with the class name; a value of the wrong type
            // makes field.set throw IllegalArgumentException directly.
            throw new IllegalArgumentException(type.getName() + ": " + e, e);
        }
    }

    private static Object value(Class<?> type, JSONObject object, String name) throws JSONException {
        if (type == String.class) {
            // getString turns numbers into text, so 5 becomes "5".
            return object.getString(name);
        } else if (type == int.class || type == Integer.class) {
            // The opt getters convert numeric strings, such as "12" to 12, and give 0, NaN or
            // false when they can't.
            return object.optInt(name);
        } else if (type == long.class || type == Long.class) {
            return object.optLong(name);
        } else if (type == double.class || type == Double.class) {
            return object.optDouble(name);
        } else if (type == boolean.class || type == Boolean.class) {
            return object.optBoolean(name);
        }
        // Any other type, nested objects and arrays included, gets the raw JSON value.
        return object.get(name);
    }
}
