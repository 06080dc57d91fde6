/*
 * A screen that binds a phone number to the current account, or replaces one already bound, chosen
 * by the bind-type argument read in onCreate. Sending a code goes in three steps: requestVcode
 * asks the presenter to verify with action 3, onNextAction(3) runs a captcha, and its success
 * starts a countdown and requests the SMS. Binding works the same way: requestBind verifies with
 * action 4, and onNextAction(4) runs submitBind, which revalidates and calls bindPhone or
 * changePhoneBind. The validators fill the areaCode, phone, vcode and password fields that later
 * steps read. onBindSuccess and onRequestFailed end each flow, either moving on or re-enabling the
 * button that was disabled.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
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
import android.widget.TextView;

import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.floatwindow.contract.BindPhoneContract;
import com.solrotra.sdk.oversea.hk.module.floatwindow.presenter.PhoneBindPresenter;
import com.solrotra.sdk.oversea.hk.module.listener.InputIconWatcher;
import com.solrotra.sdk.oversea.hk.module.popwindow.AreaCodePicker;
import com.solrotra.sdk.oversea.hk.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.module.captcha.CaptchaCallback;
import com.solrotra.sdk.oversea.na.module.captcha.CaptchaManager;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.AreaCode;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定（换绑）手机号界面
 */
public class BindPhoneFragment extends BaseFragment implements BindPhoneContract.View, Handler.Callback {

    /**
     * 参数：绑定类型
     * 默认为初次绑定
     * 可选绑定类型：{@link #BIND_TYPE_BIND}、{@link #BIND_TYPE_CHANGE}
     *
     * @see #BIND_TYPE_BIND
     * @see #BIND_TYPE_CHANGE
     */
    public static final String ARG_BIND_TYPE = "param_bind_type";

    /**
     * 绑定类型：初次绑定：一般用于未绑定手机号的用户绑定手机号
     */
    public static final int BIND_TYPE_BIND = 1;

    /**
     * 绑定类型：更换绑定：一般用于已绑定并更换绑定手机号
     */
    public static final int BIND_TYPE_CHANGE = 2;

    /**
     * 参数：老的手机号
     * 更换绑定时传入
     */
    public static final String ARG_OLD_PHONE = "param_old_phone";

    /**
     * 参数：后退层数
     */
    public static final String ARG_BACK_LEVEL = "param_back_level";

    /**
     * 标题栏
     */
    private RSTitleBar titleBar;

    /**
     * 手机内容控件
     */
    private EditText phoneInput;
    /**
     * Shows the selected area code. It is disabled while the picker is open or while area-code
     * data is loading, and re-enabled on dismiss or when loading finishes.
     */
    private Button areaCodeButton;

    /**
     * 验证码输入
     */
    private EditText vcodeInput;
    /**
     * Disabled from the tap until the captcha is canceled or fails, the countdown reaches zero, or
     * onRequestFailed reports type 1 or 3.
     */
    private Button sendVcodeButton;

    /**
     * 密码输入
     */
    private EditText passwordInput;
    /**
     * Its view tag holds a Boolean that is true while the password is shown. A null tag counts as
     * hidden.
     */
    private ImageButton passwordVisibilityButton;

    /**
     * 提示
     */
    private TextView tipsView;

    /**
     * 绑定
     */
    private Button bindButton;

    /**
     * 手机号内容布局
     */
    private View phoneContent;

    /**
     * 密码内容布局
     */
    private View passwordContent;

    /**
     * 参数：国际冠字码
     */
    private String areaCode;
    /**
     * 参数：手机号
     */
    private String phone;
    /**
     * 参数：验证码
     */
    private String vcode;
    /**
     * 参数：密码
     */
    private String password;

    /**
     * 重新发送格式字符串
     */
    private String resendFormat = "";

    /**
     * Assigned in onCreate through setPresenter. initViews and onDestroyView call it without a
     * null check, so it must be set before the view is created.
     */
    public BindPhoneContract.Presenter presenter;

    /**
     * 消息句柄，用于更新验证码按钮的状态
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Countdown messages carry the seconds still remaining in arg1.
     */
    private static final int MSG_COUNTDOWN = 1; // 倒计时消息

    /**
     * 绑定类型（初次绑定、更换绑定）
     */
    private int bindType = BIND_TYPE_BIND;

    /**
     * 老的手机号
     * 更换绑定时传入
     */
    private String oldPhone = "";

