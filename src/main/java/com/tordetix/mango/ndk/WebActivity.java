package com.tordetix.mango.ndk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Shows the page named by the "url" intent extra in a WebView with JavaScript enabled.
 */
public class WebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 接受传递过来的html路径
        Intent intent = getIntent();
        // No default is applied when the extra is absent.
        String szHtmlUrl = intent.getStringExtra("url");

        // 分配WebView
        LinearLayout layout = new LinearLayout(this);
        WebView webview = new WebView(this);
        webview.setWebViewClient(new WebViewClient() {
            // Returning false lets this WebView load clicked links itself rather than handing them
            // to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(szHtmlUrl);
        layout.addView(webview);

        setContentView(layout);
    }
}
