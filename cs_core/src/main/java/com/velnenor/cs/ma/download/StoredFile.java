package com.velnenor.cs.ma.download;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * A JSON file that keeps data synchronized from the backend together with the backend's
 * Last-Modified value of it, in the member "lastModified".
 */
public class StoredFile {

    private static final String LAST_MODIFIED = "lastModified";

    private final Path aFile;

    /**
     * @param pFile the file
     */
    public StoredFile(Path pFile) {
        aFile = pFile;
    }

    /**
     * @return the Last-Modified value the file was stored with, or "" if there is none (no file,
     *         or it cannot be read)
     */
    public String getLastModified() {
        if (!Files.isRegularFile(aFile)) {
            return "";
        }
        try (Reader vReader = Files.newBufferedReader(aFile, StandardCharsets.UTF_8)) {
            JsonElement vValue = JsonParser.parseReader(vReader).getAsJsonObject().get(LAST_MODIFIED);
            return vValue == null || vValue.isJsonNull() ? "" : vValue.getAsString();
        } catch (IOException | JsonParseException | IllegalStateException pEx) {
            return "";
        }
    }

    /**
     * Replaces the file with the content as JSON; the content must hold the member
     * "lastModified". The old file stays until the new one is complete.
     *
     * @param pContent the content
     * @throws IOException if the file cannot be written
     */
    public void write(Object pContent) throws IOException {
        Files.createDirectories(aFile.getParent());
        Path vTemp = aFile.resolveSibling(aFile.getFileName() + ".tmp");
        Files.writeString(vTemp, new Gson().toJson(pContent), StandardCharsets.UTF_8);
        Files.move(vTemp, aFile, StandardCopyOption.REPLACE_EXISTING);
    }
}
