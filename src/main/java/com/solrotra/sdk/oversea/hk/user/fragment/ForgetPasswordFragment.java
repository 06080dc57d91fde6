/*
 * Collects the email, code and new password and hands every action to a PasswordResetPresenterImpl
 * created in onCreate, before any view exists. The presenter drives the page back through the view
 * methods: which step is visible, an error on one field, a general tip, or completion. The title
 * bar's back and close buttons share the onClick used by the step buttons and are told apart by
 * the RSTitleBar ids.
 */
package com.solrotra.sdk.oversea.hk.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.hk.user.contract.PasswordResetContract;
import com.solrotra.sdk.oversea.hk.user.presenter.PasswordResetPresenterImpl;
import com.solrotra.sdk.oversea.na.base.BaseFragment;

/**
 * Forgotten password page: email and code (step 1), then the new password (step 2). Done, it goes
 * back to the sign-in page.
 */
public class ForgetPasswordFragment extends BaseFragment implements PasswordResetContract.PasswordResetView {

    private PasswordResetContract.PasswordResetPresenter presenter;
    private EditText emailInput, vcodeInput, passwordInput;
    private View stepOne, stepTwo;
    private TextView tipsView;

    public static ForgetPasswordFragment newInstance(Bundle args) {
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // extra_type defaults to 1 both when there are no arguments and when the key is absent.
        int type = null == getArguments() ? 1 : getArguments().getInt("extra_type", 1);
        setPresenter(new PasswordResetPresenterImpl(requireActivity(), this, type));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rastar_sdk_fragment_forget_password, container, false);
        emailInput = rootView.findViewById(R.id.rs_et_reset_email);
        vcodeInput = rootView.findViewById(R.id.rs_et_reset_vcode);
        passwordInput = rootView.findViewById(R.id.rs_et_reset_pwd);
        stepOne = rootView.findViewById(R.id.rs_ll_reset_step_one);
        stepTwo = rootView.findViewById(R.id.rs_ll_reset_step_two);
        tipsView = rootView.findViewById(R.id.rs_tv_reset_tips);
        // Applied only to the new password; the email and code fields are left as they are.
        forbidCNInput(passwordInput);
        rootView.findViewById(R.id.rs_btn_reset_send).setOnClickListener(this);
        rootView.findViewById(R.id.rs_btn_reset_next).setOnClickListener(this);
        rootView.findViewById(R.id.rs_btn_reset_submit).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // BaseFragment sees every click first; the branches below then act on the id.
        super.onClick(v);
        int id = v.getId();
        if (id == RSTitleBar.BACK_BUTTON_ID) {
            back();
        } else if (id == RSTitleBar.CLOSE_BUTTON_ID) {
            exit();
        } else if (id == R.id.rs_btn_reset_send) {
            // Sending the code passes both fields, so the presenter also gets whatever is in the
            // code box.
            presenter.sendResetVcode(emailInput.getText().toString().trim(), vcodeInput.getText().toString().trim());
        } else if (id == R.id.rs_btn_reset_next) {
            presenter.checkResetInput(emailInput.getText().toString().trim(), vcodeInput.getText().toString().trim());
        } else if (id == R.id.rs_btn_reset_submit) {
            // The final submit passes the email and new password, not the code field.
            presenter.resetPassword(emailInput.getText().toString().trim(), passwordInput.getText().toString().trim());
        }
    }

    @Override
    public void showResetStep(int step) {
        // Any step other than 1 or 2 hides both groups.
        stepOne.setVisibility(1 == step ? View.VISIBLE : View.GONE);
        stepTwo.setVisibility(2 == step ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showResetStepTips(int type, String tips) {
        // 1 marks the email and 2 the code; every other type falls to the password field.
        EditText input = 1 == type ? emailInput : 2 == type ? vcodeInput : passwordInput;
        input.setError(tips);
    }

    @Override
    public void showResetTips(String msg) {
        tipsView.setText(msg);
    }

    @Override
    public void onResetDone(int type) {
        // type is not read; every completed reset shows the same toast and goes back one page.
        showShortToastTips(getString(R.string.rastar_sdk_reset_password_success));
        back();
    }

    @Override
    public void setPresenter(PasswordResetContract.PasswordResetPresenter presenter) {
        this.presenter = presenter;
    }
}
