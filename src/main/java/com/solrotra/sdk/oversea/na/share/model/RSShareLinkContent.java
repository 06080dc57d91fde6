/*
 * An immutable link share, built through Builder. The tag and the link are copied from the builder
 * when build is called.
 */
package com.solrotra.sdk.oversea.na.share.model;

import android.net.Uri;

/**
 * A link to share.
 */
public class RSShareLinkContent extends RSShareContent {

    private final Uri linkUri;

    private RSShareLinkContent(Builder builder) {
        super(builder.tag);
        this.linkUri = builder.linkUri;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public static class Builder {

        private Uri linkUri;

        private String tag;

        public Builder setLinkUri(Uri linkUri) {
            this.linkUri = linkUri;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * No field is checked; a builder with nothing set gives content with a null link and a
         * null tag.
         */
        public RSShareLinkContent build() {
            return new RSShareLinkContent(this);
        }
    }
}
