/*
 * Serializes objects to UTF-8 JSON files and reads them back into a given class through one Gson
 * instance that is set up at construction. That instance can be limited to fields marked with
 * Gson's Expose annotation. On write, an existing target file is removed first. In both directions
 * a JsonIOException is logged and rethrown as an IOException, so callers handle a single checked
 * exception type.
 */
package com.velnenor.swup.ub.impl.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class UBGson {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Configured once in the constructor and shared by every read and write; Gson instances can be
     * used from several threads.
     */
    private final Gson aGson;

    /**
     * The default keeps every field, because no Expose filtering is applied.
     */
    public UBGson () {
        this(false);
    }

    /**
     * When true, fields without the Expose annotation are skipped in both directions, both when
     * writing and when reading.
     */
    public UBGson(boolean pExcludeFieldsWithoutExposeAnnotation) {
        GsonBuilder vGsonBuilder;
        if (pExcludeFieldsWithoutExposeAnnotation) {
            vGsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        } else {
            vGsonBuilder = new GsonBuilder();
        }
        aGson = vGsonBuilder.create();
    }

    public void write(File pFile, Object pJsonObject) throws IOException {
        // The method stops before opening any stream if the old file exists but cannot be deleted,
        // so that the file is left as it was.
        if(pFile.exists() && !pFile.delete()) {
            throw new IOException("Failed to delete old json output file.");
        }

        // Try-with-resources closes and flushes the writer; the UTF-8 encoding is fixed, so output
        // does not depend on the platform default charset.
        try (Writer vWriter = new OutputStreamWriter(new FileOutputStream(pFile), StandardCharsets.UTF_8)) {
            aGson.toJson(pJsonObject, vWriter);
        } catch ( JsonIOException pJIOEx) {
            String vErrMsg = "Failed to write json object: " + pJIOEx.getMessage();
            aLogger.error(vErrMsg, pJIOEx);
            throw new IOException(vErrMsg, pJIOEx);
        }
    }

    public <T> T read(File pJsonFile, Class<T> pClass) throws IOException {
        // A missing file fails early with FileNotFoundException, which is itself an IOException.
        if (!pJsonFile.exists()) {
            throw new FileNotFoundException("Cant find the following json file: " + pJsonFile);
        }

        try (Reader vReader = new InputStreamReader(new FileInputStream(pJsonFile), StandardCharsets.UTF_8)) {
            // Only JsonIOException is translated below; other Gson runtime exceptions propagate
            // unchanged.
            return aGson.fromJson(vReader, pClass);
        } catch ( JsonIOException pJIOEx) {
            String vErrMsg = "Failed to parse the UB information: " + pJIOEx.getMessage();
            aLogger.error(vErrMsg, pJIOEx);
            throw new IOException("Failed to parse UB information: " + pJIOEx.getMessage(), pJIOEx);
        }
    }
}
