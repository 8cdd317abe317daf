/*
 * Drives the font store screen end to end against a local font server process, started once per
 * class, whose address is passed through the fontio.server property. Before each test, static
 * state on FontioPreview is reset, the app folder is deleted, and the network type names are
 * patched. build only creates the activity. open also clicks the preview download when the card
 * shows and waits for rows. await polls a condition while draining the main looper, so
 * asynchronous downloads can finish and post their results.
 */
package com.zalnorix.fontio;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.*;
import android.net.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.zalnorix.billing.BillingProcessor;
import com.zalnorix.core.api.FontServerApi;
import com.zalnorix.core.constants.AppConstants;
import com.zalnorix.fontio.adapters.FontListAdapter;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FontioHubTest.TextPaint.class)
public class FontioHubTest {
    /** Legacy graphics give text no height, so no slot preview could be drawn. */
    @Implements(Paint.class)
    public static class TextPaint extends ShadowPaint {
        @Implementation
        protected float ascent() {
            // A negative ascent places text above the baseline, which gives drawn text a height of
            // 10.
            return -10f;
        }
    }

    /**
     * The server process handle, kept so the after-class hook can stop it; the font directory is
     * shared by the server and the file-size checks.
     */
    static Process server;
    static String fonts = "../stubs/fontserver/fonts/";

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 makes the system choose a free port. The socket is closed so the server process
        // can bind that port itself.
        ServerSocket socket = new ServerSocket(0);
        String url = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "../stubs/fontserver/FontServer.java", fonts, url.substring(17)).inheritIO().start();
        System.setProperty("fontio.server", url);
        // Tries up to 100 times, 100 ms apart (about 10 seconds), until the server answers. If it
        // never does, the loop ends quietly and the tests fail later.
        for (int i = 0; i < 100; i++) {
            try {
                new URL(url + "/previews.zip").openStream().close();
                break;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void clean() throws Exception {
        FontioPreview.billing = new BillingProcessor();
        // A chained assignment that clears both slot paths at once.
        FontioPreview.regularPath = FontioPreview.boldPath = null;
        File dir = new File(AppConstants.FONTIO_PATH);
        if (dir.exists()) {
            // Reverse order visits children before their parent directories, because File.delete
            // does not remove a non-empty directory.
            Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        // Robolectric's networks lack the type names that devices give them
        for (NetworkInfo n : networks()) {
            // Type 1 is ConnectivityManager.TYPE_WIFI; every other network is labelled as mobile.
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == 1 ? "WIFI" : "MOBILE");
        }
    }

    static NetworkInfo[] networks() {
        return ((ConnectivityManager) getApplication().getSystemService("connectivity")).getAllNetworkInfo();
    }

    static void set(String pref) {
        // commit writes synchronously, so the next build reads the new value at creation.
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putBoolean(pref, true).commit();
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 50 ms (about 10 seconds). The final assert turns a timeout into a
        // test failure instead of a silent pass.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.call());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static FontioHub build() {
        return Robolectric.buildActivity(FontioHub.class).setup().get();
    }

    static FontioHub open() throws Exception {
        FontioHub hub = build();
        // After clean() has deleted the app folder, the card shows and the first open must start
        // the download itself.
        if (hub.mDownloadCard.getVisibility() == View.VISIBLE) {
            hub.findViewById(R.id.download_preview_button).performClick();
        }
        await(() -> hub.mFontListView.getCount() > 0);
        return hub;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static ListView listIn(View view) {
        // Depth-first search that stops at the first ListView found, checking the view itself
        // before its children.
        ListView list = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; list == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            list = listIn(((ViewGroup) view).getChildAt(i));
        }
        return list;
    }

    @Test
    public void previewCardDownloadsThenListShowsRows() throws Exception {
        View row = open().mFontListView.getChildAt(1); // open() downloads as the card shows
        assertEquals("DejaVu Serif", ((TextView) row.findViewById(R.id.font_row_name)).getText().toString());
        ImageView preview = row.findViewById(R.id.font_row_preview);
        assertEquals(120, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertNull(ShadowDialog.getLatestDialog()); // no drag tip without premium
        // A second screen finds the previews already on disk, so both served fonts appear without
        // another click.
        FontioHub again = build();
        await(() -> again.mFontListView.getCount() == 2);
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        FontioHub hub = open();
        Object list = hub.mFontListView.getAdapter();
        hub.mRefreshLayout.setRefreshing(true); // the pull, whose spinner's end (drawn) calls:
        // setRefreshing does not call the listener, so the listener is read from the layout's
        // private field and called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(hub.mRefreshLayout, "mListener").onRefresh();
        await(() -> !hub.mRefreshLayout.isRefreshing());
        // A new adapter instance shows that the list was actually reloaded and not just left in
        // place.
        assertNotSame(list, hub.mFontListView.getAdapter());
    }

    @Test
    public void serverDownEndsProgressAndSpinnerWithToast() throws Exception {
        String url = System.getProperty("fontio.server");
        // Nothing listens on port 1, so both downloads fail. The finally block restores the
        // address because the property is shared by every later test.
        System.setProperty("fontio.server", "http://127.0.0.1:1");
        try {
            FontioHub hub = build();
            hub.findViewById(R.id.download_preview_button).performClick();
            await(() -> hub.downloadProgress.getVisibility() != View.VISIBLE);
            assertEquals("Preview file could not be downloaded", ShadowToast.getTextOfLatestToast());
            hub.mRefreshLayout.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(hub.mRefreshLayout, "mListener").onRefresh();
            await(() -> !hub.mRefreshLayout.isRefreshing());
            assertEquals("Font list could not be obtained from server.", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("fontio.server", url);
        }
    }

    @Test
    public void noNetworkToast() {
        FontioHub hub = build();
        for (NetworkInfo n : networks()) {
            shadowOf(n).setConnectionStatus(false);
        }
        hub.findViewById(R.id.download_preview_button).performClick();
        // The check follows the click with no await, so the toast is expected synchronously.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You don't seem to have an active network"));
    }

    @Test
    public void searchItemTogglesBarAndTypingFilters() throws Exception {
        FontioHub hub = open();
        shadowOf(hub).clickMenuItem(R.id.menu_search);
        assertEquals(View.VISIBLE, hub.mSearchContainer.getVisibility());
        hub.mSearchEt.setText("SERIF");
        // Filtering ignores case: "SERIF" leaves only the serif font, while the adapter's fontList
        // below still holds both names.
        assertEquals("DejaVu Serif", hub.mFontListView.getAdapter().getItem(0));
        assertEquals(1, hub.mFontListView.getCount());
        assertEquals(Arrays.asList("DejaVu Sans", "DejaVu Serif"), ((FontListAdapter) hub.mFontListView.getAdapter()).fontList);
        shadowOf(hub).clickMenuItem(R.id.menu_search);
        // Moves the main looper's clock forward one second so delayed hiding of the bar can run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, hub.mSearchContainer.getVisibility());
    }

    @Test
    public void tappedRowDownloadsRegularAndReturns() throws Exception {
        FontioHub hub = open();
        hub.mFontListView.performItemClick(hub.mFontListView.getChildAt(0), 0, 0);
        // The activity finishing signals that the download completed.
        await(hub::isFinishing);
        File font = new File(FontioPreview.selectedFontPath);
        // A plain tap saves the font under its family name, with no variant suffix.
        assertEquals(new File(AppConstants.FONT_PATH, "DejaVu Sans.ttf"), font);
        assertEquals(new File(fonts + "DejaVu Sans-regular.ttf").length(), font.length());
    }

    @Test
    public void configuratorIsPremiumOnly() {
        Toolbar bar = build().findViewById(R.id.toolbar);
        assertFalse(bar.getMenu().findItem(R.id.menu_config_card).isVisible());
        FontioPreview.billing.recordPurchase("fontio_premium_app");
        FontioHub hub = build();
        shadowOf(hub).clickMenuItem(R.id.menu_config_card);
        assertEquals(View.VISIBLE, hub.mConfigCard.getVisibility());
        set("config_fab");
        hub = build();
        hub.mConfigFab.performClick();
        assertEquals(View.VISIBLE, hub.mConfigCard.getVisibility());
    }

    @Test
    public void rowDroppedOnSlotDownloadsPickedVariantOrCancels() throws Exception {
        FontioPreview.billing.recordPurchase("fontio_premium_app");
        FontioHub hub = open();
        shadowOf(hub).clickMenuItem(R.id.menu_config_card);
        ListView list = hub.mFontListView;
        View row = list.getChildAt(0);
        // A true result means the long click was handled. The row's tag under R.id.boxconfig is
        // then passed as the drag's local state, which the slot's drop handler receives.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
        DragEventBuilder drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setLocalState(row.getTag(R.id.boxconfig));
        hub.boldIv.dispatchDragEvent(drop.build());
        // Index 3 follows the variant order that getVariantNames returns in the last test.
        dialog().getListView().setItemChecked(3, true); // "bold": its file is the catalogue's "700"
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> FontioPreview.boldPath != null);
        File font = new File(FontioPreview.boldPath);
        // The file is named after the picked variant "bold", not the server's "700".
        assertEquals(new File(AppConstants.FONT_PATH, "DejaVu Sans-bold.ttf"), font);
        assertEquals(new File(fonts + "DejaVu Sans-700.ttf").length(), font.length());
        hub.italicIv.dispatchDragEvent(drop.build());
        // The slot shows a preview as soon as the drop lands, before a choice is made.
        assertNotNull(hub.italicIv.getDrawable());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling clears that preview once the main looper has run.
        assertNull(hub.italicIv.getDrawable());
    }

    @Test
    public void storageFontGoesIntoPickedSlot() throws Exception {
        FontioHub hub = build();
        File font = new File(AppConstants.FONT_PATH, "Mine.ttf");
        font.createNewFile();
        hub.mStorageButton.performClick();
        idle();
        DialogFragment chooser = (DialogFragment) hub.getFragmentManager().findFragmentByTag("file_chooser");
        (listIn(chooser.getDialog().getWindow().getDecorView())).performItemClick(null, 1, 1);
        // The first option in the slot dialog is expected to set the regular slot.
        dialog().getListView().performItemClick(null, 0, 0);
        assertEquals(font.getPath(), FontioPreview.regularPath);
        assertNotNull(hub.regularIv.getDrawable());
    }

    @Test
    public void packageAndInjectNeedNameAndRegularFontThenPackageBuildsEachKind() {
        set("root_present");
        FontioHub hub = build();
        hub.mPackageButton.performClick();
        assertEquals("Enter a font name", ShadowToast.getTextOfLatestToast());
        hub.mFontNameEt.setText("Mine");
        hub.mPackageButton.performClick();
        hub.mInjectButton.performClick();
        // Three toasts: the missing name, then one missing-regular-font toast each from package
        // and inject.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Select at least a regular font to build a package", ShadowToast.getTextOfLatestToast());

        FontioPreview.regularPath = fonts + "DejaVu Sans-regular.ttf";
        String[] kinds = {"_flashable.zip", "_substratum.zip", "_cmte.apk"};
        for (int i = 0; i < 3; i++) {
            // A successful build clears the name field, as checked at the end of the loop, so it
            // is typed again each round.
            hub.mFontNameEt.setText("Mine");
            hub.mPackageButton.performClick();
            idle();
            ListView menu = (ListView) shadowOf(getApplication()).getLatestPopupWindow().getContentView();
            // The popup lists the kinds in the same order as the kinds array.
            menu.performItemClick(menu.getChildAt(i), i, i);
            assertTrue(new File(AppConstants.PACKAGE_PATH, "Mine" + kinds[i]).isFile());
            assertEquals("", hub.mFontNameEt.getText().toString());
        }
    }

    @Test
    public void dragTipLinksToGuideAndShowsOnce() throws Exception {
        FontioPreview.billing.recordPurchase("fontio_premium_app");
        FontioHub hub = open();
        AlertDialog tip = dialog();
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent web = shadowOf(hub).getNextStartedActivity();
        assertEquals(FontioWebActivity.class.getName(), web.getComponent().getClassName());
        // The extra carries the address of the configurator guide.
        assertEquals("https://blog.example/configurator-guide/", web.getStringExtra("drag_tip_done"));
        open();
        // A second open shows no new dialog, so the latest dialog is still the first tip.
        assertSame(tip, dialog());
    }

    @Test
    public void darkModeColours() {
        set("dm_switch");
        FontioHub hub = build();
        assertEquals(0xFF212121, ((ColorDrawable) hub.mRoot.getBackground()).getColor());
        assertEquals(0xFF424242, hub.mSearchContainer.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void catalogueGivesVariantNamesOrNoList() throws Exception {
        // Variant names for font 0, in catalogue order. A server that cannot be reached makes
        // getFontNames return null.
        assertArrayEquals(new String[]{"light", "regular", "italic", "bold", "bold-italic"}, open().getVariantNames(0));
        assertNull(new FontServerApi().getFontNames("http://127.0.0.1:1/"));
    }
}
