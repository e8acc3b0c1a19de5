package com.velnenor.cs.generic.file;

import java.util.Locale;

/**
 * Helpers for files.
 */
public final class FileUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};
    private static final int STEP = 1024;

    private FileUtils() {
    }

    /**
     * Formats a size in bytes for people, in steps of 1024: bytes as a whole number ("512 B"),
     * larger sizes with one decimal in the largest unit that keeps the number at least 1
     * ("1.5 MB").
     *
     * @param pBytes
     *            the size in bytes, not negative.
     * @return the formatted size.
     */
    public static String formatSize(long pBytes) {
        if (pBytes < STEP) {
            return pBytes + " " + UNITS[0];
        }
        double vSize = pBytes;
        int vUnit = 0;
        while (vSize >= STEP && vUnit < UNITS.length - 1) {
            vSize /= STEP;
            vUnit++;
        }
        return String.format(Locale.ROOT, "%.1f %s", vSize, UNITS[vUnit]);
    }
}
