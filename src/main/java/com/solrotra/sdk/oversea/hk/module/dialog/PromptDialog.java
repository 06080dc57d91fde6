/*
 * Thin chaining wrapper over AlertDialog.Builder: each setter forwards to the builder and returns
 * this, so calls can be chained before show.
 */
package com.solrotra.sdk.oversea.hk.module.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A prompt with a title, a message and up to two buttons, built step by step and then shown.
 */
public class PromptDialog {

    private final AlertDialog.Builder builder;

    public PromptDialog(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public PromptDialog title(int resId) {
        builder.setTitle(resId);
        return this;
    }

    public PromptDialog message(int resId) {
        builder.setMessage(resId);
        return this;
    }

    public PromptDialog positiveButton(int resId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(resId, listener);
        return this;
    }

    public PromptDialog negativeButton(int resId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(resId, listener);
        return this;
    }

    /**
     * Builds and shows a dialog from the current settings; calling it again shows a second,
     * separate dialog.
     */
    public AlertDialog show() {
        return builder.show();
    }
}
