/*
 * A tip dialog with no title, whose layout and single button are set up in onCreate.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solrotra.sdk.oversea.hk.R;

/**
 * Tip dialog about the float ball, closed by its button.
 */
public class FloatDialog extends Dialog {

    public FloatDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects a feature request once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rastar_sdk_dialog_float);
        findViewById(R.id.rs_btn_float_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only dismisses the dialog, and no result is sent anywhere.
                dismiss();
            }
        });
    }
}
