/*
 * Base class for platform share components. It answers every share request with code 3002 unless a
 * subclass overrides it. dispose must be given by each subclass.
 */
package com.solrotra.sdk.oversea.na.share;

import android.app.Activity;
import android.net.Uri;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.share.model.RSShareContent;

/**
 * Base of the SHARE components. A platform overrides what it can share; the defaults answer 3002.
 */
public abstract class RSAbsShare {

    public void share(Activity activity, RSShareContent content, RastarCallback callback) {
        // The content is ignored here; only the callback gets the unsupported result.
        RastarResult.onResult(callback, 3002, "Share not supported", null);
    }

    public void shareToFacebook(Activity activity, Uri mediaUri, int mediaType, RastarCallback callback) {
        RastarResult.onResult(callback, 3002, "Share to Facebook not supported", null);
    }

    public abstract void dispose();
}
