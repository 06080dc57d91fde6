/*
 * Takes the current and new password and submits them through RastarSdkUser.changePassword. The
 * submit button is re-enabled when the callback returns. A 200 code shows a toast and goes back;
 * any other code shows the server's message in the tip line. The forgot link instead hands off to
 * FloatVerifyCodeFragment, and the type it passes depends on hadBoundAccount(4).
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * Change the password with the current one. "Forgot password" goes through a code sent to the
 * bound email (FloatVerifyCodeFragment type 1) or, without an email, the bound phone (type 2).
 */
public class ChangePasswordFragment extends BaseFragment {

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private TextView tipsView;
    private Button submitButton;

    public static ChangePasswordFragment newInstance(Bundle bundle) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.rastar_sdk_fragment_float_change_pwd, container, false);
        RSTitleBar titleBar = content.findViewById(R.id.rs_tb_float_change_pwd);
        titleBar.setTitleText(R.string.rastar_sdk_change_pwd);
        oldPasswordInput = content.findViewById(R.id.rs_et_float_change_pwd_old);
        newPasswordInput = content.findViewById(R.id.rs_et_float_change_pwd_new);
        tipsView = content.findViewById(R.id.rs_tv_float_change_pwd_tips);
        submitButton = content.findViewById(R.id.rs_btn_float_change_pwd_submit);
        // Only the new password field gets forbidCNInput; the old one takes input as typed.
        forbidCNInput(newPasswordInput);
        submitButton.setOnClickListener(this);
        content.findViewById(R.id.rs_btn_float_change_pwd_forget).setOnClickListener(this);
        return content;
    }

    @Override
    public void onClick(View v) {
        // Each click clears the previous tip first.
        tipsView.setVisibility(View.INVISIBLE);
        int id = v.getId();
        if (id == RSTitleBar.BACK_BUTTON_ID) {
            back();
        } else if (id == RSTitleBar.CLOSE_BUTTON_ID) {
            exit();
        } else if (id == R.id.rs_btn_float_change_pwd_forget) {
            Bundle params = new Bundle();
            // Bind type 4 is the same key FloatVerifyCodePresenter reads for the bound email. An
            // account with a bound email gets TYPE_FORGET_PWD, and every other account gets
            // TYPE_CHANGE_PWD.
            params.putInt(FloatVerifyCodeFragment.EXTRA_TYPE, RastarSdkUser.getInstance().hadBoundAccount(4) ? FloatVerifyCodeFragment.TYPE_FORGET_PWD : FloatVerifyCodeFragment.TYPE_CHANGE_PWD);
            openNewFragmentWithoutAnimation(FloatVerifyCodeFragment.newInstance(params));
        } else if (id == R.id.rs_btn_float_change_pwd_submit) {
            String oldPassword = oldPasswordInput.getText().toString().trim();
            String newPassword = newPasswordInput.getText().toString().trim();
            // Both fields are required. No length or match rule is checked here, so the server
            // judges the rest.
            if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
                showTip(getString(R.string.rastar_sdk_please_input_password));
                return;
            }
            // Disabled until the callback returns, whatever the result, so a second tap cannot
            // send a duplicate request.
            submitButton.setEnabled(false);
            RastarSdkUser.getInstance().changePassword(requireActivity(), oldPassword, newPassword, new RastarCallback() {
                @Override
                public void onResult(RastarResult result) {
                    submitButton.setEnabled(true);
                    // 200 is the success code these pages check.
                    if (200 == result.code) {
                        showShortToastTips(getString(R.string.rastar_sdk_set_pwd_success));
                        back();
                    } else {
                        showTip(result.msg);
                    }
                }
            });
        }
    }

    private void showTip(String tip) {
        tipsView.setText(tip);
        tipsView.setVisibility(View.VISIBLE);
    }
}
