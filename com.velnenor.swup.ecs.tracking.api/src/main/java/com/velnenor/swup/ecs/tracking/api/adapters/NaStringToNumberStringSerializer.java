package com.velnenor.swup.ecs.tracking.api.adapters;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * GSon serializer for a String replacing any potential "N/A" (not available)
 * with a null value.
 */
public class NaStringToNumberStringSerializer implements JsonSerializer<String> {

    /**
     * JSON "String_with_N-slash-A" -> JSON null.
     */
    /* (non-JavaDoc)
     * @see com.google.gson.JsonSerializer#serialize(java.lang.Object, java.lang.reflect.Type, com.google.gson.JsonSerializationContext)
     */
    @Override
    public JsonElement serialize(String pSource, Type pType, JsonSerializationContext pContext) {
        // Filter out the N/A values:
        if (pSource.equalsIgnoreCase("N/A")) {
            // The match ignores case, so "n/a" also becomes null. Text with surrounding spaces,
            // such as " N/A", is not matched. pSource must not be null.
            return null;
        }

        // All other strings pass through unchanged, including numbers held as text.
        return new JsonPrimitive(pSource);
    }

}
