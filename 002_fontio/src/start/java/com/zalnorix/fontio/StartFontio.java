/*
 * Resolves the launcher activity from the app's manifest, starts it under Robolectric and prints a
 * text tree of its visible views. It then prints the next activity it asked to start, if there is
 * one. Nothing is asserted, so the method fails only on an exception.
 */
package com.zalnorix.fontio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not one of the tests: run it by name, see the README): finds
 * the launcher activity through the manifest, drives it to resumed and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFontio {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first launcher activity that matches. An app with none throws
        // IndexOutOfBoundsException here.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        // setup drives the activity through create, start and resume until it is visible, so the
        // printed views are the ones on screen.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launcher: " + launcher.activityInfo.name);
        print(activity.getWindow().getDecorView(), "");
        // getNextStartedActivity returns an intent the activity fired during setup, such as a
        // redirect to another screen, or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("It starts: " + next.getComponent().getClassName());
        }
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // View.NO_ID is -1, so views without an id print no resource name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString()
                : view.getContentDescription() != null ? "[" + view.getContentDescription() + "]" : "";
        // Views that have neither a name nor text are not printed, but their children are still
        // walked. Each level of depth adds two spaces of indent.
        if (!name.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + " " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
