/*
 * Immutable pair that ties a drawer entry type to the MenuItemData it shows; both are set once in
 * the constructor and never checked, so itemData may be null.
 */
package com.solrotra.sdk.oversea.na.user.entity;

/**
 * A float-window drawer entry: its type (1 account, 2 gift, 3 customer service, 4 more, 5 web
 * page) and the menu data it shows.
 */
public class FloatMenuItemData {

    private final int type;

    private final MenuItemData itemData;

    public FloatMenuItemData(int type, MenuItemData itemData) {
        this.type = type;
        this.itemData = itemData;
    }

    public int getType() {
        return type;
    }

    public MenuItemData getItemData() {
        return itemData;
    }
}
