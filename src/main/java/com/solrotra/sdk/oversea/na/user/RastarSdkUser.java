/*
 * A lazily created singleton that games call for account work; nearly every method hands straight
 * to one UserAccountManager or to a UserApiUtils request. Login and switch either sign in through
 * the configured channel or open the login screen through the model bridge, and they answer on
 * RastarSdkCore's global callback. The platform, device, guest, account and email methods answer
 * on the callback passed in. userInvalid and userLogout end a session, loadFloatMenu fills the
 * float-window state the menu getters read, and the bind methods store a returned account through
 * BindAccountCallback.
 */
package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSModelBridge;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.observer.BaseObservable;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;
import com.solrotra.sdk.oversea.na.user.observer.UserObserver;
import com.solrotra.sdk.oversea.na.user.utils.AccountInfoConverter;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's account front: login, logout and switch, the stored account, bound accounts and
 * customer-service notices, over UserAccountManager. Observers are told when the user becomes
 * invalid.
 */
public class RastarSdkUser extends BaseObservable<UserObserver> {

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built object
     * to another thread.
     */
    private static volatile RastarSdkUser instance;

    /**
     * This class keeps no account state of its own; every account, bind, menu and notice query
     * reads this one manager.
     */
    private final UserAccountManager manager = new UserAccountManager();

    private RastarSdkUser() {
    }

