/*
 * Swaps an ImageView's resource between two ids on every text change, choosing the filled id while
 * the text is non-empty.
 */
package com.solrotra.sdk.oversea.hk.module.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

/**
 * Shows an input's icon in its filled form while the input has text, in its empty form otherwise.
 */
public class InputIconWatcher implements TextWatcher {

    private final ImageView icon;
    private final int emptyRes;
    private final int filledRes;

    public InputIconWatcher(ImageView icon, int emptyRes, int filledRes) {
        this.icon = icon;
        this.emptyRes = emptyRes;
        this.filledRes = filledRes;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null icon makes the watcher do nothing; only afterTextChanged acts, since the other
        // two callbacks are empty.
        if (null != icon) {
            icon.setImageResource(s.length() > 0 ? filledRes : emptyRes);
        }
    }
}
