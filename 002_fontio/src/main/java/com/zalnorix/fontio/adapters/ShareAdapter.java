package com.zalnorix.fontio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageReference;
import com.zalnorix.core.constants.AppConstants;
import com.zalnorix.fontio.R;
import com.zalnorix.fontio.models.ShareItem;

import java.io.File;
import java.util.ArrayList;

/** Rows of FontioShare: user name in its colour, file name, and a shared font's download button. */
public class ShareAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ShareItem> items;
    private final StorageReference storage;
    private final boolean dark;

    public ShareAdapter(Context context, ArrayList<ShareItem> items, StorageReference storage, boolean dark) {
        this.context = context;
        this.items = items;
        this.storage = storage;
        this.dark = dark;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_share, parent, false);
        }
        final ShareItem item = items.get(i);
        TextView user = view.findViewById(R.id.share_user);
        TextView file = view.findViewById(R.id.share_file);
        user.setText(item.getUsername());
        // Color.parseColor throws IllegalArgumentException on a string it can't read, so every
        // item's colour must be a form such as "#3F51B5" or "red".
        user.setTextColor(Color.parseColor(item.getColor()));
        file.setText(item.getFileName());
        if (dark) {
            file.setTextColor(ContextCompat.getColor(context, R.color.frail_white));
        }
        View download = view.findViewById(R.id.share_download);
        // Calling equals on the literal accepts a null type, which simply hides the button.
        download.setVisibility("share".equals(item.getType()) ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind, so a recycled row downloads the item it shows
        // now, even while its button is hidden.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final File font = new File(AppConstants.FONT_PATH, item.getFileName());
                // The font folder is created before the download writes into it. mkdirs just
                // returns false when the folder already exists.
                font.getParentFile().mkdirs();
                // One file name serves both ends, so "a.ttf" is read from fonts/a.ttf and saved as
                // FONT_PATH/a.ttf. The download runs asynchronously, and only the listeners report
                // its result.
                storage.child("fonts/" + item.getFileName()).getFile(font)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
                                // The message shows the full local path through File's toString.
                                Toast.makeText(context, "Saved to " + font, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(context, "Failed to download font", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        return view;
    }
}
