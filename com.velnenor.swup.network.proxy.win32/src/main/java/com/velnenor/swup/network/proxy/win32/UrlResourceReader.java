package com.velnenor.swup.network.proxy.win32;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.stream.Collectors;

/**
 * Reads a resource as a string.
 */
final class UrlResourceReader {

    private UrlResourceReader() {
    }

    /**
     * Reads a URL and returns its content, the lines joined with "\n".
     */
    static String readAsString(URL pUrl) throws IOException {
        try (BufferedReader vReader = new BufferedReader(new InputStreamReader(pUrl.openStream()))) {
            return vReader.lines().collect(Collectors.joining("\n"));
        }
    }
}
