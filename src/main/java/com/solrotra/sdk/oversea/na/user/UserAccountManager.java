/*
 * Keeps the signed-in account for the SDK and runs every login, bind and unbind flow through one
 * result pipeline. Each login entry point sends a request through UserApiUtils and passes the
 * reply to handleLoginResult. On success that path stores the account in preferences and,
 * optionally, in an external-storage file, shows the certificate page if the bridge has one, and
 * reports 2001 or 2004. On failure it maps server codes to frozen, forbidden, retry or failure
 * outcomes. initAccount must run first, because it sets the preference helper, the storage flag
 * and the callback that bind and unbind reports use.
 */
package com.solrotra.sdk.oversea.na.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.FileUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.SDCardUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;
import com.solrotra.sdk.oversea.na.core.RSModelBridge;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionManager;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.pay.analyze.AnalyzeManager;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;
import com.solrotra.sdk.oversea.na.user.utils.AccountInfoConverter;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class UserAccountManager {
    private final static String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * Null until initAccount loads a stored account or a login stores one; clearAccountInfo sets
     * it back to null.
     */
    private AccountInfo accountInfo;
    /**
     * Set to true only in dispatchLoginSuccess; logout and clearAccountInfo reset it.
     */
    private boolean isLogin = false;

    /**
     * Set by initAccount and used only for the bind (2007) and unbind (2011) reports; login
     * results go to the callback passed with each call.
     */
    private RastarCallback callback;

    /**
     * When false, only the preference copy is used; the external file is never read, written or
     * deleted.
     */
    private boolean useSdCardCache = true;//是否可使用SDCard缓存

    /**
     * Appended to SDCardUtils.getShareDataPath(); %s becomes the app package name, so for a
     * package com.example.game the file is user/.com.example.game_account_info.
     */
    private static final String ACCOUNT_INFO_FILE_FORMAT = "user/.%s_account_info";
    /**
     * Lives under SDCardUtils.getDataPath() and is read or deleted only when the per-package file
     * does not exist.
     */
    private static final String LEGACY_ACCOUNT_INFO_FILE = ".rastar_games_account_info_storage";

    /**
     * Both menu lists are refilled by their setters, kept sorted by descending order, and emptied
     * by logout and clearAll; the getters hand out these same lists, not copies.
     */
    private final ArrayList<MenuItemData> insideMenuData = new ArrayList<>(0);
    private final ArrayList<MenuItemData> outsideMenuData = new ArrayList<>(0);

    /**
     * Created in initAccount; while it is null, the account is neither read from nor written to
     * preferences.
     */
    private SPHelper spHelper = null;

    private boolean showPcScanMenu = false;
    private boolean menuVisible = true;

    private final NoticeManager noticeManager = new NoticeManager();

    /**
     * 供渠道登录回调类调用，转交渠道登录结果
     */
    static void dispatchChannelLoginResult(UserAccountManager manager, Activity activity, RastarResult rastarResult, RastarCallback callback) {
        // Static, so that the channel callbacks in this package can reach the private handler
        // through the manager they carry.
        manager.handleChannelLoginResult(activity, rastarResult, callback);
    }

    /**
     * 是否为首次登陆
     * @return  true  首次登陆
     */
    private boolean isFirstLogin(){
        // With no account the login counts as a first login. trackLoginSuccess calls this after
        // handleLoginSuccess has stored the new account, so the answer describes the account that
        // has just logged in.
        if(null == accountInfo){
            return true;
        }
        return accountInfo.getFirstLogin() == 0;
    }

    /**
     * 是否绑定了某个分类
     * @param type  模块定义好的绑定类型
     *
     * @return  true  已绑定
     */
    public boolean hasBoundAccountOfType(int type){
        // Maps the bind type to a key in UserDetail; for example, type 4 checks "email". A missing
        // account, a missing detail or an unknown type all give false. Type 8 checks "mobile"
        // here, while getBindValue reads "full_mobile".
        if(null == accountInfo){
            return false;
        }
        UserDetail userDetail = accountInfo.getUserDetail();
        if(null == userDetail){
            return false;
        }
        if(2 == type){//Google
            return userDetail.hadBoundAccount("google_play");
        }else if(3 == type){//Facebook
            return userDetail.hadBoundAccount("face_book");
        }else if(4 == type){//Email
            return userDetail.hadBoundAccount("email");
        }else if(-2 == type){
            return userDetail.hadBoundAccount("xh_account");
        }else if(5 == type){//Twitter
            return userDetail.hadBoundAccount("twitter");
        }else if(7 == type){//Line
            return userDetail.hadBoundAccount("line");
        }else if(325 == type){//Huawei
            return userDetail.hadBoundAccount("hua_wei");
        }else if(8 == type){//MOBILE
            return userDetail.hadBoundAccount("mobile");
        }else if(9 == type){//DMM
            return userDetail.hadBoundAccount("dmmweb");
        }else if(-3 == type){//TRANSFER_CODE
            return userDetail.hadBoundAccount("transfer_code");
        }
        return false;
    }

    public List<MenuItemData> getOutsideMenuData() {
        return outsideMenuData;
    }

    /**
     * False when there is no account or no user detail; otherwise UserDetail decides whether any
     * bind exists.
     */
    public boolean hasAnyBoundAccount(){
        if(null == accountInfo){
            return false;
        }
        UserDetail userDetail = accountInfo.getUserDetail();
        if(null == userDetail){
            return false;
        }
        return userDetail.hadBoundAccount();
    }

    /**
     * 是否已经登录
     * @return  true  登录
     */
    public boolean isLoggedIn() {
        return isLogin;
    }

    public boolean hasUnreadNotice(){
        return noticeManager.hasNewMessage();
    }

    public boolean isMenuVisible(){
        return menuVisible;
    }

    /**
     * 是否展示了PC扫码登陆按钮
     * @return  true  展示了
     */
    public boolean isPcScanMenuShown(){
        return showPcScanMenu;
    }

    /**
     * 是否是游客模式
     *
     * @return  true  游客模式
     */
    public boolean isVisitor(){
        // Only a loaded account can be a visitor; with none, the answer is false.
        return null != accountInfo && accountInfo.isVisitor();
    }

    /**
     * 保存用户的登陆信息
     * @param context
     */
    private void writeAccountInfo(Context context) {
        // A null context skips everything, the preference write included.
        if (null != context) {

            SDKChannelConfig config = RastarSdkCore.getInstance().getChannelConfig();
            // In channel-only login mode nothing is stored, and loadAccountInfo likewise skips
            // loading in that mode.
            if (null != config && config.isOnlyChannelLogin()) {
                return;
            }

            // The same JSON is encoded two ways: encodeSpecial for the preference copy and
            // encodeLocalInfo for the file. loadAccountInfo applies the matching decoder to each
            // source.
            String accountJson = accountInfo.toString();
            LogUtils.d("writeAccountInfo --> " + accountJson);
            String encodeAccountInfo = SDKUtils.encodeSpecial(accountJson);

            //保存至sp文件
            if (null != spHelper) {
                spHelper.put("account_info", encodeAccountInfo);
            }

            if (!useSdCardCache) {
                return;
            }

            try {
                // The file copy needs WRITE_EXTERNAL_STORAGE; without it only the preference copy
                // is updated.
                boolean writeExternalStorageGranted = RSPermissionManager.getInstance().hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
                if (!writeExternalStorageGranted) {
                    LogUtils.w("Write account info to SDCard file failed: No SDCard write permission");
                    return;
                }

                try {
                    if (SDCardUtils.isSDCardEnable()){

                        // Any older file at this path is deleted before the new text is written.
                        String path = SDCardUtils.getShareDataPath() + String.format(ACCOUNT_INFO_FILE_FORMAT, AppUtils.getAppPackageName(context));
                        LogUtils.d("filePath -> " + path);

                        //再删除原来的文件
                        FileUtils.createFileByDeleteOldFile(path);

                        //保存至sd卡
                        String local = SDKUtils.encodeLocalInfo(accountJson);
                        boolean result = FileUtils.writeFileFromString(path, local, false, "UTF-8");
                        if (result){
                            LogUtils.d("Write account info to SDCard success");
                        }else {
                            LogUtils.e("Write account info to SDCard failed");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e("Write account info to SDCard failed with exception: " + e.getMessage());
                }
            }catch (Exception e){
                // The outer catch covers failures of the permission check itself; the inner one
                // covers path building and file I/O.
                e.printStackTrace();
            }
        }
    }

    public void clearAll(){
        // Unlike logout, this also unregisters every notice observer, and it leaves the login flag
        // and the account untouched.
        insideMenuData.clear();
        outsideMenuData.clear();
        noticeManager.unregisterAll();
    }

    /**
     * 登出
     */
    public void logout() {
        // Clears only in-memory login and menu state; accountInfo and the stored copies remain,
        // and only clearAccountInfo removes them.
        isLogin = false;
        insideMenuData.clear();
        outsideMenuData.clear();
        noticeManager.cancelPendingCheck();

        RastarSdkCore.getInstance().onUserLogout();
    }

    public void refreshNotices(){
        // Delegates to pauseChecks; a fresh check comes from checkNotices, which calls refresh.
        noticeManager.pauseChecks();
    }

    public void setHasNewMsg(){
        noticeManager.setHasNewMsg();
    }

    public void resetNotices(){
        noticeManager.cancelPendingCheck();
    }

    public void checkNotices(boolean forceCheck){
        noticeManager.refresh(forceCheck);
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public boolean ensureAccountInfo(Context context){
        // Loads from storage only when nothing is in memory. The return value is true when there
        // is still no account afterwards.
        if(null == getAccountInfo()){
            loadAccountInfo(context);
        }
        return getAccountInfo() == null;
    }

    /**
     * 替换用户信息
     *
     * @param accountInfo     账户信息
     */
    public void setAccountInfo(AccountInfo accountInfo) {
        // A null argument is ignored, so dropping the account takes clearAccountInfo. Unlike
        // updateAccountInfo, this does not write anything to storage.
        if (null == accountInfo) {
            return;
        }
        this.accountInfo = accountInfo;
    }

    public String getBindValue(int type) {
        // Reads the stored bind value for the type, for example the "email" value for type 4. Type
        // 325 has no mapping here, so like an unknown type it returns null.
        if(null == accountInfo){
            return null;
        }
        UserDetail userDetail = accountInfo.getUserDetail();
        if(null == userDetail){
            return null;
        }
        if(2 == type){//Google
            return userDetail.getBind_v("google_play");
        }else if(3 == type){//Facebook
            return userDetail.getBind_v("face_book");
        }else if(4 == type){//Email
            return userDetail.getBind_v("email");
        }else if(-2 == type){
            return userDetail.getBind_v("xh_account");
        }else if(5 == type){//Twitter
            return userDetail.getBind_v("twitter");
        }else if(7 == type){//line
            return userDetail.getBind_v("line");
        }else if(8 == type){
            return userDetail.getBind_v("full_mobile");
        }else if(9 == type){//DMM
            return userDetail.getBind_v("dmmweb");
        }else if(-3 == type){//TRANSFER_CODE
            return userDetail.getBind_v("transfer_code");
        }
        return null;
    }

    /**
     * 处理解绑成功
     *
     * @param context         App上下文
     * @param accountInfo     账户信息
     * @param unBindType      解绑类型
     */
    public void handleUnbindSuccess(Context context, final AccountInfo accountInfo, final int unBindType) {
        LogUtils.d("handle bind success.");

        // The new account is stored before the UI-thread work, so the JSON reported with 2011
        // matches what was written. Tracking events are sent only for types 2, 3, 5, 7 and 325.
        updateAccountInfo(context, accountInfo);

        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(unBindType == 2){
                    LogUtils.d("handle unbind success:Google");
                    RastarSdkTrack.getInstance().trackingAction("bind", "third-account", "gp_unbind_success", null);
                }else if(unBindType == 3){
                    LogUtils.d("handle unbind success:Facebook");
                    RastarSdkTrack.getInstance().trackingAction("bind", "third-account", "fb_unbind_success", null);
                }else if(unBindType == 5){
                    LogUtils.d("handle bind success:Twitter");
                    RastarSdkTrack.getInstance().trackingAction("bind","third-account", "twitter_unbind_success", null);
                }else if(unBindType == 7){
                    LogUtils.d("handle bind success:Twitter");
                    RastarSdkTrack.getInstance().trackingAction("bind","third-account", "line_unbind_success", null);
                }else if(unBindType == 325){
                    LogUtils.d("handle bind success:Huawei");
                    RastarSdkTrack.getInstance().trackingAction("bind","third-account", "huawei_unbind_success", null);
                }

                RastarResult.onResult(callback, 2011, "unbind account success", AccountInfoConverter.toJson(accountInfo));
            }
        });
    }

    public void updateAccountInfo(Context context,AccountInfo accountInfo){
        // handleLoginSuccess, handleBindSuccess and handleUnbindSuccess all store the account
        // through this method, which writes preferences and the optional file.
        this.accountInfo = accountInfo;
        writeAccountInfo(context);
    }

    public void loginByAccount(final Activity activity,final String userName, final String pwd, final boolean isLogin, final RastarCallback callback){
        // Handled as login type 7. A non-empty password adds "pwd"=true, so handleLoginResult
        // marks the account as having a password. isSecondRequest is false and retryTime is 0, so
        // a failure is never retried.
        UserApiUtils.requestAccountLogin(activity,userName,pwd,isLogin,new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                Bundle extraData = new Bundle();
                if(!TextUtils.isEmpty(pwd)){
                    extraData.putBoolean("pwd",true);
                }
                handleLoginResult(activity, rastarResult, 7, isLogin, false, 0, extraData, callback);
            }
        });
    }

    public void registerByEmail(final Activity activity, final String accountName, final String email, final String pwd, final String vCode, final boolean isLogin, final HashMap<String, String> extraParams, final RastarCallback callback){
        // Handled as login type 3, like loginByEmail. extraParams goes into the Bundle only when
        // non-empty, so retries and frozen-dialog reruns see null otherwise.
        UserApiUtils.requestEmailRegister(activity, accountName, email, vCode, pwd, extraParams, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                Bundle extraData = new Bundle();
                if(!TextUtils.isEmpty(pwd)){
                    extraData.putBoolean("pwd",true);
                }
                if (null != extraParams && !extraParams.isEmpty()) {
                    extraData.putSerializable("extra_params", extraParams);
                }
                handleLoginResult(activity, rastarResult, 3, isLogin, false, 0, extraData, callback);
            }
        });
    }

    public void sendAccountCode(final Context context,final String userName,final RastarCallback callback){
        UserApiUtils.sendAccountCode(context,userName,callback);
    }

    /**
     * Same as loginByAccount, but extraParams is sent with the request and kept under
     * "extra_params".
     */
    public void loginByAccountWithParams(final Activity activity,final String userName, final String pwd, final boolean isLogin,final HashMap<String, String> extraParams, final RastarCallback callback){
        UserApiUtils.requestAccountLoginWithParams(activity,userName,pwd,extraParams,new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                Bundle extraData = new Bundle();
                if(!TextUtils.isEmpty(pwd)){
                    extraData.putBoolean("pwd",true);
                }
                if (null != extraParams && !extraParams.isEmpty()) {
                    extraData.putSerializable("extra_params", extraParams);
                }
                handleLoginResult(activity, rastarResult, 7, isLogin, false, 0, extraData, callback);
            }
        });
    }

    public void loginAsGuest(final Activity activity, final boolean isLogin, final HashMap<String, String> extraParams,final boolean isSecondRequest, final int retryTime, final RastarCallback callback) {
        // Handled as login type 4. isSecondRequest and retryTime reach handleLoginFailure, where a
        // true isSecondRequest lets retryLogin call this method again with retryTime - 1.
        RastarSdkTrack.getInstance().trackingAction("login", null, "login-guest-request", "Guest register login.");
        UserApiUtils.requestGuestLogin(activity,isLogin,extraParams,new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                Bundle extraData = new Bundle();
                if (null != extraParams && !extraParams.isEmpty()) {
                    extraData.putSerializable("extra_params", extraParams);
                }
                handleLoginResult(activity, rastarResult, 4, isLogin, isSecondRequest, retryTime, extraData, callback);
            }
        });
    }

    /**
     * 静默登录
     *
     * @param activity Activity
     * @param callback 回调
     */
    public void silentLogin(final Activity activity,final boolean isLogin,final int retryTime,final HashMap<String, String> extraParams,final boolean isSecondRequest, final RastarCallback callback) {
        // Handled as login type 5, with the same retry rules as loginAsGuest; retryLogin reruns
        // this method for every failed type other than 4.
        RastarSdkTrack.getInstance().trackingAction("login", null, "sl_login", "Silent login.");
        //静默登录接口
        UserApiUtils.requestSilentLogin(activity, isLogin, extraParams, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                Bundle extraData = new Bundle();
                if (null != extraParams && !extraParams.isEmpty()) {
                    extraData.putSerializable("extra_params", extraParams);
                }
                handleLoginResult(activity, rastarResult, 5, isLogin, isSecondRequest, retryTime, extraData, callback);
            }
        });
    }


    public void requestAccessToken(final Context context, final RastarCallback callback) {
        // A 200 with a non-empty token gives 200 and the token. A 200 with empty data gives 400.
        // Other codes pass through unchanged, and a transport failure gives 500 with the common
        // error message. A null callback drops every outcome.
        UserApiUtils.requestAccessToken(new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (null != callback) {
                    if (200 == responseData.getCode()) {
                        String token = responseData.getData();

                        if (TextUtils.isEmpty(token)) {
                            callback.onResult(new RastarResult(400, responseData.getData(), responseData.getMsg()));
                            return;
                        }

                        callback.onResult(new RastarResult(200, token, responseData.getMsg()));
                    } else {
                        //其他原因导致请求失败
                        callback.onResult(new RastarResult(responseData.getCode(), responseData.getData(), responseData.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                LogUtils.d("Request token fail. exception -> " + exception.toString());
                if (null != callback) {
                    callback.onResult(new RastarResult(500, null, RastarSdkCore.getInstance().getCommonErrorMsg(context)));
                }
            }

            @Override
            public void onStart() {
            }
        });
    }

    public void loginWithPlatform(final Activity activity,String platformName, String extInfo, final int accountType,final boolean isLogin, final HashMap<String, String> extraParams, final RastarCallback callback) {
        // Looks up the component registered under platformName as "USER"; if there is none, the
        // call reports 2002 at once and no platform login starts.
        RSAbsUser absUser = (RSAbsUser) ComponentLoader.getComponent(platformName, "USER");
        if (absUser == null) {
            String errorMsg = String.format("Login %s failed: %s login not supported!", platformName, platformName);
            LogUtils.e(errorMsg);
            RastarResult.onResult(callback, 2002, errorMsg, null);
        } else {
            absUser.login(activity, extInfo, new RastarCallback() {
                @Override
                public void onResult(RastarResult rastarResult) {
                    switch (rastarResult.code) {
                        case 2001: {
                            try {
                                // The platform returns a flat JSON object of strings. Each pair is
                                // copied into a Bundle and sent as a server login under
                                // accountType; malformed JSON reports 2002.
                                Map<String, String> loginData = new Gson().fromJson(rastarResult.data, new TypeToken<Map<String, String>>() {
                                }.getType());
                                Bundle loginResultData = new Bundle();
                                for (Map.Entry<String, String> entry : loginData.entrySet()) {
                                    loginResultData.putString(entry.getKey(), entry.getValue());
                                }
                                loginWithExtraData(activity, accountType, loginResultData, isLogin, extraParams, callback);
                            } catch (JsonSyntaxException e) {
                                String errorMsg = String.format("Login %s failed: get platform data failed!", platformName);
                                LogUtils.e(errorMsg);
                                RastarResult.onResult(callback, 2002, errorMsg, null);
                            }
                        }
                        break;
                        // A cancel passes through as 2003, whereas the bind flow turns it into
                        // 2009.
                        case 2003: {
                            // User Cancel
                            RastarResult.onResult(callback, 2003, "User canceled", null);
                        }
                        break;
                        // Any other platform code is reported as 2002 with the platform's own
                        // message and is also tracked as an authorisation error.
                        default: {
                            LogUtils.e(rastarResult.msg);
                            RastarResult.onResult(callback, 2002, rastarResult.msg, null);
                            RastarSdkTrack.getInstance().trackingError("login", "third-account",
                                    "login-third-account-auth", rastarResult.msg, "respdata-platform-error", null, null, null, null);
                        }
                        break;
                    }
                }
            });
        }
    }

    public void loginWithExtraData(final Activity activity,final int loginType,final Bundle loginDataBundle,final boolean isLogin,final HashMap<String, String> extraParams,final RastarCallback callback) {
        // The type used for the result comes from UserApiUtils.getLoginType(loginType), so
        // tracking and the success view see that mapped value rather than the raw accountType.
        // Failures are not retried, because isSecondRequest is false.
        UserApiUtils.requestPlatformLogin(activity,loginType, loginDataBundle,isLogin, extraParams, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                Bundle extraData = new Bundle();
                // Only a non-empty "pwd" string in the platform data marks the result as a
                // password login.
                if (loginDataBundle.containsKey("pwd") && !TextUtils.isEmpty(loginDataBundle.getString("pwd"))) {
                    extraData.putBoolean("pwd", true);
                }
                if (null != extraParams && !extraParams.isEmpty()) {
                    extraData.putSerializable("extra_params", extraParams);
                }
                handleLoginResult(activity, rastarResult, UserApiUtils.getLoginType(loginType), isLogin, false, 0, extraData, callback);
            }
        });
    }

    //========================绑定=======================

    /**
     * 绑定渠道账号
     *
     * @param activity      {@link Activity}
     * @param platformType    渠道类型
     * @param bindType      绑定类型
     * @param callback      回调
     */
    public void bindPlatform(final Activity activity,String platformType,final int bindType, final RastarCallback callback) {
        // Binding reuses the component's login with an empty extInfo, and BindResultCallback takes
        // the result. A missing component reports 2008 and returns before any login starts.
        RSAbsUser absUser = (RSAbsUser) ComponentLoader.getComponent(platformType, "USER");
        if (absUser == null) {
            LogUtils.e(String.format("Login %s failed: %s login not supported!", platformType, platformType));
            RastarResult.onResult(callback, 2008, String.format("Bind %s failed: %s login not supported!", platformType, platformType), null);
            return;
        }

        absUser.login(activity, "", new BindResultCallback(this,activity,bindType,callback));
    }

    public void handleBindSuccess(Context context,final AccountInfo accountInfo, final int result) {
        LogUtils.d("handle bind success.");
        // Stores the account first. Then, on the UI thread, it tracks bind types 2, 3, 4, 5, 7 and
        // 325, only logs type 8, and always reports 2007 with the account JSON through the
        // initAccount callback.
        updateAccountInfo(context,accountInfo);

        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(result == 2){
                    LogUtils.d("handle bind success:Google");
                    RastarSdkTrack.getInstance().trackingAction("bind","third-account", "gp_bind_success", "Bind Google account success");

                }else if(result == 3){
                    LogUtils.d("handle bind success:Facebook");
                    RastarSdkTrack.getInstance().trackingAction("bind","third-account", "fb_bind_success", "Bind Facebook account success");


                }else if(result == 4){
                    LogUtils.d("handle bind success:Email");
                    RastarSdkTrack.getInstance().trackingAction("bind","account", "email_bind_success", "Bind e-mail success");

                }else if(result == 5){
                    LogUtils.d("handle bind success:Twitter");
                    RastarSdkTrack.getInstance().trackingAction("bind","third-account", "twitter_bind_success", "Bind Twitter account success");

                }else if(result == 7) {
                    LogUtils.d("handle bind success:LINE");
                    RastarSdkTrack.getInstance().trackingAction("bind","third-account", "line_bind_success", "Bind line account success");

                }else if(result == 8){
                    LogUtils.d("handle bind success: Mobile");
                }else if(result == 325){
                    LogUtils.d("handle bind success:HUAWEI");
                    RastarSdkTrack.getInstance().trackingAction("bind","third-account", "huawei_bind_success", "Bind huawei account success");

                }

                RastarResult.onResult(callback, 2007, "bind account success", AccountInfoConverter.toJson(accountInfo));
            }
        });
    }

    //==========================登录==========================

    /**
     * 渠道登录
     *
     * @param activity      Activity
     * @param channelType   渠道类型
     * @param extInfo       扩展信息
     * @param callback     回调
     */
    public void loginWithChannel(final Activity activity,final String channelType,final String extInfo, final RastarCallback callback) {
        { // 获取渠道账户
            // An unsupported channel reports 2002, if a callback was given, and returns; otherwise
            // the login is started on the UI thread by ChannelLoginRunnable.
            RSAbsUser absCh = (RSAbsUser) ComponentLoader.getComponent(channelType, "USER");
            if (absCh == null) {
                if (null != callback) {
                    callback.onResult(new RastarResult(2002,null, String.format("Unsupported login channel: %s", channelType)));
                }
                return;
            }

            RastarSdkCore.getInstance().runOnUIThread(new ChannelLoginRunnable(this,absCh,activity,extInfo,callback));
        }
    }

    public void loginWithChannelAsync(final Activity activity,final String channelType,final String extInfo, final RastarCallback callback){
        { // 获取渠道账户
            // Same lookup and failure report as loginWithChannel, but runs ChannelAuthRunnable.
            // The UserLoginCallback and UserBindCallback built from these runnables both send
            // their results to handleChannelLoginResult.
            RSAbsUser absCh = (RSAbsUser) ComponentLoader.getComponent(channelType, "USER");
            if (absCh == null) {
                if (null != callback) {
                    callback.onResult(new RastarResult(2002,null, String.format("Unsupported login channel: %s", channelType)));
                }
                return;
            }

            RastarSdkCore.getInstance().runOnUIThread(new ChannelAuthRunnable(this,absCh,activity,extInfo,callback));
        }
    }

    public void verifyChannelLogin(final Activity activity,final Map<String, String> channelLoginData, final RastarCallback callback){
        //验证渠道接口
        UserApiUtils.requestChannelLoginVerify(activity,channelLoginData, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (rastarResult.code == 200) {
                    AccountInfo info = AccountInfoConverter.fromJson(rastarResult.data);
                    if (null != info) {
                        handleLoginSuccess(activity, info, 6, true, false, false, callback);
                        return;
                    }
                }
                RastarResult.onResult(callback, 2002, "Login verify Fail", null);
            }
        });
    }

    public void setOutsideMenuData(List<MenuItemData> outsideData) {
        outsideMenuData.clear();
        outsideMenuData.addAll(outsideData);
        // Sorts by descending order, so orders 1, 5, 3 become 5, 3, 1. Collections.sort is stable,
        // so items with equal order keep the order they arrived in.
        Collections.sort(outsideMenuData, new Comparator<MenuItemData>() {
            @Override
            public int compare(MenuItemData t1, MenuItemData t2) {

                if(t1.getOrder() > t2.getOrder()){
                    return -1;
                }else if(t1.getOrder() < t2.getOrder()){
                    return 1;
                }
                return 0;
            }
        });
        LogUtils.d("outsideArrayList ==" + outsideMenuData.size());
    }

    public List<MenuItemData> getInsideMenuData() {
        return insideMenuData;
    }

    public void setInsideMenuData(List<MenuItemData> insideData) {
        insideMenuData.clear();
        insideMenuData.addAll(insideData);
        Collections.sort(insideMenuData, new Comparator<MenuItemData>() {
            @Override
            public int compare(MenuItemData t1, MenuItemData t2) {
                // Gives the same descending order as the outside list, computed by subtraction.
                return t2.getOrder() - t1.getOrder();
            }
        });
        LogUtils.d("insideArrayList ==" + insideMenuData.size());
    }

    public void setMenuVisible(boolean visible){
        menuVisible = visible;
    }


    public void setPcScanMenu(boolean show){
        this.showPcScanMenu = show;
    }

    public void addNoticeObserver(CSNoticeObserver receiver){
        // An observer that is already registered is not added a second time.
        if(noticeManager.containsObserver(receiver)){
            return;
        }
        noticeManager.registerObserver(receiver);
    }

    public void removeNoticeObserver(CSNoticeObserver receiver){
        if(noticeManager.containsObserver(receiver)){
            noticeManager.unregisterObserver(receiver);
        }
    }

    public void clearNotices(){
        noticeManager.clearNewMessage();
    }

    public void initAccount(Activity activity, boolean useSdCardCache,RastarCallback callback){
        // Must run before the other account calls. It sets the bind and unbind callback and the
        // storage flag, builds the preference helper on the application context, and loads any
        // stored account.
        this.callback = callback;
        this.useSdCardCache = useSdCardCache; //是否允许使用
        this.spHelper = new SPHelper(activity.getApplicationContext(),"rs_account_data");

        loadAccountInfo(activity);
    }

    /**
     * 获取客户端账号信息
     *
     * @param context App上下文
     */
    private void loadAccountInfo(Context context) {
        // In channel-only mode nothing is loaded. Otherwise the preference copy wins: if it
        // decodes and parses, the method returns without touching external storage.
        SDKChannelConfig config = RastarSdkCore.getInstance().getChannelConfig();
        if (null != config && config.isOnlyChannelLogin()) {
            return;
        }

        String decodeAccountInfo = null;

        if (null != spHelper){
            String encodeAccountInfo = spHelper.getString("account_info", null);
            if (!TextUtils.isEmpty(encodeAccountInfo)) {
                decodeAccountInfo = SDKUtils.decodeSpecial(encodeAccountInfo);
            }

            //json解析 bean
            if (!TextUtils.isEmpty(decodeAccountInfo)) {
                try {
                    LogUtils.d("Read account info from SP file success --> " + decodeAccountInfo);
                    // A parse error is only logged, so a corrupt preference copy falls through to
                    // the file sources.
                    accountInfo = new Gson().fromJson(decodeAccountInfo, AccountInfo.class);
                    return;
                } catch (JsonSyntaxException e) {
                    LogUtils.e("Read account info from SP file failed with exception --> " + e.getLocalizedMessage());
                }
            }
        }

        // Reached only when there is no preference helper, the preference copy is empty, or it
        // failed to parse.
        if (!useSdCardCache) {
            return;
        }

        try {
            boolean readExternalStorageGranted = RSPermissionManager.getInstance().hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE");
            if (!readExternalStorageGranted) {
                LogUtils.w("Read account info from SDCard file failed: No SDCard read permission");
                return;
            }

            if (!SDCardUtils.isSDCardEnable()) {
                return;
            }

            //读取sd卡数据
            String encodeLocalInfo = null;
            // If the per-package file is missing, the legacy file is read instead; an empty read
            // leaves decodeAccountInfo at whatever the preference step produced.
            String path = SDCardUtils.getShareDataPath() +  String.format(ACCOUNT_INFO_FILE_FORMAT,AppUtils.getAppPackageName(context));

            if (FileUtils.isFileExists(path)) {
                LogUtils.d("path == " + path);
                encodeLocalInfo = FileUtils.readFile2String(path, "UTF-8");
            }else{//兼容以前的文件路径
                path = SDCardUtils.getDataPath() + LEGACY_ACCOUNT_INFO_FILE;
                LogUtils.d("path == " + path);
                encodeLocalInfo = FileUtils.readFile2String(path, "UTF-8");
            }
            if(!TextUtils.isEmpty(encodeLocalInfo)){
                decodeAccountInfo = SDKUtils.decodeLocalInfo(encodeLocalInfo);
            }

            if (!TextUtils.isEmpty(decodeAccountInfo)) {
                try {
                    LogUtils.d("Read account info from SP file success --> " + decodeAccountInfo);
                    accountInfo = new Gson().fromJson(decodeAccountInfo, AccountInfo.class);
                } catch (JsonSyntaxException e) {
                    LogUtils.e("Read account info from SDCard file failed with exception --> " + e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            LogUtils.e("Read account info from SDCard file failed with exception --> " + e.getLocalizedMessage());
        }
    }

    public void clearAccountInfo(Context context){
        // Clears memory first and then the preference copy, so the in-memory and preference state
        // are gone even if the file steps below fail or return early.
        this.isLogin = false; //登录状态
        this.accountInfo = null; //清除本地对象

        //清除SP对象
        if (null != spHelper){
            spHelper.remove("account_info");
        }

        //删除本地文件
        if (useSdCardCache) {
            try {
                // Deleting the file is gated on READ_EXTERNAL_STORAGE; without it, the method
                // returns and the file stays in place.
                boolean readExternalStorageGranted = RSPermissionManager.getInstance().hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE");
                if (!readExternalStorageGranted) {
                    LogUtils.w("Clear account info from SDCard file failed: No SDCard read permission");
                    return;
                }

                if (SDCardUtils.isSDCardEnable()) {
                    // Deletes the per-package file if it exists, otherwise the legacy file; if
                    // neither exists, nothing is deleted.
                    String path = SDCardUtils.getShareDataPath() +  String.format(ACCOUNT_INFO_FILE_FORMAT,AppUtils.getAppPackageName(context));
                    if (!FileUtils.isFileExists(path)) {//兼容以前的文件路径
                        path = SDCardUtils.getDataPath() + LEGACY_ACCOUNT_INFO_FILE;
                    }
                    if (!FileUtils.isFileExists(path)) {
                        return;
                    }
                    LogUtils.d("path == " + path + " delete success ? " + FileUtils.deleteFile(path));
                }
            }catch (Exception e){
                LogUtils.e("Read account info from SDCard file failed with exception --> " + e.getLocalizedMessage());
            }
        }

        this.accountInfo = null; //清除本地对象
    }

    private Account[] getAccounts(Context context,String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }

        Account[] matchAccounts;
        try {
            AccountManager am = AccountManager.get(context);
            matchAccounts = am.getAccountsByType(type);
        } catch (Exception e) {
            return null;
        }
        return matchAccounts;
    }

    private boolean hasGoogleAccount(Context context) {
        Account[] accounts = getAccounts(context,GOOGLE_ACCOUNT_TYPE);
        return null != accounts && accounts.length > 0;
    }

    public void initGameQueue(final RastarCallback callback) {
        // The server is contacted only when the game_queue_up_enabled property is true; otherwise
        // the call reports 9004 and sends no request.
        boolean gameQueueupEnabled = RSProperties.getInstance().getBoolean("game_queue_up_enabled", false);
        if (gameQueueupEnabled) {
            UserApiUtils.requestGameQueue(callback);
        } else {
            LogUtils.d("初始化获取排队系统未启用。。。。。。。。。");
            RastarResult.onResult(callback, 9004, "Game queue up is disabled", null);
        }
    }

    private void handleFrozenAccount(Activity activity,final RastarResult rastarResult,final RastarCallback callback) {
        // Used for failure codes 5608 and 5609. It needs a model bridge and a non-empty "uinfo"
        // string in the result data. Missing either, or a dialog that comes back null, reports
        // 2099.
        RSModelBridge moduleBridge = RastarSdkCore.getInstance().getModelBridge();
        if (moduleBridge == null) {
            RastarResult.onResult(callback, 2099, rastarResult.msg, rastarResult.data);
            return;
        }

        //获取uinfo
        String uinfo = null;
        try {
            JSONObject jsonObject = new JSONObject(rastarResult.data);
            uinfo = jsonObject.optString("uinfo");
        }catch (Exception e){
            LogUtils.e("onLogin5608Error -- parse uinfo failed: " + e.getMessage());
        }

        if(TextUtils.isEmpty(uinfo)){
            LogUtils.e("onLogin5608Error -- parse uinfo failed: uinfo data is null");
            RastarResult.onResult(callback, 2099, rastarResult.msg, rastarResult.data);
            return;
        }

        // The retry button goes to AccountFrozenRetry with uinfo and the original result; the
        // other button closes the dialog and reports 2002.
        if (moduleBridge.showAccountFrozenDialog(activity, rastarResult.msg, new AccountFrozenRetry(this,activity,uinfo,rastarResult,callback), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                RastarResult.onResult(callback, 2002, rastarResult.msg, rastarResult.data);
            }
        }) == null) {
            RastarResult.onResult(callback, 2099, rastarResult.msg, rastarResult.data);
        }
    }

    private void showFrozenDialog(Activity activity,final RastarResult rastarResult,final int type,final boolean isLogin, final boolean isSecondRequest, final Bundle extraData, final RastarCallback callback) {
        // Used for failure code 6002. The retry listener keeps the original login arguments, and
        // FrozenDialogCallback uses them to rerun silent login for type 5. With no bridge, or no
        // dialog shown, the call reports 2099.
        RSModelBridge moduleBridge = RastarSdkCore.getInstance().getModelBridge();
        if (moduleBridge == null) {
            RastarResult.onResult(callback, 2099, rastarResult.msg, rastarResult.data);
            return;
        }

        if (moduleBridge.showAccountFrozenDialog(activity, rastarResult.msg, new SilentLoginRetryListener(this,activity,type,extraData,isLogin,isSecondRequest,callback), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                RastarResult.onResult(callback, 2002, rastarResult.msg, rastarResult.data);
            }
        }) == null) {
            RastarResult.onResult(callback, 2099, rastarResult.msg, rastarResult.data);
        }
    }

    private void handleForbidRegister(Activity activity,final RastarResult rastarResult,final RastarCallback callback) {
        // Used for code 1000010. The dialog button reports 1003; with no bridge, or no dialog
        // shown, the call reports 2002.
        RSModelBridge moduleBridge = RastarSdkCore.getInstance().getModelBridge();
        if (moduleBridge == null) {
            RastarResult.onResult(callback, 2002, rastarResult.msg, rastarResult.data);
            return;
        }
        if (moduleBridge.showForbidRegisterDialog(activity, rastarResult.msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RastarResult.onResult(callback, 1003, rastarResult.msg, rastarResult.data);
            }
        }) == null) {
            RastarResult.onResult(callback, 2002, rastarResult.msg, rastarResult.data);
        }
    }

    private void dispatchLoginSuccess(final Activity activity, final int loginType, boolean isLoginFlow, final AccountInfo accountInfo, RastarCallback callback) {
        // The success view is shown on the UI thread. Type 1 shows it only when the server client
        // id resource is non-empty, and types 6, 8 and 9 show none.
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                RSModelBridge moduleBridge = RastarSdkCore.getInstance().getModelBridge();
                if (moduleBridge != null) {
                    switch (loginType) {
                        case 1: {//GOOGLE
                            String clientId = ResourcesUtils.getString("rastar_google_server_client_id", activity);
                            if (!TextUtils.isEmpty(clientId)) {
                                moduleBridge.showLoginSuccessView(loginType, accountInfo.getUserDetail());
                            }
                        }
                        break;
                        case 2://FACEBOOK
                        case 3://EMAIL
                        case 4://GUEST
                        case 5://SILENT
                        case 7://ACCOUNT_PWD
                        case 10://MOBILE
                        case 325://HUAWEI
                            moduleBridge.showLoginSuccessView(loginType, accountInfo.getUserDetail());
                            break;
                    }
                }
            }
        });
        // The login flag, enter-game tracking, the forced notice refresh and the report run on the
        // calling thread without waiting for the posted view.
        isLogin = true;

        //收集我要进游戏
        RastarSdkTrack.getInstance().collectEnterGame();
        AnalyzeManager.getInstance().onEnterGame();

        noticeManager.refresh(true);

        String msg;
        if (isLoginFlow) {
            msg = "Login account success.";
        } else {
            msg = "Switch account success.";
        }
        LogUtils.d(msg);
        // A login reports 2001 and an account switch reports 2004, both with the account JSON.
        RastarResult.onResult(callback, isLoginFlow ? 2001 : 2004, msg, AccountInfoConverter.toJson(accountInfo));
    }

    public void handleLoginResult(final Activity activity, final RastarResult rastarResult,final int loginType,final boolean isLogin, final boolean isSecondRequest, final int retryTime, final Bundle extraData, final RastarCallback callback) {
        // Success needs code 200 and data that AccountInfoConverter can parse. A 200 with
        // unparsable data goes to handleLoginFailure with code 200, lands in its generic branch,
        // and ends as 2002 or 2005 unless a retry applies.
        if (200 == rastarResult.code) {
            //解析bean
            AccountInfo accountInfo = AccountInfoConverter.fromJson(rastarResult.data);
            if (null != accountInfo) {
                boolean isPwdLogin = false;
                if (null != extraData){
                    if(extraData.containsKey("pwd")){
                        // The password mark is written onto the new account before it is stored,
                        // so the stored copy carries it.
                        isPwdLogin = extraData.getBoolean("pwd",false);
                        if(isPwdLogin){
                            accountInfo.setIsPasswordSet(1); //修改密码登陆标记
                        }
                    }

                }

                // isSecondRequest is passed on as the isSilent argument, which reaches
                // showCertificatePage.
                handleLoginSuccess(activity, accountInfo, loginType, isLogin, isSecondRequest,isPwdLogin, callback);
                return;
            }
        }
        handleLoginFailure(activity, retryTime, loginType, isLogin, isSecondRequest,rastarResult, extraData, callback);
    }

    /**
     * 用户登录/切换帐号成功
     *
     * @param isLogin true 表示登录
     * @param accountInfo 账户信息
     * @param callback 回调
     */
    private void handleLoginSuccess(final Activity activity, final AccountInfo accountInfo, final int loginType, final boolean isLogin, boolean isSilent,final boolean isPwdLogin, final RastarCallback callback) {
        // Order matters: the account is stored before trackLoginSuccess, so isFirstLogin reads the
        // new account, and before the certificate page, which receives the same object.
        updateAccountInfo(activity,accountInfo);

        RastarSdkCore.getInstance().onLoginSuccess(accountInfo);

        trackLoginSuccess(loginType, isLogin,isPwdLogin);

        RSModelBridge moduleBridge = RastarSdkCore.getInstance().getModelBridge();

        //显示实名，防沉迷
        if (moduleBridge != null && moduleBridge.showCertificatePage(activity,accountInfo,isLogin, isSilent, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                int code = rastarResult.code;
                if (2001 == code) {
                    dispatchLoginSuccess(activity, loginType, isLogin, accountInfo, callback);
                    return;
                }
                RastarResult.onResult(callback, code, rastarResult.msg, rastarResult.data);
            }
        })) {
            return;
        }

        dispatchLoginSuccess(activity, loginType, isLogin, accountInfo,callback);
    }

    public void loginByEmail(final Activity activity, final String userName,final String email, final String pwd, final String code, final boolean isLogin, final HashMap<String, String> extraParams,final RastarCallback callback) {
        // Handled as login type 3. A login with only a code leaves "pwd" unset, so tracking for a
        // returning account records emailsend_login_success instead of account_login_success.
        UserApiUtils.requestEmailLogin(activity, userName, email, code, pwd,extraParams, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                Bundle extraData = new Bundle();
                if(null != pwd && !TextUtils.isEmpty(pwd)){
                    extraData.putBoolean("pwd",true);
                }
                if (null != extraParams && !extraParams.isEmpty()) {
                    extraData.putSerializable("extra_params", extraParams);
                }
                handleLoginResult(activity, rastarResult, 3, isLogin, false, 0, extraData, callback);
            }

        });
    }

    private void handleChannelLoginResult(final Activity activity, RastarResult rastarResult, RastarCallback callback) {
        // Code 2001 takes cch_login_data from the JSON data and verifies it with the server, and
        // invalid JSON reports 2002. Code 2010 logs out and reports 2010. Any other result is
        // passed on unchanged, and 2096 is also tracked as an error.
        if (rastarResult.code == 2001) {
            try {
                // optString gives an empty string when the key is absent, so verification still
                // runs, with an empty value.
                String result = new JSONObject(rastarResult.data).optString("cch_login_data");
                Map<String, String> verifyDataMap = new HashMap<>();
                verifyDataMap.put("cch_login_data", result);

                verifyChannelLogin(activity, verifyDataMap, callback);
            } catch (JSONException e) {
                e.printStackTrace();
                if (null != callback) {
                    callback.onResult(new RastarResult(2002, null, "Login failed"));
                }
            }
        } else if (rastarResult.code == 2010) {
            // User logout
            logout();
            RastarResult.onResult(callback, 2010, "User Logout", null);
        }
        else {
            callback.onResult(rastarResult);
            if(2096 == rastarResult.code){
                RastarSdkTrack.getInstance().trackingError("login", "channel",
                        "login-channel-auth", rastarResult.msg, "respdata-platform-error", null, null, null, null);
            }
        }
    }

    /**
     * An unknown type falls back to its number as text; for example, 11 gives "11".
     */
    private String getLoginTypeName(final int type) {
        switch (type) {
            case 3:
                return "EMAIL";
            case 1:
                return "GOOGLE";
            case 2:
                return "FACEBOOK ";
            case 10:
                return "MOBILE";
            case 4:
                return "GUEST";
            case 6:
                return "CHANNEL";
            case 5:
                return "SILENT";
            case 8:
                return "TWITTER";
            case 9:
                return "LINE";
            case 7:
                return "ACCOUNT_PWD";
            case 325:
                return "HUAWEI";
        }
        return String.valueOf(type);
    }

    private void trackLoginSuccess(int loginType, boolean isLogin,boolean isPwdLogin) {
        String action = null;

        // The channel event depends only on first login and isLogin; the per-type action below is
        // sent in addition to it.
        if(isFirstLogin()){
            if(isLogin){
                RastarSdkTrack.getInstance().channelEventTracking("vs_login_success", null);
            }else{
                RastarSdkTrack.getInstance().channelEventTracking("switch_vs_login_success", null);
            }

        }else{
            RastarSdkTrack.getInstance().channelEventTracking("login_success", null);
        }

        // For example, type 3 on a returning account gives account_login_success with a password
        // and emailsend_login_success without one. Type 6 and unknown types leave action null, so
        // no action event is sent.
        switch (loginType) {

            case 325://HUAWEI
                action = isFirstLogin() ? "register_loginhome_huawei_success" : "login_loginhome_huawei_success";
                break;
            case 1://GOOGLE
                action = isFirstLogin() ? "register_loginhome_google_success" : "gp_login_success";
                break;
            case 2://FACEBOOK
                action = isFirstLogin() ? "register_loginhome_facebook_success" : "fb_login_success";
                break;
            case 3://EMAIL
                if(isFirstLogin()){
                    action = "register_email_success";
                }else{
                    if(!isPwdLogin){
                        action = "emailsend_login_success";
                    }else{
                        action = "account_login_success";
                    }
                }
                break;
            case 8://TWITTER
                action = "twitter_login_success";
                break;
            case 9://LINE
                action = "line_login_success";
                break;
            case 10://MOBILE
                action = this.isFirstLogin() ?
                        "register_phonenumber_success" :
                        "login_phonenumber_success";
                break;
            case 5://SILENT
                action = "sl_login_success";
                break;
            case 4://GUEST
                action = "vs_login_success";
                break;
            case 6://CHANNEL
                action = null;
                break;
            case 7://ACCOUNT_PWD
                action = "account_login_success";
                break;

        }

        if (!TextUtils.isEmpty(action)) {
            RastarSdkTrack.getInstance().trackingAction("login", getTrackCategory(loginType), action, getLoginTypeName(loginType));
        }

    }

    private String getTrackCategory(final int type) {
        // Types not listed, such as 6 for a channel login, fall into the "login" category.
        switch (type) {
            case 325:
            case 1:
            case 2:
            case 8:
            case 9:
                return "channel";
            case 3:
            case 7:
                return "account";
            case 4:
                return "guest";
            case 5:
                return "silent";
            case 10:
                return "phone";
            default:
                return "login";
        }
    }

    private void sendErrorTrack(final RastarResult rastarResult, final int type, final boolean isLogin) {
        // For example, type 4, code 500 and message "x" with isLogin true give "Login(login type:
        // GUEST) failed: - [500]x".
        String label = isLogin ? String.format("Login(login type: %s) failed: - [%d]%s", getLoginTypeName(type), rastarResult.code, rastarResult.msg) : String.format("Switch Account(login type: %s) failed: - [%d]%s", getLoginTypeName(type), rastarResult.code, rastarResult.msg);
        RastarSdkTrack.getInstance().trackingAction("login", getTrackCategory(type), "login-fail", label);
    }

    private void handleLoginFailure(final Activity activity, final int maxAttempTime, final int type, final boolean isLogin, final boolean isSecondRequest, final RastarResult rastarResult, final Bundle extraData, final RastarCallback callback) {
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d((isLogin ? "Login account failed: " : "Switch account failed: ") + rastarResult.msg);
                // Code mapping: 5608 and 5609 open the frozen dialog; 6001 gives 2099; 6002 opens
                // the retry dialog; 6003 gives 2097; 6004 to 6100 give 2099. 9010 and 9011 give
                // 2093, and the rest of 9000 to 9300 give 2096. 1000010 opens the forbid dialog.
                // Anything else may be retried, or is reported as 2002 for a login or 2005 for a
                // switch.
                int code = rastarResult.code;
                if (5608 == code || 5609 == code) {
                    handleFrozenAccount(activity,rastarResult,callback); //账号冻结
                } else if (6001 == code) {
                    RastarResult.onResult(callback, 2099, rastarResult.msg, rastarResult.data);
                } else if (6002 == code) {
                    showFrozenDialog(activity, rastarResult, type, isLogin, isSecondRequest, extraData, callback);
                } else if (6003 == code) {
                    RastarResult.onResult(callback, 2097, rastarResult.msg, rastarResult.data);
                } else if (code >= 6004 && code <= 6100) {
                    RastarResult.onResult(callback, 2099, rastarResult.msg, rastarResult.data);
                } else if (code >= 9000 && code <= 9300) {
                    if (9010 == code || 9011 == code) {
                        RastarResult.onResult(callback, 2093, rastarResult.msg, rastarResult.data);
                    } else {
                        RastarResult.onResult(callback, 2096, rastarResult.msg, rastarResult.data);
                    }
                } else if (1000010 == code) {
                    handleForbidRegister(activity, rastarResult, callback);
                } else {

                    //尝试重新请求
                    if (isSecondRequest) {
                        // A retry is tried only when isSecondRequest is true. If retryLogin
                        // returns false, the failure is tracked and reported below.
                        if (retryLogin(activity,rastarResult, type, isLogin, isSecondRequest, maxAttempTime, extraData, callback)) {
                            return;
                        }
                    }
                    sendErrorTrack(rastarResult, type, isLogin);
                    int resultCode = isLogin ? 2002 : 2005;
                    // A 400 from the server is replaced by the common error message; any other
                    // code keeps its own message.
                    String resultMsg = 400 == rastarResult.code ? RastarSdkCore.getInstance().getCommonErrorMsg(activity) : rastarResult.msg;
                    RastarResult.onResult(callback, resultCode, resultMsg, rastarResult.data);
                }
            }
        });
    }

    private boolean retryLogin(final Activity activity,final RastarResult rastarResult, final int type, final boolean isLogin, final boolean isSecondRequest, final int maxAttempTime, final Bundle extraData, final RastarCallback callback) {
        // With attempts left, the method reruns guest login for type 4 or silent login for any
        // other type, with one fewer attempt. Starting from 2, that allows two automatic reruns
        // before the dialog. Guest reruns always pass isSecondRequest true.
        final HashMap<String, String> extraParams = null == extraData ? null : (HashMap<String, String>) extraData.getSerializable("extra_params");
        if (maxAttempTime > 0) {
            if (4 == type) {
                loginAsGuest(activity, isLogin, extraParams, true, maxAttempTime - 1, callback);
            } else {
                silentLogin(activity, isLogin, maxAttempTime - 1, extraParams, isSecondRequest, callback);
            }
            return true;
        }

        RSModelBridge moduleBridge = RastarSdkCore.getInstance().getModelBridge();
        // Once no attempts remain, the error dialog is shown. Its first button reports 2002 or
        // 2005, and the second restarts the login with 2 attempts. The method returns false when
        // no dialog is shown, so the caller reports the failure itself.
        boolean success = moduleBridge != null && moduleBridge.showSilentLoginErrorDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int resultCode = isLogin ? 2002 : 2005;
                String resultMsg = 400 == rastarResult.code ? RastarSdkCore.getInstance().getCommonErrorMsg(activity) : rastarResult.msg;
                RastarResult.onResult(callback, resultCode, resultMsg, rastarResult.data);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (4 == type) {
                    loginAsGuest(activity,isLogin,extraParams,true,2,callback);
                } else {
                    silentLogin(activity,isLogin,2,extraParams,isSecondRequest,callback);
                }
            }
        });
        if(success){
            sendErrorTrack(rastarResult, type, isLogin);
            return true;
        }else{
            return false;
        }

    }
}
