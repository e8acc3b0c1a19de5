/*
 * Serializes execution logs as one Gson JSON object with at most two entries: a viewable log under
 * "session" and a non-viewable one under "loader". Each entry holds the log's comment, viewable
 * flag, extension and URL.
 */
package com.velnenor.swup.ecs.tracking.impl.adapters;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation;

import java.lang.reflect.Type;

public class LogsAdapter implements JsonSerializer<ExecutionInfoRepresentation.LogsRepresentation>
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public JsonElement serialize(ExecutionInfoRepresentation.LogsRepresentation pSrc, Type pTypeOfSrc, JsonSerializationContext pContext)
    {
        // More than two logs only triggers a warning, and serialization still goes on with all of
        // them.
        if (pSrc.getLogs().size() > 2) {
            aLogger.warn("Too many log files in the LogRepresentation list!");
        }
        JsonObject vJsonObject = new JsonObject();
        for (ExecutionInfoRepresentation.LogRepresentation vItem : pSrc.getLogs()) {
            JsonObject vJsonObjectItem = new JsonObject();
            vJsonObjectItem.addProperty("comment", vItem.getComment());
            vJsonObjectItem.addProperty("viewable", vItem.isViewable());
            vJsonObjectItem.addProperty("extension", vItem.getExtension());
            vJsonObjectItem.addProperty("url", vItem.getURL());
            // The key is chosen by the viewable flag, so a later log of the same kind replaces an
            // earlier one. For example, viewable A, non-viewable B, viewable C yields session C
            // and loader B, and a kind that never appears leaves its key absent.
            if (vItem.isViewable()) {
                vJsonObject.add("session", vJsonObjectItem);
            } else {
                vJsonObject.add("loader", vJsonObjectItem);
            }
        }
        return vJsonObject;
    }
}
