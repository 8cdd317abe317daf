/*
 * Robolectric tests of FontioShortcuts, which opens on a file chooser dialog. choose puts a TTF
 * copy under a given name in the emulated external storage, starts the activity, clicks that name
 * in the chooser and idles the main looper. A .ttf choice must start an ACTION_VIEW of a built APK
 * for a result, and any other name must only raise a toast.
 */
package com.zalnorix.fontio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zalnorix.core.constants.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FontioShortcutsTest {
    /** Opens the shortcut and picks file in the folder its chooser starts in. */
    private FontioShortcuts choose(String file) throws IOException {
        // on a device the external storage stays where AppConstants found it
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConstants.FONTIO_PATH).getParent());
        // The same TTF bytes go under every name, so the two tests differ only in the file name;
        // the source path is resolved against the working directory.
        Files.copy(Paths.get("../stubs/fontserver/fonts/DejaVu Sans-regular.ttf"),
                new File(Environment.getExternalStorageDirectory(), file).toPath(), StandardCopyOption.REPLACE_EXISTING);
        FontioShortcuts activity = Robolectric.buildActivity(FontioShortcuts.class).setup().get();
        // Robolectric runs posted main-thread work only when the looper is idled, so the chooser
        // fragment can be found only after this.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) activity.getFragmentManager().findFragmentByTag("file_chooser");
        ArrayList<View> rows = new ArrayList<>();
        // The ".." row for the parent folder is looked up only to reach its ListView; rows.get(0)
        // throws if the chooser shows no such row.
        chooser.getDialog().getWindow().getDecorView().findViewsWithText(rows, "..", View.FIND_VIEWS_WITH_TEXT);
        ListView list = (ListView) rows.get(0).getParent();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared as Strings with the bare file name; when none match, nothing is
            // clicked and the failure shows up in the test's assertions.
            if (file.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void chosenFontGoesToTheInstallerAsACmteApk() throws IOException {
        ShadowActivity.IntentForResult started = shadowOf(choose("Sans.ttf")).getNextStartedActivityForResult();
        assertEquals(788, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("application/vnd.android.package-archive", started.intent.getType());
        // Sans.ttf gives Sans_cmte.apk: the ".ttf" is dropped and "_cmte.apk" is added.
        File apk = new File(AppConstants.PACKAGE_PATH, "Sans_cmte.apk");
        assertEquals("/packages/Sans_cmte.apk", started.intent.getData().getPath());
        assertTrue(apk.isFile());
    }

    @Test
    public void otherFileGetsAToast() throws IOException {
        choose("notes.txt");
        assertEquals("Please choose a ttf/otf file.", ShadowToast.getTextOfLatestToast());
    }
}
