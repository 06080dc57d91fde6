/*
 * Error reporter: showDebugDialog always logs the tag and info. Then, if the activity is live and
 * Debug_Switch is true in RSProperties, it builds the dialog on the UI thread with the tag as
 * title and the info as message.
 */
package com.solrotra.sdk.oversea.na.framework.view.debug;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.R;
import com.solrotra.sdk.oversea.na.core.RSProperties;

/**
 * Shows an error's details to the developer when the settings' Debug_Switch is on; otherwise
 * only logs them.
 */
public class DebugDialog extends Dialog {

    /**
     * Private, so the dialog is made only through showDebugDialog, after its checks.
     */
    private DebugDialog(Activity activity, String tag, String info) {
        super(activity, R.style.rastar_sdk_dialog_theme);
        setContentView(R.layout.rastar_sdk_debug_dialog);
        ((TextView) findViewById(R.id.rs_dd_title_tv)).setText(tag);
        ((TextView) findViewById(R.id.rs_dd_msg_tv)).setText(info);
        findViewById(R.id.rs_dd_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static void showDebugDialog(final Activity activity, final String tag, final String info) {
        LogUtils.e(String.format("[%s] %s", tag, info));
        // A missing switch reads as false, so by default only the logging happens.
        if (activity == null || activity.isFinishing()
                || !RSProperties.getInstance().getBoolean("Debug_Switch", false)) {
            return;
        }
        // The dialog must be built and shown on the UI thread, while callers may be on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DebugDialog(activity, tag, info).show();
            }
        });
    }
}
