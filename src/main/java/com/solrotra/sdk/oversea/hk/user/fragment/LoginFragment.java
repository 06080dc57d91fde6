/*
 * Shows sign-in buttons and maps each one to a numeric type for LoginPresenter.login, along with
 * whether this is a login or an account switch. The presenter reports back through the
 * SecurityView methods. A start disables all buttons under a progress indicator, success closes
 * the screens, and a cancel or failure re-enables them, with a failure also writing its text to
 * the tips line. The email button instead opens AccountLoginFragment, telling it the mode.
 */
package com.solrotra.sdk.oversea.hk.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.hk.user.contract.SecurityContract;
import com.solrotra.sdk.oversea.hk.user.presenter.LoginPresenter;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;

/**
 * The login page: guest, Google, Facebook and Huawei sign-in through LoginPresenter, and the
 * account/email page. Buttons stay disabled while a sign-in runs.
 */
public class LoginFragment extends BaseFragment implements SecurityContract.SecurityView {

    private SecurityContract.SecurityPresenter presenter;
    /**
     * true for a login, false for an account switch; read once from the arguments in onCreate.
     */
    private boolean isLogin = true;
    private Button guestButton, googleButton, facebookButton, huaweiButton, emailButton;
    private TextView tipsView;

    public static LoginFragment newInstance(Bundle args) {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            isLogin = getArguments().getBoolean(RSLoginActivity.EXTRA_IS_LOGIN, true);
        }
        setPresenter(new LoginPresenter(requireActivity(), this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rastar_sdk_fragment_login, container, false);
        guestButton = rootView.findViewById(R.id.rs_btn_login_guest);
        googleButton = rootView.findViewById(R.id.rs_btn_login_google);
        facebookButton = rootView.findViewById(R.id.rs_btn_login_facebook);
        huaweiButton = rootView.findViewById(R.id.rs_btn_login_huawei);
        emailButton = rootView.findViewById(R.id.rs_btn_login_email);
        tipsView = rootView.findViewById(R.id.rs_tv_login_tips);

        RastarSdkCore core = RastarSdkCore.getInstance();
        // Buttons for providers the core does not support are hidden, but they still receive
        // listeners and enabled changes.
        googleButton.setVisibility(core.isComponentSupported("GOOGLE", "USER") ? View.VISIBLE : View.GONE);
        facebookButton.setVisibility(core.isComponentSupported("FACEBOOK", "USER") ? View.VISIBLE : View.GONE);
        // Huawei needs both the component and the channel id string 325, the same number it is
        // given as its login type.
        huaweiButton.setVisibility(core.isComponentSupported("HUAWEI", "USER") && "325".equals(core.getCCHID()) ? View.VISIBLE : View.GONE);

        guestButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        huaweiButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Clears any earlier failure text on every click, before the branch runs.
        tipsView.setText("");
        if (id == R.id.rs_btn_login_guest) {
            // Login types are 4 guest, 1 Google, 2 Facebook and 325 Huawei; the same isLogin flag
            // goes with each.
            presenter.login(4, isLogin);
        } else if (id == R.id.rs_btn_login_google) {
            presenter.login(1, isLogin);
        } else if (id == R.id.rs_btn_login_facebook) {
            presenter.login(2, isLogin);
        } else if (id == R.id.rs_btn_login_huawei) {
            presenter.login(325, isLogin);
        } else if (id == R.id.rs_btn_login_email) {
            Bundle args = new Bundle();
            // 1 opens the account page for a login, 2 for an account switch.
            args.putInt("extra_login_dialog_type", isLogin ? 1 : 2);
            openNewFragmentWithoutAnimation(AccountLoginFragment.newInstance(args));
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        // All five buttons are toggled together, including ones hidden for unsupported providers,
        // so no second sign-in can start while one runs.
        guestButton.setEnabled(enabled);
        googleButton.setEnabled(enabled);
        facebookButton.setEnabled(enabled);
        huaweiButton.setEnabled(enabled);
        emailButton.setEnabled(enabled);
    }

    /**
     * A sign-in of this type has started.
     */
    @Override
    public void onLoginStarted(int type) {
        setButtonsEnabled(false);
        showProgress();
    }

    /**
     * Signed in: the login screens close.
     */
    @Override
    public void onLoginSuccess(int type) {
        dismissProgress();
        // The progress shown in onLoginStarted is dismissed before the screens close.
        exit();
    }

    /**
     * Canceled by the user.
     */
    @Override
    public void onLoginCanceled(int type) {
        onLoginReset();
    }

    @Override
    public void onLoginReset() {
        dismissProgress();
        setButtonsEnabled(true);
    }

    @Override
    public void showEmail(String msg) {
        // Reuses the failure path, so showing this message also re-enables the buttons; the type 0
        // is not read.
        showLoginTips(0, msg);
    }

    /**
     * The sign-in failed with this message.
     */
    @Override
    public void showLoginTips(int type, String tips) {
        // A failure restores the buttons first, then shows the message.
        onLoginReset();
        tipsView.setText(tips);
    }

    @Override
    public void setPresenter(SecurityContract.SecurityPresenter presenter) {
        this.presenter = presenter;
    }
}
