/*
 * Stream helpers: unzip walks a zip entry by entry and uses copy to write each file's bytes.
 */
package com.zalnorix.fontio.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** File helpers. */
public final class FileUtils {
    private FileUtils() {
    }

    /** Extracts every entry of zip into dir, keeping the entries' folders. */
    public static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Each entry's name is taken as a path relative to dir.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip can list files without entries for their folders, so the parent folder is
                // created before writing.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // copy leaves the zip stream open, so getNextEntry can carry on with the next
                    // entry.
                    copy(in, out);
                }
            }
        }
    }

    /** Copies what is left of in to out; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream and at least 1 otherwise, so the loop runs
        // until the stream is exhausted.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
