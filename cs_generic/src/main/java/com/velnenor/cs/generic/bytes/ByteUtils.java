package com.velnenor.cs.generic.bytes;

import java.util.Arrays;
import java.util.HexFormat;

/**
 * Helpers for byte arrays.
 */
public final class ByteUtils {

    private static final HexFormat HEX = HexFormat.of();

    private ByteUtils() {
    }

    /**
     * Encodes bytes as lower case hex text, two digits per byte.
     *
     * @param pBytes
     *            the bytes to encode.
     * @return the hex text.
     */
    public static String encodeHex(byte[] pBytes) {
        return HEX.formatHex(pBytes);
    }

    /**
     * Decodes hex text (either case), two digits per byte.
     *
     * @param pHex
     *            the hex text.
     * @return the bytes.
     * @throws IllegalArgumentException
     *             if the text has an odd length or a character that is not a hex digit.
     */
    public static byte[] decodeHex(String pHex) {
        return HEX.parseHex(pHex);
    }

    /**
     * Copies a part of an array.
     *
     * @param pArray
     *            the source array.
     * @param pStart
     *            the index of the first byte to copy.
     * @param pLength
     *            the number of bytes to copy.
     * @return a new array of pLength bytes.
     */
    public static byte[] getSubByteArray(byte[] pArray, int pStart, int pLength) {
        return Arrays.copyOfRange(pArray, pStart, pStart + pLength);
    }
}
