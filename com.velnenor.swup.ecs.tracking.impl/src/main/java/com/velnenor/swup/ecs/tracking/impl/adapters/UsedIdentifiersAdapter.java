/*
 * Writes the identifiers a device-info representation lists as used into a flat Gson JSON object,
 * mapping each identifier name to its value.
 */
package com.velnenor.swup.ecs.tracking.impl.adapters;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velnenor.swup.ecs.tracking.api.xml.DeviceInfoRepresentation;

import java.lang.reflect.Type;

public class UsedIdentifiersAdapter implements JsonSerializer<DeviceInfoRepresentation.UsedIdentifiersRepresentation>
{
    @Override
    public JsonElement serialize(DeviceInfoRepresentation.UsedIdentifiersRepresentation pSrc, Type pTypeOfSrc, JsonSerializationContext pContext)
    {
        JsonObject vJsonObject = new JsonObject();
        // Entries that share a name overwrite one another and leave the last value, and with no
        // identifiers the result is {}.
        for (DeviceInfoRepresentation.IdentifierRepresentation vItem : pSrc.getUsedIdentifiers()) {
            vJsonObject.addProperty(vItem.getName(), vItem.getValue());
        }
        return vJsonObject;
    }
}
