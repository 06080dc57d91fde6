/*
 * Backs a ListView with an in-memory list of FloatMenuItemData. Each row is filled from its item's
 * data and from two outside states, both read on every getView. One is the hasNewMsg flag, which
 * only affects type 3 rows; the other is the ListView's checked positions.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.na.user.entity.FloatMenuItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the drawer's menu: the item's title, highlighted while checked in the list, with an
 * unread marker on the customer-service item (type 3).
 */
public class FloatMenuAdapter extends BaseAdapter {

    private final Context context;
    private final ListView listView;
    /**
     * Only ever appended to; positions are indexes into this list and also serve as item ids.
     */
    private final List<FloatMenuItemData> items = new ArrayList<>();
    private boolean hasNewMsg;

    public FloatMenuAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public void setHasNewMsg(boolean hasNewMsg) {
        this.hasNewMsg = hasNewMsg;
        notifyDataSetChanged();
    }

    /**
     * Passing notify false lets a caller add several items and call notifyDataSetChanged once at
     * the end.
     */
    public void addItem(FloatMenuItemData item, boolean notify) {
        items.add(item);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * @return the position of the first item of the type, or -1 when there is none
     */
    public int getPositionByType(int type) {
        // A linear scan, so when types repeat the first position wins.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FloatMenuItemData getItem(int position) {
        // Out-of-range positions give null instead of throwing, unlike getView, which indexes the
        // list directly.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rastar_sdk_item_float_menu, parent, false);
        }
        FloatMenuItemData item = items.get(position);
        TextView titleView = convertView.findViewById(R.id.rs_tv_item_float_menu_title);
        // An item without item data shows an empty title.
        titleView.setText(null == item.getItemData() ? "" : item.getItemData().getTitle());
        convertView.findViewById(R.id.rs_view_item_float_menu_red_dot)
                .setVisibility(3 == item.getType() && hasNewMsg ? View.VISIBLE : View.GONE);
        // Activated state follows the ListView's checked position, so the highlight depends on the
        // list having a choice mode and on the caller setting the checked item.
        convertView.setActivated(listView.isItemChecked(position));
        return convertView;
    }
}
