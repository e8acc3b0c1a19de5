package com.velnenor.swup.ecs.tracking.api.adapters;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * GSon serializer for a Double nullifying any potential null values as well as
 * any potentional negative values.
 */
public class DoubleEnsurePositiveDecimalsSerializer implements JsonSerializer<Double> {

    /**
     * Double -> JSON element.
     */
    /* (non-JavaDoc)
     * @see com.google.gson.JsonSerializer#serialize(java.lang.Object, java.lang.reflect.Type, com.google.gson.JsonSerializationContext)
     */
    @Override
    public JsonElement serialize(Double pSource, Type pType, JsonSerializationContext pContext) {
        // Filter out null values:
        if (null == pSource) {
            // Returning null makes Gson write JSON null, which it leaves out of objects unless
            // null serialization is enabled.
            return null;
        }
        // Filter out negative values:
        if (pSource < 0) {
            // Zero is kept; only values below zero are dropped. NaN is not below zero, so it
            // passes this check.
            return null;
        }

        return new JsonPrimitive(pSource);
    }

}
