/*
 * Runs the main screen. It binds the layout, records whether a root shell works, wires the store,
 * drawer, package and inject buttons, and reloads the preview each time the screen resumes. Font
 * state is kept in public static fields that the store screens write and this screen reads, so the
 * state outlives the activity but not the process. Both the package and inject actions pass only
 * selectedFontPath, as the regular font, and PackageBuilder fills the other variants from it. The
 * static helpers give FileChooser its start folder and colours and build the package-kind popup
 * for any screen.
 */
package com.zalnorix.fontio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnorix.billing.BillingProcessor;
import com.zalnorix.core.constants.AppConstants;
import com.zalnorix.core.utils.PackageBuilder;
import com.zalnorix.fontio.utils.FontUtils;

import java.io.File;

/**
 * The main screen and launcher: previews the selected font and builds or injects it.
 */
public class FontioPreview extends AppCompatActivity {
    // The current font set, filled by the store and its configurator
    public static String regularPath;
    public static String boldPath;
    public static String italicPath;
    public static String lightPath;
    public static String boldItalicPath;
    public static String regularUrl;
    public static String boldUrl;
    public static String italicUrl;
    public static String lightUrl;
    public static String boldItalicUrl;

    /** The font downloaded last in the store, shown in the preview. */
    public static String selectedFontPath;
    /**
     * One billing instance shared across the process; isPremium reads the purchase state from it
     * on every call.
     */
    public static BillingProcessor billing = new BillingProcessor();

    /**
     * These views are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.co_ord)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    @BindView(R.id.package_font_button)
    ImageButton mPackageButton;
    @BindView(R.id.inject_button)
    ImageButton mInjectButton;
    @BindView(R.id.font_store_button)
    ImageButton mFontStoreButton;
    @BindView(R.id.content_fontio_preview)
    RelativeLayout contentLayout;
    @BindView(R.id.bottom_control)
    CardView bottomControlCard;
    @BindView(R.id.rate_card)
    CardView rateCard;
    @BindView(R.id.congrats_card)
    CardView congratsCard;
    @BindView(R.id.rate_button)
    ImageButton rateButton;

    private SharedPreferences prefs;
    private PackageBuilder packageBuilder;
    /**
     * The running pinch factor; each scale step multiplies into it, and it is reset to 1 when the
     * gesture ends.
     */
    private float zoom = 1;

    /** The folder FileChooser opens in: the downloaded fonts. */
    public static String getChooserConfig() {
        return AppConstants.FONT_PATH;
    }

    /** FileChooser's colours, background then text: dark with dm_switch. */
    public static int[] getChooserTheme(Context context) {
        // The preference is read on every call, so a changed dm_switch applies to the next chooser
        // opened.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dm_switch", false)) {
            return new int[]{ContextCompat.getColor(context, R.color.bg_dark),
                    ContextCompat.getColor(context, R.color.frail_white)};
        }
        return new int[]{ContextCompat.getColor(context, R.color.frail_white),
                ContextCompat.getColor(context, R.color.colorPrimary)};
    }

    /** The popup that picks the kind of package: flashable, Substratum or CMTE, in the app's theme. */
    public static PopupMenu createPackageMenu(Context context, View anchor) {
        // Wrapping the context in AppTheme styles the popup independently of the anchor view's
        // theme.
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(context, R.style.AppTheme), anchor);
        popup.getMenuInflater().inflate(R.menu.package_menu, popup.getMenu());
        return popup;
    }

    private boolean isPremium() {
        return billing.isPurchased("fontio_premium_app");
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void buildPackage(int kind) {
        // kind is a menu item id; an id that matches no case builds nothing.
        String name = FontUtils.getFontName(selectedFontPath);
        switch (kind) {
            case R.id.flashable_font:
                packageBuilder.buildFlashablePackage(name, selectedFontPath, null, null, null, null);
                break;
            case R.id.subs_font:
                packageBuilder.buildSubsPackage(name, selectedFontPath, null, null, null, null);
                break;
            case R.id.cmte_font:
                packageBuilder.buildCmtePackage(name, selectedFontPath, null, null, null, null);
                break;
        }
    }

    private void showPreview() {
        TextView previewText = findViewById(R.id.preview_text);
        // A missing or deleted file leaves the previous typeface and text unchanged.
        if (selectedFontPath != null && new File(selectedFontPath).exists()) {
            previewText.setTypeface(Typeface.createFromFile(selectedFontPath));
            previewText.setText(getString(R.string.sample_text));
        }
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    private void setupZoom() {
        // The bound view must be a ZoomableRelativeLayout, or this cast throws.
        final ZoomableRelativeLayout zoomLayout = (ZoomableRelativeLayout) contentLayout;
        final ScaleGestureDetector detector = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        // Factors compound, so two steps of 1.1 and 1.2 give a zoom of 1.32.
                        zoom *= d.getScaleFactor();
                        zoomLayout.setScale(zoom, d.getFocusX(), d.getFocusY());
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector d) {
                        // The zoom does not persist; releasing the pinch snaps the layout back to
                        // scale 1.
                        zoom = 1;
                        zoomLayout.resetScale();
                    }
                });
        zoomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the scale detector sees the touches, and its result tells the view whether
                // the event was used.
                return detector.onTouchEvent(event);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fontio_preview);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);
        setSupportActionBar(findViewById(R.id.toolbar));

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // hasRoot starts a su process and waits for it on this thread, so onCreate blocks until
        // the shell answers.
        prefs.edit().putBoolean("root_present", PackageBuilder.hasRoot()).apply();

        // Without read access the splash screen is started on top, but the setup below still runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            open(FontioSplash.class);
        }

        // Premium is sampled once here, so a purchase made later only takes effect when this
        // activity is created again.
        packageBuilder = new PackageBuilder(this, isPremium());
        packageBuilder.init();

        congratsCard.setVisibility(isPremium() ? View.VISIBLE : View.GONE);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the app's own store page through the market: scheme.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
            }
        });

        mFontStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(FontioHub.class);
            }
        });

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_store:
                        open(FontioHub.class);
                        break;
                    case R.id.nav_share:
                        open(FontioShare.class);
                        break;
                    case R.id.nav_sync:
                        open(FontioSync.class);
                        break;
                    case R.id.nav_settings:
                        open(FontioSettings.class);
                        break;
                }
                // The drawer closes for every item, including ids that no case handles.
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        mPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays null until the store sets a font, and there is then no file to package.
                if (selectedFontPath == null) {
                    showToast("Select a font in the store first");
                    return;
                }
                PopupMenu popup = createPackageMenu(FontioPreview.this, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        buildPackage(menuItem.getItemId());
                        return true;
                    }
                });
                popup.show();
            }
        });

        // The flag written above decides the inject button once; root gained later only shows the
        // button after the screen is created again.
        if (prefs.getBoolean("root_present", false)) {
            mInjectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedFontPath == null) {
                        showToast("Select a font in the store first");
                    } else {
                        // The font's own name also labels the backup that inject may save.
                        packageBuilder.inject(FontUtils.getFontName(selectedFontPath),
                                selectedFontPath, null, null, null, null);
                    }
                }
            });
        } else {
            mInjectButton.setVisibility(View.GONE);
        }

        setupZoom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return from the store, so a newly downloaded font shows without restarting
        // the screen.
        showPreview();
    }
}
