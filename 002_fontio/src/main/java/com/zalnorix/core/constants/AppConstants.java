/*
 * Fixes the app's folders under one Fontio root on the external storage; the values are computed
 * once, when the class first loads.
 */
package com.zalnorix.core.constants;

import android.os.Environment;

/** Where the app keeps its files on the external storage. */
public final class AppConstants {
    public static final String FONTIO_PATH = Environment.getExternalStorageDirectory() + "/Fontio";
    /** Downloaded fonts. */
    public static final String FONT_PATH = FONTIO_PATH + "/fonts";
    /** The unzipped preview images, one per family. */
    public static final String PREVIEW_PATH = FONTIO_PATH + "/previews";
    /**
     * The downloaded preview archive, kept beside the folder it is unpacked into.
     */
    public static final String PREVIEW_ZIP_PATH = FONTIO_PATH + "/previews.zip";
    /** Built packages. */
    public static final String PACKAGE_PATH = FONTIO_PATH + "/packages";

    private AppConstants() {
    }
}
