package com.zalnorix.fontio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalnorix.core.api.FontServerApi;
import com.zalnorix.fontio.FontioHub;

import java.util.ArrayList;

/** SKELETON: to be written (issue 4). */
public class FontListAdapter extends BaseAdapter {
    public ArrayList<String> fontList;
    public FontListAdapter(Context context, ArrayList<String> fonts, FontServerApi fontApi, FontioHub hub) { fontList = fonts; }
    public void filter(String text) { }
    @Override public int getCount() { return 0; }
    @Override public Object getItem(int i) { return null; }
    @Override public long getItemId(int i) { return i; }
    @Override public View getView(int i, View view, ViewGroup parent) { return view; }
}
