/*
 * Shows a web page in a screen started through forward, which packs the url and two flags into the
 * intent. onCreate may append the signed-in uid and token as query parameters, hides the title bar
 * if asked, makes the back button finish the screen, and hands the web view, progress bar and
 * title view to WebViewHelper. onDestroy releases the helper.
 */
package com.valvonor.common.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynetor.ad.WebViewHelper;
import com.valvonor.common.CommonAppConfig;
import com.valvonor.main.R;

/**
 * A web page screen: the page's title in the title bar, load progress under it, back closes.
 */
public class WebViewActivity extends AbsActivity {
    /**
     * Intent extra keys shared by forward and onCreate; changing a key on only one side loses that
     * value.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_ADD_ARGS = "addArgs";
    private static final String EXTRA_SHOW_TITLE = "showTitle";

    private WebViewHelper webViewHelper;

    /**
     * @param addArgs   appends the signed-in user's uid and token to the url
     * @param showTitle shows the title bar (title and back button)
     */
    public static void forward(Context context, String url, boolean addArgs, boolean showTitle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ADD_ARGS, addArgs);
        intent.putExtra(EXTRA_SHOW_TITLE, showTitle);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.webview_app;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        // Only a non-null url is rebuilt, and only when addArgs was set; the default of false
        // leaves the url as it was passed.
        if (url != null && intent.getBooleanExtra(EXTRA_ADD_ARGS, false)) {
            CommonAppConfig config = CommonAppConfig.getInstance();
            url = Uri.parse(url).buildUpon()
                    .appendQueryParameter("uid", config.getUid())
                    .appendQueryParameter("token", config.getToken())
                    .build().toString();
        }
        TextView titleView = findViewById(R.id.tv_title);
        // The show-title default is true, so an intent without the extra keeps the bar; it is the
        // title view's parent that is hidden, so the whole bar goes and not just the text.
        if (!intent.getBooleanExtra(EXTRA_SHOW_TITLE, true)) {
            ((View) titleView.getParent()).setVisibility(View.GONE);
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        WebView webView = findViewById(R.id.webView);
        webViewHelper = new WebViewHelper(webView, this, url);
        // The title view is passed even when its bar is hidden.
        webViewHelper.init(progressBar, titleView, null);
    }

    @Override
    protected void onDestroy() {
        // webViewHelper is only assigned at the end of onCreate, so it can still be null here if
        // onCreate stopped before that.
        if (webViewHelper != null) {
            webViewHelper.destroy();
        }
        super.onDestroy();
    }
}
