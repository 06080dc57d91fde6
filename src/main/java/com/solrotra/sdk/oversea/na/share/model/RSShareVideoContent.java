/*
 * An immutable video share, built through Builder, holding the video Uri, a title, a description
 * and the tag of the base class.
 */
package com.solrotra.sdk.oversea.na.share.model;

import android.net.Uri;

/**
 * A video to share, with its title and description.
 */
public class RSShareVideoContent extends RSShareContent {

    private final Uri videoUri;

    private final String contentTitle;

    private final String contentDescription;

    /**
     * Copies the builder's fields at build time; changing the builder afterwards does not affect
     * content that is already built.
     */
    private RSShareVideoContent(Builder builder) {
        super(builder.tag);
        this.videoUri = builder.videoUri;
        this.contentTitle = builder.contentTitle;
        this.contentDescription = builder.contentDescription;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    /**
     * Every setter returns the same builder for chaining, and any field left unset stays null.
     */
    public static class Builder {

        private Uri videoUri;

        private String contentTitle;

        private String contentDescription;

        private String tag;

        public Builder setVideoUri(Uri videoUri) {
            this.videoUri = videoUri;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Each call creates a new content object from the builder's current values; nothing is
         * validated.
         */
        public RSShareVideoContent build() {
            return new RSShareVideoContent(this);
        }
    }
}
