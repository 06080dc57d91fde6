/*
 * Facebook share component that holds no fields and passes each share request, unchanged, to the
 * FacebookShare singleton.
 */
package com.solrotra.sdk.oversea.facebook.share;

import android.app.Activity;
import android.net.Uri;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.share.RSAbsShare;
import com.solrotra.sdk.oversea.na.share.model.RSShareContent;

/**
 * The SHARE "FACEBOOK" component: hands shares on to FacebookShare.
 */
public class RSFBShare extends RSAbsShare {

    @Override
    public void share(Activity activity, RSShareContent content, RastarCallback callback) {
        FacebookShare.getInstance().share(activity, content, callback);
    }

    @Override
    public void shareToFacebook(Activity activity, Uri mediaUri, int mediaType, RastarCallback callback) {
        // Media shares go to the FacebookShare overload that takes a Uri and a media type.
        FacebookShare.getInstance().share(activity, mediaUri, mediaType, callback);
    }

    /**
     * Nothing to release, since the class holds no fields.
     */
    @Override
    public void dispose() {

    }
}
