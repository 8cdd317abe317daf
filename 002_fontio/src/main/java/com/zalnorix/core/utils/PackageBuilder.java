package com.zalnorix.core.utils;

import android.app.Activity;

/** SKELETON: to be written (issue 6). */
public class PackageBuilder {
    public PackageBuilder(Activity activity, boolean premium) { }
    public void init() { }
    public void buildFlashablePackage(String name, String regular, String bold, String italic, String light, String boldItalic) { }
    public void buildSubsPackage(String name, String regular, String bold, String italic, String light, String boldItalic) { }
    public void buildCmtePackage(String name, String regular, String bold, String italic, String light, String boldItalic) { }
    public void inject(String name, String regular, String bold, String italic, String light, String boldItalic) { }
    public void install(int requestCode, String fontPath) { }
    /** True where a root shell can be run: the su command (system property fontio.su, else "su") runs. */
    public static boolean hasRoot() { return false; }
}
