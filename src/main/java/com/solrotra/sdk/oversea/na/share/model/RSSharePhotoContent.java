/*
 * An immutable photo share, built through Builder. The builder's text becomes the tag of the base
 * class, so getTag returns it.
 */
package com.solrotra.sdk.oversea.na.share.model;

import android.net.Uri;

/**
 * A photo to share, with the text shown with it (its tag).
 */
public class RSSharePhotoContent extends RSShareContent {

    private final Uri photoUri;

    private RSSharePhotoContent(Builder builder) {
        // The text is passed up as the tag; there is no separate text field.
        super(builder.text);
        this.photoUri = builder.photoUri;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public static class Builder {

        private Uri photoUri;

        private String text;

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public RSSharePhotoContent build() {
            return new RSSharePhotoContent(this);
        }
    }
}
