/*
 * Holds the user on a permission screen until storage access is granted, then runs FontSetup.init
 * and closes. Back presses are swallowed, so pressing back does not leave it.
 */
package com.zalnorix.fontio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.zalnorix.fontio.setup.FontSetup;

public class FontioSplash extends AppCompatActivity {
    AppCompatButton grantButton;

    @Override
    public void onBackPressed() {
        // ignore back button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fontio_splash);
        grantButton = findViewById(R.id.grant_button);
        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for both storage permissions under request code 199, the code matched in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(FontioSplash.this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 199);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 199:
                // Only the first result, read access, is checked; on refusal nothing happens and
                // the screen stays for another try.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FontSetup.init();
                    finish();
                }
        }
    }
}
