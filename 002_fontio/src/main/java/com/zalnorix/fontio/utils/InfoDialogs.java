package com.zalnorix.fontio.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/** SKELETON: to be written (issue 4). */
public final class InfoDialogs {
    public static AlertDialog create(Activity activity, String message, String url) { return new AlertDialog.Builder(activity).setMessage(message).create(); }
}