    /**
     * 后退层数
     */
    private int backLevel = 1;

    /**
     * 当前是否已有密码
     */
    private boolean hasPassword = false;

    /**
     * 区号数据加载完成后是否弹出区号选择列表
     */
    private boolean pendingAreaCodeLoad = false;

    /**
     * 提交绑定
     */
    private void submitBind() {
        // The checks stop at the first failure, so only one tip is shown. The bind button is
        // re-enabled because requestBind disabled it before verification.
        if (!validatePhone() || !validateVcode() || !validatePassword()) {
            bindButton.setEnabled(true);
            return;
        }

        if (BIND_TYPE_CHANGE == bindType) {
            // When the password section is hidden, validatePassword never reads the field, so
            // password can still be null, and an empty string is sent.
            presenter.changePhoneBind(areaCode, phone, vcode, !TextUtils.isEmpty(password) ? password : "");
        } else {
            presenter.bindPhone(areaCode, phone, vcode, !TextUtils.isEmpty(password) ? password : "");
        }
    }

    /**
     * 请求绑定
     */
    private void requestBind() {
        // Returning here leaves the bind button enabled, because it is only disabled after both
        // checks pass.
        if (!validatePhone() || !validateVcode()) {
            return;
        }
        // The button stays disabled until onRequestFailed re-enables it for a request type other
        // than 1 or 3, or submitBind's checks fail. On success the screen moves on instead.
        bindButton.setEnabled(false);

        // 验证手机号
        if (BIND_TYPE_CHANGE == bindType) {
            // 更换绑定
            InternalAPI.trackSdkDot("click_changephone_bind");
            // Action 4 matches the branch in onNextAction that calls submitBind, which validates
            // again, including the password.
            presenter.verifyPhoneBindState(areaCode, phone, "change_bind", 4);
        } else {
            // 绑定手机号
            InternalAPI.trackSdkDot("click_bindphone_bind");
            presenter.verifyPhoneBindState(areaCode, phone, "bind", 4);
        }

    }

    /**
     * 请求发送验证码
     */
    private void requestVcode() {
        // An early return leaves the send button enabled so the user can correct the input and tap
        // again.
        if (!validatePhone()) {
            return;
        }
        sendVcodeButton.setEnabled(false);

        // 验证手机号
        if (BIND_TYPE_CHANGE == bindType) {
            // 更换绑定
            InternalAPI.trackSdkDot("click_changephone_send");
            // Action 3 matches the branch in onNextAction that calls sendVcodeAfterCaptcha.
            presenter.verifyPhoneBindState(areaCode, phone, "change_bind", 3);
        } else {
            // 绑定手机号
            InternalAPI.trackSdkDot("click_bindphone_send");
            presenter.verifyPhoneBindState(areaCode, phone, "bind", 3);
        }
    }