    public static RastarSdkUser getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing threads from each creating one.
        if (null == instance) {
            synchronized (RastarSdkUser.class) {
                if (null == instance) {
                    instance = new RastarSdkUser();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the stored account. Bind and unbind results go to the global callback.
     */
    public void init(Activity activity) {
        manager.initAccount(activity, true, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                // The global callback is looked up when each answer arrives, not when init runs.
                // The code, message and data are relayed unchanged, so a global callback set after
                // init still receives them.
                RastarResult.onResult(RastarSdkCore.getInstance().getGlobalCallback(), rastarResult.code, rastarResult.msg, rastarResult.data);
            }
        });
    }

    //========================login=======================

    public void userLogin(Activity activity) {
        // A null loginData gives a channel no extra info; on the login-screen path loginData is
        // not used at all.
        userLogin(activity, null);
    }

    /**
     * A channel-only configuration signs in through the channel with loginData as its extra
     * info; otherwise the login screen opens. Results go to the global callback.
     */
    public void userLogin(Activity activity, String loginData) {
        SDKChannelConfig config = RastarSdkCore.getInstance().getChannelConfig();
        // A missing config counts as not channel-only, so the login screen opens instead.
        if (null != config && config.isOnlyChannelLogin()) {
            manager.loginWithChannel(activity, config.getChannelName(), loginData, RastarSdkCore.getInstance().getGlobalCallback());
            return;
        }
        showLoginView(activity, true);
    }

    public void userSwitchAccount(Activity activity) {
        SDKChannelConfig config = RastarSdkCore.getInstance().getChannelConfig();
        if (null != config && config.isOnlyChannelLogin()) {
            // Switching uses the async channel call and passes no extra info, whereas userLogin
            // calls loginWithChannel with loginData.
            manager.loginWithChannelAsync(activity, config.getChannelName(), null, RastarSdkCore.getInstance().getGlobalCallback());
            return;
        }
        // false marks the screen as a switch. It also makes a missing bridge answer 2005 instead
        // of 2002.
        showLoginView(activity, false);
    }

    /**
     * Logs out (also of the sign-in platforms) and answers 2010 on the global callback.
     */
    public void userLogout(Activity activity) {
        // Every registered USER component signs out of its platform before the SDK session ends.
        for (RSAbsUser absUser : RastarSdkCore.getInstance().getComponents("USER", RSAbsUser.class)) {
            absUser.logout(activity);
        }
        logout();
        RastarResult.onResult(RastarSdkCore.getInstance().getGlobalCallback(), 2010, "User Logout", null);
    }

    /**
     * Ends only the manager's session; it neither signs out of the platforms nor calls the global
     * callback. userInvalid uses this form.
     */
    public void logout() {
        manager.logout();
    }

    private void showLoginView(Activity activity, boolean isLogin) {
        RSModelBridge bridge = RastarSdkCore.getInstance().getModelBridge();
        // Without a bridge the game still gets an answer on the global callback: 2002 for a login,
        // 2005 for a switch.
        if (null == bridge) {
            LogUtils.e("Open login view failed: no model bridge");
            RastarResult.onResult(RastarSdkCore.getInstance().getGlobalCallback(), isLogin ? 2002 : 2005, "Login view not available", null);
            return;
        }
        bridge.showLoginView(activity, isLogin);
    }

    /**
     * The current user is no longer valid: observers are told and the user is logged out.
     */
    public void userInvalid() {
        // Observers are called on the UI thread, and the logout runs after all of them, so they
        // still see the old account while being told.
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (observers) {
                    // Walking the list backwards means an observer that removes itself during
                    // onUserInvalid shifts only entries already visited, so none is skipped.
                    for (int i = observers.size() - 1; i >= 0; i--) {
                        observers.get(i).onUserInvalid();
                    }
                }
                logout();
            }
        });
    }

    public void platformLogin(Activity activity, String platform, String extInfo, int accountType, boolean isLogin, HashMap<String, String> extraParams, RastarCallback callback) {
        // Unlike userLogin, this method answers on the callback passed in, not on the global
        // callback.
        manager.loginWithPlatform(activity, platform, extInfo, accountType, isLogin, extraParams, callback);
    }

    /**
     * Signs in again as this device's stored account (two retries).
     */
    public void deviceSilentLogin(Activity activity, boolean isLogin, HashMap<String, String> extraParams, boolean isSecondRequest, RastarCallback callback) {
        manager.silentLogin(activity, isLogin, 2, extraParams, isSecondRequest, callback);
    }

    /**
     * Signs in as this device's guest (two retries).
     */
    public void guestRegisterLogin(Activity activity, boolean isLogin, HashMap<String, String> extraParams, boolean isSecondRequest, RastarCallback callback) {
        // The argument order differs from silentLogin: here the retry count 2 comes after
        // isSecondRequest.
        manager.loginAsGuest(activity, isLogin, extraParams, isSecondRequest, 2, callback);
    }

    public void accountLogin(Activity activity, String userName, String pwd, boolean isLogin, RastarCallback callback) {
        manager.loginByAccount(activity, userName, pwd, isLogin, callback);
    }

    public void emailLogin(Activity activity, String email, String pwd, String code, boolean isLogin, RastarCallback callback) {
        // The nulls fill the account-name and extra-parameter slots of loginByEmail; only email,
        // password and code are given.
        manager.loginByEmail(activity, null, email, pwd, code, isLogin, null, callback);
    }

    public void emailRegister(Activity activity, String accountName, String email, String pwd, String vCode, boolean isLogin, RastarCallback callback) {
        // Extra parameters are passed as null; the account name goes in as given.
        manager.registerByEmail(activity, accountName, email, pwd, vCode, isLogin, null, callback);
    }

    public void sendAccountCode(Context context, String userName, RastarCallback callback) {
        manager.sendAccountCode(context, userName, callback);
    }

    /**
     * True when this device has no stored account.
     */
    public boolean isDeviceFirstLogin(Context context) {
        return manager.ensureAccountInfo(context);
    }

    //========================account=======================

    public boolean hadLogin() {
        return manager.isLoggedIn();
    }

    public AccountInfo getAccountInfo() {
        return manager.getAccountInfo();
    }

    public void updateAccountInfo(Context context, AccountInfo accountInfo) {
        manager.updateAccountInfo(context, accountInfo);
    }

    public boolean hadBoundAccount() {
        return manager.hasAnyBoundAccount();
    }

    public boolean hadBoundAccount(int type) {
        return manager.hasBoundAccountOfType(type);
    }

    public String getBind_v(int type) {
        return manager.getBindValue(type);
    }

    public boolean isVisitor() {
        return manager.isVisitor();
    }

    public void bindPlatformAccount(Activity activity, String platform, int bindType, RastarCallback callback) {
        manager.bindPlatform(activity, platform, bindType, callback);
    }

    public void getGameQueueUpConfig(RastarCallback callback) {
        manager.initGameQueue(callback);
    }

    //========================float menu=======================

    public boolean isShowPCScanMenu() {
        // Reads the switch last set by loadFloatMenu; before the first load it holds whatever the
        // manager starts with.
        return manager.isPcScanMenuShown();
    }

    public boolean isShowFloatIcon() {
        return manager.isMenuVisible();
    }

    /**
     * The outside and inside lists come from the last successful loadFloatMenu.
     */
    public List<MenuItemData> getOutsideMenuDataList() {
        return manager.getOutsideMenuData();
    }

    public List<MenuItemData> getInsideMenuDataList() {
        return manager.getInsideMenuData();
    }

    //========================notices=======================

    public boolean hasCSNewMsg() {
        return manager.hasUnreadNotice();
    }

    public void clearCSMsgFlag() {
        manager.clearNotices();
    }

    public void registerCSNoticeObserver(CSNoticeObserver observer) {
        manager.addNoticeObserver(observer);
    }

    public void unregisterCSNoticeObserver(CSNoticeObserver observer) {
        manager.removeNoticeObserver(observer);
    }

    //========================account centre=======================

    /**
     * Feeds the float window's switches and menus for the signed-in account from the SDK server:
     * {"show_float_icon":1, "show_pc_scan":1, "outside":[menu items], "inside":[menu items]}. A
     * logout clears the menus, so this runs after each login; then runs once the answer is in.
     */
    public void loadFloatMenu(Context context, final Runnable then) {
        // then runs after every answer, even an error or an unparseable body, because apply only
        // logs those cases.
        UserApiUtils.requestFloatMenu(context, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                apply(result);
                // then must not be null, or this throws after the menu has already been applied.
                then.run();
            }

            private void apply(RastarResult result) {
                // On a non-200 answer nothing changes, so the switches and lists keep what they
                // held.
                if (200 != result.code) {
                    LogUtils.e("Load float menu failed: " + result.msg);
                    return;
                }
                try {
                    JSONObject data = new JSONObject(result.data);
                    // One TypeToken serves both lists; the anonymous subclass keeps the generic
                    // element type that Gson needs at runtime.
                    Type listType = new TypeToken<List<MenuItemData>>() {
                    }.getType();
                    // When a key is missing, the float icon shows (default 1) and the PC scan
                    // entry hides (default 0). Example: {"show_pc_scan":1} alone gives a visible
                    // icon, PC scan turned on and two empty lists.
                    manager.setMenuVisible(1 == data.optInt("show_float_icon", 1));
                    manager.setPcScanMenu(1 == data.optInt("show_pc_scan", 0));
                    // A missing list key becomes "[]", which yields an empty list rather than
                    // null.
                    manager.setOutsideMenuData(new Gson().<List<MenuItemData>>fromJson(data.optString("outside", "[]"), listType));
                    manager.setInsideMenuData(new Gson().<List<MenuItemData>>fromJson(data.optString("inside", "[]"), listType));
                } catch (JSONException | RuntimeException e) {
                    LogUtils.e("Load float menu failed: " + e.getMessage());
                }
            }
        });
    }

    public void getAuthDeviceList(Activity activity, RastarCallback callback) {
        UserApiUtils.requestAuthDevices(activity, callback);
    }

    public void revokeAuth(Activity activity, String clientId, String appId, RastarCallback callback) {
        UserApiUtils.requestRevokeAuth(activity, clientId, appId, callback);
    }

    /**
     * A code to an email that is to be bound; the password goes with the bind itself.
     */
    public void sendVerificationCodeWithVerifyEmail(Context context, String email, String pwd, RastarCallback callback) {
        UserApiUtils.sendBindEmailCode(context, email, callback);
    }

    /**
     * A code to the account's email for the action ("change_bind", "forget_pwd").
     */
    public void sendEmailVCode(Context context, String email, String action, RastarCallback callback) {
        UserApiUtils.sendEmailCode(context, email, action, callback);
    }

    /**
     * A code by SMS for the action; the captcha ticket comes from CaptchaManager.
     */
    public void sendMobileVCode(Context context, String areaCode, String mobile, String action, String captchaTicket, RastarCallback callback) {
        UserApiUtils.sendMobileCode(context, areaCode, mobile, action, captchaTicket, callback);
    }

    /**
     * 200 when the value ("area-mobile" for type 8) may be used for the action.
     */
    public void verifyBindState(Context context, String bindValue, String action, int type, RastarCallback callback) {
        UserApiUtils.requestBindState(context, bindValue, action, type, callback);
    }

    /**
     * Checks a code sent to the value for the action; 200 carries the server's payload, encoded
     * with the app key.
     */
    public void verifyVCode(Context context, String bindValue, String action, String vcode, int type, RastarCallback callback) {
        UserApiUtils.requestVerifyCode(context, bindValue, action, vcode, type, callback);
    }

    /**
     * Binds an email (type 4: email, vcode, pwd) or a phone (type 8: area_code, mobile, vcode[,
     * pwd]); success is 2007 with the account, which is stored and also reported on the global
     * callback.
     */
    public void bindAccount(Context context, Bundle bindData, int type, RastarCallback callback) {
        // Wrapped so that a successful bind stores the returned account before the caller hears of
        // it.
        UserApiUtils.requestBindAccount(context, bindData, type, new BindAccountCallback(context, type, callback));
    }

    /**
     * Like bindAccount, for replacing the bound value (old_email, or old_area_code and
     * old_mobile).
     */
    public void changeBind(Context context, Bundle bindData, int type, RastarCallback callback) {
        // Uses the same wrapper as bindAccount, so success and failure map to the same codes.
        UserApiUtils.requestChangeBind(context, bindData, type, new BindAccountCallback(context, type, callback));
    }

    /**
     * A new password after the verification step of the action; the email names the account
     * when the password was forgotten.
     */
    public void setPassword(Context context, String email, String pwd, String action, RastarCallback callback) {
        UserApiUtils.requestSetPassword(context, email, pwd, action, callback);
    }

    public void changePassword(Context context, String oldPwd, String newPwd, RastarCallback callback) {
        UserApiUtils.requestChangePassword(context, oldPwd, newPwd, callback);
    }

    /**
     * A 200 bind answer carries the account: it is stored and reported as 2007. Other answers go
     * on with their code and message.
     */
    private class BindAccountCallback implements RastarCallback {
        private final Context context;
        private final int type;
        private final RastarCallback callback;

        BindAccountCallback(Context context, int type, RastarCallback callback) {
            this.context = context;
            this.type = type;
            this.callback = callback;
        }

        @Override
        public void onResult(RastarResult result) {
            AccountInfo accountInfo = 200 == result.code ? AccountInfoConverter.fromJson(result.data) : null;
            if (null == accountInfo) {
                // A 200 answer with no readable account becomes 2008. Any other code passes
                // through unchanged; for example, a 500 answer reaches the caller as 500 with its
                // message.
                RastarResult.onResult(callback, 200 == result.code ? 2008 : result.code, result.msg, null);
                return;
            }
            // The account is stored first, so a caller that reads the account on 2007 sees the
            // bound one.
            manager.handleBindSuccess(context, accountInfo, type);
            // The caller gets the server's message and the account serialised again, not the raw
            // answer body.
            RastarResult.onResult(callback, 2007, result.msg, AccountInfoConverter.toJson(accountInfo));
        }
    }
}
