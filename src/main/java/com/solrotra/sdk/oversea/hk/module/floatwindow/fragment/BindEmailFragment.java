/*
 * Collects an email, an optional password and a code sent to that email. It then asks
 * EmailBindPresenter to bind or change the binding, and opens BindSuccessFragment on success.
 * Tapping send starts a 60-second countdown on a main-looper Handler before the presenter is
 * called. Each MSG_COUNTDOWN message carries the seconds left in arg1 and posts the next message
 * one second later, until the count reaches 0. A stage-1 failure stops the countdown early.
 * showError re-enables the bind button after any failure.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.RegexUtils;
import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.floatwindow.contract.EmailBindContract;
import com.solrotra.sdk.oversea.hk.module.floatwindow.presenter.EmailBindPresenter;
import com.solrotra.sdk.oversea.hk.module.listener.InputIconWatcher;
import com.solrotra.sdk.oversea.hk.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

/**
 * Bind an email (param_bind_type 1, the default) or change the bound one (2, with
 * param_old_email): email, password when the account has none, a code sent to the email.
 */
public class BindEmailFragment extends BaseFragment implements EmailBindContract.View, Handler.Callback {

    /**
     * The bindType value for changing the bound email. Any other value, including the default 1,
     * binds a new email.
     */
    private static final int BIND_TYPE_CHANGE = 2;
    /**
     * The what value of countdown messages. handleMessage returns false for any other what.
     */
    private static final int MSG_COUNTDOWN = 1;

    private EditText emailInput;
    private EditText passwordInput;
    private View passwordContent;
    private EditText vcodeInput;
    private Button sendButton;
    private TextView tipsView;
    private Button bindButton;

    private EmailBindContract.Presenter presenter;
    /**
     * Bound to the main looper with this fragment as the callback, so countdown ticks run on the
     * UI thread in handleMessage. onDestroyView removes any pending tick.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Read from the arguments in onCreate. It decides the title, which presenter call the bind
     * button makes, and the success page type.
     */
    private int bindType = 1;
    /**
     * Only passed to changeEmailBind. It stays empty unless param_old_email is given.
     */
    private String oldEmail = "";
    /**
     * True only when the current AccountInfo exists and reports a non-zero password flag. A
     * missing AccountInfo counts as no password, so the password field shows.
     */
    private boolean hasPassword;
    /**
     * The resend label with %d for the seconds left. With arg1 60 it shows the resend text
     * followed by " 60s".
     */
    private String resendFormat = "";

    public static BindEmailFragment newInstance(Bundle bundle) {
        BindEmailFragment fragment = new BindEmailFragment();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the arguments are read and gets the activity and this
        // view.
        setPresenter(new EmailBindPresenter(getActivity(), this));
        Bundle args = getArguments();
        if (null != args) {
            bindType = args.getInt("param_bind_type", 1);
            oldEmail = args.getString("param_old_email", "");
        }
        // Built once, so each tick only formats the seconds into it.
        resendFormat = getString(R.string.rastar_sdk_resend) + " %ds";
        AccountInfo accountInfo = InternalAPI.getCurrentAccountInfo();
        hasPassword = null != accountInfo && 0 != accountInfo.getIsPasswordSet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.rastar_sdk_fragment_float_bind_email, container, false);
        RSTitleBar titleBar = content.findViewById(R.id.rs_tb_float_bind_email);
        titleBar.setTitleText(BIND_TYPE_CHANGE == bindType ? R.string.rastar_sdk_change_bound_email : R.string.rastar_sdk_bind_email);

        emailInput = content.findViewById(R.id.rs_et_float_bind_email_email);
        passwordContent = content.findViewById(R.id.rs_ll_float_bind_email_pwd_content);
        passwordInput = content.findViewById(R.id.rs_et_float_bind_email_pwd);
        vcodeInput = content.findViewById(R.id.rs_et_float_bind_email_vcode);
        sendButton = content.findViewById(R.id.rs_btn_float_bind_email_send);
        tipsView = content.findViewById(R.id.rs_tv_float_bind_email_tips);
        bindButton = content.findViewById(R.id.rs_btn_float_bind_email_bind);

        // The email becomes a sign-in, so an account without a password sets one here.
        passwordContent.setVisibility(hasPassword ? View.GONE : View.VISIBLE);
        forbidCNInput(passwordInput);
        ImageView pwdIcon = content.findViewById(R.id.rs_iv_float_bind_email_pwd_icon);
        ImageView vcodeIcon = content.findViewById(R.id.rs_iv_float_bind_email_vcode_icon);
        passwordInput.addTextChangedListener(new InputIconWatcher(pwdIcon, R.mipmap.rastar_sdk_ic_input_pwd, R.mipmap.rastar_sdk_ic_input_pwd_s));
        vcodeInput.addTextChangedListener(new InputIconWatcher(vcodeIcon, R.mipmap.rastar_sdk_ic_input_vcode, R.mipmap.rastar_sdk_ic_input_vcode_s));

