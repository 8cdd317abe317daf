/*
 * Lists the font backups that BackupManager reports and opens a SyncSheet to make a new one.
 * onCreate binds the views with ButterKnife, sets up the toolbar and applies the dark background
 * if enabled. It then asks BackupManager whether backups exist, and loads them and creates the
 * list adapter only in that case, so with none the list has no adapter.
 */
package com.zalnorix.fontio;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnorix.fontio.adapters.BackupAdapter;
import com.zalnorix.fontio.backup.BackupManager;
import com.zalnorix.fontio.sheets.SyncSheet;

/**
 * Shows a list of available font backups
 * */
public class FontioSync extends AppCompatActivity {
    private BackupAdapter backupAdapter;

    /*
    * all views needed
    * @mBackupListView : ListView for backup info
    * @mSyncButton: create new backup
    * @root: root layout, darkened when dark mode is on
    * */
    @BindView(R.id.backups_list)
    ListView mBackupListView;
    @BindView(R.id.sync_button)
    ImageButton mSyncButton;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.root)
    RelativeLayout root;


    /* items to hold all data, like toggle and helper function holding vars */
    BackupManager backupManager;
    /**
     * Set from BackupManager in onCreate; both the load and the adapter setup are skipped while it
     * is false.
     */
    private boolean hasBackups = false;
    private final String tag = this.getClass().getName();
    SharedPreferences prefs;

    /**
     * only if there are backups perform operation
     * populate list view with backup contents
     * */
    private void setupBackupAdapter() {
        if (hasBackups) {
            // Reads getBackups after onCreate has called loadBackups, so the order of those calls
            // in onCreate must be kept.
            backupAdapter = new BackupAdapter(getApplicationContext(), backupManager.getBackups());
            mBackupListView.setAdapter(backupAdapter);
        }
    }

    private void applyTheme() {
        if (prefs.getBoolean("dm_switch", false)) {
            root.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_dark));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fontio_sync);
        // Binding must follow setContentView so the annotated ids can be found in the layout; all
        // four fields are null before this.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null only because setSupportActionBar ran just above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        backupManager = new BackupManager(getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mSyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press shows a new sheet under the tag sync_sheet.
                new SyncSheet().show(getSupportFragmentManager(), "sync_sheet");
            }
        });

        applyTheme();

        hasBackups = backupManager.hasBackups();
        if (hasBackups) {
            backupManager.loadBackups();
        }

        setupBackupAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
