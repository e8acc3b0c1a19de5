/*
 * Converts the list of execution files into a Gson JSON array with one object per file, in the
 * list's order. Each object carries the file's container, name, size, success flag, duration and
 * speed under fixed lower-case keys.
 */
package com.velnenor.swup.ecs.tracking.impl.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation;

import java.lang.reflect.Type;

public class ExecutionInfoFilesAdapter implements JsonSerializer<ExecutionInfoRepresentation.FilesRepresentation>
{
    @Override
    public JsonElement serialize(ExecutionInfoRepresentation.FilesRepresentation pSrc, Type pTypeOfSrc, JsonSerializationContext pContext)
    {
        JsonArray vJsonArray = new JsonArray();
        // An empty list serializes as [] rather than null, and each file gets its own fresh
        // object, so entries never share members.
        for (ExecutionInfoRepresentation.FileRepresentation vItem : pSrc.getExecutionFilesList()) {
            JsonObject vJsonObject = new JsonObject();
            vJsonObject.addProperty("container", vItem.getContainer());
            vJsonObject.addProperty("name", vItem.getName());
            vJsonObject.addProperty("size", vItem.getSize());
            vJsonObject.addProperty("success", vItem.isSuccess());
            vJsonObject.addProperty("duration", vItem.getDuration());
            vJsonObject.addProperty("speed", vItem.getSpeed());
            vJsonArray.add(vJsonObject);
        }
        return vJsonArray;
    }
}
