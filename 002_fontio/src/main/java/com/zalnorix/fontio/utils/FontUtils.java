/*
 * Splits font paths into file names and names, and checks their extensions, working only on the
 * path strings.
 */
package com.zalnorix.fontio.utils;

/** Names taken from font file paths. */
public final class FontUtils {
    private FontUtils() {
    }

    /** The file name of a path: the text after its last '/'. */
    public static String getFileName(String path) {
        // When there is no '/', lastIndexOf gives -1 and the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The font's name: its file name without the extension. */
    public static String getFontName(String path) {
        String fileName = getFileName(path);
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole, so ".nomedia" stays ".nomedia" and
        // "a.b.ttf" gives "a.b".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** True for a ttf or otf file, by its ending (case-sensitive, as FontioShare checks it). */
    public static boolean isFontFile(String path) {
        return path.endsWith(".ttf") || path.endsWith(".otf");
    }
}
