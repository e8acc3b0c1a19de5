package com.velnenor.swup.network;

import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;

/**
 * Wrapper for making URL calls and retrieving the results as a string.
 */
public class SimpleUrlCaller {

    /** User-supplied timeout for waiting for data from the socket. */
    private final int aReadTimeout;

    /** Construct by setting the read timeout for the connection. */
    public SimpleUrlCaller(int pReadTimeout) {
        aReadTimeout = pReadTimeout;
    }

    /**
     * Calls to the specified url and returns contents as a string.
     * @param pUrl
     *            to call.
     * @param pProvider
     *            is the connection provider used to get hold of the URLConnection.
     * @return the contents as a string. Will never return null.
     * @throws IOException
     *             if the url cannot be reached, stream can't be read or other error occur (bad
     *             credentials for example).
     */
    public String callUrlAndReturnString(URL pUrl, URLConnectionProvider pProvider)
            throws IOException {

        URLConnection vConnection = pProvider.openConnection(pUrl);
        // Set after the provider has configured the connection, so this timeout replaces the one
        // taken from the preferences.
        vConnection.setReadTimeout(aReadTimeout);
        vConnection.connect();

        // Declared outside the try so the finally block closes the stream on both a normal return
        // and a read failure.
        BufferedInputStream vBufferedIn = null;
        try {
            InputStream vInStream = vConnection.getInputStream();
            vBufferedIn = new BufferedInputStream(vInStream);
            // The body is always decoded as UTF-8, whatever charset the server declares.
            InputStreamReader vReader =
                    new InputStreamReader(vBufferedIn, StandardCharset.UTF_8_CHARSET);

            Writer vWriter = new StringWriter();

            char[] vCharBuffer = new char[1024];
            int vNbrChars;
            // Stops only at end of stream; a read timeout throws instead. An empty body gives "",
            // never null.
            while ((vNbrChars = vReader.read(vCharBuffer)) != -1) {
                vWriter.write(vCharBuffer, 0, vNbrChars);
            }

            return vWriter.toString();
        } finally {
            StreamUtils.closeQuietly(vBufferedIn);
        }
    }

}
