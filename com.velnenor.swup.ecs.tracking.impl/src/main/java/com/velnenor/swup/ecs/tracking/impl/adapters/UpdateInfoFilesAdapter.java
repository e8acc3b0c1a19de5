/*
 * Builds a Gson JSON array from the update-info files, with one object per file in list order.
 * Each object holds the file's id, type, size and name, plus its download duration, source and
 * server.
 */
package com.velnenor.swup.ecs.tracking.impl.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velnenor.swup.ecs.tracking.api.xml.UpdateInfoRepresentation;

import java.lang.reflect.Type;

public class UpdateInfoFilesAdapter implements JsonSerializer<UpdateInfoRepresentation.FilesRepresentation>
{
    @Override
    public JsonElement serialize(UpdateInfoRepresentation.FilesRepresentation pSrc, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonArray vJsonArray = new JsonArray();
        // No files give an empty array rather than null.
        for (UpdateInfoRepresentation.FileRepresentation vItem : pSrc.getUpdateInfoFiles()) {
            JsonObject vJsonObject = new JsonObject();
            vJsonObject.addProperty("id", vItem.getId());
            vJsonObject.addProperty("type", vItem.getType());
            vJsonObject.addProperty("size", vItem.getSize());
            vJsonObject.addProperty("name", vItem.getName());
            // Unlike the single-word keys above, the download fields use hyphenated keys, so any
            // reader of this JSON must look them up by these exact names.
            vJsonObject.addProperty("download-duration", vItem.getDownloadDuration());
            vJsonObject.addProperty("download-source", vItem.getDownloadSource());
            vJsonObject.addProperty("download-server", vItem.getDownloadServer());
            vJsonArray.add(vJsonObject);
        }
        return vJsonArray;
    }
}
