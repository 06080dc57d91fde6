/*
 * Shows a focusable PopupWindow holding a ListView of area code strings, dropped below the anchor.
 * An item click passes the position and matching AreaCode to the select listener, then dismisses
 * the popup, which fires the dismiss listener. Touches outside the popup dismiss it as well.
 */
package com.solrotra.sdk.oversea.hk.module.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solrotra.sdk.oversea.na.user.entity.AreaCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of mobile area codes under an anchor view, at most maxVisibleRows rows high.
 */
public class AreaCodePicker {

    public interface OnAreaCodeSelectListener {
        void onAreaCodeSelected(int position, AreaCode areaCode);
    }

    public interface OnPickerDismissListener {
        void onDismiss();
    }

    /**
     * Only the static show is used; the class is never instantiated.
     */
    private AreaCodePicker() {
    }

    public static void show(Activity activity, final List<AreaCode> areaCodes, int maxVisibleRows, View anchor,
                            final OnAreaCodeSelectListener selectListener, final OnPickerDismissListener dismissListener) {
        List<String> names = new ArrayList<>();
        for (AreaCode areaCode : areaCodes) {
            // Rows show getArea_code in the list's order, so a row position indexes areaCodes
            // directly.
            names.add(areaCode.getArea_code());
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));

        // 48 dp per row, converted to pixels; at density 3.0 a row is 144 px.
        int rowHeight = (int) (48 * activity.getResources().getDisplayMetrics().density);
        int width = anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Height is rows times rowHeight, with the row count clamped to between 1 and
        // maxVisibleRows. For example, 12 codes with a max of 5 give 5 rows, and an empty list
        // still gives 1 row. The last argument makes the popup focusable, so it takes key and
        // touch input.
        final PopupWindow popup = new PopupWindow(listView, width, rowHeight * Math.max(1, Math.min(areaCodes.size(), maxVisibleRows)), true);
        // A background drawable set alongside setOutsideTouchable lets touches outside the popup
        // dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        // The item is read before the listener runs, since the listener may reorder the list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AreaCode selected = areaCodes.get(position);
                selectListener.onAreaCodeSelected(position, selected);
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, after a selection as well as after an outside touch.
                dismissListener.onDismiss();
            }
        });
        popup.showAsDropDown(anchor);
    }
}
