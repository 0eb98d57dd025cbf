/*
 * Hosts a WebView page full screen under its own title bar, reading the title, a color and the url
 * from the intent that started it. onCreate finds the layout's views and passes them to a
 * WebViewHelper. The pause, resume and destroy callbacks forward to the web view and the helper.
 * The back arrow and the back key both step back through page history and finish the activity only
 * when no earlier page remains.
 */
package com.cynetor.ad.vo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynetor.ad.R;
import com.cynetor.ad.WebViewHelper;

public class AppWebActivity extends Activity {

    private WebViewHelper helper;
    private WebView webView;
    private ImageView backButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private String url;
    /**
     * An empty default keeps title and color non-null when the intent leaves them out, but url is
     * left null if no url extra was sent.
     */
    private String title = "";
    private String color = "";

    /**
     * The click listener below reaches the web view through this static method instead of the
     * field.
     */
    public static WebView getWebView(AppWebActivity host) {
        return host.webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Window features can only be requested before any content view is set, so this call
            // must stay ahead of setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.webview_app);
            if (getIntent().hasExtra("title")) {
                title = getIntent().getStringExtra("title");
            }
            if (getIntent().hasExtra("color")) {
                color = getIntent().getStringExtra("color");
            }
            if (getIntent().hasExtra("url")) {
                url = getIntent().getStringExtra("url");
            }
            titleView = findViewById(R.id.tv_title);
            progressBar = findViewById(R.id.progress_bar);
            backButton = findViewById(R.id.iv_back);
            webView = findViewById(R.id.webView);
            // The helper is built from this view, this activity and the url, then init gives it
            // the progress bar, title view and title in a single step.
            helper = new WebViewHelper(webView, this, url);
            helper.init(progressBar, titleView, title);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        if (AppWebActivity.getWebView(AppWebActivity.this).canGoBack()) {
                            AppWebActivity.getWebView(AppWebActivity.this).goBack();
                        } else {
                            AppWebActivity.this.finish();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // This check covers the case where an exception in onCreate left helper unset.
            if (helper != null) {
                helper.destroy();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            } catch (Exception e) {
                // If checking or moving through the history throws, the key is reported as not
                // handled.
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            webView.onPause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            webView.onResume();
            // The web view's own onResume is followed by resumeTimers, which acts on all WebViews
            // in the process.
            webView.resumeTimers();
        } catch (Exception e) {
        }
    }
}
