/*
 * Turns up to five font files into an output, either a zip or apk written by build() or a root
 * shell script run by su(). Every public entry first passes its five arguments through fonts(),
 * whose result is indexed like SYSTEM_NAMES and STYLES, so font i is always written as
 * SYSTEM_NAMES[i] and described by STYLES[i]. init() should run before any build so that the
 * output folder exists; otherwise the FileOutputStream fails and the failure toast shows.
 */
package com.zalnorix.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.zalnorix.core.constants.AppConstants;
import com.zalnorix.fontio.backup.BackupManager;
import com.zalnorix.fontio.utils.FileUtils;
import com.zalnorix.fontio.utils.FontUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Builds font packages (recovery-flashable zip, Substratum font pack, CMTE theme apk) into
 * AppConstants.PACKAGE_PATH, injects fonts over the system's through a root shell and hands a
 * CMTE apk to the system installer. Variants are always in the order regular, bold, italic,
 * light, bold-italic.
 */
public class PackageBuilder {
    /**
     * Target file names, indexed like the fonts array; every package and inject writes all five,
     * even when they hold the same font.
     */
    private static final String[] SYSTEM_NAMES = {"Roboto-Regular.ttf", "Roboto-Bold.ttf",
            "Roboto-Italic.ttf", "Roboto-Light.ttf", "Roboto-BoldItalic.ttf"};
    /** Each variant's weight and style in fonts.xml. */
    private static final String[] STYLES = {"400 normal", "700 normal", "400 italic", "300 normal", "700 italic"};
    private static final String SCRIPT_DIR = "META-INF/com/google/android/";
    /** Runs updater-script with sh; recovery passes the zip's path as the third argument. */
    private static final String UPDATE_BINARY = "#!/sbin/sh\n"
            + "unzip -p \"$3\" " + SCRIPT_DIR + "updater-script | sh -s \"$2\" \"$3\"\n";
    /**
     * Run by update-binary with the zip path as $2; it unpacks only system/fonts onto the root and
     * makes those fonts world-readable.
     */
    private static final String UPDATER_SCRIPT = "mount /system\n"
            + "unzip -o \"$2\" 'system/fonts/*' -d /\n"
            + "chmod 644 /system/fonts/Roboto-*.ttf\n";
    /**
     * These kinds are used as indexes into SUFFIXES, so the order of both must agree.
     */
    private static final int FLASHABLE = 0, SUBS = 1, CMTE = 2;
    private static final String[] SUFFIXES = {"_flashable.zip", "_substratum.zip", "_cmte.apk"};

    private final Activity activity;
    /**
     * Fixed at construction; fonts() uses it to decide whether the variant arguments are used at
     * all.
     */
    private final boolean premium;

    public PackageBuilder(Activity activity, boolean premium) {
        this.activity = activity;
        this.premium = premium;
    }

    public void init() {
        new File(AppConstants.PACKAGE_PATH).mkdirs();
    }

    public void buildFlashablePackage(String name, String regular, String bold, String italic, String light, String boldItalic) {
        build(FLASHABLE, name, fonts(regular, bold, italic, light, boldItalic));
    }

    public void buildSubsPackage(String name, String regular, String bold, String italic, String light, String boldItalic) {
        build(SUBS, name, fonts(regular, bold, italic, light, boldItalic));
    }

    public void buildCmtePackage(String name, String regular, String bold, String italic, String light, String boldItalic) {
        build(CMTE, name, fonts(regular, bold, italic, light, boldItalic));
    }

