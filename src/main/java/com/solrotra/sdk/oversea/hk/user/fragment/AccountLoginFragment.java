/*
 * Email login screen that validates the typed account together with either a password or an
 * emailed verification code, then passes them to an AccountLoginPresenterImpl created in onCreate.
 * The tag on changeTypeButton holds the mode: true shows the password fields, and false shows the
 * code field and send button. switchLoginMode flips that tag and clears all inputs. The presenter
 * answers through the AccountLoginView callbacks, which show snackbar tips and re-enable buttons.
 * A main-looper Handler, with this fragment as its callback, drives a one-second resend countdown
 * that is cancelled on send failure, on a failed unfreeze and in onDestroyView.
 */
package com.solrotra.sdk.oversea.hk.user.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solrotra.sdk.library.utils.RegexUtils;
import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.listener.InputIconWatcher;
import com.solrotra.sdk.oversea.hk.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.hk.user.contract.AccountLoginContract;
import com.solrotra.sdk.oversea.hk.user.presenter.AccountLoginPresenterImpl;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;

/**
 * 类名: AccountLoginFragment<br/>
 * 描述: 邮箱登录界面<br/>
 * 功能: 输入邮箱和密码/验证码登录<br/>
 */
public class AccountLoginFragment extends BaseFragment
    implements AccountLoginContract.AccountLoginView,
               android.os.Handler.Callback {

    /**
     * Message code for the resend countdown; arg1 carries the seconds still left.
     */
    private static final int COUNTDOWN_WHAT = 1;

    // 提示锚点控件
    private View snackbarAnchor;
    // 账号、密码、验证码输入框
    private EditText accountInput, passwordInput, vcodeInput;
    // 密码可见性切换
    private ImageButton passwordToggleButton;
    // 获取验证码
    private Button getVcodeButton;
    // 登录，切换密码/验证码登录方式，注册，忘记密码
    private Button signInButton, changeTypeButton, registerButton, forgetPwdButton;
    private ImageButton accountClearButton;
    // 输入框前面的图标
    private ImageView accountIcon, passwordIcon, vcodeIcon;
    /**
     * Assigned through setPresenter from onCreate, so it is set before any click reaches onClick.
     */
    private AccountLoginContract.AccountLoginPresenter presenter;

    /**
     * Trimmed inputs captured by the check*Input methods; onUnfrozen reuses accountText and
     * passwordText from the last sign-in attempt.
     */
    private String accountText;
    private String vcodeText;
    private String passwordText;
    /**
     * Built in onCreate as the resend string plus " %ds", so String.format(resendFormat, 42) gives
     * that string followed by " 42s".
     */
    private String resendFormat = "";

    /**
     * Bound to the main looper with this fragment as its Callback, so countdown messages reach
     * handleMessage on the UI thread and can update views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Read from the extra_login_dialog_type argument with a default of 1; only the value 1 becomes
     * a true loginDialog flag for the presenter.
     */
    private int loginDialogType = 1;

    /**
     * Arguments are set only when non-null; without them, onCreate keeps loginDialogType at 1.
     */
    public static AccountLoginFragment newInstance(Bundle args) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Looks up every view, registers this fragment as click listener for each button, and finishes
     * in password mode. It must run before any click or presenter callback touches the fields,
     * which is why onCreateView calls it right after inflating.
     */
    private void initViews(View rootView) {
        snackbarAnchor = rootView.findViewById(R.id.rs_gl_snackbar_tips_anchor);
        accountInput = rootView.findViewById(R.id.rs_et_account_login_account);
        passwordInput = rootView.findViewById(R.id.rs_et_account_login_pwd);
        vcodeInput = rootView.findViewById(R.id.rs_et_account_login_vcode);
        passwordToggleButton = rootView.findViewById(R.id.rs_ibtn_account_login_pwd_visibility);
        getVcodeButton = rootView.findViewById(R.id.rs_btn_account_login_get_vcode);
        signInButton = rootView.findViewById(R.id.rs_btn_account_login_sign_in);
        changeTypeButton = rootView.findViewById(R.id.rs_btn_account_login_change_type);
        registerButton = rootView.findViewById(R.id.rs_btn_account_login_register_account);
        forgetPwdButton = rootView.findViewById(R.id.rs_btn_account_login_forget_pwd);
        accountClearButton = rootView.findViewById(R.id.rs_ibtn_account_login_account_clear);
        accountClearButton.setOnClickListener(this);

        // 给邮箱和密码输入框设置输入类型
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The password starts masked; the toggle button's tag tracks visibility, and a null tag
        // counts as hidden.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        forbidCNInput(passwordInput);

        signInButton.setOnClickListener(this);
        changeTypeButton.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        getVcodeButton.setOnClickListener(this);
        passwordToggleButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        accountIcon = rootView.findViewById(R.id.rs_iv_account_login_account_icon);
        passwordIcon = rootView.findViewById(R.id.rs_iv_account_login_pwd_icon);
        vcodeIcon = rootView.findViewById(R.id.rs_iv_account_login_vcode_icon);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        accountInput.addTextChangedListener(watcher);
        vcodeInput.addTextChangedListener(watcher);
        passwordInput.addTextChangedListener(watcher);
        // The account field's icon pair depends on the mode, so its watcher is attached in
        // switchLoginMode rather than here.
        vcodeInput.addTextChangedListener(new InputIconWatcher(vcodeIcon, R.mipmap.rastar_sdk_ic_input_vcode, R.mipmap.rastar_sdk_ic_input_vcode_s));
        passwordInput.addTextChangedListener(new InputIconWatcher(passwordIcon, R.mipmap.rastar_sdk_ic_input_pwd, R.mipmap.rastar_sdk_ic_input_pwd_s));
        // Seeding the tag with false sends the next switchLoginMode into its else branch. For
        // example: tag false, so isPasswordMode is false, so the password layout is built and the
        // tag becomes true. The screen therefore opens in password mode.
        changeTypeButton.setTag(false);
        // 初始化为邮箱密码的登录模式
        switchLoginMode();
    }

    /**
     * 设置了tag为true，登录模式为密码，注意：需要跟{@link #initViews}联系起来看
     */
    private void switchLoginMode() {
        // Clearing all three fields first means text typed in one mode never reaches the other
        // mode's validation.
        accountInput.setText("");
        passwordInput.setText("");
        vcodeInput.setText("");
        // Reads the current mode and builds the opposite one. A true tag (password mode) switches
        // to the code layout and stores false; a false tag does the reverse.
        if (isPasswordMode()) {
            // 设置账号输入框图标
            accountIcon.setImageResource(R.mipmap.rastar_sdk_ic_input_email);
            accountInput.addTextChangedListener(new InputIconWatcher(accountIcon,
                    R.mipmap.rastar_sdk_ic_input_email, R.mipmap.rastar_sdk_ic_input_email_s));
            passwordInput.setVisibility(View.GONE);
            passwordIcon.setVisibility(View.GONE);
            passwordToggleButton.setVisibility(View.GONE);
            vcodeInput.setVisibility(View.VISIBLE);
            vcodeIcon.setVisibility(View.VISIBLE);
            getVcodeButton.setVisibility(View.VISIBLE);
            forgetPwdButton.setVisibility(View.VISIBLE);
            changeTypeButton.setText(R.string.rastar_sdk_sign_in_password);
            accountInput.setHint(R.string.rastar_sdk_please_input_email);
            // Tag false marks code mode for isPasswordMode and for the sign-in branch in onClick.
            changeTypeButton.setTag(false);
            
            InternalAPI.trackSdkDot("click_email_send");
            
        } else {
            // 设置账号输入框图标
            accountIcon.setImageResource(R.mipmap.rastar_sdk_ic_input_account);
            accountInput.addTextChangedListener(new InputIconWatcher(accountIcon,
                    R.mipmap.rastar_sdk_ic_input_account, R.mipmap.rastar_sdk_ic_input_account_s));
            passwordInput.setVisibility(View.VISIBLE);
            passwordIcon.setVisibility(View.VISIBLE);
            passwordToggleButton.setVisibility(View.VISIBLE);
            vcodeInput.setVisibility(View.GONE);
            vcodeIcon.setVisibility(View.GONE);
            getVcodeButton.setVisibility(View.GONE);
            forgetPwdButton.setVisibility(View.VISIBLE);
            changeTypeButton.setText(R.string.rastar_sdk_sign_in_vcode);
            accountInput.setHint(R.string.rastar_sdk_please_input_account_or_email);
            changeTypeButton.setTag(true);
            
            InternalAPI.trackSdkDot("click_email_password");
        }
    }

    /**
     * Parses the tag's string form, so Boolean true or the text "true" in any case counts as
     * password mode. A null tag also falls back to password mode, and any other value gives false.
     */
    private boolean isPasswordMode() {
        Object mode = changeTypeButton.getTag();
        if (mode == null) {
            // 使用true，避免空指针
            return true;
        }
        try {
            return Boolean.parseBoolean(String.valueOf(mode));
        } catch (Exception ignore) {
            // ignore
        }
        return true;
    }

    /**
     * Uses the same parsing as isPasswordMode, but a null tag means hidden, matching the masked
     * state set in initViews.
     */
    private boolean isPasswordVisible() {
        Object visible = passwordToggleButton.getTag();
        if (visible == null) {
            // 使用false，避免空指针
            return false;
        }
        try {
            return Boolean.parseBoolean(String.valueOf(visible));
        } catch (Exception ignore) {
            // ignore
        }
        return false;
    }

    /**
     * Does nothing when detached from an activity; otherwise the register screen receives this
     * fragment's own argument bundle, including extra_login_dialog_type.
     */
    private void openRegister() {
        if (getActivity() == null) {
            return;
        }

        BaseFragment fragment = RegisterFragment.newInstance(getArguments());
        openNewFragmentWithoutAnimation(fragment);
    }

    /**
     * Stores the trimmed code in vcodeText for the sign-in call, and shows a tip when it is empty.
     */
    private boolean checkVcodeInput() {
        vcodeText = vcodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(vcodeText)) {
            showTips(getString(R.string.rastar_sdk_please_input_vcode));
            return false;
        }
        return true;
    }

    /**
     * Password mode accepts any non-empty account; code mode also requires RegexUtils.isEmail to
     * pass. In both cases the trimmed text is kept in accountText, for the presenter and later for
     * onUnfrozen.
     */
    private boolean checkAccountInput() {
        accountText = accountInput.getText().toString().trim();
        if (isPasswordMode()) {
            if (TextUtils.isEmpty(accountText)) {
                showTips(getString(R.string.rastar_sdk_please_input_account_or_email));
                return false;
            }
        } else if (TextUtils.isEmpty(accountText) || !RegexUtils.isEmail(accountText)) {
            showTips(getString(R.string.rastar_sdk_email_incorrect_tips));
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked; the trimmed value is kept in passwordText.
     */
    private boolean checkPasswordInput() {
        passwordText = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(passwordText)) {
            showTips(getString(R.string.rastar_sdk_please_input_password));
            return false;
        }
        return true;
    }

    @Override
    public void onExit() {
        // Clears every input and reports Activity.RESULT_OK before calling exit().
        accountInput.setText("");
        passwordInput.setText("");
        vcodeInput.setText("");

        setResult(Activity.RESULT_OK);
        exit();
    }

    @Override
    public void onLoginComplete() {

    }

    @Override
    public void onLoginFailed(String msg) {
        // Re-enables the sign-in button that onClick disabled before the request, so the user can
        // retry.
        signInButton.setEnabled(true);
        showTips(msg);
    }

    @Override
    public void onAccountError(String msg) {
        showTips(msg);
        // After the error tip, focus moves to the code field.
        getVcodeButton.requestLayout();
        vcodeInput.requestFocus();
    }

    @Override
    public void onSendFailed(String msg) {
        showTips(msg);
        // Stops any running countdown and restores the send button, so a new code can be requested
        // at once.
        if (handler.hasMessages(COUNTDOWN_WHAT)) {
            handler.removeMessages(COUNTDOWN_WHAT);
        }
        getVcodeButton.setText(R.string.rastar_sdk_send);
        getVcodeButton.setEnabled(true);
        getVcodeButton.requestLayout();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each countdown message shows the seconds left and posts the next message one second
        // later with arg1 minus one. When arg1 reaches 0, the send label returns and the button is
        // enabled. Starting from 60, the button reads the resend text with 60s, 59s and so on, and
        // unlocks about sixty seconds later.
        if (msg.what == COUNTDOWN_WHAT) {
            if (getVcodeButton != null) {
                int left = msg.arg1;

                if (0 == left) {
                    getVcodeButton.setText(R.string.rastar_sdk_send);
                    getVcodeButton.setEnabled(true);
                    getVcodeButton.requestLayout();
                } else {
                    getVcodeButton.setText(String.format(resendFormat, left));
                    handler.sendMessageDelayed(handler.obtainMessage(COUNTDOWN_WHAT, left - 1, 0), 1000);
                }
            }
            return true;
        }
        // Other message codes are reported as not handled.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Base handling and hiding the keyboard happen before dispatch by view id. The title bar's
        // back button clears the account and password before back(1).
        super.onClick(v);
        // 收起软键盘
        CommonUtil.hideSoftKeyboard(v.getContext(), v);
        if (v.getId() == RSTitleBar.BACK_BUTTON_ID) {
            accountInput.setText("");
            passwordInput.setText("");
            back(1);
        } else if (v.getId() == signInButton.getId()) {
            if (checkAccountInput()) {
                // isPasswordMode is true in the password layout, so this branch logs in with the
                // password. The other branch uses the emailed code.
                if (isPasswordMode()) {
                    if (checkPasswordInput()) {
                        // Stays disabled until the presenter answers through onLoginFailed,
                        // onResendResult or a failed onUnfrozen, which keeps a second tap from
                        // starting a parallel request.
                        signInButton.setEnabled(false);
                        presenter.loginWithPassword(accountText, passwordText, loginDialogType == 1);
                        InternalAPI.trackSdkDot("click_emailpassword_login");
                    }
                } else {
                    if (checkVcodeInput()) {
                        signInButton.setEnabled(false);
                        presenter.loginWithVcode(accountText, vcodeText, loginDialogType == 1);
                        InternalAPI.trackSdkDot("click_emailsend_login");
                    }
                }
            }
        } else if (v.getId() == changeTypeButton.getId()) {
            // Toggles between the password and code layouts, wiping all inputs.
            switchLoginMode();
        } else if (v.getId() == forgetPwdButton.getId()) {
            accountInput.setText("");
            passwordInput.setText("");

            // getArguments returns this fragment's own bundle, so extra_type and param_back_level
            // are also written onto it; a new bundle is used only when none was set.
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putInt("extra_type", 1);
            args.putInt("param_back_level", 1);
            BaseFragment fragment = ForgetPasswordFragment.newInstance(args);
            openNewFragmentWithoutAnimation(fragment);
        } else if (v.getId() == passwordToggleButton.getId()) {
            // A true tag means the password is shown. This branch goes from plain to masked, and
            // the other from masked to plain via HideReturnsTransformationMethod. Both branches
            // set the selection to the text length so the cursor stays after the text.
            if (isPasswordVisible()) {
                passwordToggleButton.setTag(false);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());
                passwordToggleButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
            } else {
                passwordToggleButton.setTag(true);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());
                passwordToggleButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
            }
        } else if (v.getId() == getVcodeButton.getId()) {
            // This button is only visible in code mode, so the account must be a non-empty email
            // before anything is sent.
            vcodeInput.setText("");
            if (checkAccountInput()) {
                // The button is locked and the 60-second countdown starts before the presenter
                // call, so onSendFailed can undo both.
                getVcodeButton.setEnabled(false);
                handler.sendMessage(handler.obtainMessage(COUNTDOWN_WHAT, 60, 0));
                presenter.sendVcode(accountText);
                InternalAPI.trackSdkDot("click_emailsend_send");
            }
        } else if (v.getId() == registerButton.getId()) {
            openRegister();
        } else if (v.getId() == R.id.rs_ibtn_account_login_account_clear) {
            accountInput.setText("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs after onCreate, which has already created the presenter and built resendFormat.
        View rootView = inflater.inflate(R.layout.rastar_sdk_fragment_account_login, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog type is read before any view exists; without arguments it stays 1.
        Bundle args = getArguments();
        if (args != null) {
            loginDialogType = args.getInt("extra_login_dialog_type", 1);
        }

        // requireActivity needs the fragment to be attached, which holds during onCreate.
        setPresenter(new AccountLoginPresenterImpl(requireActivity(), this));

        resendFormat = getString(R.string.rastar_sdk_resend) + " %ds";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping pending countdown messages stops handleMessage from updating the destroyed
        // view's button.
        if (handler.hasMessages(COUNTDOWN_WHAT)) {
            handler.removeMessages(COUNTDOWN_WHAT);
        }
    }

    @Override
    public void showTips(String msg) {
        // Every tip is anchored to snackbarAnchor.
        showSnackbarTips(snackbarAnchor, msg);
    }

    @Override
    public void onUnfrozen(boolean success) {
        // On success, login is retried with the account and password kept from the last sign-in
        // check. On failure, sign-in is re-enabled and the code flow resets: the countdown is
        // cancelled, the code field is cleared and the send button is restored.
        if (success) {
            showTips(getString(R.string.rastar_sdk_unfroze_account_success));
            signInButton.setEnabled(false);
            presenter.loginWithPassword(accountText, passwordText, loginDialogType == 1);
        } else {
            showTips(getString(R.string.rastar_sdk_unfroze_account_success_and_resend_code));
            signInButton.setEnabled(true);
            if (handler.hasMessages(COUNTDOWN_WHAT)) {
                handler.removeMessages(COUNTDOWN_WHAT);
            }
            vcodeInput.setText("");
            getVcodeButton.setText(R.string.rastar_sdk_send);
            getVcodeButton.setEnabled(true);
            getVcodeButton.requestLayout();
        }
    }

    @Override
    public void onResendResult(boolean success, String msg) {
        // Re-enables sign-in whatever the outcome, and shows the presenter's message.
        signInButton.setEnabled(true);
        showTips(msg);
    }

    @Override
    public void setPresenter(AccountLoginContract.AccountLoginPresenter presenter) {
        this.presenter = presenter;
    }
}
