/*
 * Shows a web page whose address arrives in the launching intent's extras under the key
 * drag_tip_done; with no such value, the layout is shown with nothing loaded.
 */
package com.zalnorix.fontio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FontioWebActivity extends AppCompatActivity {
    private final String tag = this.getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fontio_web);

        String WEB_URL = getIntent().getExtras().getString("drag_tip_done");
        if (WEB_URL != null) {
            Log.d(tag, "onCreate: address not null");
            Log.e(tag, "onCreate: " + WEB_URL);

            WebView webView = findViewById(R.id.webview);
            webView.loadUrl(WEB_URL);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link the user follows loads in this same WebView instead of being
                    // passed to another app.
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }
}
