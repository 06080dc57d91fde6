/*
 * An activity that shows the deletion page in a WebView and switches to an error text on failure.
 * onCreate wires the close button, enables JavaScript and DOM storage, builds the page URL from
 * the current account and loads it. An empty URL and a main-frame load error both go through
 * showError, which hides the WebView and shows the text. onDestroy destroys the WebView.
 */
package com.solrotra.sdk.oversea.na.user.delete;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solrotra.sdk.oversea.na.R;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.utils.SDKWebUtils;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * The account-deletion page of the SDK server for the logged-in account; shows an error text when
 * the page can't be had.
 */
public class DeleteAccountActivity extends Activity {

    private WebView webView;

    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rastar_sdk_activity_delete_account);
        webView = findViewById(R.id.rastar_sdk_delete_account_webview);
        errorView = findViewById(R.id.rastar_sdk_tv_delete_account_error);
        findViewById(R.id.rastar_sdk_ibtn_delete_account_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a main-frame error hides the page; a failing image or script inside a
                // loaded page leaves it visible.
                if (request.isForMainFrame()) {
                    showError();
                }
            }
        });

        String url = SDKWebUtils.buildWebUrlWithParams(this, ApiUrl.API_DELETE_ACCOUNT,
                RastarSdkUser.getInstance().getAccountInfo());
        // An empty URL from the builder means there is nothing to load, so the error text shows
        // and loadUrl is never called.
        if (TextUtils.isEmpty(url)) {
            showError();
            return;
        }
        // The error text is hidden only once a URL exists; a later main-frame error shows it
        // again.
        errorView.setVisibility(View.GONE);
        webView.loadUrl(url);
    }

    private void showError() {
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Checked for null because onDestroy can run after onCreate failed before the view was
            // found.
            webView.destroy();
        }
        super.onDestroy();
    }
}
