package com.zalnorix.fontio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.zalnorix.fontio.utils.FileUtils;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.zip.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FontioHubTest.TextPaint.class)
public class FontioHubTest {
    /** Legacy graphics give text no height: slot previews could not be drawn. */
    @Implements(Paint.class)
    public static class TextPaint extends ShadowPaint {
        @Implementation
        protected float ascent() {
            return -10f;
        }
    }

    static Process server;
    static File fonts;

    @BeforeClass
    public static void startServer() throws Exception {
        fonts = Files.createTempDirectory("fonts").toFile();
        for (File f : new File("../stubs/fontserver/fonts").listFiles()) {
            Files.copy(f.toPath(), new File(fonts, f.getName()).toPath());
        }
        ServerSocket socket = new ServerSocket(0);
        String url = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "../stubs/fontserver/FontServer.java", fonts.getPath(), url.substring(17)).inheritIO().start();
        System.setProperty("fontio.server", url);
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
        FontioPreview.regularPath = FontioPreview.boldPath = null;
        File dir = new File(AppConstants.FONTIO_PATH);
        if (dir.exists()) {
            Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        // Robolectric's networks (a connected MOBILE one) lack the type names devices give them
        for (NetworkInfo n : net().getAllNetworkInfo()) {
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == 1 ? "WIFI" : "MOBILE");
        }
    }

    static ConnectivityManager net() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
    }

    static void pref(String key) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, true).commit();
    }

    static void await(Callable<Boolean> done) throws Exception {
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

    static int count(FontioHub hub) {
        return hub.mFontListView.getAdapter() == null ? 0 : hub.mFontListView.getAdapter().getCount();
    }

    /** The hub with its list loaded (downloading the previews first if they are not there). */
    static FontioHub open() throws Exception {
        FontioHub hub = build();
        if (hub.mDownloadCard.getVisibility() == View.VISIBLE) {
            hub.findViewById(R.id.download_preview_button).performClick();
        }
        await(() -> count(hub) > 0);
        return hub;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static ListView listIn(View view) {
        ListView list = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; list == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            list = listIn(((ViewGroup) view).getChildAt(i));
        }
        return list;
    }

    @Test
    public void previewCardDownloadsThenListShowsRows() throws Exception {
        FontioHub hub = build();
        assertEquals(View.VISIBLE, hub.mDownloadCard.getVisibility());
        hub.findViewById(R.id.download_preview_button).performClick();
        await(() -> count(hub) == 2);
        View row = hub.mFontListView.getChildAt(1);
        assertEquals("DejaVu Serif", ((TextView) row.findViewById(R.id.font_row_name)).getText().toString());
        ImageView preview = row.findViewById(R.id.font_row_preview);
        assertEquals(120, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth()); // the server's
        assertNull(ShadowDialog.getLatestDialog()); // no drag tip without premium
        FontioHub again = build();
        assertNotEquals(View.VISIBLE, again.mDownloadCard.getVisibility());
        await(() -> count(again) == 2);
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        FontioHub hub = open();
        File extra = new File(fonts, "Zed-regular.ttf");
        Files.copy(new File(fonts, "DejaVu Serif-regular.ttf").toPath(), extra.toPath());
        hub.mRefreshLayout.setRefreshing(true); // the pull's spinner, whose end (drawn) calls:
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(hub.mRefreshLayout, "mListener").onRefresh();
        await(() -> !hub.mRefreshLayout.isRefreshing());
        extra.delete();
        assertEquals(3, count(hub));
    }

    @Test
    public void noNetworkToast() {
        FontioHub hub = build();
        for (NetworkInfo n : net().getAllNetworkInfo()) {
            shadowOf(n).setConnectionStatus(false);
        }
        hub.findViewById(R.id.download_preview_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You don't seem to have an active network"));
    }

    @Test
    public void searchItemTogglesBarAndTypingFilters() throws Exception {
        FontioHub hub = open();
        shadowOf(hub).clickMenuItem(R.id.menu_search);
        assertEquals(View.VISIBLE, hub.mSearchContainer.getVisibility());
        hub.mSearchEt.setText("SERIF");
        assertEquals("DejaVu Serif", hub.mFontListView.getAdapter().getItem(0));
        assertEquals(1, count(hub));
        shadowOf(hub).clickMenuItem(R.id.menu_search);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, hub.mSearchContainer.getVisibility());
    }

    @Test
    public void tappedRowDownloadsRegularAndReturns() throws Exception {
        FontioHub hub = open();
        hub.mFontListView.performItemClick(hub.mFontListView.getChildAt(0), 0, 0);
        await(hub::isFinishing);
        assertEquals(AppConstants.FONT_PATH + "/DejaVu Sans.ttf", FontioPreview.selectedFontPath);
        assertEquals(new File(fonts, "DejaVu Sans-regular.ttf").length(), new File(FontioPreview.selectedFontPath).length());
    }

    @Test
    public void configuratorIsPremiumOnly() {
        Toolbar bar = build().findViewById(R.id.toolbar);
        assertFalse(bar.getMenu().findItem(R.id.menu_config_card).isVisible());
        FontioPreview.billing.recordPurchase("fontio_premium_app");
        FontioHub hub = build();
        shadowOf(hub).clickMenuItem(R.id.menu_config_card);
        assertEquals(View.VISIBLE, hub.mConfigCard.getVisibility());
        pref("config_fab");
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
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
        DragEventBuilder drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setLocalState(row.getTag(R.id.boxconfig));
        hub.boldIv.dispatchDragEvent(drop.build());
        assertSame(hub.boldIv, hub.selectedView);
        dialog().getListView().setItemChecked(3, true);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> FontioPreview.boldPath != null);
        assertEquals(AppConstants.FONT_PATH + "/DejaVu Sans-bold.ttf", FontioPreview.boldPath);
        assertEquals(new File(fonts, "DejaVu Sans-700.ttf").length(), new File(FontioPreview.boldPath).length());
        hub.italicIv.dispatchDragEvent(drop.build());
        assertNotNull(hub.italicIv.getDrawable());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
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
        ListView files = listIn(chooser.getDialog().getWindow().getDecorView());
        files.performItemClick(files.getAdapter().getView(1, null, files), 1, 1);
        dialog().getListView().performItemClick(null, 0, 0);
        assertEquals(font.getPath(), FontioPreview.regularPath);
        assertNotNull(hub.regularIv.getDrawable());
    }

    @Test
    public void packageAndInjectNeedNameAndRegularFont() {
        pref("root_present");
        FontioHub hub = build();
        hub.mPackageButton.performClick();
        assertEquals("Enter a font name", ShadowToast.getTextOfLatestToast());
        hub.mFontNameEt.setText("Mine");
        hub.mPackageButton.performClick();
        hub.mInjectButton.performClick();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Select at least a regular font to build a package", ShadowToast.getTextOfLatestToast());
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
        assertEquals("https://blog.example/configurator-guide/", web.getStringExtra("drag_tip_done"));
        open();
        assertSame(tip, dialog());
    }

    @Test
    public void darkModeColours() {
        pref("dm_switch");
        FontioHub hub = build();
        assertEquals(0xFF212121, ((ColorDrawable) hub.mRoot.getBackground()).getColor());
        assertEquals(0xFF424242, hub.mSearchContainer.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void variantNamesAndFilesFollowCatalogue() throws Exception {
        FontioHub hub = open();
        assertArrayEquals(new String[]{"light", "regular", "italic", "bold", "bold-italic"}, hub.getVariantNames(0));
        assertTrue(hub.getVariantFiles(0).get(3).getUrl().endsWith("/fonts/DejaVu%20Sans-700.ttf"));
        assertNull(new FontServerApi().getFontNames("http://127.0.0.1:1/"));
    }

    @Test
    public void filterKeepsWholeListAndEmptyShowsAll() throws Exception {
        FontListAdapter adapter = (FontListAdapter) open().mFontListView.getAdapter();
        adapter.filter("serif");
        assertEquals(Arrays.asList("DejaVu Sans", "DejaVu Serif"), adapter.fontList);
        adapter.filter("");
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void unzipKeepsFolders() throws Exception {
        File zip = File.createTempFile("previews", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a/b.png"));
            out.write(7);
        }
        File dir = Files.createTempDirectory("previews").toFile();
        FileUtils.unzip(zip, dir);
        assertEquals(1, new File(dir, "a/b.png").length());
    }
}
