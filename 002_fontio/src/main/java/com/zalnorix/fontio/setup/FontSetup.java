/*
 * Creates the app's font, preview and package folders, and holds no state.
 */
package com.zalnorix.fontio.setup;

import com.zalnorix.core.constants.AppConstants;

import java.io.File;

/** First-run setup, once the storage permission is granted. */
public final class FontSetup {
    private FontSetup() {
    }

    /** Creates the folders that the app writes into. */
    public static void init() {
        // mkdirs returns false for folders that already exist and the results are ignored, so
        // repeated calls do nothing more.
        new File(AppConstants.FONT_PATH).mkdirs();
        new File(AppConstants.PREVIEW_PATH).mkdirs();
        new File(AppConstants.PACKAGE_PATH).mkdirs();
    }
}
