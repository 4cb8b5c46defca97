// Stand-in for the PayPal checkout (a billing service, not rebuilt): its page in a plain web view.
package com.lanravio.service.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The PayPal checkout page of the extra "url" in a web view. The page reports no payment back to
 * this screen, so leaving it returns 1011 (not paid); a paid order reaches the app through the
 * settings refresh when the caller resumes.
 */
public class PayPalWebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Lets the loaded page run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page opens load in this web view instead of an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Set before the page loads, so leaving the screen in any way, back included, gives the
        // caller 1011.
        setResult(1011);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
