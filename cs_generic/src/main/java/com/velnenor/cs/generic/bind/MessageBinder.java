package com.velnenor.cs.generic.bind;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ResourceBundle;

/**
 * Fills the public static String fields of a messages class from a resource bundle, each with the
 * text whose key is the field name.
 */
public class MessageBinder {

    private static final int BOUND = Modifier.PUBLIC | Modifier.STATIC;

    /**
     * Binds the fields. A field whose key is missing from the bundle gets "!" + name + "!", so the
     * gap shows in the user interface. Final fields and fields of other types are left alone.
     *
     * @param pClass
     *            the messages class.
     * @param pBundle
     *            the texts.
     */
    public void bind(Class<?> pClass, ResourceBundle pBundle) {
        for (Field vField : pClass.getDeclaredFields()) {
            int vModifiers = vField.getModifiers();
            if ((vModifiers & BOUND) != BOUND || Modifier.isFinal(vModifiers) || vField.getType() != String.class) {
                continue;
            }
            String vName = vField.getName();
            String vText = pBundle.containsKey(vName) ? pBundle.getString(vName) : "!" + vName + "!";
            try {
                vField.set(null, vText);
            } catch (IllegalAccessException vEx) {
                // Cannot happen for public fields of a loaded class.
                throw new IllegalStateException(vEx);
            }
        }
    }
}
