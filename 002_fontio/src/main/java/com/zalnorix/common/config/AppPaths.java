/*
 * Holds the app's fixed relative path for saved configurations; the class is never instantiated.
 */
package com.zalnorix.common.config;

/** Paths that the app keeps its own data under. */
public final class AppPaths {
    /** The folder of saved configurations (backups), appended to the app's files dir. */
    public static final String WATCH_PATH = "/backups";

    private AppPaths() {
    }
}
