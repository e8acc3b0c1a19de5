package com.velnenor.swup.network.proxy.pac;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Class for reading a resource as a string.
 */
class UrlResourceReader {

    private UrlResourceReader() {
    }

    /**
     * Reads a URL and returns it content as a string.
     *
     * @param pUrl
     *            the URL to read
     * @return the resource read as a String
     * @exception IOException
     *                if an I/O error occurs
     */
    static String readAsString(final URL pUrl) throws IOException {
        StringBuilder vStrBldr = new StringBuilder();
        // Without a charset argument, InputStreamReader uses the platform default charset.
        BufferedReader vReader = new BufferedReader(new InputStreamReader(
                pUrl.openStream()));
        String vLine;
        try {
            while ((vLine = vReader.readLine()) != null) {
                // Lines are rejoined with "\n" and no trailing newline. The check is on builder
                // length, so leading empty lines are dropped.
                if (vStrBldr.length() > 0) {
                    vStrBldr.append("\n"); //$NON-NLS-1$
                }
                vStrBldr.append(vLine);
            }
        } finally {
            // Closing the reader also closes the URL stream.
            vReader.close();
        }

        return vStrBldr.toString();
    }
}
