/*
 * Lists the titles of RastarSdkUser's inside menu in a plain ListView. Tapping an entry opens a
 * WebFragment with that entry's url. Both title bar buttons exit the float window rather than
 * going back.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's "More" page: the inside menu from the server; an entry opens its page.
 */
public class MoreFragment extends BaseFragment {

    public static MoreFragment newInstance(Bundle bundle) {
        MoreFragment fragment = new MoreFragment();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.rastar_sdk_fragment_float_more, container, false);
        RSTitleBar titleBar = content.findViewById(R.id.rs_tb_float_more);
        titleBar.setTitleText(R.string.rastar_sdk_more);

        // A copy taken when the view is built. Click positions index this same copy, so a title
        // and its url stay aligned even if the SDK's list changes later.
        final List<MenuItemData> items = new ArrayList<>(RastarSdkUser.getInstance().getInsideMenuDataList());
        List<String> titles = new ArrayList<>();
        for (MenuItemData item : items) {
            titles.add(item.getTitle());
        }
        ListView listView = content.findViewById(R.id.rs_lv_float_more);
        // simple_list_item_1 shows each title as a single line of text.
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // WebFragment reads this value under the key "url".
                bundle.putString("url", items.get(position).getUrl());
                openNewFragmentWithoutAnimation(WebFragment.newInstance(bundle));
            }
        });
        return content;
    }

    @Override
    public void onClick(View v) {
        // Back exits as well; the other pages here call back() for it.
        if (v.getId() == RSTitleBar.BACK_BUTTON_ID || v.getId() == RSTitleBar.CLOSE_BUTTON_ID) {
            exit();
        }
    }
}
