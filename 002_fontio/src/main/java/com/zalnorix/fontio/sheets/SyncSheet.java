/*
 * Shows a bottom sheet that reports cloud backup state and lets the user start a backup. onCreate
 * gathers the preferences, the application context, the FirebaseAuth instance and a BackupHelper.
 * onCreateView inflates and binds the views. onViewCreated tints the views for dark mode, then
 * either uses the signed-in user or signs in anonymously; both paths end in refreshBackupState.
 * That method sets up the backup button and last-backup text only on API 23 or later with
 * READ_PHONE_STATE granted and the backup_switch preference on. Otherwise it just reveals the
 * not-enabled notice.
 */
package com.zalnorix.fontio.sheets;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnorix.common.config.AppPaths;
import com.zalnorix.fontio.R;
import com.zalnorix.fontio.backup.BackupHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Calendar;

public class SyncSheet extends BottomSheetDialogFragment {

    @BindView(R.id.backup_page_root) RelativeLayout root;

    @BindView(R.id.backup_title) TextView firebaseBackupTitle;
    @BindView(R.id.backup_summary) TextView firebaseBackupSummary;

    @BindView(R.id.last_backup_title) TextView lastBackupTitle;
    @BindView(R.id.last_backup_summary) TextView lastBackupSummary;
    @BindView(R.id.settings_not_enabled) TextView settingsNotEnabled;

    @BindView(R.id.backup_button) AppCompatButton backupButton;

    /**
     * These are set in onCreate, before any view callback reads them. user is assigned only once a
     * current user is known, either already present or after anonymous sign-in succeeds.
     */
    SharedPreferences preferences;
    FirebaseAuth auth;
    FirebaseUser user;

    BackupHelper backupHelper;
    private Context appContext;
    /**
     * The fully qualified class name, used as the tag for the sign-in log messages.
     */
    private String logTag = this.getClass().getName();

    public SyncSheet() {
    }

    /**
     * Needs preferences, backupHelper and the bound views to be ready. All three else branches
     * show the same notice, so on a device below API 23 this method never sets up the button, even
     * with the switch on.
     */
    @SuppressWarnings({"ResourceType", "MissingPermission"})
    private void refreshBackupState() {
        TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {

                if (preferences.getBoolean("backup_switch", false)) {
                    // The backup key is derived from the device ID, which is why the permission
                    // check above must pass first. It is stored on the helper before the button
                    // can start any backup.
                    String backupKey = backupHelper.toBackupKey(tManager.getDeviceId());
                    backupHelper.setBackupKey(backupKey);
                    Log.d("FBB", backupKey);
                    backupButton.setEnabled(true);
                    backupButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Resolved at click time: the watched folder is the app's private
                            // files directory plus the AppPaths suffix. The application context
                            // captured in onCreate is passed, not the activity.
                            String watchPathFromApp =
                                    appContext.getFilesDir() + AppPaths.WATCH_PATH;
                            backupHelper.startBackup(appContext, watchPathFromApp);
                        }
                    });
                    // A null result is shown as "No Backup"; otherwise the update time is
                    // formatted below.
                    StorageMetadata meta = backupHelper.getBackupMetadata();
                    Log.d("FBB", "meta: " + meta);
                    if (meta != null) {
                        Calendar calendar = Calendar.getInstance();
                        // Uses meta.getUpdatedTimeMillis() as epoch milliseconds in the default time zone.
                        calendar.setTimeInMillis(meta.getUpdatedTimeMillis());
                        StringBuilder stringBuilder = new StringBuilder();
                        // Formats as day/month/year - hour:minute AM|PM. MONTH is 0-based, hence
                        // +1, and HOUR is the 12-hour field, shown as 1–12. Minutes are not padded, so
                        // 14:07 shows as "2:7 PM".
                        stringBuilder.append(calendar.get(Calendar.DATE)).append("/")
                                .append(calendar.get(Calendar.MONTH) + 1).append("/")
                                .append(calendar.get(Calendar.YEAR)).append(" - ")
                                .append((calendar.get(Calendar.HOUR) + 11) % 12 + 1).append(":")
                                .append(calendar.get(Calendar.MINUTE)).append(" ");
                        // AM_PM picks the suffix, so 00:30 gives "12:30 AM" and 12:05 gives "12:5
                        // PM".
                        if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
                            stringBuilder.append("PM");
                        } else {
                            stringBuilder.append("AM");
                        }
                        lastBackupSummary.setText("Last: " + stringBuilder.toString());
                    } else {
                        lastBackupSummary.setText("No Backup");
                    }
                } else {
                    settingsNotEnabled.setVisibility(View.VISIBLE);
                }
            } else {
                settingsNotEnabled.setVisibility(View.VISIBLE);
            }
        } else {
            settingsNotEnabled.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called only when no user is signed in, and the listener is tied to the activity. On success
     * it records the new user and refreshes the sheet. On failure it logs the exception and shows
     * a toast, leaving the backup rows untouched.
     */
    private void signInAnonymously() {
        auth.signInAnonymously()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        if (task.isSuccessful()) {
                            Log.e(logTag, "signInAnonymously:success");
                            user = auth.getCurrentUser();
                            refreshBackupState();
                        } else {
                            Log.e(logTag, "signInAnonymously:failure", task.getException());
                            Toast.makeText(getActivity(), "Authentication failed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Recolours only when dm_switch is on; otherwise the layout's own colours stay. It needs the
     * views bound and appContext set.
     */
    private void applyThemeColors() {
        if (preferences.getBoolean("dm_switch", false)) {
            root.setBackgroundColor(ContextCompat.getColor(appContext, R.color.bg_dark));
            lastBackupTitle.setTextColor(ContextCompat.getColor(appContext, R.color.colorAccent));
            firebaseBackupTitle.setTextColor(ContextCompat.getColor(appContext, R.color.colorAccent));
            backupButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(appContext, R.color.colorAccent)));
            lastBackupSummary.setTextColor(ContextCompat.getColor(appContext, R.color.frail_white));
            firebaseBackupSummary.setTextColor(ContextCompat.getColor(appContext, R.color.frail_white));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        // Binding here fills the fields that every later method uses.
        View createdView = inflater.inflate(R.layout.sheet_fontio_sync, container, false);
        ButterKnife.bind(this, createdView);
        return createdView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The theme is applied before the auth check, because refreshBackupState may run
        // synchronously from here when a user already exists.
        applyThemeColors();

        if (auth.getCurrentUser() != null) {
            user = auth.getCurrentUser();
            refreshBackupState();
        } else {
            signInAnonymously();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // These must be set here because onViewCreated, which runs later, reads preferences, auth
        // and backupHelper without null checks.
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        appContext = getActivity().getApplicationContext();
        auth = FirebaseAuth.getInstance();
        backupHelper = new BackupHelper();

    }
}
