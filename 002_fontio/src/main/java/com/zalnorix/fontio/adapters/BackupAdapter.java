/*
 * Adapts the list of backups that BackupManager loaded into row_backup rows. Each row shows the
 * backup's name above a text with one line per font, giving the font's name and its variant. The
 * list is held by reference, so changes to it show after notifyDataSetChanged.
 */
package com.zalnorix.fontio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnorix.fontio.R;
import com.zalnorix.fontio.backup.BackupManager;
import com.zalnorix.fontio.models.FontSlot;

import java.util.List;

/** Rows of FontioSync: each backup's name and its fonts with their variants. */
public class BackupAdapter extends BaseAdapter {
    private final Context context;
    private final List<BackupManager.Backup> backups;

    public BackupAdapter(Context context, List<BackupManager.Backup> backups) {
        this.context = context;
        this.backups = backups;
    }

    @Override
    public int getCount() {
        return backups.size();
    }

    @Override
    public Object getItem(int i) {
        return backups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // Rows are recycled, and every bind overwrites both texts, so a reused row never keeps the
        // previous backup's text.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_backup, parent, false);
        }
        BackupManager.Backup backup = backups.get(i);
        StringBuilder fonts = new StringBuilder();
        for (FontSlot slot : backup.fonts) {
            // A newline is added only before the second and later fonts, so fonts A regular and B
            // bold give "A (regular)\nB (bold)". A backup with no fonts shows an empty text.
            fonts.append(fonts.length() > 0 ? "\n" : "").append(slot.getName()).append(" (").append(slot.getVariant()).append(")");
        }
        ((TextView) view.findViewById(R.id.backup_name)).setText(backup.name);
        ((TextView) view.findViewById(R.id.backup_fonts)).setText(fonts);
        return view;
    }
}
