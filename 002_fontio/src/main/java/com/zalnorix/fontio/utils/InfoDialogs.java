/*
 * Builds one-off tip dialogs. The button opens a web page in the app, and closing the dialog
 * records "drag_tip_done" in the default shared preferences.
 */
package com.zalnorix.fontio.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.zalnorix.fontio.FontioWebActivity;

/** Tip dialogs, shown until the user has seen them once. */
public final class InfoDialogs {
    private InfoDialogs() {
    }

    /**
     * The message with a link to url (opened in FontioWebActivity). Dismissing it sets
     * "drag_tip_done", so the tip does not show again.
     */
    public static AlertDialog create(final Activity activity, String message, final String url) {
        // The dialog is only built and not shown, so the caller must call show.
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Feature list", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The url travels as the extra named "drag_tip_done".
                        activity.startActivity(new Intent(activity, FontioWebActivity.class)
                                .putExtra("drag_tip_done", url));
                    }
                })
                .setNegativeButton("Got it", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dismiss listener runs however the dialog closes, after either button
                        // or the back key, so any close counts as seen. apply writes the
                        // preference in the background.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putBoolean("drag_tip_done", true).apply();
                    }
                })
                .create();
    }
}
