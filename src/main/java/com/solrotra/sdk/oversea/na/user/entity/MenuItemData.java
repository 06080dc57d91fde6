/*
 * Menu entry whose only field set in code is the title, through the constructor; tag, url and
 * order have no setters, so they stay null, null and 0 unless filled from the server answer.
 */
package com.solrotra.sdk.oversea.na.user.entity;

/**
 * One float-window menu entry from the SDK server: its title, tag (e.g. "kefu_display",
 * "gift_display"), page URL and sort order.
 */
public class MenuItemData {

    private String title;

    private String tag;

    private String url;

    private int order;

    public MenuItemData(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public int getOrder() {
        return order;
    }
}
