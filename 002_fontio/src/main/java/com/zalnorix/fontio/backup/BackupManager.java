/*
 * Keeps the current configuration as a static slot list that every instance shares, and saves it
 * to or reads it back from one JSON array file per backup. FontioHub adds slots through
 * createSlot. saveBackup collapses the slots to one per variant, writes the file and sets the
 * static saved flag. needsReset reports that flag until reset clears both the slots and the flag.
 * loadBackups refills the list that getBackups hands out.
 */
package com.zalnorix.fontio.backup;

import android.content.Context;

import com.zalnorix.common.config.AppPaths;
import com.zalnorix.fontio.models.FontSlot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The current configuration (the slots FontioHub fills, shared by the whole process) and the
 * backups: configurations saved by name, one JSON file each in files dir + AppPaths.WATCH_PATH.
 */
public class BackupManager {
    /**
     * Static, so every BackupManager sees and changes the same slots for as long as the process
     * lives.
     */
    private static final List<FontSlot> slots = new ArrayList<>();
    private static boolean saved;
    private final File folder;
    private final List<Backup> backups = new ArrayList<>();

    /** A saved configuration: its name and its fonts. */
    public static class Backup {
        public final String name;
        public final List<FontSlot> fonts = new ArrayList<>();

        Backup(String name) {
            this.name = name;
        }
    }

    public BackupManager(Context context) {
        // The two paths are joined as strings, so WATCH_PATH is appended directly to the files dir
        // path.
        folder = new File(context.getFilesDir() + AppPaths.WATCH_PATH);
    }

    public FontSlot createSlot() {
        FontSlot slot = new FontSlot();
        // Slots are only ever appended, so a variant picked twice has two slots until saveBackup
        // keeps the later one.
        slots.add(slot);
        return slot;
    }

    public boolean needsReset() {
        return saved;
    }

    public void reset() {
        slots.clear();
        saved = false;
    }

    public boolean hasBackups() {
        String[] names = folder.list();
        // list returns null when the folder does not exist yet, and that counts as no backups.
        return names != null && names.length > 0;
    }

    public void loadBackups() {
        // The same list object is refilled, so an adapter that holds getBackups' list sees the new
        // contents after notifyDataSetChanged.
        backups.clear();
        File[] files = folder.listFiles();
        // File sorts by path name, so backups appear in name order, with "a" before "b".
        Arrays.sort(files);
        try {
            for (File file : files) {
                RandomAccessFile in = new RandomAccessFile(file, "r");
                // The whole file is read into memory as a single JSON text.
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                in.close();
                JSONArray fonts = new JSONArray(new String(bytes, "UTF-8"));
                Backup backup = new Backup(file.getName());
                for (int i = 0; i < fonts.length(); i++) {
                    JSONObject font = fonts.getJSONObject(i);
                    FontSlot slot = new FontSlot();
                    // optString gives "" for a missing key, so an incomplete entry still loads
                    // with empty fields.
                    slot.setName(font.optString("name"));
                    slot.setUrl(font.optString("url"));
                    slot.setVariant(font.optString("variant"));
                    backup.fonts.add(slot);
                }
                backups.add(backup);
            }
        } catch (IOException | JSONException e) {
            // A file that can't be read or parsed aborts the load, and the backups before it stay
            // in the list.
            throw new RuntimeException(e);
        }
    }

    public List<Backup> getBackups() {
        return backups;
    }

    /**
     * Saves the current configuration as a backup under name: per variant, the slot filled last
     * (FontioHub makes a new slot each time a variant is picked again).
     */
    public void saveBackup(String name) {
        // A later put for the same variant replaces the value but keeps the key's first position,
        // so regular A, bold B, regular C saves regular C then bold B.
        Map<String, FontSlot> byVariant = new LinkedHashMap<>();
        for (FontSlot slot : slots) {
            byVariant.put(slot.getVariant(), slot);
        }
        JSONArray fonts = new JSONArray();
        try {
            for (FontSlot slot : byVariant.values()) {
                fonts.put(new JSONObject().put("name", slot.getName()).put("url", slot.getUrl())
                        .put("variant", slot.getVariant()));
            }
            // mkdirs lets the first save create the folder.
            folder.mkdirs();
            // The name is also the file name, so saving under an existing name overwrites that
            // backup.
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            out.write(fonts.toString().getBytes("UTF-8"));
            out.close();
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
        // saved is set only after a write succeeds, because an exception leaves this line
        // unreached.
        saved = true;
    }
}
