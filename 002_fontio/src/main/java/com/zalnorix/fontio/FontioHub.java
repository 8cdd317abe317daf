/*
 * An Android activity for browsing a server font list, downloading fonts, and assembling up to
 * five font variants into a package. At start it unzips a preview archive (downloading it first if
 * absent) and then fetches the font list on an RxJava io thread, delivering it to an observer that
 * fills the list view on the main thread. Tapping a font downloads it, stores its path in the
 * static FontioPreview.selectedFontPath and finishes the activity. The config card collects
 * variant paths in FontioPreview's static fields, from local files or server variants, and the
 * package and inject buttons pass those five paths to packageBuilder. fetchFontList must have
 * succeeded before list clicks or variant lookups, because it fills the parallel fontNames and
 * fontIds lists they index into.
 */
package com.zalnorix.fontio;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnorix.chooser.FileChooser;
import com.zalnorix.core.api.FontServerApi;
import com.zalnorix.core.constants.AppConstants;
import com.zalnorix.core.utils.PackageBuilder;
import com.zalnorix.core.utils.StorageManager;
import com.zalnorix.fontio.adapters.FontListAdapter;
import com.zalnorix.fontio.models.FontItem;
import com.zalnorix.fontio.models.FontSlot;
import com.zalnorix.fontio.models.FontVariantFile;
import com.zalnorix.fontio.backup.BackupManager;
import com.zalnorix.fontio.utils.FileUtils;
import com.zalnorix.fontio.utils.FontUtils;
import com.zalnorix.fontio.utils.InfoDialogs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontioHub extends AppCompatActivity {

    /**
     * The five slot names shown by showVariantPicker; the position picked (0 to 4) maps in that
     * order to the regular, bold, italic, bold-italic and light paths.
     */
    private String[] variantNames = {"regular", "bold", "italic", "bold-italic", "light"};
    private String tag = getClass().getName();
    private FontServerApi fontApi;                        // Server api
    private File previewFile;
    /**
     * Filled by fetchFontList from fontApi and indexed by list position, alongside fontIds;
     * showVariantDialog reads it to name downloaded variant files.
     */
    private ArrayList<String> fontNames;
    public ArrayList<String> fontIds;                     // font file urls, in the order of the font list
    private StorageManager storageManager;
    /**
     * Compared by identity in clearSelectedPreview to decide which one of the five preview images
     * to blank; this class never assigns it.
     */
    public View selectedView;
    private FontListAdapter fontListAdapter;
    private SharedPreferences prefs;

    /**
     * Both flags are read once in onCreate from default preferences; the inject button asks for a
     * configuration name only when both are true.
     */
    private boolean backupEnabled;
    private boolean backupTriggerEnabled;
    private BackupManager backupManager;
    /**
     * Per screen, as each new screen starts with the card and the bar hidden. The toggles read it
     * to choose show or hide.
     */
    public boolean configVisible = false;
    /**
     * Read by toggleSearchAction the same way configVisible is read for the card; showSearchBar
     * sets it and hideSearchBar clears it.
     */
    public boolean searchVisible = false;
    /**
     * Created in onCreate with the premium flag as it stands at that moment, and used for all
     * three package builds and for inject.
     */
    private PackageBuilder packageBuilder;

    /**
     * Captured from the config button's position in onCreateOptionsMenu; nothing else in this
     * class reads them.
     */
    int configFabX;
    int configFabY;

    // Slots for the selected font variants
    private FontSlot regularSlot;
    private FontSlot boldSlot;
    private FontSlot italicSlot;
    private FontSlot boldItalicSlot;
    private FontSlot lightSlot;

    // Init stuff //
    @BindView(R.id.download_preview_card)
    CardView mDownloadCard;
    @BindView(R.id.font_list_view)
    ListView mFontListView;
    @BindView(R.id.config_fab)
    FloatingActionButton mConfigFab;
    @BindView(R.id.config_card)
    CardView mConfigCard;
    @BindView(R.id.font_name_et)
    EditText mFontNameEt;
    @BindView(R.id.swipe_menu_list)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.root)
    RelativeLayout mRoot;
    @BindView(R.id.package_font_button)
    ImageButton mPackageButton;
    @BindView(R.id.storage_font_button)
    ImageButton mStorageButton;
    @BindView(R.id.inject_button)
    ImageButton mInjectButton;
    @BindView(R.id.search_root)
    RelativeLayout mSearchContainer;
    @BindView(R.id.search_et)
    EditText mSearchEt;
    @BindView(R.id.toolbar_title)
    TextView mTitleContainer;

    @BindView(R.id.regular_iv)
    public ImageView regularIv;

    @BindView(R.id.bold_iv)
    public ImageView boldIv;
    @BindView(R.id.italic_iv)
    public ImageView italicIv;

    @BindView(R.id.bold_italic_iv)
    public ImageView boldItalicIv;
    @BindView(R.id.light_iv)
    public ImageView lightIv;

    ImageButton downloadPreviewButton;
    ProgressBar downloadProgress;

    /**
     * Set only after a download leaves a file on disk, or when a local file is given a slot;
     * previewObserver copies it to FontioPreview before finishing.
     */
    String selectedFontPath;  // for loading last selected font from fontIO

    //// Supply methods Observables  ////

    /// Load font list from server
    private Observable<ArrayList<String>> fetchFontList() {
        // Runs on whichever scheduler the subscriber picks (loadFonts uses io), so the blocking
        // server calls stay off the main thread.
        return Observable.create(new ObservableOnSubscribe<ArrayList<String>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<String>> emitter) {
                // fontNames is given a new empty list first and then overwritten with the server
                // result, which may be null; null leads to the error branch.
                fontNames = new ArrayList<>();
                String serverUrl = fontApi.getServerUrl();
                fontNames = fontApi.getFontNames(serverUrl);
                // fontIds comes from the same api object straight after getFontNames, so the two
                // lists share positions; a click at list index n uses fontIds.get(n) as the
                // download url.
                fontIds = fontApi.getFontIds();
                if(fontNames != null) {
                    emitter.onNext(fontNames);
                } else {
                    emitter.onError(new Throwable("Font list could not be obtained from server."));
                }
                // onComplete runs after either branch; after onError, RxJava ignores any further
                // signal to that observer.
                emitter.onComplete();
            }
        });
    }

    /// Download font preview from server
    private Observable<Boolean> downloadPreviews() {
        // Success is judged only by whether previewFile exists once downloadFile returns, so a
        // file left from an earlier attempt also counts as a success.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                storageManager.downloadFile("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/previews.zip?alt=media&token=YOUR_DOWNLOAD_TOKEN",
                        previewFile);
                // downloadObserver reacts to true by hiding the download card and unzipping the
                // archive.
                if (previewFile.exists()) {
                    emitter.onNext(true);
                } else {
                    emitter.onError(new Throwable("Preview file could not be downloaded"));
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Counts only the entries whose type name is WIFI or MOBILE (ignoring case) and that report
     * connected; a device linked only through another type of network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityService = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getAllNetworkInfo returns an array of every network the system knows, connected or not,
        // so each entry's state is checked.
        NetworkInfo[] networkInfoObjects = connectivityService.getAllNetworkInfo();
        boolean wifiConnected = false;
        boolean mobileConnected = false;
        for (NetworkInfo netInfoObject : networkInfoObjects) {
            if (netInfoObject.getTypeName().equalsIgnoreCase("WIFI")) {
                if (netInfoObject.isConnected()) {
                    wifiConnected = true;
                }
            }
            if (netInfoObject.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (netInfoObject.isConnected()) {
                    mobileConnected = true;
                }
            }
        }
        if (wifiConnected || mobileConnected) {
            return true;
        }

        return false;
    }


    /**
     * Saves the font as "<font directory>/<fileName>.ttf", e.g. fileName "Lato" becomes
     * ".../Lato.ttf", and emits true once that file exists.
     */
    private Observable<Boolean> downloadFont(final String url, final String fileName) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                String localFontPath = storageManager.getFontDirectory()+"/"+fileName+".ttf";
                File localFontFile = new File(localFontPath);
                storageManager.downloadFile(url,localFontFile);
                if(localFontFile.exists()) {
                    // Recorded before onNext so that previewObserver, which reads this field on
                    // the main thread, sees the new path.
                    selectedFontPath = localFontPath;
                    emitter.onNext(true);
                } else {
                    emitter.onError(new Throwable("Something went wrong while doanloding font. Try again."));
                }

                emitter.onComplete();
            }
        });
    }



    // FontIO Preview selected fonts setters

    private void setVariantSlot(String variant, String path, String url) {
        // Only the five names in variantNames are handled, and the match is exact. Any other
        // string leaves every static path and slot unchanged. Each case sets both the
        // FontioPreview path/url pair and a fresh slot from backupManager.
        switch (variant) {
            case "regular":
                FontioPreview.regularPath = path;
                FontioPreview.regularUrl = url;
                regularSlot = backupManager.createSlot();
                regularSlot.setName(FontUtils.getFileName(path));
                regularSlot.setUrl(url);
                regularSlot.setVariant("regular");
                break;

            case "bold":
                FontioPreview.boldPath = path;
                FontioPreview.boldUrl = url;
                boldSlot = backupManager.createSlot();
                boldSlot.setName(FontUtils.getFileName(path));
                boldSlot.setUrl(url);
                boldSlot.setVariant("bold");
                break;

            case "italic":
                FontioPreview.italicPath = path;
                FontioPreview.italicUrl = url;
                italicSlot = backupManager.createSlot();
                italicSlot.setName(FontUtils.getFileName(path));
                italicSlot.setUrl(url);
                italicSlot.setVariant("italic");
                break;

            case "bold-italic":
                FontioPreview.boldItalicPath = path;
                FontioPreview.boldItalicUrl = url;
                boldItalicSlot = backupManager.createSlot();
                boldItalicSlot.setName(FontUtils.getFileName(path));
                boldItalicSlot.setUrl(url);
                boldItalicSlot.setVariant("bold-italic");
                break;

            case "light":
                FontioPreview.lightPath = path;
                FontioPreview.lightUrl = url;
                lightSlot = backupManager.createSlot();
                lightSlot.setName(FontUtils.getFileName(path));
                lightSlot.setUrl(url);
                lightSlot.setVariant("light");
                break;
        }
    }


    //// Handy functions //////

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The argument is the current visibility, not the wanted state: false means hidden, so the
     * card is shown, and true hides it.
     */
    private void toggleConfigCard(boolean status) {
        if (!status) {
            showConfigCard();
        } else {
            hideConfigCard();
        }
    }

    /**
     * Same pattern as toggleConfigCard: pass searchVisible, and false opens the search bar.
     */
    private void toggleSearchBar(boolean status) {
        if (!status) {
            showSearchBar();
        } else {
            hideSearchBar();
        }
    }

    private int getColorValue(int resId) {
        return ContextCompat.getColor(getApplicationContext(), resId);
    }

    /**
     * The chooser's config and theme come from FontioPreview, so it looks the same as the chooser
     * on that screen; the picked path goes to showVariantPicker.
     */
    private FileChooser buildStorageChooser() {
        FileChooser.FileChooserBuilder fileChooserBuilder = new FileChooser.FileChooserBuilder();

        FileChooser fileChooser = fileChooserBuilder.withActivity(FontioHub.this)
                .withFragmentManager(getFragmentManager())
                .showHidden(true)
                .withConfig(FontioPreview.getChooserConfig())
                .allowCustomPath(true)
                .setType("file")
                .allowAddFolder(true)
                .withTheme(FontioPreview.getChooserTheme(getApplicationContext())).build();

        return fileChooser;
    }

    //// Observers ////

    //// Font List Observer ////

    private Observer<ArrayList<String>> fontListObserver = new Observer<ArrayList<String>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(ArrayList<String> strings) {
            // A new adapter is built on every delivery, including a refresh, so any search filter
            // typed earlier no longer applies until the text changes again.
            fontListAdapter = new FontListAdapter(getApplicationContext(), strings, fontApi,FontioHub.this);
            mFontListView.setAdapter(fontListAdapter);

            // Ends the swipe spinner when this load was started by a pull to refresh; on first
            // load it is not refreshing and nothing changes.
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }

            // The configurator tip is shown only to premium users, after the list appears.
            if (isPremium()) {
                showDragTip();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // Stops the spinner on failure too, so a failed pull to refresh does not spin forever.
            mRefreshLayout.setRefreshing(false);
            Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete() {

        }
    };

    /// Extract preview file observer

    private Observer<Boolean> downloadObserver = new Observer<Boolean>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(Boolean isDownloaded) {
            // Only true is ever emitted by downloadPreviews, so this branch always runs when
            // onNext is called.
            if (isDownloaded) {
                // extract previews
                downloadProgress.setVisibility(View.INVISIBLE);
                mDownloadCard.setVisibility(View.INVISIBLE);
                try {
                    // Unzipping runs on the main thread here and, when it succeeds, goes straight
                    // on to loadFonts.
                    extractPreviews();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Previews could not be extracted", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // The download card stays visible after a failure so the user can tap download again.
            downloadProgress.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete() {

        }
    };


    /// Font preview observer
    private Observer<Boolean> previewObserver = new Observer<Boolean>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(Boolean isPreviewReady) {
            if (isPreviewReady) {
                // The chosen path is handed to FontioPreview through its static field before this
                // activity closes.
                FontioPreview.selectedFontPath = selectedFontPath;
                finish();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete() {

        }
    };


    /**
     * Looks up the font's position by name in the adapter's list, builds the variant choices from
     * the server JSON at that position, and on OK downloads the picked variant on a new thread.
     */
    public void showVariantDialog(FontItem item) {
        // indexOf uses the adapter's list, which getVariantNames and getVariantFiles then use as
        // the fontApi object index, so these lists must share positions.
        final int id = fontListAdapter.fontList.indexOf(item.getName());
        final String names[] = getVariantNames(id);

        // Position 0 starts checked and the dialog cannot be dismissed by touching outside it, so
        // the user must press OK or Cancel.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setTitle("Select variant ...")
                .setSingleChoiceItems(names, 0, null)
                .setCancelable(false);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The checked position indexes both names and getVariantFiles(id); both are built
                // from the same "variants" array in the same order, so position pos is the same
                // variant in each.
                int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                final String variantUrl = getVariantFiles(id).get(pos).getUrl();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // For example font "Roboto" with the "bold" choice gives "<font
                        // directory>/Roboto-bold.ttf"; the suffix is the display name from
                        // getVariantNames, not the raw server code.
                        String localFontPath = storageManager.getFontDirectory()+"/"+fontNames.get(id)+"-"+names[pos]+".ttf";
                        File fontFile = new File(localFontPath);
                        storageManager.downloadFile(variantUrl, fontFile);
                        // A failed download leaves no file, and nothing is selected.
                        if (!fontFile.exists()) {
                            return;
                        }
                        selectedFontPath = localFontPath;
                        // The slot is chosen by the item's own variant string, not by the name
                        // picked in the dialog; setVariantSlot ignores strings other than its five
                        // names.
                        setVariantSlot(item.getVariant(),localFontPath, variantUrl);
                    }
                }).start();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the preview image matching selectedView is blanked; slot paths already set
                // in FontioPreview stay as they are.
                clearSelectedPreview();
            }
        });

        alertDialog.show();
    }


    public void showVariantPicker(final String path) {
        final AlertDialog.Builder variantDialog = new AlertDialog.Builder(this)
                .setTitle("Set font as ..")
                .setSingleChoiceItems(variantNames, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(tag, "Choice ===> " + which);
                        // The position in variantNames picks which FontioPreview path field gets
                        // the file and which preview image shows the font's name drawn at size 50.
                        switch (which) {
                            case 0:
                                Log.e(tag, "Regular selected!");
                                selectedFontPath = path;
                                FontioPreview.regularPath = path;
                                // The preview is a bitmap of the font's name text drawn with the
                                // default typeface by renderTextBitmap, not text drawn in the
                                // chosen font.
                                regularIv.setImageBitmap(renderTextBitmap(FontUtils.getFontName(path), 50f));
                                break;

                            case 1:
                                Log.e(tag, "Regular selected!");
                                selectedFontPath = path;
                                FontioPreview.boldPath = path;
                                boldIv.setImageBitmap(renderTextBitmap(FontUtils.getFontName(path), 50f));
                                break;

                            case 2:
                                Log.e(tag, "Regular selected!");
                                selectedFontPath = path;
                                FontioPreview.italicPath = path;
                                italicIv.setImageBitmap(renderTextBitmap(FontUtils.getFontName(path), 50f));
                                break;

                            case 3:
                                Log.e(tag, "Regular selected!");
                                selectedFontPath = path;
                                FontioPreview.boldItalicPath = path;
                                boldItalicIv.setImageBitmap(renderTextBitmap(FontUtils.getFontName(path), 50f));
                                break;

                            case 4:
                                Log.e(tag, "Regular selected!");
                                selectedFontPath = path;
                                FontioPreview.lightPath = path;
                                lightIv.setImageBitmap(renderTextBitmap(FontUtils.getFontName(path), 50f));
                                break;
                        }

                        // The dialog closes on the first tap; the cancel button only closes it,
                        // leaving every path unchanged.
                        dialog.dismiss();
                    }
                }).setCancelable(false);

        variantDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        variantDialog.show();
    }

    /**
     * Turns the numeric weight codes in the font's "variants" array into the names this code
     * assigns, e.g. "700italic" becomes "bold-italic"; codes not listed, such as "regular" or
     * "italic", are kept as they are.
     */
    public String[] getVariantNames(int pos) {
        JSONObject item = fontApi.getFontObject(pos);
        Log.e("TEST_G.OBJECT", item.toString());

        try {
            // The array keeps the server order, which getVariantFiles also follows, so a dialog
            // position maps to the same entry in both.
            JSONArray variantArrary = item.getJSONArray("variants");
            String[] variants = new String[variantArrary.length()];

            for (int i = 0; i < variantArrary.length(); i++) {
                String element = (String) variantArrary.get(i);
                if(element.equals("100")) {
                    variants[i] = "thin";
                } else if(element.equals("100italic")) {
                    variants[i] = "thin-italic";
                } else if(element.equals("200")) {
                    variants[i] = "extra-light";
                } else if(element.equals("300")) {
                    variants[i] = "light";
                } else if(element.equals("300italic")) {
                    variants[i] = "light-italic";
                } else if(element.equals("500")) {
                    variants[i] = "medium";
                } else if(element.equals("500italic")) {
                    variants[i] = "medium-italic";
                } else if(element.equals("600")) {
                    variants[i] = "semi-bold";
                } else if(element.equals("700")) {
                    variants[i] = "bold";
                } else if(element.equals("700italic")) {
                    variants[i] = "bold-italic";
                } else if(element.equals("900")) {
                    variants[i] = "black";
                } else if(element.equals("900italic")) {
                    variants[i] = "black-italic";
                } else {
                    variants[i] = element;
                }
            }

            return variants;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when the JSON has no "variants" array or an element cannot be read; callers
        // then get null rather than an empty array.
        return null;
    }

    /**
     * Pairs each raw variant code with the url stored under that code in the font's "files"
     * object, e.g. "700" → files["700"].
     */
    public ArrayList<FontVariantFile> getVariantFiles(int pos) {
        ArrayList<FontVariantFile> entryList = new ArrayList<>();
        JSONObject item = fontApi.getFontObject(pos);
        Log.e("TEST_G.OBJECT", item.toString());

        try {
            JSONArray variantArrary = item.getJSONArray("variants");
            JSONObject filesObject = item.getJSONObject("files");

            for (int i = 0; i < variantArrary.length(); i++) {
                FontVariantFile entryItem = new FontVariantFile();
                String element = (String) variantArrary.get(i);

                entryItem.setVariant(element);
                // A code present in "variants" but missing from "files" throws here, and the whole
                // method returns null instead of a partial list.
                entryItem.setUrl(filesObject.getString(element));
                entryList.add(entryItem);
            }

            return entryList;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    // Extract preview files, then load the font list
    private void extractPreviews() throws IOException {
        // Unzipping must finish before loadFonts, since the list adapter is built only after the
        // preview files are in the preview directory.
        FileUtils.unzip(previewFile,storageManager.getPreviewDirectory());
        loadFonts();
    }

    public void setupFontListClicks() {
        mFontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int i, long l) {
                // The network check runs per tap, so an offline tap shows the message and starts
                // no download.
                if (isNetworkAvailable()) {
                    // The tapped row carries its FontItem as a tag under R.id.boxconfig; its name,
                    // not the row position i, gives the index, so it stays correct while a search
                    // filter hides rows.
                    FontItem font = (FontItem) view.getTag(R.id.boxconfig);

                    int intId = fontListAdapter.fontList.indexOf(font.getName());
                    Log.e(tag, "clicked: " + intId);
                    Log.e(tag, "clicked font: " + font.getName());
                    Log.e(tag, "list size: " + fontNames.size());

                    // For example name "Lato" found at index 7 downloads fontIds.get(7) into
                    // ".../Lato.ttf"; previewObserver then finishes the activity on the main
                    // thread.
                    downloadFont(fontIds.get(intId),fontListAdapter.fontList.get(intId))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(previewObserver);

                } else {
                    showNoNetworkMessage();
                }
            }
        });
    }

    /**
     * Asks FontioPreview's billing object whether the premium purchase id is owned; this gates the
     * drag tip, the config card menu and the config button.
     */
    public boolean isPremium() {
        if (FontioPreview.billing.isPurchased("fontio_premium_app")) {
            return true;
        } else {
            return false;
        }
    }

    //// Rendering methods ////
    public Bitmap renderTextBitmap(String text, float textSize) {
        // Draws the text in white on a transparent bitmap sized to fit it exactly. For example at
        // size 50, with ascent -46.4, descent 12.2 and width 120.3, the bitmap is 120 by 59 pixels
        // and the baseline is at 46.4.
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(textSize);
        mPaint.setColor(getColorValue(R.color.frail_white));
        mPaint.setTextAlign(Paint.Align.LEFT);

        // ascent() is negative, so negating it gives the distance from the top of the bitmap down
        // to the baseline, which keeps tall glyphs inside.
        float baseline = -mPaint.ascent();
        // Adding 0.5 before the int cast rounds to nearest rather than cutting off, so the last
        // pixel column is kept.
        int width = (int) (mPaint.measureText(text) + 0.5f);
        int height = (int) (baseline + mPaint.descent() + 0.5f);

        // An empty string measures width 0, and createBitmap rejects a zero width.
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, mPaint);
        return image;
    }


    //// Search Animations ////
    public void showSearchBar() {
        // The reveal grows from the right edge at mid height. For example a 1000 by 120 bar gives
        // centre (1000, 60) and radius hypot(1000, 60) ≈ 1001.8, which reaches the far left
        // corners.
        mTitleContainer.setText("");
        mTitleContainer.setVisibility(View.INVISIBLE);
        int cx = mSearchContainer.getWidth();
        int cy = mSearchContainer.getHeight() / 2;
        float finalRadius = (float) Math.hypot(cx, cy);
        Animator anim = ViewAnimationUtils.createCircularReveal(mSearchContainer, cx, cy, 0, finalRadius);
        // Made visible before the animation starts so the growing circle is drawn on screen.
        mSearchContainer.setVisibility(View.VISIBLE);
        searchVisible = true;
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Plays the reveal in reverse, from full radius to zero, around the same centre; the flag is
     * cleared at once so a second tap during the animation opens the bar again.
     */
    public void hideSearchBar() {
        searchVisible = false;
        int cx = mSearchContainer.getWidth();
        int cy = mSearchContainer.getHeight() / 2;
        float finalRadius = (float) Math.hypot(cx, cy);
        final Animator anim = ViewAnimationUtils.createCircularReveal(mSearchContainer, cx, cy, finalRadius, 0);
        anim.setDuration(300);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding and restoring the title wait until the circle has shrunk, otherwise the
                // bar would vanish before the animation is seen.
                mSearchContainer.setVisibility(View.INVISIBLE);
                mTitleContainer.setText("Store");
                mTitleContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fontio_hub);
        // Binding must come before any use of the annotated views below.
        ButterKnife.bind(this);
        // Must exist before any list item triggers setVariantSlot, which asks it for new slots.
        backupManager = new BackupManager(getApplicationContext());

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        backupEnabled = prefs.getBoolean("backup_switch", false);
        backupTriggerEnabled = prefs.getBoolean("backup_trigger_switch", false);

        // Resetting happens before any slot is created in this activity.
        if (backupManager.needsReset()) {
            backupManager.reset();
        }

        // Set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set navigation bar color
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));

        // The font and preview directories are created up front, so downloads and unzipping can
        // write into them.
        storageManager = new StorageManager(getApplicationContext());
        storageManager.createFontDirectory();
        storageManager.createPreviewDirectory();

        fontApi = new FontServerApi();
        // The archive path is fixed; whether it exists decides below between unzipping at once and
        // showing the download card.
        previewFile = new File(AppConstants.PREVIEW_ZIP_PATH);

        downloadPreviewButton = findViewById(R.id.download_preview_button);
        downloadProgress = findViewById(R.id.download_preview_progress);

        // The premium status is read once here, so a purchase made while this screen is open does
        // not reach packageBuilder.
        packageBuilder = new PackageBuilder(this, isPremium());
        packageBuilder.init();

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Lowercased with the device locale before filtering, after each change to the
                // search text; typing before the list arrives filters nothing.
                String currentInput = mSearchEt.getText().toString().toLowerCase(Locale.getDefault());
                if (fontListAdapter != null) {
                    fontListAdapter.filter(currentInput);
                }
            }
        });

        // Inject/Package/Backup mechanism
        mPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Build a popup menu so that user can select what type of package to build
                PopupMenu popup = FontioPreview.createPackageMenu(getApplicationContext(), view);

                // An empty name stops the build before the menu is shown; "matches(\"\")" is true
                // only for an empty string.
                if (mFontNameEt.getText().toString().matches("")) {
                    Toast.makeText(getApplicationContext(), "Enter a font name", Toast.LENGTH_SHORT).show();
                } else {
                    // Regular is the only slot that must be filled; the other four paths may be
                    // null when passed to the builders.
                    if (FontioPreview.regularPath == null ) {
                        Toast.makeText(getApplicationContext(), "Select at least a regular font to build a package", Toast.LENGTH_SHORT).show();
                    } else {
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // The name is read when a menu item is chosen, not when the button
                                // was pressed.
                                String packageName = mFontNameEt.getText().toString();
                                switch (menuItem.getItemId()) {
                                    case R.id.flashable_font:
                                        packageBuilder.buildFlashablePackage(packageName,
                                                FontioPreview.regularPath,
                                                FontioPreview.boldPath,
                                                FontioPreview.italicPath,
                                                FontioPreview.lightPath,
                                                FontioPreview.boldItalicPath
                                        );
                                        break;

                                    case R.id.subs_font:
                                        packageBuilder.buildSubsPackage(packageName,
                                                FontioPreview.regularPath,
                                                FontioPreview.boldPath,
                                                FontioPreview.italicPath,
                                                FontioPreview.lightPath,
                                                FontioPreview.boldItalicPath
                                        );

                                        break;

                                    case R.id.cmte_font:
                                        packageBuilder.buildCmtePackage(packageName,
                                                FontioPreview.regularPath,
                                                FontioPreview.boldPath,
                                                FontioPreview.italicPath,
                                                FontioPreview.lightPath,
                                                FontioPreview.boldItalicPath
                                        );
                                        break;
                                }
                                // Every menu choice, including one outside the three cases, clears
                                // the name, closes the card and blanks all previews; the static
                                // paths in FontioPreview are not cleared.
                                mFontNameEt.setText("");
                                hideConfigCard();
                                clearAllPreviews();
                                return true;
                            }
                        });

                        popup.show();
                    }
                }
            }
        });

        // Each tap builds a new chooser, and a picked file goes to the slot picker dialog.
        mStorageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileChooser fileChooser = buildStorageChooser();
                fileChooser.setOnSelectListener(new FileChooser.FileChooserListener() {
                    @Override
                    public void onSelect(String path) {
                        Log.d(tag, path);
                        showVariantPicker(path);
                    }
                });
                fileChooser.show();
            }
        });

        // Backup and restore

        if (prefs.getBoolean("root_present", false)) {
            // The inject action is wired only when the "root_present" preference is true;
            // otherwise the button is removed from the layout.
            mInjectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FontioPreview.regularPath == null ) {
                        Toast.makeText(
                                getApplicationContext(),
                                "Select at least a regular font to build a package",
                                Toast.LENGTH_SHORT
                        ).show();
                    } else {
                        String name = mFontNameEt.getText().toString();

                        // With both backup flags on, a configuration name is required; with either
                        // off, inject runs even with an empty name.
                        if (backupEnabled && backupTriggerEnabled) {
                            if (name.matches("")) {
                                showToast("You have enabled backup. You need to enter your configuration name.");
                            } else {
                                packageBuilder.inject(mFontNameEt.getText().toString(),
                                        FontioPreview.regularPath,
                                        FontioPreview.boldPath,
                                        FontioPreview.italicPath,
                                        FontioPreview.lightPath,
                                        FontioPreview.boldItalicPath
                                );
                            }
                        } else {
                            packageBuilder.inject(mFontNameEt.getText().toString(),
                                    FontioPreview.regularPath,
                                    FontioPreview.boldPath,
                                    FontioPreview.italicPath,
                                    FontioPreview.lightPath,
                                    FontioPreview.boldItalicPath
                            );
                        }

                    }

                }
            });
        } else {
            mInjectButton.setVisibility(View.GONE);
        }

        // Set refresh logic
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               // A pull to refresh fetches the list again but does not download or unzip previews.
               loadFonts();
            }
        });

        // Set download button action
        downloadPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar shows only after the network check passes, and downloadObserver
                // hides it on success or error.
                if (isNetworkAvailable()) {
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadPreviews()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(downloadObserver);
                } else {
                    showNoNetworkMessage();
                }

            }
        });

        // Set font api stuff
        if (previewFile.exists()) {
            // An archive that exists with an empty preview directory is unzipped again before
            // loading.
            if (storageManager.getPreviewCount() > 0) {
                // Previews already extracted, just load server fonts
                loadFonts();
            } else {
                try {
                    extractPreviews();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Previews could not be extracted", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // With no archive, the list stays empty until the user downloads previews through the
            // card.
            mDownloadCard.setVisibility(View.VISIBLE);
        }

        /// theme stuff ///
        if (prefs.getBoolean("dm_switch", false)) { // dark mode
            // Dark mode is applied once during creation; changing the preference takes effect on
            // the next screen start.
            mSearchContainer.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.bg_dark_search)));
            mRoot.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_dark));
        }
    }

    /**
     * When offline, the spinner is stopped here since no observer will run to stop it.
     */
    private void loadFonts() {
        if (isNetworkAvailable()) {
            fetchFontList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(fontListObserver);
        } else {
            showNoNetworkMessage();

            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void showNoNetworkMessage() {
        Toast.makeText(getApplicationContext(),
                "You don't seem to have an active network connection at the moment",
                Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fontio_hub_menu, menu);

        // For premium users, the "config_fab" preference chooses between the floating button and a
        // menu item for opening the config card; others get neither.
        if (isPremium()) {
            if (prefs.getBoolean("config_fab", false)) {
                // The button's position is read while the menu is built, which may be before
                // layout, so these can be 0.
                configFabX = (int) mConfigFab.getX();
                configFabY = (int) mConfigFab.getY();
                mConfigFab.setVisibility(View.VISIBLE);

                mConfigFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleConfigCardAction();
                    }
                });

            } else {
                // The menu item is shown only when premium and the floating button is off.
                menu.findItem(R.id.menu_config_card).setVisible(true);
            }
        }

        return true;
    }

    /**
     * Both the menu item and the floating button route here, so they share the same configVisible
     * state.
     */
    private void toggleConfigCardAction() {
        toggleConfigCard(configVisible);
    }

    private void toggleSearchAction() {
        toggleSearchBar(searchVisible);
    }

    /**
     * Each check compares by identity; at most one image matches, and if selectedView is null none
     * is cleared.
     */
    private void clearSelectedPreview() {
        if (selectedView == regularIv) {
            regularIv.setImageDrawable(null);
        }

        if (selectedView == boldIv) {
            boldIv.setImageDrawable(null);
        }

        if (selectedView == italicIv) {
            italicIv.setImageDrawable(null);
        }

        if (selectedView == boldItalicIv) {
            boldItalicIv.setImageDrawable(null);
        }

        if (selectedView == lightIv) {
            lightIv.setImageDrawable(null);
        }
    }

    /**
     * Removes only the images; the paths and slots behind them stay set.
     */
    private void clearAllPreviews() {
        regularIv.setImageDrawable(null);
        boldIv.setImageDrawable(null);
        italicIv.setImageDrawable(null);
        boldItalicIv.setImageDrawable(null);
        lightIv.setImageDrawable(null);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_config_card:
                toggleConfigCardAction();
                break;

            case R.id.menu_search:
                toggleSearchAction();
                break;

        }

        // The super call runs for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The circle's centre depends on "config_fab". For example with the preference on and a 600 by
     * 300 card, cx is 600 and cy is (int)(300 / 0.15) = 2000, giving radius ≈ 2088.1; with it off,
     * the centre is (300, 150) and the radius is ≈ 335.4.
     */
    public void showConfigCard() {
        int cx;
        int cy;

        if (prefs.getBoolean("config_fab", false)) {
            cx = mConfigCard.getWidth();
            cy = (int) (mConfigCard.getHeight() / 0.15);
        } else {
            cx = mConfigCard.getWidth() / 2;
            cy = mConfigCard.getHeight() / 2;
        }

        // The radius is the distance from the origin to the centre point, and the same values are
        // used in hideConfigCard so the two animations mirror each other.
        float finalRadius = (float) Math.hypot(cx, cy);
        Animator anim = ViewAnimationUtils.createCircularReveal(mConfigCard, cx, cy, 0, finalRadius);
        mConfigCard.setVisibility(View.VISIBLE);
        configVisible = true;
        anim.setDuration(300);
        anim.start();

    }

    public void hideConfigCard() {
        // Cleared first, like hideSearchBar, so the next toggle shows the card even while this one
        // is still animating.
        configVisible = false;
        int cx;
        int cy;

        if (prefs.getBoolean("config_fab", false)) {
            cx = mConfigCard.getWidth();
            cy = (int) (mConfigCard.getHeight() / 0.15);
        } else {
            cx = mConfigCard.getWidth() / 2;
            cy = mConfigCard.getHeight() / 2;
        }

        float finalRadius = (float) Math.hypot(cx, cy);
        final Animator anim = ViewAnimationUtils.createCircularReveal(mConfigCard, cx, cy, finalRadius, 0);
        anim.setDuration(300);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The card becomes invisible only once the circle reaches zero.
                mConfigCard.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Re-enables the font list whenever the card closes; nothing in this class disables it.
        mFontListView.setEnabled(true);

    }

    /**
     * The tip dialog shows when "drag_tip_done" is missing or false; this method never writes that
     * key, so it shows on each list load until something else sets it.
     */
    private void showDragTip() {
        if (prefs.contains("drag_tip_done")) {
            if(!prefs.getBoolean("drag_tip_done", false)) {
                InfoDialogs.create(
                        FontioHub.this,
                        "Hey supporter, Font configurator is a really powerful tool to create your own customized font package.\n\n To wield it properly you will have to look at these feature list to get a grasp of it. ",
                        "https://blog.example/configurator-guide/")
                        .show();
            }
        } else {
            // Same dialog as the branch above, for when the key has never been written.
            InfoDialogs.create(
                    FontioHub.this,
                    "Hey supporter, Font configurator is a really powerful tool to create your own customized font package.\n\n To wield it properly you will have to look at these feature list to get a grasp of it. ",
                    "https://blog.example/configurator-guide/")
                    .show();
        }
    }

}
