/*
 * Shows the floating window's account-management screen: the user name, masked email and phone, a
 * list of bind, password and device rows, and buttons to delete or switch the account. onCreate
 * attaches an AccountSecurityPresenter and may stack the phone-binding screen at once.
 * onCreateView inflates the layout, and initViews wires the listeners and calls buildItems, which
 * derives the rows from the current account and RastarSdkUser binding state and hands them to
 * AccountItemAdapter. Row taps either open another fragment or call the presenter, and results are
 * handled by the contract's View callbacks. Each row is an ItemData whose type picks its layout in
 * getView and whose action picks its branch in the click switch.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.solrotra.sdk.library.utils.ClipboardUtils;
import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.dialog.PromptDialog;
import com.solrotra.sdk.oversea.hk.module.floatwindow.activity.RSFloatWindowActivity;
import com.solrotra.sdk.oversea.hk.module.floatwindow.contract.AccountManagerContract;
import com.solrotra.sdk.oversea.hk.module.floatwindow.presenter.AccountSecurityPresenter;
import com.solrotra.sdk.oversea.hk.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.hk.user.UserManager;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.AuthDeviceData;
import com.solrotra.sdk.oversea.na.user.entity.RevokeAuthData;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Every view field below is assigned only in initViews, so they stay null until onCreateView runs;
 * buildItems and the snackbar tips depend on them.
 */
public class AccountManagerFragment extends BaseFragment implements AccountManagerContract.View {
    private RSTitleBar titleBar;
    private ListView listView;
    private TextView tipsView;
    private TextView unameView;
    private TextView emailView;
    private TextView phoneView;
    /**
     * Anchor view passed to every snackbar tip this fragment shows.
     */
    private View snackbarAnchor;

    /**
     * Set once in onCreate through setPresenter; item clicks and the revoke dialog call into it.
     */
    public AccountManagerContract.Presenter presenter;

    /**
     * Recomputed by each buildItems call; it decides whether the phone branch offers set-password
     * or change-password.
     */
    private boolean passwordSet = false;

    /**
     * A null bundle leaves the fragment without arguments, so onCreate then skips the flow check.
     */
    public static AccountManagerFragment newInstance(Bundle bundle) {
        AccountManagerFragment fragment = new AccountManagerFragment();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists and receives the host activity and this
        // fragment as its view.
        setPresenter(new AccountSecurityPresenter(getActivity(), this));

        Bundle bundle = getArguments();
        // When the float window is opened for a specific flow, the argument carries an
        // RSFunctionViewType; only the bind-phone flow is acted on here.
        if (null != bundle && bundle.containsKey(RSFloatWindowActivity.EXTRA_FLOW_VIEW_TYPE)) {
            RSFunctionViewType flowViewType = (RSFunctionViewType) bundle.getSerializable(RSFloatWindowActivity.EXTRA_FLOW_VIEW_TYPE);
            // The phone-login property defaults to true when absent, so the bind-phone screen
            // opens unless it is explicitly disabled; the same check gates the phone row in
            // buildItems.
            if (RSFunctionViewType.RSFunctionTypeBindPhone == flowViewType && RSProperties.getInstance().getBoolean("enablePhoneLogin", true)) {
                Bundle params = new Bundle();
                params.putInt(BindPhoneFragment.ARG_BIND_TYPE, BindPhoneFragment.BIND_TYPE_BIND);
                // Stacks the phone-binding screen right away with BIND_TYPE_BIND, so the user
                // lands there instead of on this list.
                openNewFragmentWithoutAnimation(BindPhoneFragment.newInstance(params));
            }
        }

        InternalAPI.trackSdkDot("show_account_index");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.rastar_sdk_fragment_float_account_manager, container, false);
        this.initViews(content);

