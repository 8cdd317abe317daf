package com.zalnorix.fontio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** SKELETON: to be written (issue 7). */
public class BackupAdapter extends BaseAdapter {
    public BackupAdapter(Context context, List<?> backups) { }
    @Override public int getCount() { return 0; }
    @Override public Object getItem(int i) { return null; }
    @Override public long getItemId(int i) { return i; }
    @Override public View getView(int i, View view, ViewGroup parent) { return view; }
}
