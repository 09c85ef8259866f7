package com.common.korenpine.util;

import java.lang.reflect.Field;

/**
 * Reads model fields by name, for adapters shared by several question models.
 */
public class ReflectUtil {

    /**
     * The named field of obj (declared in its class or a superclass) as a string: a null value
     * gives "null". Returns null when there is no such field.
     */
    public static String getFieldValue(Object obj, String fieldName) {
        if (obj == null || fieldName == null) {
            return null;
        }
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return String.valueOf(field.get(obj));
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
