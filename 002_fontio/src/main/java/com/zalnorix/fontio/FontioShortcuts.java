/*
 * Opens a file chooser as soon as the activity is created and, for a font file, hands its path to
 * PackageBuilder to install. The launching intent's data URI is only logged and does not affect
 * which file is used.
 */
package com.zalnorix.fontio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.zalnorix.chooser.FileChooser;
import com.zalnorix.core.utils.PackageBuilder;
import com.zalnorix.fontio.utils.FontUtils;

/**
 * Handles all shortcuts
 * */
public class FontioShortcuts extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent getSchemaDataIntent = getIntent();
        if(getSchemaDataIntent != null) {
            Uri data = getSchemaDataIntent.getData();
            if (data != null) {
                Log.e("FILE_DATA", data.toString());
            }
        }

        FileChooser fileChooser = new FileChooser.FileChooserBuilder()
                .withActivity(FontioShortcuts.this)
                .withFragmentManager(FontioShortcuts.this.getFragmentManager())
                .showHidden(true)
                .allowCustomPath(true)
                .setType("file").build();

        fileChooser.setOnSelectListener(new FileChooser.FileChooserListener() {
            @Override
            public void onSelect(String filePath) {
                // Only a path for which FontUtils.isFontFile returns true goes to the installer; anything else gets
                // a toast.
                if(FontUtils.isFontFile(filePath)) {
                    // The installer is told whether the fontio_premium_app purchase is held, read
                    // from the static billing object on FontioPreview; init is called before
                    // install.
                    PackageBuilder installer = new PackageBuilder(FontioShortcuts.this,
                            FontioPreview.billing.isPurchased("fontio_premium_app"));
                    installer.init();
                    installer.install(788, filePath);
                } else {
                    Toast.makeText(getApplicationContext(), "Please choose a ttf/otf file.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // show is called after the listener is set, so a pick made right away still reaches it.
        fileChooser.show();
    }
}