    /** Copies the fonts over the system fonts as root; with both backup switches on, saves a backup as name. */
    public void inject(String name, String regular, String bold, String italic, String light, String boldItalic) {
        String[] fonts = fonts(regular, bold, italic, light, boldItalic);
        // set -e stops the shell at the first failing command and makes it exit nonzero, which
        // turns into the failure toast.
        StringBuilder commands = new StringBuilder("set -e\nmount -o rw,remount /system\n");
        for (int i = 0; i < fonts.length; i++) {
            String target = "/system/fonts/" + SYSTEM_NAMES[i];
            // Each source path is wrapped in single quotes so that spaces in it survive the shell.
            commands.append("cp '").append(fonts[i]).append("' ").append(target).append('\n')
                    .append("chmod 644 ").append(target).append('\n');
        }
        if (su(commands.toString()) != 0) {
            toast("Inject failed");
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Both preference switches must be on; if either is off, the backup is skipped with no
        // message.
        if (prefs.getBoolean("backup_switch", false) && prefs.getBoolean("backup_trigger_switch", false)) {
            new BackupManager(activity).saveBackup(name);
        }
        toast("Fonts injected, reboot to apply");
    }

    /** Builds a CMTE apk from the one font and starts the system installer on it. */
    public void install(int requestCode, String fontPath) {
        // Only the regular slot is given, so fonts() fills all five slots with this one file
        // whatever premium is.
        File apk = build(CMTE, FontUtils.getFontName(fontPath), fonts(fontPath, null, null, null, null));
        if (apk != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            intent.setDataAndType(FileProvider.getUriForFile(activity, "com.zalnorix.fontio.files", apk),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** True where a root shell can be run: the su command (system property fontio.su, else "su") runs. */
    public static boolean hasRoot() {
        // Sending only "exit" tests that su starts and accepts input; a denied or absent su gives
        // a nonzero code or -1.
        return su("exit\n") == 0;
    }

    /** Runs commands in the su shell and returns its exit code, -1 when it can't run. */
    private static int su(String commands) {
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("fontio.su", "su"));
        // The device folder of the rooted-device stand-in (stubs/su), when one is given.
        String device = System.getProperty("fontio.device");
        if (device != null) {
            builder.environment().put("FONTIO_DEVICE", device);
        }
        try {
            // Errors are merged into stdout so that one drain empties both; an undrained pipe
            // could stall the shell before waitFor returns.
            Process process = builder.redirectErrorStream(true).start();
            OutputStream in = process.getOutputStream();
            in.write(commands.getBytes("UTF-8"));
            // Closing stdin ends the script input, so the shell reaches the end of the commands
            // and exits.
            in.close();
            FileUtils.copy(process.getInputStream(), new ByteArrayOutputStream());
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }

    /** A premium build keeps each given variant and fills a missing one from regular; otherwise all are regular. */
    private String[] fonts(String... paths) {
        String[] fonts = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            // For example, premium with (r, b, null, l, null) gives r, b, r, l, r, while
            // non-premium gives r five times; paths[0] must be non-null.
            fonts[i] = premium && paths[i] != null ? paths[i] : paths[0];
        }
        return fonts;
    }

    /** Writes the package file of that kind and toasts its path; null when it failed. */
    private File build(int kind, String name, String[] fonts) {
        // The name plus a suffix, so "Lato" with CMTE gives Lato_cmte.apk; an existing file of
        // that name is overwritten.
        File file = new File(AppConstants.PACKAGE_PATH, name + SUFFIXES[kind]);
        try {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
            try {
                if (kind == FLASHABLE) {
                    putFonts(zip, "system/fonts/", fonts);
                    put(zip, SCRIPT_DIR + "update-binary", bytes(UPDATE_BINARY));
                    put(zip, SCRIPT_DIR + "updater-script", bytes(UPDATER_SCRIPT));
                } else if (kind == SUBS) {
                    // The Substratum font pack is a zip nested inside the outer zip; it is built
                    // in memory and stored as assets/fonts/<name>.zip.
                    ByteArrayOutputStream pack = new ByteArrayOutputStream();
                    ZipOutputStream packZip = new ZipOutputStream(pack);
                    putFonts(packZip, "", fonts);
                    packZip.close();
                    put(zip, "assets/fonts/" + name + ".zip", new ByteArrayInputStream(pack.toByteArray()));
                } else {
                    // Every entry of the bundled template is copied first, and the fonts and
                    // fonts.xml are added under assets/fonts afterwards.
                    ZipInputStream template = new ZipInputStream(PackageBuilder.class.getResourceAsStream("/cmte/template.ap_"));
                    for (ZipEntry entry; (entry = template.getNextEntry()) != null; ) {
                        // put reads the template stream only to the end of the current entry,
                        // because ZipInputStream reports end of stream at each entry's end.
                        put(zip, entry.getName(), template);
                    }
                    template.close();
                    putFonts(zip, "assets/fonts/", fonts);
                }
            } finally {
                // Closed in finally so that the zip's central directory is written, or the file
                // handle released, even when a font copy throws.
                zip.close();
            }
        } catch (IOException e) {
            toast("Package failed: " + e.getMessage());
            return null;
        }
        toast("Package saved to " + file.getPath());
        return file;
    }

    /** The fonts under their system names in dir; with a fonts.xml beside them unless dir is the system's. */
    private static void putFonts(ZipOutputStream zip, String dir, String[] fonts) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<familyset>\n    <family name=\"sans-serif\">\n");
        for (int i = 0; i < fonts.length; i++) {
            InputStream in = new FileInputStream(fonts[i]);
            try {
                put(zip, dir + SYSTEM_NAMES[i], in);
            } finally {
                in.close();
            }
            // For example, "700 italic" splits into weight 700 and style italic for
            // Roboto-BoldItalic.ttf.
            String[] style = STYLES[i].split(" ");
            xml.append("        <font weight=\"").append(style[0]).append("\" style=\"").append(style[1])
                    .append("\">").append(SYSTEM_NAMES[i]).append("</font>\n");
        }
        // The flashable zip puts the fonts under system/fonts and ships no fonts.xml there; the
        // other kinds get one that describes the sans-serif family.
        if (!dir.startsWith("system/")) {
            put(zip, dir + "fonts.xml", bytes(xml + "    </family>\n</familyset>\n"));
        }
    }

    private static void put(ZipOutputStream zip, String name, InputStream in) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        // The caller owns and closes the source stream; put only ends the entry so the next one
        // can start.
        FileUtils.copy(in, zip);
        zip.closeEntry();
    }

    private static InputStream bytes(String text) throws IOException {
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    private void toast(String message) {
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