        // Both buttons route to onClick, which also matches the title bar's back and close ids.
        sendButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        return content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the presenter's work and drops any pending tick, so no countdown message arrives
        // after the view is gone.
        presenter.unSubscribe();
        handler.removeMessages(MSG_COUNTDOWN);
    }

    @Override
    public void onClick(View v) {
        // Any click first hides the previous tip; a failed check may then show a new one.
        tipsView.setVisibility(View.INVISIBLE);
        int id = v.getId();
        if (id == RSTitleBar.BACK_BUTTON_ID) {
            back();
        } else if (id == RSTitleBar.CLOSE_BUTTON_ID) {
            exit();
        } else if (id == R.id.rs_btn_float_bind_email_send) {
            // The checks short-circuit, so only the first failing check's tip is shown.
            if (validateEmail() && validatePassword()) {
                // The button is disabled and the countdown started before the request, so a second
                // tap cannot send again. onFailed at stage 1 restores the button.
                sendButton.setEnabled(false);
                // arg1 = 60 starts the count at 60 seconds. This first message is sent without
                // delay, so the label changes at once.
                handler.sendMessage(handler.obtainMessage(MSG_COUNTDOWN, 60, 0));
                presenter.sendEmailCode(email(), password());
            }
        } else if (id == R.id.rs_btn_float_bind_email_bind) {
            if (validateEmail() && validatePassword() && validateVcode()) {
                // The bind button stays disabled until showError re-enables it or the success page
                // replaces this one.
                bindButton.setEnabled(false);
                String vcode = vcodeInput.getText().toString().trim();
                if (BIND_TYPE_CHANGE == bindType) {
                    presenter.changeEmailBind(oldEmail, email(), vcode, password());
                } else {
                    presenter.bindEmail(email(), vcode, password());
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves messages with any other what unhandled.
        if (MSG_COUNTDOWN != msg.what) {
            return false;
        }
        // Before onCreateView has set the button there is nothing to update, so the tick is
        // consumed and no further tick is posted.
        if (null == sendButton) {
            return true;
        }
        // arg1 0 ends the countdown by restoring the send label and enabling the button. Any other
        // value shows the seconds and posts a message carrying one less, so 60 runs through 59 ...
        // 1 to 0 over about sixty seconds.
        if (0 == msg.arg1) {
            sendButton.setText(R.string.rastar_sdk_send);
            sendButton.setEnabled(true);
        } else {
            sendButton.setText(String.format(resendFormat, msg.arg1));
            handler.sendMessageDelayed(handler.obtainMessage(MSG_COUNTDOWN, msg.arg1 - 1, 0), 1000);
        }
        return true;
    }

    @Override
    public void setPresenter(EmailBindContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Nothing to do here, since the countdown started when send was tapped.
     */
    @Override
    public void onSendCodeSuccess(String msg) {
    }

    /**
     * Every failure comes here; a change-bind failure comes only here, so the bind button is
     * enabled again too.
     */
    @Override
    public void showError(String error) {
        dismissProgress();
        tipsView.setText(error);
        tipsView.setVisibility(View.VISIBLE);
        bindButton.setEnabled(true);
    }

    @Override
    public void onFailed(int stage, String msg) {
        // Only a send failure touches the countdown. It removes pending ticks, then restores the
        // label and the button. Bind failures leave the countdown running, and their message
        // arrives through showError.
        if (1 == stage) {
            handler.removeMessages(MSG_COUNTDOWN);
            sendButton.setText(R.string.rastar_sdk_send);
            sendButton.setEnabled(true);
        }
    }

    @Override
    public void onBindSuccess() {
        dismissProgress();
        Bundle bundle = new Bundle();
        // Type 5 for a changed email and 4 for a new one, which BindSuccessFragment maps to its
        // two email messages.
        bundle.putInt("param_success_view_type", BIND_TYPE_CHANGE == bindType ? 5 : 4);
        // The success page goes back one page more than this page's own level, so leaving it also
        // leaves this page.
        bundle.putInt("param_back_level", mBackLevel + 1);
        openNewFragmentWithoutAnimation(BindSuccessFragment.newInstance(bundle));
    }

    private String email() {
        return emailInput.getText().toString().trim();
    }

    private String password() {
        // A hidden field means the account already has a password, so an empty string is sent and
        // any text in the field is ignored.
        return View.GONE == passwordContent.getVisibility() ? "" : passwordInput.getText().toString().trim();
    }

    private boolean validateEmail() {
        // An empty email gets its own tip before the format check runs.
        if (TextUtils.isEmpty(email())) {
            return showTip(R.string.rastar_sdk_please_input_email);
        }
        if (!RegexUtils.isEmail(email())) {
            return showTip(R.string.rastar_sdk_email_incorrect_tips);
        }
        return true;
    }

    private boolean validatePassword() {
        // The password is required only while its field is visible.
        if (View.VISIBLE == passwordContent.getVisibility() && TextUtils.isEmpty(password())) {
            return showTip(R.string.rastar_sdk_please_input_password);
        }
        return true;
    }

    private boolean validateVcode() {
        if (TextUtils.isEmpty(vcodeInput.getText().toString().trim())) {
            return showTip(R.string.rastar_sdk_please_input_vcode);
        }
        return true;
    }

    /**
     * Always returns false, so a validator can return this call directly to fail.
     */
    private boolean showTip(int resId) {
        tipsView.setText(resId);
        tipsView.setVisibility(View.VISIBLE);
        return false;
    }
}
