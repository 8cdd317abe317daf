package com.zalnorix.fontio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.firebase.storage.StorageReference;
import com.zalnorix.fontio.models.ShareItem;

import java.util.ArrayList;

/** SKELETON: to be written (issue 8). */
public class ShareAdapter extends BaseAdapter {
    public ShareAdapter(Context context, ArrayList<ShareItem> items, StorageReference storage, boolean dark) { }
    @Override public int getCount() { return 0; }
    @Override public Object getItem(int i) { return null; }
    @Override public long getItemId(int i) { return i; }
    @Override public View getView(int i, View view, ViewGroup parent) { return view; }
}
