/*
 * Runs the verification-code step of the floating window's account flows: forgotten password,
 * password change, password set, and changing the bound email or phone, chosen by the integer type
 * read from the arguments. The send button asks the presenter for a code, directly for the email
 * types and after a captcha check for the phone types, and starts a 60-second countdown driven by
 * main-looper messages that this fragment handles itself. The next button validates the typed
 * code, locks the inputs and asks the presenter to verify it. The presenter answers through
 * onRequestFailed or onVerifySuccess, and on success the fragment opens the follow-up fragment
 * with a Bundle built for that type.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.floatwindow.contract.FloatVerifyCodeContract;
import com.solrotra.sdk.oversea.hk.module.floatwindow.presenter.FloatVerifyCodePresenter;
import com.solrotra.sdk.oversea.hk.module.listener.InputIconWatcher;
import com.solrotra.sdk.oversea.hk.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.captcha.CaptchaCallback;
import com.solrotra.sdk.oversea.na.module.captcha.CaptchaManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the main-looper handler field routes countdown messages back
 * into handleMessage.
 */
public class FloatVerifyCodeFragment extends BaseFragment implements FloatVerifyCodeContract.View, Handler.Callback {


    /**
     * Flow selectors stored under EXTRA_TYPE; each picks the send action, the verify call, the
     * title and the next fragment. Any other value matches none of those branches.
     */
    public static final int TYPE_FORGET_PWD = 1;
    public static final int TYPE_CHANGE_PWD = 2;
    public static final int TYPE_CHANGE_BIND_EMAIL = 3;
    public static final int TYPE_CHANGE_BIND_PHONE = 4;
    public static final int TYPE_SET_PWD = 5;

    public static final String EXTRA_TYPE = "extra_type";

    /**
     * Message code for the resend countdown; whether one is still queued is also how the code
     * tells that a countdown is running.
     */
    private static final int MSG_COUNTDOWN = 1;


    private EditText codeInput;
    private Button sendButton;

    private TextView errorTips;

    private Button nextButton;


    /**
     * Trimmed code text captured by validateCode and passed to the presenter's verify calls.
     */
    private String vcode;

    private FloatVerifyCodeContract.Presenter presenter;

    /**
     * Bound to the main looper so the countdown messages, and the button text changes they make,
     * run on the UI thread whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * -1 means no type argument was given.
     */
    private int type = -1;

