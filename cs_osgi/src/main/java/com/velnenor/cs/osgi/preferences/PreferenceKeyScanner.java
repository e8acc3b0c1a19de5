package com.velnenor.cs.osgi.preferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the public static {@link PreferenceKey} constants that a class declares.
 */
public final class PreferenceKeyScanner {

    private final Class<?> aClass;

    /**
     * @param pClass the class that declares the keys.
     */
    public PreferenceKeyScanner(Class<?> pClass) {
        aClass = pClass;
    }

    /**
     * @return the keys, in declaration order.
     * @throws IllegalAccessException if a field cannot be read.
     */
    public List<PreferenceKey<?>> getList() throws IllegalAccessException {
        List<PreferenceKey<?>> vKeys = new ArrayList<>();
        for (Field vField : aClass.getFields()) {
            if (Modifier.isStatic(vField.getModifiers()) && PreferenceKey.class.isAssignableFrom(vField.getType())) {
                vKeys.add((PreferenceKey<?>) vField.get(null));
            }
        }
        return vKeys;
    }
}
