/*
 * Tests the main preview screen. Before each test, storage permissions are granted, billing is
 * reset and no font is selected. selectFont copies a real font into the cache directory and stores
 * its path in the static field that the screen reads on start. The tests cover the typeface and
 * pinch zoom of the sample text, the navigation targets, package building and root inject, the
 * rate and premium views, the permission splash, and the settings keys with the chooser theme.
 */
package com.zalnorix.fontio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorix.billing.BillingProcessor;
import com.zalnorix.core.constants.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class FontioPreviewTest {
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Without this grant, start() goes to the splash screen instead, as the permission test
        // shows.
        shadowOf(app).grantPermissions(STORAGE);
        FontioPreview.billing = new BillingProcessor();
        // This static field outlives each activity, so it is cleared or one test's font would leak
        // into the next.
        FontioPreview.selectedFontPath = null;
    }

    private FontioPreview start() {
        return Robolectric.buildActivity(FontioPreview.class).setup().get();
    }

    private String startedScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void selectFont() throws Exception {
        // The file name becomes the package name, which gives "Sample_flashable.zip" below.
        File font = new File(app.getCacheDir(), "Sample.ttf");
        Files.copy(Paths.get("../stubs/fontserver/fonts/DejaVu Sans-regular.ttf"), font.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        FontioPreview.selectedFontPath = font.getPath();
    }

    /** Two fingers spread apart around (400, 300). */
    private static MotionEvent fingers(int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at 400 minus spread and pointer 1 at 400 plus spread, so the distance
            // between them is twice the spread.
            coords[i].x = 400 + (i == 0 ? -spread : spread);
            coords[i].y = 300;
        }
        // Two pointers with no meta or button state and a precision of 1 on both axes.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void previewShowsTheSelectedFontAndPinchZoomsIt() throws Exception {
        selectFont();
        FontioPreview preview = start();
        TextView sample = preview.findViewById(R.id.preview_text);
        assertEquals(app.getString(R.string.sample_text), sample.getText().toString());
        assertNotEquals(Typeface.DEFAULT, sample.getTypeface());

        ZoomableRelativeLayout zoom = (ZoomableRelativeLayout) preview.contentLayout;
        // The first finger goes down alone at (250, 300).
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 300, 0));
        // Shifting index 1 into the action's pointer-index bits marks the second pointer going
        // down; the fingers start 300 apart.
        zoom.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150));
        zoom.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 300));
        // The distance between the fingers grows from 300 to 600 to 1200, and the test expects the
        // zoom to settle at a scale of 2.
        zoom.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 600));
        assertEquals(2f, zoom.scale, 0.01f);
        zoom.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 600));
        // Lifting the second finger is expected to reset the scale to exactly 1, hence a tolerance
        // of zero.
        assertEquals(1f, zoom.scale, 0f);
    }

    @Test
    public void storeButtonAndDrawerOpenTheScreens() {
        FontioPreview preview = start();
        preview.mFontStoreButton.performClick();
        assertEquals(FontioHub.class.getName(), startedScreen(preview));
        int[] items = {R.id.nav_store, R.id.nav_share, R.id.nav_sync, R.id.nav_settings};
        Class<?>[] screens = {FontioHub.class, FontioShare.class, FontioSync.class, FontioSettings.class};
        // items and screens are parallel arrays. getNextStartedActivity removes each intent it
        // returns, so every round checks the newest one.
        for (int i = 0; i < items.length; i++) {
            preview.navigationView.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), startedScreen(preview));
        }
    }

    @Test
    public void packageButtonNeedsAFontThenBuildsTheChosenKind() throws Exception {
        FontioPreview preview = start();
        preview.mPackageButton.performClick();
        assertEquals("Select a font in the store first", ShadowToast.getTextOfLatestToast());

        selectFont();
        preview.mPackageButton.performClick();
        // The kind menu is a popup that appears only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        ListView kinds = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        kinds.performItemClick(kinds.getChildAt(0), 0, 0);
        assertTrue(new File(AppConstants.PACKAGE_PATH, "Sample_flashable.zip").isFile());
    }

    @Test
    public void injectButtonShowsOnlyWithRootAndInjectsTheFont() throws Exception {
        String su = System.getProperty("fontio.su");
        // A su path that does not exist means no root, so the inject button must be hidden. The
        // old value is put back right after.
        System.setProperty("fontio.su", "/nonexistent/su");
        assertEquals(View.GONE, start().mInjectButton.getVisibility());
        System.setProperty("fontio.su", su);

        File device = new File(app.getCacheDir(), "device");
        System.setProperty("fontio.device", device.getPath());
        selectFont();
        FontioPreview preview = start();
        preview.mInjectButton.performClick();
        // The property is cleared straight after the click, and the file check follows with no
        // idling, so the inject is expected to finish within the click.
        System.clearProperty("fontio.device");
        assertTrue(new File(device, "system/fonts/Roboto-Regular.ttf").isFile());
    }

    @Test
    public void rateButtonOpensTheStorePageAndCongratsShowOnlyWhenPaid() {
        FontioPreview preview = start();
        assertEquals(View.GONE, preview.congratsCard.getVisibility());
        preview.rateButton.performClick();
        Intent rate = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // A view intent for the app's own store page.
        assertEquals("market://details?id=com.zalnorix.fontio", rate.getDataString());

        FontioPreview.billing.recordPurchase("fontio_premium_app");
        // The purchase is read when the screen starts, hence the fresh start.
        assertEquals(View.VISIBLE, start().congratsCard.getVisibility());
    }

    @Test
    public void missingStoragePermissionStartsSplashWhoseGrantCreatesTheFolders() {
        shadowOf(app).denyPermissions(STORAGE);
        assertEquals(FontioSplash.class.getName(), startedScreen(start()));

        // Removing the folder lets the grant below show that it creates the folders.
        new File(AppConstants.FONT_PATH).delete();
        FontioSplash splash = Robolectric.buildActivity(FontioSplash.class).setup().get();
        splash.grantButton.performClick();
        assertEquals(199, shadowOf(splash).getLastRequestedPermission().requestCode);
        // -1 is PERMISSION_DENIED, which must keep the splash open; 0 on the next line is
        // PERMISSION_GRANTED, which finishes it.
        splash.onRequestPermissionsResult(199, STORAGE, new int[]{-1});
        assertFalse(splash.isFinishing());
        splash.onRequestPermissionsResult(199, STORAGE, new int[]{0});
        assertTrue(splash.isFinishing());
        assertTrue(new File(AppConstants.FONT_PATH).isDirectory());
    }

    @Test
    public void settingsHoldEveryKeyAndDarkModeDarkensTheChooser() {
        Activity settings = Robolectric.buildActivity(FontioSettings.class).setup().get();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        for (String key : new String[]{"dm_switch", "config_fab", "backup_switch",
                "backup_trigger_switch", "username", "user_color"}) {
            assertNotNull(key, screen.findPreference(key));
        }
        assertEquals(AppConstants.FONT_PATH, FontioPreview.getChooserConfig());
        // The first theme colour switches from the light to the dark colour once dm_switch is set.
        assertEquals(app.getColor(R.color.frail_white), FontioPreview.getChooserTheme(app)[0]);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dm_switch", true).commit();
        assertEquals(app.getColor(R.color.bg_dark), FontioPreview.getChooserTheme(app)[0]);
    }
}
