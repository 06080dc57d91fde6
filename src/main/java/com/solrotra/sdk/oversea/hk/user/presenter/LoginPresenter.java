/*
 * Turns a login type chosen in the security view into a RastarSdkUser login call, and sends the
 * asynchronous result back through one shared handler. Each login path records a tracking action,
 * shows the view a started state with a type code, and then starts the SDK login. That login's
 * callback passes the same code to handleLoginResult, which maps result codes onto view callbacks
 * and, on success, also tells UserManager and the global callback. The presenter keeps only the
 * activity and view given to its constructor, and subscribe and unSubscribe do nothing.
 */
package com.solrotra.sdk.oversea.hk.user.presenter;

import android.app.Activity;

import com.solrotra.sdk.oversea.hk.user.UserManager;
import com.solrotra.sdk.oversea.hk.user.contract.SecurityContract.SecurityPresenter;
import com.solrotra.sdk.oversea.hk.user.contract.SecurityContract.SecurityView;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

public class LoginPresenter implements SecurityPresenter {

    private Activity activity;
    private SecurityView view;


    public LoginPresenter(Activity activity, SecurityView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void login(final int type, final boolean isLogin) {
        // Type codes: 1 Google, 2 Facebook, 4 guest, 325 Huawei. Any other value does nothing, so
        // the view gets no start and no result.
        switch (type) {
            case 1:
                loginWithGoogle(isLogin);
                break;

            case 2:
                loginWithFacebook(isLogin);
                break;
            case 4:
                loginAsGuest(isLogin);
                break;
            case 325:
                loginWithHuawei(isLogin);
                break;

        }
    }

    private void loginWithGoogle(final boolean isLogin) {
        InternalAPI.trackingAction("login", null, "gp_login", null);

        view.onLoginStarted(1);

        // The platform code passed in (2) is not the view type (1). The callback reports 1, the
        // same type the start was shown with.
        RastarSdkUser.getInstance().platformLogin(activity, "GOOGLE", "", 2, isLogin, null, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                handleLoginResult(1, isLogin, rastarResult);
            }
        });
    }

    private void loginWithFacebook(final boolean isLogin) {
        InternalAPI.trackingAction("login", null, "fb_login", null);

        view.onLoginStarted(2);
        // Facebook is sent to the SDK as platform code 3 but reported to the view as type 2, both
        // at start and in the result.
        RastarSdkUser.getInstance().platformLogin(activity, "FACEBOOK", "", 3, isLogin, null, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                handleLoginResult(2, isLogin, rastarResult);
            }
        });
    }

    private void loginWithHuawei(final boolean isLogin) {
        InternalAPI.trackingAction("login", null, "huawei_login", null);

        view.onLoginStarted(325);
        // Huawei uses 325 both as the SDK platform code and as the view type.
        RastarSdkUser.getInstance().platformLogin(activity, "HUAWEI", "", 325, isLogin, null, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                handleLoginResult(325, isLogin, rastarResult);
            }
        });
    }

    /**
     * The type the view sees depends on device state: silent login reports 5, and guest
     * registration reports 4, although both begin as a login call with type 4.
     */
    private void loginAsGuest(final boolean isLogin) {
        InternalAPI.trackingAction("login", null, "vs_login", null);
        // Silent login runs only when this device has logged in before and no account is bound. A
        // first login, or any device with a bound account, registers a guest account.
        if (!RastarSdkUser.getInstance().isDeviceFirstLogin(activity) && !RastarSdkUser.getInstance().hadBoundAccount()) {
            view.onLoginStarted(5);
            //静默登录
            RastarSdkUser.getInstance().deviceSilentLogin(activity, isLogin, null, false, new RastarCallback() {
                @Override
                public void onResult(RastarResult rastarResult) {
                    handleLoginResult(5, isLogin, rastarResult);
                }
            });

        } else {
            view.onLoginStarted(4);
            //帐号注册登录
            RastarSdkUser.getInstance().guestRegisterLogin(activity, isLogin, null, false, new RastarCallback() {
                @Override
                public void onResult(RastarResult rastarResult) {
                    handleLoginResult(4, isLogin, rastarResult);
                }
            });
        }

    }


    /**
     * Maps an SDK result code onto exactly one view callback. For example, code 2004 with isLogin
     * true calls view.onLoginSuccess(type), then UserManager, then the global callback with 2001.
     */
    private void handleLoginResult(int type, boolean isLogin, RastarResult rastarResult) {
        switch (rastarResult.code) {
            case 2001:
            case 2004:

                view.onLoginSuccess(type);
                UserManager.getInstance().onLoginSuccess();
                // The global code depends only on isLogin, not on whether 2001 or 2004 arrived.
                InternalAPI.globalCallback(isLogin ? 2001 : 2004,
                        rastarResult.msg, rastarResult.data);
                break;

            case 2003:
            case 2006:
                view.onLoginCanceled(type);
                break;

            // 2095 resets the login view without passing a type or message.
            case 2095:
                view.onLoginReset();
                break;
            case 2094:
                // For 2094 the result message itself is handed to the view as the email text.
                view.showEmail(rastarResult.msg);
                break;
            // Every other code, failures included, shows the SDK message as a tip for this type.
            default:
                view.showLoginTips(type, rastarResult.msg);
                break;
        }
    }
}
