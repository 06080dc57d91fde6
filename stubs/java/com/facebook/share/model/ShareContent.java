/*
 * Stand-in for the Facebook SDK's ShareContent: the base of the contents a ShareDialog shows,
 * with their optional hashtag.
 */
package com.facebook.share.model;

public abstract class ShareContent {
    private final ShareHashtag shareHashtag;

    ShareContent(ShareHashtag shareHashtag) {
        this.shareHashtag = shareHashtag;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }
}
