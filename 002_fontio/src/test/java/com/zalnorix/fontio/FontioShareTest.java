/*
 * Tests the sharing screen, where users post font requests and share uploaded fonts. Before each
 * test, the fontio.firebase property is pointed at a new temporary directory, and uploaded or
 * downloadable font files live in its fonts folder. open builds the screen, and row reads a list
 * row after draining the main looper so posted updates are bound. pick opens the file chooser
 * through the upload button and clicks the named entry, which drives the upload path.
 */
package com.zalnorix.fontio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalnorix.core.constants.AppConstants;
import com.zalnorix.fontio.models.ShareItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FontioShareTest {
    private File firebase;
    private FontioShare share;

    @Before
    public void setUp() throws Exception {
        // A new directory for each test, so no font files carry over between tests.
        firebase = Files.createTempDirectory("firebase").toFile();
        System.setProperty("fontio.firebase", firebase.getPath());
    }

    private void open() {
        share = Robolectric.buildActivity(FontioShare.class).setup().get();
    }

    private View row(int i) {
        // Idles first, so results posted to the main looper have been bound into rows before one
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) share.findViewById(R.id.share_list)).getChildAt(i);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private static ListView find(View view) {
        // Searches children before the view itself and returns the first ListView found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return (ListView) found;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** Picks the file name in the chooser that the upload button opens. */
    private void pick(String name) {
        share.findViewById(R.id.send_font).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(((DialogFragment) share.getFragmentManager().findFragmentByTag("file_chooser"))
                .getDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // Matches by equals on the list item, so the chooser items must be the file name
            // strings; every matching position is clicked.
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestIsPostedOnlyWithAName() {
        // A screen that is created and then destroyed must not collect the request posted later,
        // as checked at the end.
        FontioShare closed = Robolectric.buildActivity(FontioShare.class).setup().destroy().get();
        open();
        ((EditText) share.findViewById(R.id.fontname_et)).setText("Lobster");
        share.findViewById(R.id.send_fab).performClick();
        share.findViewById(R.id.send_fab).performClick();
        // Only one request is expected from the two clicks.
        assertEquals(1, ((ListView) share.findViewById(R.id.share_list)).getCount());
        TextView user = row(0).findViewById(R.id.share_user);
        // With no username or colour set, the row shows the default name in the colour being
        // checked.
        assertEquals("unknown-user", user.getText().toString());
        assertEquals(Color.parseColor("#80DEEA"), user.getCurrentTextColor());
        assertEquals("Lobster", text(row(0), R.id.share_file));
        // A request has no file to fetch, so its row hides the download button.
        assertEquals(View.GONE, row(0).findViewById(R.id.share_download).getVisibility());
        assertEquals(0, closed.shareItems.size());
    }

    @Test
    public void listIsOldestFirstAndDownloadSavesTheFont() throws Exception {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("fontio_share");
        // Timestamps in year-to-second order compare as plain strings. Key A holds the newer item,
        // yet the list must show B's older file first.
        String[][] items = {{"A", "2021.01.01.10.00.00", "New.ttf"}, {"B", "2020.01.01.10.00.00", "Old.ttf"}};
        for (String[] values : items) {
            ShareItem item = new ShareItem();
            item.setType("share");
            item.setUsername("ana");
            item.setColor("#FF0000");
            item.setTimestamp(values[1]);
            item.setFileName(values[2]);
            ref.child(values[0]).setValue(item);
        }
        // Only the file for the row that gets downloaded is written.
        write(new File(firebase, "fonts/Old.ttf"), "old font");
        open();
        assertEquals("Old.ttf", text(row(0), R.id.share_file));
        assertEquals("New.ttf", text(row(1), R.id.share_file));
        row(0).findViewById(R.id.share_download).performClick();
        // Downloading copies the shared file's bytes into the app's font folder.
        assertEquals("old font", new String(Files.readAllBytes(new File(AppConstants.FONT_PATH, "Old.ttf").toPath())));
    }

    @Test
    public void uploadedFontIsSharedWithItsUrl() throws Exception {
        write(new File(Environment.getExternalStorageDirectory(), "Roboto.ttf"), "font");
        write(new File(Environment.getExternalStorageDirectory(), "notes.txt"), "text");
        open();
        pick("notes.txt");
        // Files other than ttf or otf are rejected with a toast, and nothing is shared.
        assertEquals("Select a ttf/otf file.", ShadowToast.getTextOfLatestToast());
        pick("Roboto.ttf");
        ShareItem item = (ShareItem) ((ListView) share.findViewById(R.id.share_list)).getItemAtPosition(0);
        assertEquals("share", item.getType());
        assertEquals("Roboto.ttf", item.getFileName());
        // The shared item's URL is the file URI of the uploaded copy under the fonts folder.
        assertEquals(Uri.fromFile(new File(firebase, "fonts/Roboto.ttf")).toString(), item.getUrl());
        assertEquals("font", new String(Files.readAllBytes(new File(firebase, "fonts/Roboto.ttf").toPath())));
    }
}
