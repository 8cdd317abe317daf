/*
 * Shows the app's preferences as the whole content of this activity, using a PreferenceFragment
 * built from R.xml.preferences; the fragment stores its values in the default shared preferences,
 * which the adapters read.
 */
package com.zalnorix.fontio;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

/** The settings screen: the preferences that the other screens read. */
public class FontioSettings extends AppCompatActivity {

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment by itself, so the fragment
        // is added only on the first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