        return content;
    }

    @Override
    public void setPresenter(AccountManagerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String message) {
        // Presenter messages appear as snackbars, while the device and revoke callbacks below use
        // toasts.
        showSnackbarTips(snackbarAnchor, message);
    }

    @Override
    public void onUserCanceled(int resultCode) {
        // The result code is not read; every cancel shows the same tip.
        showSnackbarTips(snackbarAnchor, R.string.rastar_sdk_user_canceled);
    }

    @Override
    public void onAuthCancelled(int revokeType) {

    }

    @Override
    public void onAuthDevicesLoaded(int code, String msg, List<AuthDeviceData> items) {
        // The reply can arrive after the fragment is removed; the guard skips dialogs and toasts
        // then.
        if (!isAdded()) {
            return;
        }
        // Only code 200 counts as success; any other code shows the server message as a toast.
        if (200 == code) {
            // The revoke prompt is offered only if at least one authorized device has the PC
            // platform type; a null or empty list counts as none.
            boolean support = false;
            if (items != null) {
                for (AuthDeviceData item : items) {
                    if (SDKConstants.PF_TYPE_PC.equals(item.getPf_type())) {
                        support = true;
                        break;
                    }
                }
            }
            if (support) {
                InternalAPI.trackSdkDot("show_account_security_pc_control_sure_index_oversea");
                new PromptDialog(requireActivity())
                        .message(R.string.rastar_sdk_revoke_device_tips)
                        .positiveButton(R.string.rastar_sdk_confirm, (dialog, which) -> {
                            InternalAPI.trackSdkDot("click_account_security_pc_control_sure_index_yes_oversea");
                            // Asks the presenter to revoke authorization for the PC platform type
                            // with null as the second argument; onRevokeResult is the View
                            // callback for that outcome.
                            presenter.revokeAuthorization(SDKConstants.PF_TYPE_PC, null);
                        }).negativeButton(R.string.rastar_sdk_cancel, (dialog, which) -> InternalAPI.trackSdkDot("click_account_security_pc_control_sure_index_no_oversea"))
                        .show();
            } else {
                showShortToastTips(getString(R.string.rastar_sdk_no_device_can_revoke));
            }
        } else {
            showShortToastTips(msg);
        }
    }

    @Override
    public void onRevokeResult(int code, String msg, RevokeAuthData data) {
        // Same guard as onAuthDevicesLoaded, because getString and toasts need an attached
        // fragment.
        if (!isAdded()) {
            return;
        }

        if (200 == code) {
            // Even with code 200, the cancel-auth flag decides between success and failure text;
            // data is read without a null check, so a 200 reply must carry it.
            if (data.isCancel_auth_state()) {
                showShortToastTips(getString(R.string.rastar_sdk_revoke_authorization_success));
            } else {
                showShortToastTips(getString(R.string.rastar_sdk_revoke_authorization_failed));
            }
        } else {
            // The generic failure text comes first and the server message is appended on its own
            // line only when non-empty: msg "timeout" gives two lines, a null msg gives one.
            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.rastar_sdk_revoke_authorization_failed))
                    .append(TextUtils.isEmpty(msg) ? "" : "\n" + msg);

            showShortToastTips(builder.toString());
        }
    }

    @Override
    public void openResultPage(int bindType) {
        // Maps the bind type to the success view type: 2 (Google) stays 2, 3 (Facebook) stays 3,
        // 325 (Huawei) becomes 6; any other value leaves the bundle empty, so BindSuccessFragment
        // receives no view type.
        Bundle bundle = new Bundle();
        if (2 == bindType) {
            bundle.putInt("param_success_view_type", 2);
        } else if (3 == bindType) {
            bundle.putInt("param_success_view_type", 3);
        } else if (325 == bindType) {
            bundle.putInt("param_success_view_type", 6);
        }
        openNewFragmentWithoutAnimation(BindSuccessFragment.newInstance(bundle));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == RSTitleBar.BACK_BUTTON_ID) {
            exit();
        } else if (v.getId() == R.id.rs_ibtn_float_account_manager_delete_account) {
            // Opens the freeze-account page through the SDK proxy, then closes this screen.
            RastarSDKProxy.getInstance().openFreezeAccountPage(requireActivity());
            exit();
        } else if (v.getId() == R.id.rs_btn_float_account_manager_switch_account) {
            showSignOutDialog();
        } else if (v.getId() == R.id.rs_tv_float_account_manager_uname) {
            // The tag is the raw user name set by buildItems, not the styled "label: name" text;
            // it stays null if no user detail was loaded, and the empty check then skips copying.
            String uname = (String) v.getTag();
            if (!TextUtils.isEmpty(uname)) {
                ClipboardUtils.copyText(requireContext(), uname);
                // Android 13 (API 33) and later show their own system confirmation when content is
                // copied, so the snackbar is shown only on API 32 and below.
                if (Build.VERSION.SDK_INT <= 32) {
                    showSnackbarTips(snackbarAnchor, R.string.rastar_sdk_copy_success);
                }
            }
        }
    }

    private void showSignOutDialog() {
        // Does nothing when no user is logged in.
        if (RastarSdkUser.getInstance().hadLogin()) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                // hadBoundAccount() with no argument picks between the sign-out confirmation and
                // the guest switch-account text.
                new PromptDialog(activity).title(R.string.rastar_sdk_prompt)
                        .message(RastarSdkUser.getInstance().hadBoundAccount() ?
                                R.string.rastar_sdk_ask_confirm_sign_out :
                                R.string.rastar_sdk_guest_switch_account_tips)
                        .positiveButton(R.string.rastar_sdk_confirm, (dialog, which) -> {
                            // Fetches the activity again at click time because the fragment may
                            // have been detached while the dialog was open.
                            FragmentActivity currentActivity = getActivity();
                            if (null != currentActivity) {
                                // Closes this screen first, then signs out with the captured
                                // activity, an empty string argument and the SDK's global
                                // callback.
                                exit();
                                UserManager.getInstance().signOut(currentActivity, "", RastarSdkCore.getInstance().getGlobalCallback());
                            }
                        })
                        .negativeButton(R.string.rastar_sdk_cancel, (dialog, which) -> {
                            // do nothing
                        })
                        .show();
            }
        }
    }

    private void initViews(@NonNull View root) {
        this.snackbarAnchor = root.findViewById(R.id.rs_gl_snackbar_tips_anchor);
        this.titleBar = root.findViewById(R.id.rs_tb_float_account_manager);
        this.listView = root.findViewById(R.id.rs_lv_float_account_manager_content);
        this.tipsView = root.findViewById(R.id.rs_tv_float_account_manager_tips);
        this.unameView = root.findViewById(R.id.rs_tv_float_account_manager_uname);
        this.emailView = root.findViewById(R.id.rs_tv_float_bind_manager_email);
        this.phoneView = root.findViewById(R.id.rs_tv_float_bind_manager_phone);

        // The fragment itself is the click listener for the name, delete and switch views, all
        // dispatched in onClick.
        this.unameView.setOnClickListener(this);

        root.findViewById(R.id.rs_ibtn_float_account_manager_delete_account).setOnClickListener(this);

        root.findViewById(R.id.rs_btn_float_account_manager_switch_account).setOnClickListener(this);

        final AccountItemAdapter adapter = new AccountItemAdapter(requireContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Looks the row up by position in the adapter, so the tapped row always matches the
            // list last given to setItems.
            ItemData item = adapter.getItem(position);
            // Header rows carry action TYPE_NONE (-1), which matches no case, so tapping them does
            // nothing.
            switch (item.action) {
                case ItemData.ACTION_GOOGLE:
                    // A platform that is already bound only shows a snackbar; otherwise the
                    // presenter starts binding with the platform name and its type code, the same
                    // codes 2, 3 and 325 that openResultPage maps.
                    if (RastarSdkUser.getInstance().hadBoundAccount(2)) {
                        showSnackbarTips(snackbarAnchor, R.string.rastar_sdk_already_bound_google);
                    } else {
                        presenter.bindPlatformAccount("GOOGLE", 2);
                    }
                    break;
                case ItemData.ACTION_FACEBOOK:
                    if (RastarSdkUser.getInstance().hadBoundAccount(3)) {
                        showSnackbarTips(snackbarAnchor, R.string.rastar_sdk_already_bound_facebook);
                    } else {
                        presenter.bindPlatformAccount("FACEBOOK", 3);
                    }
                    break;
                case ItemData.ACTION_HUAWEI:
                    if (RastarSdkUser.getInstance().hadBoundAccount(325)) {
                        showSnackbarTips(snackbarAnchor, R.string.rastar_sdk_already_bound_huawei);
                    } else {
                        presenter.bindPlatformAccount("HUAWEI", 325);
                    }
                    break;
                // buildItems switches the email and phone rows to their change actions once bound,
                // so ACTION_EMAIL only occurs with no email bound and opens the bind screen
                // directly, while changing first goes through the verify-code screen.
                case ItemData.ACTION_EMAIL: {
                    openNewFragmentWithoutAnimation(BindEmailFragment.newInstance(null));
                    break;
                }
                case ItemData.ACTION_CHANGE_EMAIL: {
                    Bundle params = new Bundle();
                    params.putInt(FloatVerifyCodeFragment.EXTRA_TYPE, FloatVerifyCodeFragment.TYPE_CHANGE_BIND_EMAIL);
                    openNewFragmentWithoutAnimation(FloatVerifyCodeFragment.newInstance(params));
                    break;
                }
                case ItemData.ACTION_PHONE:
                    InternalAPI.trackSdkDot("click_account_phone");
                    Bundle params = new Bundle();
                    params.putInt(BindPhoneFragment.ARG_BIND_TYPE, BindPhoneFragment.BIND_TYPE_BIND);
                    openNewFragmentWithoutAnimation(BindPhoneFragment.newInstance(params));
                    break;
                case ItemData.ACTION_CHANGE_PHONE:
                    InternalAPI.trackSdkDot("click_account_changephone");
                    Bundle bundle = new Bundle();
                    bundle.putInt(FloatVerifyCodeFragment.EXTRA_TYPE, FloatVerifyCodeFragment.TYPE_CHANGE_BIND_PHONE);
                    openNewFragmentWithoutAnimation(FloatVerifyCodeFragment.newInstance(bundle));
                    break;
                // Setting a password also goes through the verify-code screen with TYPE_SET_PWD,
                // while changing it opens ChangePasswordFragment directly.
                case ItemData.ACTION_SET_PASSWORD:
                    Bundle param = new Bundle();
                    param.putInt(FloatVerifyCodeFragment.EXTRA_TYPE, FloatVerifyCodeFragment.TYPE_SET_PWD);
                    openNewFragmentWithoutAnimation(FloatVerifyCodeFragment.newInstance(param));
                    break;
                case ItemData.ACTION_CHANGE_PASSWORD:
                    openNewFragmentWithoutAnimation(ChangePasswordFragment.newInstance(null));
                    break;
                case ItemData.ACTION_PC_CONTROL:
                    InternalAPI.trackSdkDot("click_account_security_pc_control_oversea");
                    // Only starts the load; the PC revoke prompt is built later in
                    // onAuthDevicesLoaded.
                    presenter.loadAuthDevices();
                    break;
                case ItemData.ACTION_SCAN_QRCODE:
                    RastarSDKProxy.getInstance().scanQRCode(requireActivity());
                    break;
            }
        });

        // Runs after every view field above is assigned, since buildItems writes the title bar,
        // tips and text views.
        this.buildItems(adapter);
    }

    /**
     * Rebuilds the whole row list from current state and replaces the adapter's contents; it needs
     * initViews to have run and the fragment attached for getString. Order is the platform rows
     * (Huawei, Google, Facebook), then the email and phone rows with the password row placed
     * before whichever of them first finds a binding, then the optional PC section.
     */
    public void buildItems(AccountItemAdapter adapter) {
        AccountInfo accountInfo = InternalAPI.getCurrentAccountInfo();
        // A missing account or user detail leaves the name, email and phone views as they are; the
        // binding flags below still come from RastarSdkUser.
        UserDetail user = accountInfo == null ? null : accountInfo.getUserDetail();
        if (user != null) {
            // Builds "label: name" and greys only the label: the span runs from 0 to the first
            // colon, so for label "Account" and name "bob" it covers "Account" and leaves ": bob"
            // in the default color.
            String accountText = String.format("%s: %s", getString(R.string.rastar_sdk_text_account), user.getUname());
            SpannableString spannableString = new SpannableString(accountText);
            spannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 102, 102, 102)),
                    0, accountText.indexOf(":"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            unameView.setText(spannableString);
            unameView.setTag(user.getUname());
        }

        // bound account types: 4 email, 2 google, 3 facebook, 325 huawei, 8 phone
        boolean hadBindEmail = RastarSdkUser.getInstance().hadBoundAccount(4);
        boolean hadBindGoogle = RastarSdkUser.getInstance().hadBoundAccount(2);
        boolean hadBindFacebook = RastarSdkUser.getInstance().hadBoundAccount(3);
        boolean hadBindHuawei = RastarSdkUser.getInstance().hadBoundAccount(325);
        boolean hadBindPhone = RastarSdkUser.getInstance().hadBoundAccount(8);
        // A null account counts as no password; any non-zero flag counts as set.
        this.passwordSet = accountInfo != null && accountInfo.getIsPasswordSet() != 0;

        // Each platform row is considered only when that platform's USER component is supported.
        boolean isSupportGoogle = RastarSdkCore.getInstance().isComponentSupported("GOOGLE", "USER");
        boolean isSupportFacebook = RastarSdkCore.getInstance().isComponentSupported("FACEBOOK", "USER");
        // Huawei additionally requires the channel id from getCCHID to equal "325".
        boolean isSupportHuawei = RastarSdkCore.getInstance().isComponentSupported("HUAWEI", "USER") && "325".equals(RastarSdkCore.getInstance().getCCHID());

        List<ItemData> items = new ArrayList<>();

        // Visitors get the bind-account title and the guest switch-account tip; other users see
        // the bind email-or-phone tip only while neither is bound.
        if (RastarSdkUser.getInstance().isVisitor()) {
            this.titleBar.setTitleText(R.string.rastar_sdk_bind_account);
            this.tipsView.setVisibility(View.VISIBLE);
            this.tipsView.setText(R.string.rastar_sdk_guest_switch_account_tips);
        } else {
            this.titleBar.setTitleText(R.string.rastar_sdk_account_manager);
            if (hadBindEmail || hadBindPhone) {
                this.tipsView.setVisibility(View.GONE);
            } else {
                this.tipsView.setText(R.string.rastar_sdk_permit_bind_email_or_phone);
                this.tipsView.setVisibility(View.VISIBLE);
            }
        }

        // huawei
        if (isSupportHuawei) {
            // A platform row is listed while that platform is bound, labelled "(bound)", or while
            // the account has no binding at all. With only Google bound, Huawei and Facebook are
            // dropped and Google shows alone with its label. The non-short-circuit & gives the
            // same result as && here because every operand is a plain boolean.
            ItemData huaweiItem = new ItemData(ItemData.TYPE_CLICKABLE, R.drawable.rastar_sdk_btn_huawei_red_selector,
                    R.mipmap.rastar_sdk_ic_login_huawei, R.string.rastar_sdk_huawei, null, ItemData.ACTION_HUAWEI);
            if (hadBindHuawei) {
                huaweiItem.label = String.format("(%s)", getString(R.string.rastar_sdk_bound));
                items.add(huaweiItem);
            } else if (!hadBindGoogle & !hadBindFacebook & !hadBindEmail & !hadBindPhone) {
                items.add(huaweiItem);
            }
        }

        // google
        if (isSupportGoogle) {
            ItemData googleItem = new ItemData(ItemData.TYPE_CLICKABLE, R.drawable.rastar_sdk_btn_google_blue_selector,
                    R.mipmap.rastar_sdk_ic_login_google, R.string.rastar_sdk_google_sign_in, null, ItemData.ACTION_GOOGLE);
            if (hadBindGoogle) {
                googleItem.label = String.format("(%s)", getString(R.string.rastar_sdk_bound));
                items.add(googleItem);
            } else if (!hadBindHuawei & !hadBindFacebook & !hadBindEmail & !hadBindPhone) {
                items.add(googleItem);
            }
        }

        // facebook
        if (isSupportFacebook) {
            ItemData facebookItem = new ItemData(ItemData.TYPE_CLICKABLE, R.drawable.rastar_sdk_btn_facebook_blue_selector,
                    R.mipmap.rastar_sdk_ic_login_facebook, R.string.rastar_sdk_facebook_name, null, ItemData.ACTION_FACEBOOK);
            if (hadBindFacebook) {
                facebookItem.label = String.format("(%s)", getString(R.string.rastar_sdk_bound));
                items.add(facebookItem);
            } else if (!hadBindHuawei & !hadBindGoogle & !hadBindEmail & !hadBindPhone) {
                items.add(facebookItem);
            }
        }

        // 修改密码
        ItemData changePassword = new ItemData(ItemData.TYPE_TOGGLE, R.drawable.rastar_sdk_btn_rastar_blue_selector,
                R.mipmap.rastar_sdk_ic_pwd_blue, R.string.rastar_sdk_change_pwd, null, ItemData.ACTION_CHANGE_PASSWORD);
        // The password row starts as change-password and is added only by the email or phone
        // branch, so an account with neither bound gets no password row; the email row is always
        // added.
        ItemData bindMail = new ItemData(ItemData.TYPE_TOGGLE, R.drawable.rastar_sdk_btn_rastar_blue_selector,
                R.mipmap.rastar_sdk_ic_email_blue, R.string.rastar_sdk_email_name, null, ItemData.ACTION_EMAIL);
        if (hadBindEmail) {
            // 绑定邮箱
            if (user != null) {
                // The email shown comes from the user detail, while the phone number below comes
                // from RastarSdkUser; an empty value hides the matching view.
                String email = user.getBind_v("email");
                if (TextUtils.isEmpty(email)) {
                    this.emailView.setVisibility(View.GONE);
                } else {
                    this.emailView.setVisibility(View.VISIBLE);

                    // Masked by SDKUtils.encryptEmail and greyed up to the colon like the name
                    // line.
                    String emailText = String.format("%s: %s", getString(R.string.rastar_sdk_email_name), SDKUtils.encryptEmail(email));
                    SpannableString spannableString = new SpannableString(emailText);
                    spannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 102, 102, 102)),
                            0, emailText.indexOf(":"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    this.emailView.setText(spannableString);
                }
            }

            // The password row cannot be in items yet at this point, so the email branch always
            // adds it with the change-password title; ItemData has no equals, so contains compares
            // references.
            if (!items.contains(changePassword)) {
                changePassword.title = R.string.rastar_sdk_change_pwd;
                changePassword.action = ItemData.ACTION_CHANGE_PASSWORD;
                items.add(changePassword);
            }
            // Once email is bound the row becomes change-email, which routes through the
            // verify-code screen.
            bindMail.title = R.string.rastar_sdk_change_bound_email;
            bindMail.action = ItemData.ACTION_CHANGE_EMAIL;
        }
        items.add(bindMail);

        if (RSProperties.getInstance().getBoolean("enablePhoneLogin", true)) {
            // 手机
            ItemData bindPhone = new ItemData(ItemData.TYPE_TOGGLE, R.drawable.rastar_sdk_btn_phone_blue_selector,
                    R.mipmap.rastar_sdk_ic_phone_blue, R.string.rastar_sdk_phone_number, null, ItemData.ACTION_PHONE);
            if (hadBindPhone) {
                // 绑定手机号
                if (user != null) {
                    String phoneNumber = RastarSdkUser.getInstance().getBind_v(8);
                    if (TextUtils.isEmpty(phoneNumber)) {
                        this.phoneView.setVisibility(View.GONE);
                    } else {
                        this.phoneView.setVisibility(View.VISIBLE);

                        // Masked by SDKUtils.encryptPhone and styled like the email line.
                        String phoneText = String.format("%s: %s", getString(R.string.rastar_sdk_phone_number), SDKUtils.encryptPhone(phoneNumber));
                        SpannableString spannableString = new SpannableString(phoneText);
                        spannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 102, 102, 102)),
                                0, phoneText.indexOf(":"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        this.phoneView.setText(spannableString);
                    }
                }

                // If the email branch already added the row, contains finds the same object and
                // skips, so with both bound the row keeps change-password whatever passwordSet is;
                // with only phone bound, passwordSet picks set or change.
                if (!items.contains(changePassword)) {
                    changePassword.title = passwordSet ? R.string.rastar_sdk_change_pwd : R.string.rastar_sdk_set_pwd;
                    changePassword.action = passwordSet ? ItemData.ACTION_CHANGE_PASSWORD : ItemData.ACTION_SET_PASSWORD;
                    items.add(changePassword);
                }
                // Once the phone is bound the row becomes change-phone, handled through the
                // verify-code screen.
                bindPhone.title = R.string.rastar_sdk_change_phone;
                bindPhone.action = ItemData.ACTION_CHANGE_PHONE;
            }
            items.add(bindPhone);
        }

        // The PC section is a header row, which passes 25 in the icon slot as extra top padding
        // and TYPE_NONE as its action, followed by the QR-scan and device-manager rows.
        if (RastarSdkUser.getInstance().isShowPCScanMenu()) {
            // PC
            // 标题
            items.add(new ItemData(ItemData.TYPE_HEADER, 0, 25,
                    R.string.rastar_sdk_account_manager, null, ItemData.TYPE_NONE));
            // PC 扫码
            ItemData qrCode = new ItemData(ItemData.TYPE_CLICKABLE, R.drawable.rastar_sdk_btn_facebook_blue_selector,
                    R.mipmap.rastar_sdk_ic_qrcode_scan_gray, R.string.rastar_sdk_qrcode_scan_top_txt,
                    null, ItemData.ACTION_SCAN_QRCODE);
            // As TYPE_CLICKABLE rows, the QR and device rows show no arrow and, with a null label,
            // no label either.
            items.add(qrCode);
            // 设备管理
            ItemData pcControl = new ItemData(ItemData.TYPE_CLICKABLE, R.drawable.rastar_sdk_btn_device_manager_blue_selector,
                    R.mipmap.rastar_sdk_ic_pc_blue, R.string.rastar_sdk_login_device_manager,
                    null, ItemData.ACTION_PC_CONTROL);
            items.add(pcControl);
        }


        // Logged on every build, whether or not the PC section was added.
        InternalAPI.trackSdkDot("show_account_security_pc_control_index_oversea");
        // setItems copies the rows into the adapter's own list.
        adapter.setItems(items);
    }

    /**
     * Holds its own copy of the rows and binds each one to a single item layout whose child views
     * are shown or hidden by row type.
     */
    private static class AccountItemAdapter extends BaseAdapter {
        private final Context context;
        private final List<ItemData> items = new ArrayList<>();

        AccountItemAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<ItemData> data) {
            // Clears first, so null or an empty list leaves the list blank; notifyDataSetChanged
            // then makes the ListView redraw.
            items.clear();
            if (data != null && !data.isEmpty()) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ItemData getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when the ListView offers no recycled row; child views are looked up
            // once and kept in a ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.rastar_sdk_item_float_account_manager, null);
                holder.categoryView = convertView.findViewById(R.id.rs_tv_item_float_account_manager_category);
                holder.iconView = convertView.findViewById(R.id.rs_iv_item_float_account_manager_icon);
                holder.titleView = convertView.findViewById(R.id.rs_tv_item_float_account_manager_title);
                holder.labelView = convertView.findViewById(R.id.rs_tv_item_float_account_manager_label);
                holder.arrowView = convertView.findViewById(R.id.rs_iv_item_float_account_manager_arrow);
                // Records the layout's original top padding once per inflated row, so a header
                // always gets base plus offset and its padding does not grow when a recycled row
                // is bound as a header again; base 10 plus 25 gives 35 each time.
                holder.categoryPaddingTop = holder.categoryView.getPaddingTop();

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ItemData item = getItem(position);

            // A recycled row may have been of either kind, so both branches set the visibility of
            // every child view.
            if (ItemData.TYPE_HEADER == item.type) {
                holder.categoryView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                holder.titleView.setVisibility(View.GONE);
                holder.labelView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.GONE);

                // Headers drop any background left from a recycled row and return before the icon,
                // title and label are bound.
                convertView.setBackgroundResource(0);
                holder.categoryView.setText(item.title);
                // for header items the icon field holds the extra top padding
                holder.categoryView.setPadding(holder.categoryView.getPaddingLeft(),
                        holder.categoryPaddingTop + item.icon,
                        holder.categoryView.getPaddingRight(),
                        holder.categoryView.getPaddingBottom());
                return convertView;
            } else {
                holder.categoryView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.labelView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.VISIBLE);
            }

            // Applies the item's background selector; header rows never reach this line.
            convertView.setBackgroundResource(item.background);

            holder.iconView.setImageResource(item.icon);
            holder.titleView.setText(item.title);

            // Clickable rows show the optional label and hide the arrow, while toggle rows hide
            // the label and show the arrow; a null or empty label hides the label view.
            if (item.type == ItemData.TYPE_CLICKABLE) {
                holder.labelView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(item.label)) {
                    holder.labelView.setVisibility(View.GONE);
                } else {
                    holder.labelView.setVisibility(View.VISIBLE);
                    holder.labelView.setText(item.label);
                }
            } else {
                holder.labelView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Cached child views of one inflated row, plus its original category top padding.
         */
        static class ViewHolder {
            TextView categoryView;
            ImageView iconView;
            TextView titleView;
            TextView labelView;
            ImageView arrowView;
            int categoryPaddingTop;
        }
    }

    /**
     * Mutable record for one row; buildItems may rewrite title, label and action after
     * construction, before the list reaches the adapter.
     */
    private static class ItemData {
        /**
         * Row kinds read by getView; TYPE_NONE is used only as the header's action value.
         */
        static final int TYPE_CLICKABLE = 0;
        static final int TYPE_TOGGLE = 1;
        static final int TYPE_HEADER = 2;
        static final int TYPE_NONE = -1;

        /**
         * Action codes dispatched by the item-click switch in initViews; each value is distinct.
         */
        static final int ACTION_GOOGLE = 0;
        static final int ACTION_FACEBOOK = 1;
        static final int ACTION_HUAWEI = 2;
        static final int ACTION_EMAIL = 3;
        static final int ACTION_CHANGE_EMAIL = 4;
        static final int ACTION_PHONE = 5;
        static final int ACTION_CHANGE_PHONE = 6;
        static final int ACTION_SET_PASSWORD = 7;
        static final int ACTION_CHANGE_PASSWORD = 8;
        static final int ACTION_PC_CONTROL = 9;
        static final int ACTION_SCAN_QRCODE = 10;

        int type;
        /**
         * Drawable resource for the row background, 0 for headers.
         */
        int background;
        /**
         * Icon resource id, except in header rows where it is the extra top padding.
         */
        int icon;
        /**
         * String resource id of the row title.
         */
        int title;
        /**
         * Optional text shown only on clickable rows, such as the "(bound)" mark.
         */
        String label;
        int action;

        ItemData(int type, int background, int icon, int title, String label, int action) {
            this.type = type;
            this.background = background;
            this.icon = icon;
            this.title = title;
            this.label = label;
            this.action = action;
        }
    }
}
