/*
 * Gives the fixed font and preview folders from AppConstants, creates them, counts the previews,
 * and downloads a url into a given file; the Context argument is not kept.
 */
package com.zalnorix.core.utils;

import android.content.Context;

import com.zalnorix.core.constants.AppConstants;
import com.zalnorix.fontio.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** The app's folders on the storage, and downloads into them. */
public class StorageManager {
    public StorageManager(Context context) {
    }

    /**
     * Saves the file at url; on failure no file is left. With the system property fontio.server
     * set, a url on another host is fetched from that server by its last path segment.
     */
    public void downloadFile(String url, File file) {
        String server = System.getProperty("fontio.server");
        if (server != null && !url.startsWith(server)) {
            // The query is cut off first, so a url ending in /fonts/Lato.ttf?v=2 becomes the
            // server followed by /Lato.ttf.
            String path = url.split("\\?")[0];
            url = server + path.substring(path.lastIndexOf('/'));
        }
        // Both streams are closed before the catch block runs, so the partly written file can be
        // deleted there.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            FileUtils.copy(in, out);
        } catch (IOException e) {
            file.delete();
        }
    }

    public File getFontDirectory() {
        return new File(AppConstants.FONT_PATH);
    }

    public File getPreviewDirectory() {
        return new File(AppConstants.PREVIEW_PATH);
    }

    public void createFontDirectory() {
        getFontDirectory().mkdirs();
    }

    public void createPreviewDirectory() {
        getPreviewDirectory().mkdirs();
    }

    public int getPreviewCount() {
        String[] previews = getPreviewDirectory().list();
        // list() gives null when the folder is missing, and that counts as zero previews.
        return previews == null ? 0 : previews.length;
    }
}