    /**
     * 验证手机号是否合法，不发送请求，仅做提示
     *
     * @return 是否合法
     */
    private boolean validatePhone() {
        // 检测手机号
        phone = phoneInput.getText().toString().trim();
        // The area code is checked before the number. areaCode is null until a load or a selection
        // sets it, and it is null again after onAreaCodeInvalid or a load with no default code.
        if (TextUtils.isEmpty(areaCode)) {
            tipsView.setText(R.string.rastar_sdk_mobile_area_code_invalid);
            tipsView.setVisibility(View.VISIBLE);
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            tipsView.setText(R.string.rastar_sdk_please_input_phone);
            tipsView.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * 验证密码是否合法，不发送请求，仅做提示
     *
     * @return 是否合法
     */
    private boolean validatePassword() {
        // initViews hides the password section when the account already has a password, so no new
        // password is required in that case.
        if (View.GONE == passwordContent.getVisibility()) {
            // 已有密码
            return true;
        }

        // 检测密码
        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            tipsView.setText(R.string.rastar_sdk_please_input_password);
            tipsView.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * 验证验证码是否合法，不发送请i去，仅做提示
     *
     * @return 是否合法
     */
    private boolean validateVcode() {
        // 检测验证码
        vcode = vcodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(vcode)) {
            tipsView.setText(R.string.rastar_sdk_please_input_vcode);
            tipsView.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * 显示人机校验后，发送验证码
     */
    private void sendVcodeAfterCaptcha() {
        // Any bind type other than BIND_TYPE_CHANGE uses the plain bind scene.
        final String scene;
        if (BIND_TYPE_CHANGE == bindType) {
            scene = "sms_change_bind";
        } else {
            scene = "sms_bind";
        }
        CaptchaManager.getInstance().captchaVerify(requireActivity(), scene, new CaptchaCallback<String>() {
            @Override
            public void onCanceled() {
                // A canceled captcha sends nothing, so the button is re-enabled for another try.
                sendVcodeButton.setEnabled(true);
            }

            @Override
            public void onFailed(int code, String message) {
                // The captcha's own failure message is shown in the tip line.
                sendVcodeButton.setEnabled(true);
                tipsView.setText(message);
                tipsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String ticket) {
                // 重新发送 60s 后才可点击
                handler.sendMessage(handler.obtainMessage(MSG_COUNTDOWN, 60, 0)); // 开启倒计时
                // The countdown starts before the SMS request. If a failure is reported as type 1
                // or 3, onRequestFailed removes the pending ticks and resets the button.
                if (BIND_TYPE_CHANGE == bindType) {
                    // 发送更换绑定手机号验证短信
                    presenter.sendPhoneCode(areaCode, phone, "change_bind", ticket);
                } else {
                    // 发送绑定手机号验证短信
                    presenter.sendPhoneCode(areaCode, phone, "bind", ticket);
                }
            }
        });

    }

    /**
     * 显示区号选择列表
     */
    private void showAreaCodePicker() {
        // A missing activity means the fragment is detached, and requireActivity below would
        // throw.
        if (null == getActivity()) {
            return;
        }
        MobileAreaCodeData data = RastarSdkCore.getInstance().getMobileAreaCodeData();
        // No cached data yet. The button is disabled, the picker is marked pending, and data is
        // loaded; onAreaCodeLoaded then reopens this method.
        if (null == data) {
            areaCodeButton.setEnabled(false);
            pendingAreaCodeLoad = true;
            presenter.loadAreaCodes(requireActivity(), false);
            return;
        }

        // The button stays disabled while the picker is open. The dismiss listener enables it
        // again.
        areaCodeButton.setEnabled(false);
        // The new ArrayList copy lets the list be reordered without touching the list held by the
        // cached data.
        List<AreaCode> datas = new ArrayList<>(data.getArea_code_country_data());
        // 将已选中的区号移至列表顶部
        if (!TextUtils.isEmpty(areaCode)) {
            AreaCode selectedAreaCode = null;
            for (AreaCode ac : datas) {
                // Entries are matched on the area-code string, and the first match is used.
                if (areaCode.equals(ac.getArea_code())) {
                    selectedAreaCode = ac;
                    break;
                }
            }

            // Example: for entries [A, B, C] with C selected, removing and re-inserting at index 0
            // gives [C, A, B]. If there is no match, the order is left unchanged.
            if (null != selectedAreaCode) {
                datas.remove(selectedAreaCode);
                datas.add(0, selectedAreaCode);
            }
        }
        AreaCodePicker.show(requireActivity(), datas, 5, phoneContent, new AreaCodePicker.OnAreaCodeSelectListener() {
            @Override
            public void onAreaCodeSelected(int position, AreaCode areaCode) {
                // The callback parameter hides the field with the same name, so the field is
                // written through BindPhoneFragment.this.
                BindPhoneFragment.this.areaCode = areaCode.getArea_code();
                areaCodeButton.setText(BindPhoneFragment.this.areaCode);
                // The chosen code's length tip becomes the phone hint. An empty tip falls back to
                // the generic prompt.
                String inputTip = areaCode.getMobile_length_input_tip();
                if (TextUtils.isEmpty(inputTip)) {
                    phoneInput.setHint(R.string.rastar_sdk_please_input_phone);
                } else {
                    phoneInput.setHint(inputTip);
                }
                // The chosen entry moves to the front of the list handed to the picker, the same
                // way the initial reorder does.
                datas.remove(areaCode);
                datas.add(0, areaCode);

                if (BIND_TYPE_BIND == bindType) {
                    InternalAPI.trackSdkDot("click_bindphone_areacode");
                } else if (BIND_TYPE_CHANGE == bindType) {
                    InternalAPI.trackSdkDot("click_changephone_areacode");
                }
            }
        }, new AreaCodePicker.OnPickerDismissListener() {
            @Override
            public void onDismiss() {
                areaCodeButton.setEnabled(true);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for other message types leaves them to the Handler's own handling.
        if (MSG_COUNTDOWN != msg.what) {
            return false;
        }
        // When the view is gone, the message is consumed without posting the next tick, which ends
        // the chain.
        if (null == sendVcodeButton) {
            return true;
        }
        // Example: starting from 60, the button shows the resend text with 60s, then 59s each
        // second down to 1s. At 0 it returns to the send label and is enabled, about 60 seconds
        // later.
        if (0 == msg.arg1) {
            // 重新发送按钮
            sendVcodeButton.setText(R.string.rastar_sdk_send);
            sendVcodeButton.setEnabled(true);
            sendVcodeButton.requestLayout();
        } else {
            // 重新发送（倒计时）
            sendVcodeButton.setText(String.format(resendFormat, msg.arg1));
            // Each tick posts the next one a second later. onDestroyView and onRequestFailed
            // remove pending ticks.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_COUNTDOWN, msg.arg1 - 1, 0), 1000);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // 设置错误提示消失
        tipsView.setVisibility(View.INVISIBLE);
        // The tip is hidden before every click, so any tip shown during this click is new.
        int vid = view.getId();
        if (vid == RSTitleBar.ID_BACK) {
            // 返回
            if (null != getActivity()) {
                CommonUtil.hideSoftKeyboard(getActivity(), titleBar);
            }
            back();
        } else if (vid == RSTitleBar.ID_CLOSE) {
            // 关闭
            exit();
        } else if (vid == R.id.rs_ibtn_float_bind_phone_email_clear) {
            // 清空输入框的手机号
            phoneInput.setText("");
        } else if (vid == R.id.rs_btn_float_bind_phone_send_vcode) {
            // 发送验证码
            requestVcode();
        } else if (vid == R.id.rs_ibtn_float_bind_phone_pwd_visibility) {
            // 显示（隐藏）密码
            Object tag = passwordVisibilityButton.getTag();
            // The tag is null until the first tap, so the first tap takes the show branch even
            // though initViews starts with the password masked.
            if (tag != null && (boolean) tag) {
                //隐藏密码
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Moves the cursor back to the end of the text after the transformation changes.
                passwordInput.setSelection(passwordInput.getText().length());
                passwordVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
                passwordVisibilityButton.setTag(false);
            } else {
                //显示密码
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());
                passwordVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
                passwordVisibilityButton.setTag(true);
            }
        } else if (vid == R.id.rs_btn_float_bind_phone_bind) {
            // 绑定手机号
            if (null != getActivity()) {
                CommonUtil.hideSoftKeyboard(getActivity(), passwordInput);
            }
            requestBind();
        } else if (vid == R.id.rs_btn_float_bind_phone_area_code) {
            showAreaCodePicker();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before onCreateView calls initViews, which uses it to
        // load area codes.
        setPresenter(new PhoneBindPresenter(getActivity(), this));
        // 获取参数
        Bundle args = getArguments();
        if (null != args) {
            // Missing arguments keep the defaults: first-time bind, an empty old phone and one
            // back level.
            bindType = args.getInt(BindPhoneFragment.ARG_BIND_TYPE, BindPhoneFragment.BIND_TYPE_BIND);
            oldPhone = args.getString(BindPhoneFragment.ARG_OLD_PHONE, "");
            backLevel = args.getInt(BindPhoneFragment.ARG_BACK_LEVEL, 1);
        }
        // 初始化重新发送格式字符串
        resendFormat = getString(R.string.rastar_sdk_resend) + " %ds";

        AccountInfo accountInfo = InternalAPI.getCurrentAccountInfo();
        // hasPassword is true only when account info exists and its password flag is nonzero. It
        // decides whether the password section is shown.
        hasPassword = null != accountInfo && 0 != accountInfo.getIsPasswordSet();

        // 提前加载手机区号数据
        RastarSdkCore.getInstance().requestMobileAreaCodeData(requireActivity().getApplicationContext(), null, null);

        // Only the two known bind types are tracked. Any other value tracks nothing.
        if (BindPhoneFragment.BIND_TYPE_BIND == bindType) {
            InternalAPI.trackSdkDot("show_bindphone_index");
        } else if (BindPhoneFragment.BIND_TYPE_CHANGE == bindType) {
            InternalAPI.trackSdkDot("show_changephone_index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rastar_sdk_fragment_float_bind_phone, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 停止presenter
        this.presenter.unSubscribe();
        // 移除倒计时消息
        if (handler.hasMessages(MSG_COUNTDOWN)) {
            // The handler outlives the view, so pending ticks are removed to stop handleMessage
            // from writing to views that are destroyed.
            handler.removeMessages(MSG_COUNTDOWN);
        }
    }

    @Override
    public void onAreaCodeLoaded(MobileAreaCodeData data) {
        // Replies that arrive after removal are ignored so they do not update views that are gone.
        if (!isAdded()) {
            return;
        }
        areaCodeButton.setEnabled(true);
        // With no data or no default code, areaCode is cleared and validatePhone will reject the
        // input until a code is chosen. On either path pendingAreaCodeLoad is cleared before the
        // picker reopens, so it fires once per load.
        if (null == data || TextUtils.isEmpty(data.getDefault_area_code())) {
            areaCode = null;
            areaCodeButton.setText(R.string.rastar_sdk_choose_area_code);
            if (pendingAreaCodeLoad) {
                pendingAreaCodeLoad = false;
                showAreaCodePicker();
            }
            return;
        }
        // The server's default code is used along with its input tip as the phone hint. An empty
        // tip falls back to the generic prompt.
        areaCode = data.getDefault_area_code();
        areaCodeButton.setText(areaCode);
        String defaultInputTip = data.getDefault_mobile_length_input_tip();
        if (TextUtils.isEmpty(defaultInputTip)) {
            phoneInput.setHint(R.string.rastar_sdk_please_input_phone);
        } else {
            phoneInput.setHint(defaultInputTip);
        }

        // The same event names as a manual selection in the picker are tracked.
        if (BIND_TYPE_BIND == bindType) {
            InternalAPI.trackSdkDot("click_bindphone_areacode");
        } else if (BIND_TYPE_CHANGE == bindType) {
            InternalAPI.trackSdkDot("click_changephone_areacode");
        }
        if (pendingAreaCodeLoad) {
            pendingAreaCodeLoad = false;
            showAreaCodePicker();
        }
    }

    @Override
    public void onAreaCodeInvalid(String msg) {
        // This callback has no isAdded check. Clearing areaCode makes validatePhone reject input
        // until a code is picked.
        areaCodeButton.setText(R.string.rastar_sdk_choose_area_code);
        areaCodeButton.setEnabled(true);
        areaCode = null;
    }

    @Override
    public void onBindSuccess() {
        // Results that arrive after removal are dropped, so no fragment transaction starts on a
        // detached screen.
        if (!isAdded()) {
            return;
        }
        Bundle bundle = new Bundle();
        if (bindType == BIND_TYPE_BIND) {
            InternalAPI.trackSdkDot("bind_phone_success");
            // The success screen receives view type 7 for a first bind and 8 for any other bind
            // type.
            bundle.putInt("param_success_view_type", 7);
        } else {
            InternalAPI.trackSdkDot("bind_changephone_success");
            bundle.putInt("param_success_view_type", 8);
        }
        // The success screen gets one more back level than this one. With the default of 1, it
        // gets 2.
        bundle.putInt(ARG_BACK_LEVEL, backLevel + 1);
        openNewFragmentWithoutAnimation(BindSuccessFragment.newInstance(bundle));
    }

    @Override
    public void showTip(String tip) {
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(tip);
    }

    @Override
    public void onRequestFailed(int requestType, String errorMsg) {
        showTip(errorMsg);
        // Types 1 and 3 cancel the countdown and restore the send button. Every other type
        // re-enables the bind button instead.
        if (1 == requestType || 3 == requestType) {
            if (handler.hasMessages(MSG_COUNTDOWN)) {
                handler.removeMessages(MSG_COUNTDOWN);
            }
            sendVcodeButton.setText(R.string.rastar_sdk_send);
            sendVcodeButton.setEnabled(true);
            sendVcodeButton.requestLayout();
        } else {
            bindButton.setEnabled(true);
        }
    }

    @Override
    public void onDetachCleanup() {
    }

    @Override
    public void onNextAction(int action) {
        // Actions other than 3 and 4 are ignored, as are any that arrive after removal.
        if (isAdded()) {
            if (3 == action) {
                sendVcodeAfterCaptcha();
            } else if (4 == action) {
                submitBind();
            }
        }
    }

    /**
     * A null bundle leaves the fragment without arguments, so onCreate keeps its defaults.
     */
    public static BindPhoneFragment newInstance(Bundle bundle) {
        BindPhoneFragment bindFragment = new BindPhoneFragment();
        if (bundle != null) {
            bindFragment.setArguments(bundle);
        }
        return bindFragment;
    }

    @Override
    public void setPresenter(BindPhoneContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showVcodeError(String error) {
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(error);
        // Focus moves to the code field so the user can correct the code directly.
        vcodeInput.requestFocus();
    }

    /**
     * 初始化View
     *
     * @param rootView 根View
     */
    private void initViews(View rootView) {
        //标题栏
        titleBar = rootView.findViewById(R.id.rs_tb_float_bind_phone);

        // 手机号
        phoneInput = rootView.findViewById(R.id.rs_et_float_bind_phone_phone);
        areaCodeButton = rootView.findViewById(R.id.rs_btn_float_bind_phone_area_code);

        // 验证码
        vcodeInput = rootView.findViewById(R.id.rs_et_float_bind_phone_verification_code);
        sendVcodeButton = rootView.findViewById(R.id.rs_btn_float_bind_phone_send_vcode);

        // 密码
        passwordInput = rootView.findViewById(R.id.rs_et_float_bind_phone_pwd);
        passwordVisibilityButton = rootView.findViewById(R.id.rs_ibtn_float_bind_phone_pwd_visibility);

        // 提示
        tipsView = rootView.findViewById(R.id.rs_tv_float_bind_phone_tips);

        // 按钮
        View ibtnPhone = rootView.findViewById(R.id.rs_ibtn_float_bind_phone_email_clear);
        bindButton = rootView.findViewById(R.id.rs_btn_float_bind_phone_bind);

        // 内容布局
        phoneContent = rootView.findViewById(R.id.rs_ll_float_bind_phone_phone_content);
        passwordContent = rootView.findViewById(R.id.rs_ll_float_bind_phone_pwd_content);
        // Hiding this section is also the signal validatePassword reads to skip the password
        // check.
        passwordContent.setVisibility(hasPassword ? View.GONE : View.VISIBLE);

        // 监听
        ibtnPhone.setOnClickListener(this);
        sendVcodeButton.setOnClickListener(this);
        passwordVisibilityButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        areaCodeButton.setOnClickListener(this);

        //禁止密码输入框输入中文
        forbidCNInput(passwordInput);

        // 每次输入都会清除提示
        TextWatcher watcher = new TextWatcher() {
            // One watcher instance is shared by all three fields. Any edit hides the current tip.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tipsView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        phoneInput.addTextChangedListener(watcher);
        vcodeInput.addTextChangedListener(watcher);
        passwordInput.addTextChangedListener(watcher);

        // 获取输入框前面的图标
        ImageView vcodeIcon = rootView.findViewById(R.id.rs_iv_float_bind_phone_vcode_icon);
        ImageView passwordIcon = rootView.findViewById(R.id.rs_iv_float_bind_phone_pwd_icon);

        // 监听输入框的内容变化
        vcodeInput.addTextChangedListener(new InputIconWatcher(vcodeIcon, R.mipmap.rastar_sdk_ic_input_vcode,
                R.mipmap.rastar_sdk_ic_input_vcode_s));
        // Each field's icon switches between two images as its content changes, as decided by
        // InputIconWatcher.
        passwordInput.addTextChangedListener(new InputIconWatcher(passwordIcon, R.mipmap.rastar_sdk_ic_input_pwd,
                R.mipmap.rastar_sdk_ic_input_pwd_s));

        //默认隐藏密码
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        //隐藏错误提示
        tipsView.setVisibility(View.INVISIBLE);

        //初始化标题
        if (bindType == BIND_TYPE_BIND) {
            // Unknown bind types keep the layout's default title. After the title is set,
            // area-code loading starts, and its result arrives through onAreaCodeLoaded or
            // onAreaCodeInvalid.
            titleBar.setTitleText(R.string.rastar_sdk_bind_phone);
        } else if (bindType == BIND_TYPE_CHANGE) {
            titleBar.setTitleText(R.string.rastar_sdk_change_phone);
        }

        // 加载支持的手机号区号列表
        presenter.loadAreaCodes(requireActivity(), true);
    }
}
