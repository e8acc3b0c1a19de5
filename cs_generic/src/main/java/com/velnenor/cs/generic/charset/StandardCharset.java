package com.velnenor.cs.generic.charset;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Character sets used throughout the program.
 */
public final class StandardCharset {

    /** The UTF-8 character set. */
    public static final Charset UTF_8_CHARSET = StandardCharsets.UTF_8;

    private StandardCharset() {
    }
}
