/*
 * Shows the web pay page full screen in a dialog and turns the page's script calls into one
 * RastarCallback result. The page calls the PayWebScript methods. finish moves the call to the
 * main thread, reports the code and then dismisses the dialog. The dismiss listener reports 5003
 * whenever the dialog closes without an earlier result. setPayData must run before show, because
 * show loads payUrl and report passes callback on.
 */
package com.solrotra.sdk.oversea.na.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.R;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;

/**
 * The web pay page in a dialog. The page reports through the script object "RSPayWeb":
 * paySuccess() gives 5001, payFail(msg) 5002, close() or leaving the dialog 5003. One result per
 * dialog.
 */
public class PayWebDialog extends Dialog {

    public static final String JS_OBJECT_NAME = "RSPayWeb";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final WebView webView;
    private RastarCallback callback;
    private String payUrl;
    /**
     * Set by the first report; every later report is dropped, so each dialog gives its callback
     * one result.
     */
    private boolean reported = false;

    public PayWebDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rastar_sdk_pay_pay_ing_dialog);
        // Touching outside does not close the page; the dialog still closes on dismiss or cancel,
        // and that is reported as 5003.
        setCanceledOnTouchOutside(false);
        webView = findViewById(R.id.rs_ppid_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new PayWebScript(), JS_OBJECT_NAME);
        // Runs on every close. After finish, reported is already true, so this adds nothing. It
        // only reports 5003 when the dialog is closed without a page result, for example by the
        // back key.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                report(5003, "Pay canceled.");
            }
        });
    }

    public void setPayData(RastarCallback callback, String url) {
        this.callback = callback;
        this.payUrl = url;
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            // Set after super.show so the window fills the screen.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        LogUtils.d("PayWebDialog load -> " + payUrl);
        webView.loadUrl(payUrl);
    }

    private void report(int code, String msg) {
        if (reported) {
            return;
        }
        reported = true;
        RastarResult.onResult(callback, code, msg, null);
    }

    /**
     * Script interface calls arrive off the main thread, so both steps are posted to the main
     * looper. report runs before dismiss so the page's own code wins over the 5003 that the
     * dismiss listener would send.
     */
    private void finish(final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                report(code, msg);
                // Skips dismiss when the dialog has already closed, for example after a late page
                // call.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    /** The page's calls, made on the page's thread. */
    public class PayWebScript {

        @JavascriptInterface
        public void paySuccess() {
            finish(5001, "Pay successfully.");
        }

        @JavascriptInterface
        public void payFail(String msg) {
            finish(5002, msg);
        }

        @JavascriptInterface
        public void close() {
            finish(5003, "Pay canceled.");
        }
    }
}
