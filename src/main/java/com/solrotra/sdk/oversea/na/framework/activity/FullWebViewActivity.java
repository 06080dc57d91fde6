/*
 * Shows one web page full screen inside a WebView. onCreate reads the address from the launching
 * intent and loads it, and the back key first walks the page's own history. Every way out goes
 * through close, so the caller always sees the same result.
 */
package com.solrotra.sdk.oversea.na.framework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.R;

/**
 * Full-screen page of the SDK (service centre, gift centre): loads the "url" extra in a WebView;
 * the close button or back key ends it with RESULT_OK.
 */
public class FullWebViewActivity extends Activity {

    public static final String EXTRA_URL = "url";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rastar_sdk_dialog_service_center);
        webView = findViewById(R.id.rastar_sdk_service_center_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.rastar_sdk_ibtn_service_center_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing or empty extra ends the page at once, and the caller still receives RESULT_OK,
        // just as after a normal close.
        if (TextUtils.isEmpty(url)) {
            LogUtils.e("FullWebViewActivity: no url given");
            close();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        close();
    }

    private void close() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView releases its native resources; clearing the field makes a later
        // onBackPressed skip straight to close.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
