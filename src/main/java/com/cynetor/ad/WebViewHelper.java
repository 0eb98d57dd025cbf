/*
 * Prepares a WebView for an ad's landing page: the constructor keeps the view, its activity and
 * the start url, init applies the settings, attaches both clients and only then loads the url, and
 * destroy takes it all down. Call init once before anything loads, and call destroy last.
 */
package com.cynetor.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Sets up a WebView for the in-app browser: settings, page loads kept inside the view, load
 * progress into a bar and the page title into a TextView when no fixed title is given.
 */
public class WebViewHelper {
    private final WebView webView;
    private final Activity activity;
    private final String url;

    public WebViewHelper(WebView webView, Activity activity, String url) {
        this.webView = webView;
        this.activity = activity;
        this.url = url;
    }

    public void init(final ProgressBar progressBar, final TextView titleView, final String title) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode zooms out so the page's full width fits the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Also hides at 100, so the bar goes away even without onPageFinished; e.g. 40
                // shows the bar 40% filled.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A fixed title wins; the finishing check keeps a late title off a closing screen.
                if (TextUtils.isEmpty(title) && !activity.isFinishing()) {
                    titleView.setText(pageTitle);
                }
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public void destroy() {
        // Both clients are dropped before destroy so no late callback reaches the bar or the title
        // view.
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
    }
}
