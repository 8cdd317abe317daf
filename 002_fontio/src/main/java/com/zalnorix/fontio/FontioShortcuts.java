package com.zalnorix.fontio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.e_2;
import android.util.Log;
import android.widget.Toast;

import com.zalnorix.a.e.g;
import com.zalnorix.c.c_2;

/**
 * Handles all shortcuts
 * */
public class FontioShortcuts extends e_2 {

    /**
     * Opens the file picker straight away. The launching intent's data is only logged and not
     * used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        Intent getSchemaDataIntent = getIntent();
        if(getSchemaDataIntent != null) {
            Uri data = getSchemaDataIntent.getData();
            if (data != null) {
                Log.e("FILE_DATA", data.toString());
            }
        }

        c_2 fontioLister = new c_2.a_2()
                .a(FontioShortcuts.this)
                .a(FontioShortcuts.this.getFragmentManager())
                .a(true)
                .b(true)
                .a("file").a();

        fontioLister.a(new c_2.e_2() {
            @Override
            public void a(String filePath) {
                // Only a path for which g.a returns true goes to the installer; anything else gets
                // a toast.
                if(g.a(filePath)) {
                    com.zalnorix.a.e.a_2 installer = new com.zalnorix.a.e.a_2(FontioShortcuts.this,
                            FontioPreview.billingProcessor.a("fontio_premium_app"));
                    installer.a();
                    installer.a(788, filePath);
                } else {
                    Toast.makeText(getApplicationContext(), "Please choose a ttf/otf file.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        fontioLister.a();
    }
}
