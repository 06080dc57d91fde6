/*
 * Reads extra_type and extra_email once in onCreate. On submit it requires a non-empty password
 * that matches the confirmation, then calls RastarSdkUser.setPassword with the email and an action
 * derived from the type. The submit button is disabled for the request and re-enabled whatever the
 * result. On a 200 code it records the password flag through a new AccountSecurityPresenter
 * without a view, shows a toast and goes back; otherwise it shows the server's message.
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
import com.solrotra.sdk.oversea.hk.module.floatwindow.presenter.AccountSecurityPresenter;
import com.solrotra.sdk.oversea.hk.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * New password after the verification step. extra_type: 1 forgotten (verified by email, whose
 * address comes in extra_email), 2 change, 3 first password (both verified by phone, as
 * "change_pwd"). On success the account is marked as having a password and the page goes back
 * param_back_level pages.
 */
public class FloatSetPwdFragment extends BaseFragment {

    private EditText passwordInput;
    private EditText confirmInput;
    private TextView tipsView;
    private Button submitButton;

    /**
     * Defaults to 3, the first-password case, when there are no arguments or no extra_type.
     */
    private int type = 3;
    /**
     * Passed to setPassword as is; it stays empty when extra_email is absent.
     */
    private String email = "";

    public static FloatSetPwdFragment newInstance(Bundle bundle) {
        FloatSetPwdFragment fragment = new FloatSetPwdFragment();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            type = args.getInt("extra_type", 3);
            email = args.getString("extra_email", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.rastar_sdk_fragment_float_set_pwd, container, false);
        RSTitleBar titleBar = content.findViewById(R.id.rs_tb_float_set_pwd);
        // Only type 3 gets the set-password title; types 1 and 2 share the change title.
        titleBar.setTitleText(3 == type ? R.string.rastar_sdk_set_pwd : R.string.rastar_sdk_change_pwd);
        passwordInput = content.findViewById(R.id.rs_et_float_set_pwd_pwd);
        confirmInput = content.findViewById(R.id.rs_et_float_set_pwd_confirm);
        tipsView = content.findViewById(R.id.rs_tv_float_set_pwd_tips);
        submitButton = content.findViewById(R.id.rs_btn_float_set_pwd_submit);
        // Both fields get forbidCNInput, so the two texts are entered under the same rule.
        forbidCNInput(passwordInput);
        forbidCNInput(confirmInput);
        submitButton.setOnClickListener(this);
        return content;
    }

    @Override
    public void onClick(View v) {
        tipsView.setVisibility(View.INVISIBLE);
        int id = v.getId();
        if (id == RSTitleBar.BACK_BUTTON_ID) {
            back();
        } else if (id == RSTitleBar.CLOSE_BUTTON_ID) {
            exit();
        } else if (id == R.id.rs_btn_float_set_pwd_submit) {
            String password = passwordInput.getText().toString().trim();
            // An empty password is caught before the match check, so two empty fields show the
            // input tip, not the mismatch tip.
            if (TextUtils.isEmpty(password)) {
                showTip(getString(R.string.rastar_sdk_please_input_password));
                return;
            }
            // Both sides are trimmed before comparing, so leading or trailing spaces do not cause
            // a mismatch.
            if (!password.equals(confirmInput.getText().toString().trim())) {
                showTip(getString(R.string.rastar_sdk_password_not_match));
                return;
            }
            submitButton.setEnabled(false);
            // The action is the one the verification step verified.
            String action = 1 == type ? "forget_pwd" : "change_pwd";
            // Types 2, 3 and any other value send change_pwd; only type 1 sends forget_pwd.
            RastarSdkUser.getInstance().setPassword(requireActivity(), email, password, action, new RastarCallback() {
                @Override
                public void onResult(RastarResult result) {
                    submitButton.setEnabled(true);
                    if (200 == result.code) {
                        // The presenter gets a null view and is used only for markPasswordSet,
                        // which runs before back() leaves this page.
                        new AccountSecurityPresenter(requireActivity(), null).markPasswordSet();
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
