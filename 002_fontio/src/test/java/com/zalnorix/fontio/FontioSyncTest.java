/*
 * Robolectric tests of font backups: BackupManager saving, reading back and resetting named
 * backups of font slots, BackupHelper turning a device id into a backup key, and the FontioSync
 * screen listing backups and uploading one from its sync sheet. FirebaseStorage and
 * FirebaseDatabase keep their data in the folder named by the fontio.firebase property, so setUp
 * points it at a new temporary folder for each test and resets BackupManager before anything is
 * saved.
 */
package com.zalnorix.fontio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorix.fontio.backup.BackupHelper;
import com.zalnorix.fontio.backup.BackupManager;
import com.zalnorix.fontio.models.FontSlot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FontioSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File firebase;

    @Before
    public void setUp() throws Exception {
        firebase = Files.createTempDirectory("firebase").toFile();
        // FirebaseStorage.folder() reads this property on every call, so storage and database both
        // move to the new folder at once.
        System.setProperty("fontio.firebase", firebase.getPath());
        new BackupManager(app).reset();
    }

    /** Saves "Daily" as inject does; regular was picked twice, so the later pick counts. */
    private void saveDaily() {
        BackupManager manager = new BackupManager(app);
        // Old.ttf and then Roboto.ttf take regular; savedBackupReadsBack expects two fonts,
        // Roboto.ttf first and the bold one second.
        for (String font : new String[]{"Old.ttf:regular", "Roboto.ttf:regular", "Roboto-Bold.ttf:bold"}) {
            FontSlot slot = manager.createSlot();
            slot.setName(font.split(":")[0]);
            slot.setUrl("http://localhost/" + slot.getName());
            slot.setVariant(font.split(":")[1]);
        }
        manager.saveBackup("Daily");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View openSheet(FontioSync sync) {
        sync.findViewById(R.id.sync_button).performClick();
        // Idling lets the sheet's fragment transaction run, so findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) sync.getSupportFragmentManager().findFragmentByTag("sync_sheet")).getView();
    }

    @Test
    public void savedBackupReadsBack() {
        saveDaily();
        BackupManager manager = new BackupManager(app);
        assertTrue(manager.needsReset());
        manager.loadBackups();
        BackupManager.Backup backup = manager.getBackups().get(0);
        assertEquals("Daily", backup.name);
        assertEquals(2, backup.fonts.size());
        assertEquals("Roboto.ttf", backup.fonts.get(0).getName());
        assertEquals("http://localhost/Roboto.ttf", backup.fonts.get(0).getUrl());
        assertEquals("bold", backup.fonts.get(1).getVariant());
        manager.reset();
        assertFalse(manager.needsReset());
    }

    @Test
    public void backupKeyIsSha256OfDeviceId() {
        assertEquals("a665a45920422f9d417e4867efdc4fb8a04a1f3fff1fa07e998e86f7f7a27ae3",
                new BackupHelper().toBackupKey("123"));
    }

    @Test
    public void listsBackupsWithTheirFonts() {
        ListView list = Robolectric.buildActivity(FontioSync.class).setup().get().mBackupListView;
        // With no backups saved, the list has no adapter at all rather than an empty one.
        assertNull(list.getAdapter());
        saveDaily();
        list = Robolectric.buildActivity(FontioSync.class).setup().get().mBackupListView;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Daily", text(list.getChildAt(0), R.id.backup_name));
        // One line per font as "name (variant)", joined by a newline; Old.ttf is absent because
        // Roboto.ttf took its regular slot.
        assertEquals("Roboto.ttf (regular)\nRoboto-Bold.ttf (bold)", text(list.getChildAt(0), R.id.backup_fonts));
    }

    @Test
    public void backupButtonUploadsAndSummaryShowsTheTime() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // commit() writes before returning, so the switch is set before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("backup_switch", true).commit();
        saveDaily();
        FontioSync sync = Robolectric.buildActivity(FontioSync.class).setup().get();
        shadowOf(sync.getSystemService(TelephonyManager.class)).setDeviceId("123");
        openSheet(sync).findViewById(R.id.backup_button).performClick();
        // FirebaseStorage stores object path a/b as the file a/b in its folder, so the upload went
        // to the key's folder under the backup's name.
        assertTrue(new File(firebase, new BackupHelper().toBackupKey("123") + "/Daily").exists());
        // The sheet is removed with commitNow so that openSheet adds a new one, whose summary must
        // hold the upload's time.
        sync.getSupportFragmentManager().beginTransaction()
                .remove(sync.getSupportFragmentManager().findFragmentByTag("sync_sheet")).commitNow();
        View sheet = openSheet(sync);
        // The summary reads "Last: ", then three slash-separated numbers, " - " and an hour:minute
        // time with AM or PM.
        assertTrue(text(sheet, R.id.last_backup_summary).matches("Last: \\d+/\\d+/\\d+ - \\d+:\\d+ [AP]M"));
        assertEquals(View.GONE, sheet.findViewById(R.id.settings_not_enabled).getVisibility());
    }

    @Test
    public void sheetWithoutPhoneStateShowsNotice() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("backup_switch", true).commit();
        // The switch is on as above, but READ_PHONE_STATE is not granted, so the sheet must show
        // its notice and keep the backup button disabled.
        View sheet = openSheet(Robolectric.buildActivity(FontioSync.class).setup().get());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.settings_not_enabled).getVisibility());
        assertFalse(sheet.findViewById(R.id.backup_button).isEnabled());
    }
}
