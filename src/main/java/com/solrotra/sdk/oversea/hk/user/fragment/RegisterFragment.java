/*
 * Gathers the email, code and password and passes each action to a RegisterPresenterImpl. Each
 * change to the email text asks the presenter to check the account, and its reply lands in the
 * hint line. The send button's countdown runs on a main-thread Handler that uses this fragment as
 * its callback. onTimerStart posts 60, each message relabels the button and reposts one less after
 * a second, and either 0 or onTimerEnd restores the button.
 */
package com.solrotra.sdk.oversea.hk.user.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.hk.user.contract.RegisterContract;
import com.solrotra.sdk.oversea.hk.user.presenter.RegisterPresenterImpl;
import com.solrotra.sdk.oversea.na.base.BaseFragment;

/**
 * Email registration page: email, code (sent with a 60 s resend countdown) and password. A
 * successful registration signs in and closes the login screens.
 */
public class RegisterFragment extends BaseFragment implements RegisterContract.RegisterView, Handler.Callback {

    /**
     * Only messages with this what are handled; the same value is removed on teardown and when the
     * timer ends.
     */
    private static final int COUNTDOWN_WHAT = 1;

    private RegisterContract.RegisterPresenter presenter;
    private EditText emailInput, vcodeInput, passwordInput;
    private Button sendButton;
    private TextView accountHint;
    private View tipsAnchor;
    /**
     * Read from the extra_login_dialog_type argument, defaulting to 1. The submit passes true to
     * the presenter only when it is 1.
     */
    private int loginDialogType = 1;
    /**
     * Bound to the main looper, so countdown steps run on the UI thread whatever thread starts the
     * timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    public static RegisterFragment newInstance(Bundle args) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            loginDialogType = getArguments().getInt("extra_login_dialog_type", 1);
        }
        setPresenter(new RegisterPresenterImpl(requireActivity(), this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rastar_sdk_fragment_register, container, false);
        emailInput = rootView.findViewById(R.id.rs_et_register_email);
        vcodeInput = rootView.findViewById(R.id.rs_et_register_vcode);
        passwordInput = rootView.findViewById(R.id.rs_et_register_pwd);
        sendButton = rootView.findViewById(R.id.rs_btn_register_send);
        accountHint = rootView.findViewById(R.id.rs_tv_register_account_hint);
        tipsAnchor = rootView.findViewById(R.id.rs_v_register_tips_anchor);
        forbidCNInput(passwordInput);
        sendButton.setOnClickListener(this);
        rootView.findViewById(R.id.rs_btn_register_submit).setOnClickListener(this);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit with the text trimmed, so each keystroke produces a check.
                presenter.checkAccount(s.toString().trim());
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending countdown so no step runs against the destroyed view.
        handler.removeMessages(COUNTDOWN_WHAT);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == RSTitleBar.BACK_BUTTON_ID) {
            back();
        } else if (v.getId() == RSTitleBar.CLOSE_BUTTON_ID) {
            exit();
        } else if (v.getId() == R.id.rs_btn_register_send) {
            presenter.sendRegisterVcode(emailInput.getText().toString().trim());
        } else if (v.getId() == R.id.rs_btn_register_submit) {
            // The fourth argument is always null here; the last is true only when loginDialogType
            // is 1.
            presenter.registerAccount(emailInput.getText().toString().trim(), vcodeInput.getText().toString().trim(),
                    passwordInput.getText().toString().trim(), null, loginDialogType == 1);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for other messages leaves them to the Handler's own handling.
        if (msg.what != COUNTDOWN_WHAT || null == sendButton) {
            return false;
        }
        // Trace: 60 shows "60s" at once, then 59 after one second, down to 1 after 59 s. The
        // message carrying 0 arrives at 60 s and ends the timer.
        if (0 == msg.arg1) {
            onTimerEnd();
        } else {
            sendButton.setText(getString(R.string.rastar_sdk_resend) + " " + msg.arg1 + "s");
            // Each step posts the next itself, so removing the COUNTDOWN_WHAT messages stops the
            // chain.
            handler.sendMessageDelayed(handler.obtainMessage(COUNTDOWN_WHAT, msg.arg1 - 1, 0), 1000);
        }
        return true;
    }

    @Override
    public void showTips(String msg) {
        showSnackbarTips(tipsAnchor, msg);
    }

    @Override
    public void onSendFailed(String msg) {
        showTips(msg);
    }

    @Override
    public void onAccountError(String msg) {
        accountHint.setText(msg);
        emailInput.requestFocus();
    }

    @Override
    public void onRegisterComplete() {
        // The OK result is set before exit so it is in place when the screens close.
        setResult(Activity.RESULT_OK);
        exit();
    }

    @Override
    public void showAccountHint(String msg) {
        accountHint.setText(msg);
    }

    @Override
    public void onTimerStart() {
        sendButton.setEnabled(false);
        // The first step is sent with no delay, so the label changes as soon as the timer starts.
        handler.sendMessage(handler.obtainMessage(COUNTDOWN_WHAT, 60, 0));
    }

    @Override
    public void onTimerEnd() {
        // Also reached from handleMessage at 0; removing the messages here cancels any step still
        // pending when it is called earlier.
        handler.removeMessages(COUNTDOWN_WHAT);
        sendButton.setText(R.string.rastar_sdk_send);
        sendButton.setEnabled(true);
    }

    @Override
    public void showPasswordError(String msg) {
        passwordInput.setError(msg);
    }

    @Override
    public void setPresenter(RegisterContract.RegisterPresenter presenter) {
        this.presenter = presenter;
    }
}
