/*
 * Shows a fixed title and a message picked from param_success_view_type. The close button exits
 * the float window; back and the OK button both go back. Missing arguments give view type 0, which
 * shows the generic bind-success text like any other unlisted value.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;

/**
 * Success page after a bind. param_success_view_type: 2 Google, 3 Facebook, 4 email, 5 changed
 * email, 6 Huawei, 7 phone, 8 changed phone. Its button (and the title bar's back) goes back
 * param_back_level pages, to the page the flow started from.
 */
public class BindSuccessFragment extends BaseFragment {

    public static BindSuccessFragment newInstance(Bundle bundle) {
        BindSuccessFragment fragment = new BindSuccessFragment();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.rastar_sdk_fragment_float_bind_success, container, false);
        Bundle args = getArguments();
        // Both a missing bundle and a missing key fall back to 0.
        int viewType = null == args ? 0 : args.getInt("param_success_view_type", 0);

        RSTitleBar titleBar = content.findViewById(R.id.rs_tb_float_bind_success);
        titleBar.setTitleText(R.string.rastar_sdk_bind_success);
        TextView messageView = content.findViewById(R.id.rs_tv_float_bind_success_msg);
        messageView.setText(messageOf(viewType));
        // Only the OK button is wired here. The title bar's back and close reach onClick by their
        // ids.
        content.findViewById(R.id.rs_btn_float_bind_success_ok).setOnClickListener(this);
        return content;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == RSTitleBar.CLOSE_BUTTON_ID) {
            exit();
        } else if (v.getId() == RSTitleBar.BACK_BUTTON_ID || v.getId() == R.id.rs_btn_float_bind_success_ok) {
            back();
        }
    }

    /**
     * Maps the view type to a string resource. For example, BindEmailFragment sends 4 for a new
     * email and 5 for a changed one. Types 0, 1 and anything above 8 fall to the generic text.
     */
    private static int messageOf(int viewType) {
        switch (viewType) {
            case 2:
                return R.string.rastar_sdk_bind_google_success;
            case 3:
                return R.string.rastar_sdk_bind_facebook_success;
            case 4:
                return R.string.rastar_sdk_bind_email_success;
            case 5:
                return R.string.rastar_sdk_change_email_success;
            case 6:
                return R.string.rastar_sdk_bind_huawei_success;
            case 7:
                return R.string.rastar_sdk_bind_phone_success;
            case 8:
                return R.string.rastar_sdk_change_phone_success;
            default:
                return R.string.rastar_sdk_bind_success;
        }
    }
}
