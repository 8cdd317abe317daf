package com.zalnorix.core.utils;

import android.content.Context;

import java.io.File;

/** SKELETON: to be written (issue 4). */
public class StorageManager {
    public StorageManager(Context context) { }
    public void downloadFile(String url, File file) { }
    public File getFontDirectory() { return null; }
    public File getPreviewDirectory() { return null; }
    public void createFontDirectory() { }
    public void createPreviewDirectory() { }
    public int getPreviewCount() { return 0; }
}
