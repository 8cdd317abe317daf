/*
 * Tests the font package builder against two real font files copied into a temporary folder. Each
 * build method gets a name and five font paths. Its success toast must name the saved path, and
 * the written archive is then unpacked into a map from entry name to bytes for checking.
 * Non-premium builds are expected to use the regular font for every Roboto variant, while premium
 * builds keep the variants they were given. Before each test the device-root property is pointed
 * inside the temporary folder, so inject writes land where the test can read them.
 */
package com.zalnorix.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.common.io.ByteStreams;
import com.zalnorix.core.constants.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class PackageBuilderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Paths of the copied regular and weight-700 fonts. They are set again before every test
     * because TemporaryFolder gives each test a new root.
     */
    private String regular, bold;

    @Before
    public void setUp() throws IOException {
        regular = copy("DejaVu Sans-regular.ttf");
        bold = copy("DejaVu Sans-700.ttf");
        // The inject test expects the system fonts under this root, at tmp/device/system/fonts.
        System.setProperty("fontio.device", tmp.getRoot() + "/device");
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so without this later tests would still see a path into
        // a temporary folder that has already been removed.
        System.clearProperty("fontio.device");
    }

    private String copy(String font) throws IOException {
        String path = tmp.getRoot() + "/" + font;
        // The source path is relative to the working directory, and the font file names contain a
        // space.
        Files.copy(Paths.get("../stubs/fontserver/fonts", font), Paths.get(path));
        return path;
    }

    private static byte[] read(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }

    private static PackageBuilder builder(boolean premium) {
        // The builder is given a fully set-up Activity as its context, and init runs before any
        // build method is called.
        PackageBuilder builder = new PackageBuilder(Robolectric.buildActivity(Activity.class).setup().get(), premium);
        builder.init();
        return builder;
    }

    /**
     * Reads every entry into memory, so a nested archive can be unpacked again with this same
     * method; a repeated entry name would overwrite the earlier bytes in the map.
     */
    private static Map<String, byte[]> entries(byte[] file) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file));
        // getNextEntry returns null after the last entry. ZipInputStream reports the end of the
        // current entry as end of stream, so toByteArray reads exactly one entry.
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            entries.put(entry.getName(), ByteStreams.toByteArray(zip));
        }
        return entries;
    }

    private static Map<String, byte[]> built(String file) throws IOException {
        String path = AppConstants.PACKAGE_PATH + "/" + file;
        // Only the most recent toast is compared, so this must run straight after the build whose
        // file it reads.
        assertEquals("Package saved to " + path, ShadowToast.getTextOfLatestToast());
        return entries(read(path));
    }

    @Test
    public void eachKindHoldsTheRegularFontForEveryVariantWhenNotPremium() throws IOException {
        PackageBuilder builder = builder(false);
        builder.buildFlashablePackage("Sans", regular, bold, null, null, null);
        Map<String, byte[]> flashable = built("Sans_flashable.zip");
        builder.buildSubsPackage("Sans", regular, bold, null, null, null);
        // The substratum package carries its fonts as a second archive at assets/fonts/Sans.zip,
        // which is unpacked in turn.
        Map<String, byte[]> subs = entries(built("Sans_substratum.zip").get("assets/fonts/Sans.zip"));
        builder.buildCmtePackage("Sans", regular, bold, null, null, null);
        Map<String, byte[]> cmte = built("Sans_cmte.apk");
        // The substratum count of 6 is the five Roboto files plus fonts.xml. The other two kinds
        // hold further entries, such as the updater script and resources.arsc checked below.
        assertEquals(7, flashable.size());
        assertTrue(new String(flashable.get("META-INF/com/google/android/updater-script")).contains("'system/fonts/*' -d /"));
        assertEquals(6, subs.size());
        assertTrue(new String(subs.get("fonts.xml")).contains("\"700\" style=\"italic\">Roboto-BoldItalic.ttf<"));
        assertEquals(9, cmte.size());
        assertTrue(cmte.containsKey("resources.arsc") && cmte.containsKey("assets/fonts/fonts.xml"));
        // Bold is in this list even though a bold path was passed, because without premium it must
        // still match the regular bytes.
        for (String variant : new String[]{"Regular", "Bold", "Italic", "Light", "BoldItalic"}) {
            String font = "Roboto-" + variant + ".ttf";
            assertArrayEquals(read(regular), flashable.get("system/fonts/" + font));
            assertArrayEquals(read(regular), subs.get(font));
            assertArrayEquals(read(regular), cmte.get("assets/fonts/" + font));
        }
    }

    @Test
    public void premiumKeepsGivenVariantsAndFillsMissingOnesFromRegular() throws IOException {
        builder(true).buildFlashablePackage("Sans", regular, bold, null, null, null);
        Map<String, byte[]> flashable = built("Sans_flashable.zip");
        assertArrayEquals(read(bold), flashable.get("system/fonts/Roboto-Bold.ttf"));
        // Italic was passed as null, so premium fills it from the regular font.
        assertArrayEquals(read(regular), flashable.get("system/fonts/Roboto-Italic.ttf"));
    }

    @Test
    public void injectCopiesTheFontsOverTheSystemFontsAsRoot() throws IOException {
        // Fails at once if root is not reported, since the inject path below depends on it.
        assertTrue(PackageBuilder.hasRoot());
        builder(true).inject("Sans", regular, bold, null, null, null);
        assertEquals("Fonts injected, reboot to apply", ShadowToast.getTextOfLatestToast());
        String fonts = tmp.getRoot() + "/device/system/fonts/";
        assertArrayEquals(read(bold), read(fonts + "Roboto-Bold.ttf"));
        // BoldItalic was null, so it is expected to be filled from the regular font.
        assertArrayEquals(read(regular), read(fonts + "Roboto-BoldItalic.ttf"));
    }
}
