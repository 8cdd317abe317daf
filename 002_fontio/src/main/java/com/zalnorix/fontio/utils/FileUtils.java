package com.zalnorix.fontio.utils;

import java.io.File;
import java.io.IOException;

/** SKELETON: to be written (issue 4). */
public final class FileUtils {
    public static void unzip(File zip, File dir) throws IOException { }
}
