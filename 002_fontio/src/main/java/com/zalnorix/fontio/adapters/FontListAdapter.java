/*
 * Builds the store's rows from shownList, which is a filtered copy of fontList. The constructor
 * also wires both ends of drag-and-drop on the hub. The list's long-click starts a drag that
 * carries the row's FontItem, and each of the hub's five slot images accepts a drop. A drop stamps
 * the slot's variant on that item, draws the name into the slot and opens the variant dialog.
 * getView creates each row's FontItem and tags the row with it, and the long-click reads that tag.
 */
package com.zalnorix.fontio.adapters;

import android.content.ClipData;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorix.core.api.FontServerApi;
import com.zalnorix.core.utils.StorageManager;
import com.zalnorix.fontio.FontioHub;
import com.zalnorix.fontio.R;
import com.zalnorix.fontio.models.FontItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The store's font list: a row per family, its name and its preview ("<family>.png" in the preview
 * folder). It joins the hub's list clicks, and in the configurator a long-pressed row is dragged
 * onto a slot image, which takes the slot's variant and opens the hub's variant dialog.
 */
public class FontListAdapter extends BaseAdapter {
    /**
     * The order must match the slots array in the constructor, because index i pairs the two, so
     * index 1 joins boldIv with "bold".
     */
    private static final String[] SLOT_VARIANTS = {"regular", "bold", "italic", "bold-italic", "light"};

    /** The whole list in the server's order: the hub indexes the catalogue by it. */
    public ArrayList<String> fontList;
    /**
     * This is a separate copy, so filter only ever rebuilds this list and leaves fontList's order
     * and length alone.
     */
    private ArrayList<String> shownList;
    private Context context;
    private File previewDir;
    /**
     * Read once, so changing the dark setting affects only adapters built after the change.
     */
    private boolean dark;

    public FontListAdapter(Context context, ArrayList<String> fonts, FontServerApi fontApi, final FontioHub hub) {
        this.context = context;
        fontList = fonts;
        shownList = new ArrayList<>(fonts);
        previewDir = new StorageManager(context).getPreviewDirectory();
        dark = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dm_switch", false);

        hub.setupFontListClicks();
        ((ListView) hub.findViewById(R.id.font_list_view)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Outside the configurator the long press is left unconsumed, and no drag starts.
                if (!hub.configVisible) {
                    return false;
                }
                // getView put this FontItem on the row, so it names the family that the pressed
                // row currently shows.
                FontItem item = (FontItem) view.getTag(R.id.boxconfig);
                // The FontItem travels as the drag's local state and comes back on the drop
                // through getLocalState. The clip text carries only the name.
                return view.startDrag(ClipData.newPlainText("font", item.getName()),
                        new View.DragShadowBuilder(view), item, 0);
            }
        });

        ImageView[] slots = {hub.regularIv, hub.boldIv, hub.italicIv, hub.boldItalicIv, hub.lightIv};
        for (int i = 0; i < slots.length; i++) {
            // A final copy for each slot, so each listener captures its own variant and not the
            // loop index.
            final String variant = SLOT_VARIANTS[i];
            slots[i].setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent event) {
                    if (event.getAction() == DragEvent.ACTION_DROP) {
                        FontItem item = (FontItem) event.getLocalState();
                        item.setVariant(variant);
                        // The hub's selectedView is set to the slot that was dropped on before
                        // showVariantDialog runs.
                        hub.selectedView = view;
                        ((ImageView) view).setImageBitmap(hub.renderTextBitmap(item.getName(), 50f));
                        hub.showVariantDialog(item);
                    }
                    // Returning true for every event, including ACTION_DRAG_STARTED, is what lets
                    // the slot receive the later ACTION_DROP. A view that answers false at the
                    // start gets no more events for that drag.
                    return true;
                }
            });
        }
    }

    /** Shows the families whose lowercased name contains text; "" shows all. */
    public void filter(String text) {
        shownList.clear();
        for (String name : fontList) {
            // Only the name is lowercased, and text is compared as given, so "rob" matches
            // "Roboto" but "Rob" does not.
            if (name.toLowerCase(Locale.getDefault()).contains(text)) {
                shownList.add(name);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shownList.size();
    }

    @Override
    public Object getItem(int i) {
        return shownList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.font_list_row, parent, false);
        }
        // A new FontItem is made on every bind, so a recycled row's tag always names its current
        // family. A drop's variant then lands on that one item only.
        FontItem item = new FontItem();
        item.setName(shownList.get(i));
        view.setTag(R.id.boxconfig, item);

        TextView name = view.findViewById(R.id.font_row_name);
        name.setText(item.getName());
        if (dark) {
            // The colour is set only when dark is on. Since dark is fixed for the adapter's life,
            // recycled rows never need it reset.
            name.setTextColor(ContextCompat.getColor(context, R.color.bg_dark_text));
        }
        ImageView preview = view.findViewById(R.id.font_row_preview);
        // decodeFile returns null when the preview file is missing or can't be decoded, and the
        // image is then left empty.
        preview.setImageBitmap(BitmapFactory.decodeFile(new File(previewDir, item.getName() + ".png").getPath()));
        return view;
    }
}