    /**
     * Built in onCreate as the localized resend label plus " %ds", so a remaining count of 60
     * formats as the label followed by " 60s".
     */
    private String resendFormat = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new FloatVerifyCodePresenter(getActivity(), this));
        resendFormat = getString(R.string.rastar_sdk_resend) + " %ds";
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt(EXTRA_TYPE, -1);
        }

        // Without a valid type there is no flow to run, so the fragment backs out when it can; if
        // it cannot go back it stays with type -1 and no branch below matches.
        if (type == -1 && canGoBack()) {
            this.back();
        }

        // Only the phone-based types track a show event; forgotten password and email rebind are
        // not tracked here.
        if (TYPE_CHANGE_BIND_PHONE == type) {
            InternalAPI.trackSdkDot("show_changephonever_index");
        } else if (TYPE_SET_PWD == type) {
            InternalAPI.trackSdkDot("show_setpasswordver_index");
        } else if (TYPE_CHANGE_PWD == type) {
            InternalAPI.trackSdkDot("show_changepasswordver_phone_index");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rastar_sdk_fragment_float_verify_code, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown chain so later messages do not keep updating a button whose view is
        // gone.
        if (handler.hasMessages(MSG_COUNTDOWN)) {
            handler.removeMessages(MSG_COUNTDOWN);
        }

    }

    /**
     * Arguments are optional; without them type stays -1 and onCreate tries to go back.
     */
    public static FloatVerifyCodeFragment newInstance(Bundle args) {
        FloatVerifyCodeFragment fragment = new FloatVerifyCodeFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }


    @Override
    public void setPresenter(FloatVerifyCodeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String error) {
        errorTips.setVisibility(View.VISIBLE);
        errorTips.setText(error);
    }

    @Override
    public void dismissProgress() {
    }

    /**
     * Cancels the countdown started before the send request so the user can retry at once, and
     * restores the plain send label.
     */
    @Override
    public void onSendCodeFailed(String errorMsg) {
        errorTips.setVisibility(View.VISIBLE);
        errorTips.setText(errorMsg);
        if (handler.hasMessages(MSG_COUNTDOWN)) {
            handler.removeMessages(MSG_COUNTDOWN);
        }
        sendButton.setEnabled(true);
        sendButton.setText(R.string.rastar_sdk_send);
        sendButton.requestLayout();
    }

    /**
     * Resend countdown: arg1 holds the remaining seconds, re-posted every second until it reaches 0.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_COUNTDOWN: {
                if (sendButton != null) {
                    // At 0 the chain stops, the send text returns and the button is re-enabled;
                    // otherwise the label shows the seconds left and arg1 - 1 is posted one second
                    // later, so a start of 60 means 61 messages over about 60 seconds.
                    if (msg.arg1 == 0) {
                        sendButton.setText(R.string.rastar_sdk_send);
                        sendButton.setEnabled(true);
                        sendButton.requestLayout();
                    } else {
                        sendButton.setText(String.format(resendFormat, msg.arg1));
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_COUNTDOWN, msg.arg1 - 1, 0), 1000);
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestFailed(String errorMsg) {
        errorTips.setVisibility(View.VISIBLE);
        errorTips.setText(errorMsg);
        // Re-enables the controls disabled by the next-button click while verification ran; send
        // stays locked while its resend countdown runs.
        codeInput.setEnabled(true);
        sendButton.setEnabled(!handler.hasMessages(MSG_COUNTDOWN));
        nextButton.setEnabled(true);
    }

    @Override
    public void onVerifySuccess(String verifyJson) {

        Bundle param = new Bundle();
        codeInput.setEnabled(true);
        sendButton.setEnabled(!handler.hasMessages(MSG_COUNTDOWN));
        nextButton.setEnabled(true);
        if (TYPE_FORGET_PWD == type) {
            param.putInt("param_back_level", 3);
            if (!TextUtils.isEmpty(verifyJson)) {
                // The reply goes through SDKUtils.decodeSpecial before parsing; a parse failure
                // only drops the extra email, and the set-password screen still opens.
                String json = SDKUtils.decodeSpecial(verifyJson);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String oldBindV = jsonObject.optString("old_bind_v");
                    if (!TextUtils.isEmpty(oldBindV)) {
                        param.putString("extra_email", oldBindV);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Each password flow gives FloatSetPwdFragment its own extra_type: 1 here, 2 for
            // change and 3 for set.
            param.putInt("extra_type", 1);
            openNewFragmentWithoutAnimation(FloatSetPwdFragment.newInstance(param));
        } else if (TYPE_CHANGE_BIND_EMAIL == type) {
            param.putInt("param_bind_type", 2);
            param.putInt("param_back_level", 2);
            if (!TextUtils.isEmpty(verifyJson)) {
                String json = SDKUtils.decodeSpecial(verifyJson);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String oldBindV = jsonObject.optString("old_bind_v");
                    if (!TextUtils.isEmpty(oldBindV)) {
                        param.putString("param_old_email", oldBindV);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            openNewFragmentWithoutAnimation(BindEmailFragment.newInstance(param));
        } else if (TYPE_CHANGE_PWD == type) {

            param.putInt("param_back_level", 3);
            param.putInt("extra_type", 2);
            openNewFragmentWithoutAnimation(FloatSetPwdFragment.newInstance(param));
        } else if (TYPE_CHANGE_BIND_PHONE == type) {
            param.putInt(BindPhoneFragment.ARG_BIND_TYPE, BindPhoneFragment.BIND_TYPE_CHANGE);
            // The back level is one more than this fragment's own mBackLevel, unlike the fixed
            // levels the other branches pass.
            param.putInt(BindPhoneFragment.ARG_BACK_LEVEL, mBackLevel + 1);
            openNewFragmentWithoutAnimation(BindPhoneFragment.newInstance(param));
        } else if (TYPE_SET_PWD == type) {
            param.putInt("param_back_level", 2);
            param.putInt("extra_type", 3);
            openNewFragmentWithoutAnimation(FloatSetPwdFragment.newInstance(param));
        }
    }

    @Override
    public void onClick(View view) {
        errorTips.setVisibility(View.GONE);
        int id = view.getId();
        if (getActivity() != null) {
            CommonUtil.hideSoftKeyboard(getActivity(), view);
        }
        if (id == RSTitleBar.BACK_BUTTON_ID) {
            this.back();
        } else if (id == RSTitleBar.CLOSE_BUTTON_ID) {
            this.exit();
        } else if (id == R.id.rs_btn_float_verify_code_send) {
            // The email flows request the code directly and the phone flows pass a captcha first;
            // set-password reuses the change_pwd action.
            if (TYPE_FORGET_PWD == type) {
                requestVerifyCode("forget_pwd");
            } else if (TYPE_CHANGE_PWD == type) {
                InternalAPI.trackSdkDot("click_changepasswordver_phone_send");
                requestCaptchaVerifyCode("change_pwd");
            } else if (TYPE_CHANGE_BIND_EMAIL == type) {
                requestVerifyCode("change_bind");
            } else if (TYPE_CHANGE_BIND_PHONE == type) {
                InternalAPI.trackSdkDot("click_changephonever_send");
                requestCaptchaVerifyCode("change_bind");
            } else if (TYPE_SET_PWD == type) {
                requestCaptchaVerifyCode("change_pwd");
                InternalAPI.trackSdkDot("click_setpasswordver_send");
            }
        } else if (view.getId() == nextButton.getId()) {
            // The inputs stay disabled until the presenter calls onRequestFailed or
            // onVerifySuccess, which blocks a second verification while one is running.
            if (validateCode()) {
                if (getActivity() != null) {
                    CommonUtil.hideSoftKeyboard(getActivity(), nextButton);
                }
                codeInput.setEnabled(false);
                sendButton.setEnabled(false);
                nextButton.setEnabled(false);
                if (TYPE_FORGET_PWD == type) {
                    presenter.verifyEmailCode("forget_pwd", vcode);
                } else if (TYPE_CHANGE_BIND_EMAIL == type) {
                    presenter.verifyEmailCode("change_bind", vcode);
                } else if (TYPE_CHANGE_PWD == type) {
                    InternalAPI.trackSdkDot("click_changepasswordver_phone_next");
                    presenter.verifyPhoneCode("change_pwd", vcode);
                } else if (TYPE_CHANGE_BIND_PHONE == type) {
                    InternalAPI.trackSdkDot("click_changephonever_next");
                    presenter.verifyPhoneCode("change_bind", vcode);
                } else if (TYPE_SET_PWD == type) {
                    InternalAPI.trackSdkDot("click_setpasswordver_next");
                    presenter.verifyPhoneCode("change_pwd", vcode);
                }
            }
        }
    }

    /**
     * Runs from onCreateView, after onCreate has read type, so the title chosen here already
     * reflects the flow.
     */
    private void bindViews(View view) {
        RSTitleBar titleBar = view.findViewById(R.id.rs_tb_float_verify_code);
        codeInput = view.findViewById(R.id.rs_et_float_verify_code_vcode);
        sendButton = view.findViewById(R.id.rs_btn_float_verify_code_send);
        errorTips = view.findViewById(R.id.rs_tv_verify_code_error_tips);
        nextButton = view.findViewById(R.id.rs_btn_float_verify_code_next);
        ImageView iconView = view.findViewById(R.id.rs_iv_float_verify_code_icon);

        sendButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        TextWatcher errorWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the previous error message.
                errorTips.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        codeInput.addTextChangedListener(errorWatcher);
        codeInput.addTextChangedListener(new InputIconWatcher(iconView, R.mipmap.rastar_sdk_ic_input_vcode, R.mipmap.rastar_sdk_ic_input_vcode_s));

        if (TYPE_CHANGE_BIND_EMAIL == type) {
            titleBar.setTitleText(R.string.rastar_sdk_change_bound_email);
        } else if (TYPE_FORGET_PWD == type || TYPE_CHANGE_PWD == type) {
            titleBar.setTitleText(R.string.rastar_sdk_change_pwd);
        } else if (TYPE_CHANGE_BIND_PHONE == type) {
            titleBar.setTitleText(R.string.rastar_sdk_change_phone);
        } else if (TYPE_SET_PWD == type) {
            titleBar.setTitleText(R.string.rastar_sdk_set_pwd);
        }

    }

    /**
     * Only rejects an empty trimmed code; no length or format check is made here.
     */
    private boolean validateCode() {
        vcode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(vcode)) {
            errorTips.setText(R.string.rastar_sdk_vcode_incorrect_tips);
            errorTips.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * Starts the 60-second countdown before the request is sent; a failure reported through
     * onSendCodeFailed cancels it.
     */
    private void requestVerifyCode(String action) {
        sendButton.setEnabled(false);
        handler.sendMessage(handler.obtainMessage(MSG_COUNTDOWN, 60, 0));
        presenter.sendEmailVerifyCode(action);
    }

    /**
     * Send stays disabled during the captcha. The countdown and the SMS request start only after a
     * token arrives, and cancel or failure just re-enables send.
     */
    private void requestCaptchaVerifyCode(String action) {
        sendButton.setEnabled(false);
        // The change_bind action maps to the sms_change_bind captcha scene, and every other action
        // maps to sms_up_pwd.
        String scene = "change_bind" == action ? "sms_change_bind" : "sms_up_pwd";
        CaptchaManager.getInstance().captchaVerify(requireActivity(), scene, new CaptchaCallback<String>() {
            @Override
            public void onSuccess(String token) {
                handler.sendMessage(handler.obtainMessage(MSG_COUNTDOWN, 60, 0));
                presenter.sendPhoneVerifyCode(action, token);
            }

            @Override
            public void onCanceled() {
                sendButton.setEnabled(true);
            }

            @Override
            public void onFailed(int code, String msg) {
                sendButton.setEnabled(true);
            }
        });
    }
}
