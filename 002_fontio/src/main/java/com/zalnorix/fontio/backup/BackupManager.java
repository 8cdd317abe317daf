package com.zalnorix.fontio.backup;

import android.content.Context;

import com.zalnorix.fontio.models.FontSlot;

import java.util.ArrayList;
import java.util.List;

/** SKELETON: to be written (issue 7). */
public class BackupManager {
    public BackupManager(Context context) { }
    public FontSlot createSlot() { return new FontSlot(); }
    public boolean needsReset() { return false; }
    public void reset() { }
    public boolean hasBackups() { return false; }
    public void loadBackups() { }
    public List<?> getBackups() { return new ArrayList<>(); }
    /** Saves the current configuration as a backup under name. */
    public void saveBackup(String name) { }
}
