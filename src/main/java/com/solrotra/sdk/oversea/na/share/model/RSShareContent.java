/*
 * Base class for share content; it holds only the tag, which is set once by a subclass and never
 * changed.
 */
package com.solrotra.sdk.oversea.na.share.model;

/**
 * What to share; the subclasses hold a link, a photo or a video. The tag is the hashtag shown with
 * it.
 */
public abstract class RSShareContent {

    private final String tag;

    protected RSShareContent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
