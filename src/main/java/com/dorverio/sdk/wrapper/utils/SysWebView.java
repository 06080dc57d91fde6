/*
 * WebView subclass that wires its two clients to the owning RuntimeActivity. The WebViewClient
 * serves cached responses for URLs that ResCacheControl places under the main web, and otherwise
 * falls back to normal loading. It also tracks whether the main frame failed: a failure swaps the
 * progress bar for the network-error layout, while a clean finish stops the activity's timer and
 * hides the loading-screen views. The chrome client drives the progress bar and passes
 * file-chooser requests to the activity.
 */
package com.dorverio.sdk.wrapper.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorverio.sdk.wrapper.runtime.ResCacheControl;
import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.dorverio.sdk.wrapper.runtime.SDKInterface;
import com.dorverio.sdk.wrapper.runtime.WebIntercepter;
import com.dorrezo.maplestory.R;

/**
 * The game page's WebView: JavaScript with SDKInterface as the page's bridge object, game files
 * served from the local cache, page progress, load errors and the file chooser shown through the
 * RuntimeActivity's views.
 */
public class SysWebView extends WebView {

    /** Name of the bridge object on the page (window.SDKInterface). */
    public static final String JS_INTERFACE_NAME = "SDKInterface";

    private final RuntimeActivity mActivity;
    /**
     * Set by a main-frame error and cleared at each page start. This keeps onPageFinished of a
     * failed load from hiding the loading screen behind the error layout.
     */
    private boolean mLoadFailed = false;

    public SysWebView(RuntimeActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        mActivity = activity;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Added in the constructor, before any load, because a bridge object only appears on pages
        // loaded after it is added.
        addJavascriptInterface(new SDKInterface(activity), JS_INTERFACE_NAME);
        setWebViewClient(new GameWebViewClient());
        setWebChromeClient(new GameChromeClient());
    }

    private static void sendLog(String msg) {
        LogUtils.log("SysWebView --> " + msg);
    }

    private class GameWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (ResCacheControl.getInstance().isInMainWeb(url)) {
                // A null response means WebIntercepter has nothing for this URL, and the request
                // goes on to the network.
                WebResourceResponse response = WebIntercepter.getInstance().getInterceptRespone(url);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoadFailed = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failing subresources such as images are ignored; only the main document switches to
            // the error screen.
            if (!request.isForMainFrame()) {
                return;
            }
            sendLog("load error " + request.getUrl());
            mLoadFailed = true;
            mActivity.mPageLoadingProgressBar.setVisibility(View.GONE);
            mActivity.networkErrorContentLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mLoadFailed) {
                return;
            }
            sendLog("page finished " + url);
            // The page is up: the loading screen and its tips animation are no longer needed.
            mActivity.closeTimerHandler();
            // Ids missing from the current layout give null and are skipped.
            int[] loadingViews = {R.id.loadingBackground, R.id.gameLogo, R.id.barBg, R.id.loadingProgressBar, R.id.loadingBarText};
            for (int id : loadingViews) {
                View v = mActivity.findViewById(id);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    private class GameChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar hides; below 100 it shows and tracks the value.
            if (newProgress >= 100) {
                mActivity.mPageLoadingProgressBar.setVisibility(View.GONE);
            } else {
                mActivity.mPageLoadingProgressBar.setVisibility(View.VISIBLE);
                mActivity.mPageLoadingProgressBar.setProgress(newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true makes the WebView wait on this callback, so the activity has to pass
            // it the chosen URIs or null later.
            mActivity.uploadFiles = filePathCallback;
            mActivity.openFileChooseProcess();
            return true;
        }
    }
}
