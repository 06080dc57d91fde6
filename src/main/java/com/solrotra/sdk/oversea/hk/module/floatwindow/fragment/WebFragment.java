/*
 * Builds a WebView with JavaScript and DOM storage on and loads the url argument when it is
 * non-empty. The WebView is destroyed when the view goes away. A missing bundle or url leaves the
 * page blank.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.na.base.BaseFragment;

/**
 * A web page of the float window (gift centre, customer service, menu links): the "url" argument
 * in a WebView.
 */
public class WebFragment extends BaseFragment {

    private WebView webView;

    public static WebFragment newInstance(Bundle bundle) {
        WebFragment fragment = new WebFragment();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.rastar_sdk_fragment_float_web, container, false);
        webView = content.findViewById(R.id.rs_wv_float_web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside the page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());

        Bundle args = getArguments();
        // A missing bundle and a missing key both give null, which the empty check below treats
        // like "".
        String url = null == args ? null : args.getString("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != webView) {
            // destroy releases the WebView. The field is then cleared so the null check skips a
            // view that is already destroyed.
            webView.destroy();
            webView = null;
        }
    }
}
