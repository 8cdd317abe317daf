/*
 * Robolectric tests for FileChooser, driven through its dialog. show builds the chooser in a bare
 * activity with a listener that records the picked path, runs the main looper and returns the
 * dialog's view tree. find, rows and click search that tree and act through its ListView. The
 * tests cover the listing's order and theme, the defaults, typing a custom path, creating a folder
 * and navigating.
 */
package com.zalnorix.chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorix.fontio.FontioPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh activity and a
     * picked value of null.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The folder that show passes to the chooser as its config, where the first test places its
     * files.
     */
    private final File fonts = new File(FontioPreview.getChooserConfig());
    private String picked;

    /** Opens the chooser, by default as FontioHub's storage button does. */
    private View show(FileChooser.FileChooserBuilder builder) {
        // The type is always "file", and every option comes from the builder the caller passes.
        FileChooser chooser = builder.withActivity(activity).withFragmentManager(activity.getFragmentManager())
                .setType("file").build();
        chooser.setOnSelectListener(new FileChooser.FileChooserListener() {
            @Override
            public void onSelect(String path) {
                picked = path;
            }
        });
        chooser.show();
        // Running the main looper commits the fragment transaction, so the dialog exists before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser's DialogFragment is found by its tag "file_chooser", and the returned view
        // is the root of its dialog.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("file_chooser"))
                .getDialog().getWindow().getDecorView();
    }

    private View show() {
        return show(new FileChooser.FileChooserBuilder().showHidden(true).withConfig(FontioPreview.getChooserConfig())
                .allowCustomPath(true).allowAddFolder(true).withTheme(FontioPreview.getChooserTheme(activity)));
    }

    /**
     * A depth-first search that returns the first match. A text filter casts to TextView, so it
     * applies only when type is a TextView class.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Rows are read as the adapter's String items, in list order.
     */
    private static List<String> rows(View root) {
        List<String> rows = new ArrayList<>();
        ListView list = find(root, ListView.class, null);
        for (int i = 0; i < list.getCount(); i++) {
            rows.add((String) list.getItemAtPosition(i));
        }
        return rows;
    }

    /**
     * The row must be listed, or indexOf gives -1. The looper runs afterwards so the click's
     * effects complete before the asserts.
     */
    private static void click(View root, String row) {
        find(root, ListView.class, null).performItemClick(null, rows(root).indexOf(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksAFileFromTheFontsFolder() throws Exception {
        new File(fonts, "sub").mkdirs();
        new File(fonts, "a.ttf").createNewFile();
        new File(fonts, ".nomedia").createNewFile();
        View root = show();
        List<String> rows = rows(root);
        // The listing must put "sub" before ".nomedia" before "a.ttf", with none of them at index
        // 0.
        assertTrue(0 < rows.indexOf("sub") && rows.indexOf("sub") < rows.indexOf(".nomedia")
                && rows.indexOf(".nomedia") < rows.indexOf("a.ttf"));
        ListView list = find(root, ListView.class, null);
        // Row 1's text colour must equal entry 1 of the theme array that the chooser was given.
        assertEquals(FontioPreview.getChooserTheme(activity)[1],
                ((TextView) list.getAdapter().getView(1, null, list)).getCurrentTextColor());
        click(root, "a.ttf");
        assertEquals(new File(fonts, "a.ttf").getAbsolutePath(), picked);
        // Picking a file both reports its absolute path and closes the chooser's fragment.
        assertNull(activity.getFragmentManager().findFragmentByTag("file_chooser"));
    }

    @Test
    public void defaultsOpenStorageRootHideDotFilesAndOfferNoButtons() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, ".hidden").createNewFile();
        new File(storage, "seen").createNewFile();
        View root = show(new FileChooser.FileChooserBuilder());
        assertTrue(rows(root).contains("seen"));
        assertFalse(rows(root).contains(".hidden"));
        assertNull(find(root, TextView.class, "Go"));
        assertNull(find(root, TextView.class, "New folder"));
    }

    @Test
    public void customPathAddFolderOpenAndUp() throws Exception {
        // A sibling of the fonts folder, created empty, so its listing has only "..".
        File other = new File(fonts.getParentFile(), "other");
        other.mkdirs();
        View root = show();
        TextView path = find(root, EditText.class, null);
        path.setText(other.getPath());
        find(root, TextView.class, "Go").performClick();
        assertEquals("[..]", rows(root).toString());

        find(root, TextView.class, "New folder").performClick();
        // The latest alert dialog is the name prompt that "New folder" opened.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        find(prompt.getWindow().getDecorView(), EditText.class, null).setText("made");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(other, "made").isDirectory());
        // After the folder is made, the listing refreshes with it under "..".
        assertEquals("[.., made]", rows(root).toString());

        click(root, "made");
        // The path field follows navigation, both into "made" and back up through "..".
        assertEquals(new File(other, "made").getPath(), path.getText().toString());
        click(root, "..");
        assertEquals(other.getPath(), path.getText().toString());
    }
}
