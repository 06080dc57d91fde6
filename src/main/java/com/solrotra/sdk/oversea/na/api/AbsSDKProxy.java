/*
 * Exposes the SDK's public game-facing API as a thin abstract facade that forwards each call to
 * SDK singletons: the core for lifecycle, permissions, IDs and translation, and the user, pay,
 * track, share, push, bbs and online-service managers for the rest. The class keeps no state of
 * its own. Whatever the calls share lives in those singletons, so init and the lifecycle hooks
 * must reach the core before the calls that check for it. Payment, exit, sharing, web pages and
 * the review flow are posted to the UI thread through the core. Ad calls are sent each time to the
 * first AD component in the core's component map. Account actions stay abstract for subclasses.
 */
package com.solrotra.sdk.oversea.na.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.ad.RSAbsAd;
import com.solrotra.sdk.oversea.na.ad.RSBannerAdListener;
import com.solrotra.sdk.oversea.na.ad.RSInterstitialAdListener;
import com.solrotra.sdk.oversea.na.ad.RSRewardedAdListener;
import com.solrotra.sdk.oversea.na.bbs.RastarSdkBbs;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.ComponentInfo;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.activity.FullWebViewActivity;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKWebUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.online.WSServiceManager;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.RastarSdkPay;
import com.solrotra.sdk.oversea.na.push.RastarSdkPush;
import com.solrotra.sdk.oversea.na.share.RastarSdkShare;
import com.solrotra.sdk.oversea.na.share.model.RSShareContent;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.delete.DeleteAccountActivity;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserResultInfo;
import com.solrotra.sdk.oversea.qrcode.RsScanCore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * SDK Proxy
 */
abstract class AbsSDKProxy {

    public static final String REPORT_TUTORIAL_COMPLETION = "tutorial_complete";


    /**
     * <p>初始化SDK</p>
     *
     * @param activity 游戏主app Activity
     * @param callback 初始化结果回调
     */
    public void init(final Activity activity, final RastarCallback callback) {
        // The core's second init parameter gets null, so only the activity and the result callback
        // reach it.
        RastarSdkCore.getInstance().init(activity, null, callback);
    }

    /**
     * <p>获取SDK版本号</p>
     *
     * @return 返回SDK版本号
     */
    public String getSDKVersion() {
        return RastarSdkCore.getInstance().getSDKVersion();
    }

    /**
     * <p>在Application创建时调用此方法，初始化必要组件</p>
     *
     * @param application Application实例
     */
    public void onApplicationCreate(Application application) {
        // Forwards the Application unchanged to the core; nothing else is done here.
        RastarSdkCore.getInstance().onApplicationCreate(application);
    }

    /******************************* SDK Android生命周期接口 *******************************/

    public void onRestart() {
        // Each lifecycle hook below logs its own name and then forwards the argument unchanged to
        // the core singleton. The core sees an event only if the host calls the matching hook.
        LogUtils.d("onRestart called.");
        RastarSdkCore.getInstance().onRestart();
    }

    public void onStart() {
        LogUtils.d("onStart called.");
        RastarSdkCore.getInstance().onStart();
    }

    public void onDestroy() {
        LogUtils.d("onDestroy called.");
        RastarSdkCore.getInstance().onDestroy();
    }

    public void onResume() {
        LogUtils.d("onResume called.");
        RastarSdkCore.getInstance().onResume();
    }

    public void onPause() {
        LogUtils.d("onPause called.");
        RastarSdkCore.getInstance().onPause();
    }

    public void onStop() {
        LogUtils.d("onStop called.");
        RastarSdkCore.getInstance().onStop();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.d("onConfigurationChanged called.");
        RastarSdkCore.getInstance().onConfigurationChanged(newConfig);
    }

    public void onNewIntent(Intent intent) {
        LogUtils.d("onNewIntent called.");
        RastarSdkCore.getInstance().onNewIntent(intent);
    }

    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d("onSaveInstanceState called.");
        RastarSdkCore.getInstance().onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtils.d("onRestoreInstanceState called.");
        RastarSdkCore.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    /**
     * <p>用于接收ActivityResult结果</p>
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("onActivityResult called.");
        // The boolean comes straight from the core; this method adds only a log line.
        return RastarSdkCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /******************************* 账户相关接口 *******************************/

    /**
     * 切换账号时，调用此函数
     */
    public abstract void userSwitchAccount();

    /**
     * 账户登出时，调用此函数
     */
    public abstract void userLogout();

    /**
     * 使用指定的loginData调起SDK登录
     * @param loginData SDK登录参数
     */
    public abstract void userLogin(String loginData);

    /**
     * <p>不使用指定的loginData调起SDK登录</p>
     */
    public abstract void userLogin();

    /**
     * 使当前用户失效
     */
    public void userInvalid() {
        // Forwards to the user singleton without logging or checking whether the SDK is
        // initialised.
        RastarSdkUser.getInstance().userInvalid();
    }


    /**
     * 用户退出游戏时，调用此函数
     */
    public void userExit() {
        LogUtils.d("userExit called.");
        // The exit request is posted to the UI thread, and its outcome goes to the core's global
        // callback rather than to a callback passed by the caller.
        RastarSdkCore.getInstance().runOnUIThread(new Runnable(){
            @Override
            public void run() {
                RastarSdkCore.getInstance().userExit(RastarSdkCore.getInstance().getGlobalCallback());
            }
        });
    }

    /**
     * 用户调起支付时，调用此函数
     *
     * @param payInfo 支付信息
     */
    public void userPay(final PayInfo payInfo) {
        LogUtils.d("userPay called.");
        // Payment runs on the UI thread; the caller gets no return value, only a later result on
        // the global callback.
        RastarSdkCore.getInstance().runOnUIThread(new Runnable(){
            @Override
            public void run() {
                // A null core activity is taken to mean init has not run. Code 5002 is then sent
                // to the global callback and no payment starts.
                final Activity activity = RastarSdkCore.getInstance().getActivity();
                if(activity == null) {
                    // SDK未init
                    RastarResult.onResult(RastarSdkCore.getInstance().getGlobalCallback(), 5002, "SDK not init", null);
                    return;
                }
                RastarSdkPay.getInstance()
                        .pay(activity, payInfo, new RastarCallback() {
                            @Override
                            public void onResult(RastarResult result) {
                                int code = result.code;
                                // Codes 5001 and 5007 both count as success and 5003 as cancel;
                                // any other code, e.g. 5002, is tracked as pay-fail with the
                                // result message attached.
                                if(5001 == code || 5007 == code) {
                                    RastarSdkTrack.getInstance().trackingAction("pay", null, "pay-success", null);
                                } else if(5003 == code) {
                                    RastarSdkTrack.getInstance().trackingAction("pay", null, "pay-canceled", null);
                                } else {
                                    RastarSdkTrack.getInstance().trackingAction("pay", null, "pay-fail", result.msg);
                                }
                                // The original code, message and data are forwarded unchanged
                                // after tracking, so the game sees exactly what the pay module
                                // reported.
                                RastarResult.onResult(RastarSdkCore.getInstance().getGlobalCallback(), result.code, result.msg, result.data);
                            }
                        });
            }
        });
    }

    /**
     * 查询当前的登录及绑定信息
     *
     * @return an object contain info with key-value
     */
    public Map<String, Boolean> checkBindInfo() {
        // An empty map comes back when init failed, nobody is logged in, the account info is null
        // or it has no bind info. This method therefore never returns null to the game.
        if(RastarSdkCore.getInstance().isInitSuccess() && RastarSdkUser.getInstance().hadLogin()) {
            AccountInfo info = RastarSdkUser.getInstance().getAccountInfo();
            if(info == null) {
                return new HashMap<>();
            }
            // The bind map is taken from a UserResultInfo built from the account info, not from
            // AccountInfo directly.
            UserResultInfo userResultInfo = new UserResultInfo(info);
            if(userResultInfo.getBindInfo() == null) {
                return new HashMap<>();
            }
            return userResultInfo.getBindInfo();
        }

        return new HashMap<>();
    }

    /**
     * 调起SDK账户相关窗口
     * @param viewType 窗口类型
     * @param jsonData 窗口参数
     * @param callback 结果回调
     */
    public void openCustomView(String viewType, Bundle jsonData, RastarCallback callback) {
        // Every failure on this path is reported with code 400; only the message tells the cases
        // apart: not initialised, no channel config, no custom window, or no module accepted the
        // view.
        if(RastarSdkCore.getInstance().isInitSuccess()) {
            SDKChannelConfig channelConfig = RastarSdkCore.getInstance().getChannelConfig();
            if (channelConfig != null) {
                // Custom views are tried only when the channel config allows a custom window;
                // otherwise the callback gets the 400 no-custom-window message.
                if (channelConfig.hasCustomWindow()) {
                    // 调用支持跳转页面的模块，去跳转页面
                    Map<String, ComponentInfo> coreComponents = RastarSdkCore.getInstance().getComponentsByModule("CORE");
                    for (String name : coreComponents.keySet()) {
                        // The component is loaded by its map key, not by
                        // ComponentInfo.getClassName as the ad lookup does.
                        RSAbsCore core = (RSAbsCore) ComponentLoader.loadComponent(name, "CORE");
                        // A component that fails to load is skipped, so one missing module does
                        // not stop the search.
                        if (core == null) {
                            continue;
                        }

                        // The first core that returns true ends the search. A core returning false
                        // passes the request to the next one, and only when all decline does the
                        // fallback 400 result fire.
                        if (core.openCustomView(viewType, jsonData, callback)) {
                            // 处理成功了就返回
                            return;
                        }
                    }

                    // 所有模块都不能跳
                    RastarResult.onResult(callback, 400, "No module to handle this action or unsupported view type", null);
                } else {
                    // 在当前渠道不能使用自定义窗口
                    RastarResult.onResult(callback, 400, "No custom window to open in current channel", null);
                }
            } else {
                // 当前渠道不支持api
                RastarResult.onResult(callback, 400, "API not supported in current channel", null);
            }
        } else {
            // Reported when the core says init has not succeeded, before any channel config is
            // read.
            RastarResult.onResult(callback, 400, "SDK Not initialize", null);
        }

    }

    /**
     * 添加游戏初始化时需要请求的权限
     * @param permissionList 需要请求的权限列表
     */
    public void addGameInitPermissions(RSPermissionWrapper... permissionList) {
        // The varargs array is forwarded as is; calling with no arguments passes an empty array.
        LogUtils.d("addGameInitPermissions.");
        RastarSdkCore.getInstance().addGameInitPermissions(permissionList);
    }

    /**
     * 检查权限
     *
     * @param activity 上下文
     * @param callback 结果回调
     * @param permissionList 待检查的权限列表
     */
    public void checkSelfPermissions(Activity activity, RastarCallback callback, RSPermissionWrapper... permissionList) {
        // Forwards to the core, which reports through the given callback; no log line is written
        // here.
        RastarSdkCore.getInstance().checkSelfPermissions(activity, callback, permissionList);
    }

    /**
     * onRequestPermissionsResult接口
     *
     * @param requestCode 请求码
     * @param permissions 权限
     * @param grantResults 权限申请结果
     */
    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.d("handleOnRequestPermissionsResult.");
        // The arrays from the platform's permission result pass through unchanged with their
        // request code.
        RastarSdkCore.getInstance().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * <p>创建角色时，调用此函数</p>
     *
     * @param role {@link com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo}
     */
    public void roleCreate(RoleInfo role) {
        LogUtils.d("roleCreate called.");
        // Role creation goes to the tracking singleton only.
        RastarSdkTrack.getInstance().roleCreate(role);
    }

    /**
     * <p>角色升级时，调用此函数</p>
     *
     * @param role {@link com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo}
     */
    public void roleUpgrade(RoleInfo role) {
        LogUtils.d("roleUpgrade called.");
        // Role level-up goes to the tracking singleton only.
        RastarSdkTrack.getInstance().roleUpgrade(role);
    }

    /**
     * 进入游戏时，调用此函数
     *
     * @param role 角色信息
     */
    public void roleEnterGame(RoleInfo role) {
        LogUtils.d("roleEnterGame called");
        // Entering the game is reported to the tracking singleton only.
        RastarSdkTrack.getInstance().roleEnterGame(role);
    }

    /**
     * 统计事件，交由渠道SDK处理
     *
     * @param eventName 事件名称
     * @param values 事件内容
     */
    public void eventTracking(String eventName, Map<String, Object> values) {
        LogUtils.d("event tracking called.");
        // The event is routed to the tracker's channel-tracking path, with the name and values map
        // passed unchanged.
        RastarSdkTrack.getInstance().channelEventTracking(eventName, values);
    }

    // 悬浮球
    public void showFloatBall() {}
    /**
     * Both float-ball methods have empty bodies here, so they do nothing unless a subclass
     * overrides them.
     */
    public void hideFloatBall() {}

    /**
     * 打开删除账户页面，需要用户已登录
     *
     * @param activity 启动页面的Activity
     */
    public void openFreezeAccountPage(Activity activity) {
        // When nobody is logged in the page is not opened; the failure is only logged and the
        // caller gets no signal.
        if(!RastarSdkUser.getInstance().hadLogin()) {
            LogUtils.e("打开删除用户数据页面失败，用户未登录");
            return;
        }
        // The delete-account screen is started directly from the given activity, without a result
        // callback.
        activity.startActivity(new Intent(activity, DeleteAccountActivity.class));
    }

    /**
     * 打开礼包中心页面，需要用户已登录
     *
     * @param activity 启动页面的Activity
     */
    public void openGiftDisplay(final Activity activity) {
        // The gift page requires a login; without one it returns after logging, with no callback.
        if(!RastarSdkUser.getInstance().hadLogin()) {
            LogUtils.e("未登录登录");
            return;
        }
        // The same request code is used both to register the result callback and to start the
        // page, so the page's result is matched to that callback.
        int RC_RS_GIFT_DISPLAY = RSCallbackManagerImpl.RequestCodeOffset.RSServiceCenter.toRequestCode();
        // An empty configured gift-centre URL silently disables this page.
        if(TextUtils.isEmpty(ApiUrl.API_GIFT_CENTER)) {
            return;
        }

        // 取用户信息
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();

        // 组装礼包中心页面地址
        String baseUrl = SDKWebUtils.buildWebUrlWithParams(activity, ApiUrl.API_GIFT_CENTER, accountInfo);

        // An empty URL from the builder also aborts silently, before any callback is registered.
        if(TextUtils.isEmpty(baseUrl)) {
            return;
        }
        // The theme is appended with an ampersand as one more query parameter on the built URL.
        final String webUrl = baseUrl + "&theme=light";

        // 注册回调
        RSCallbackManager.getInstance().registerCallbackImpl(RC_RS_GIFT_DISPLAY, new RSCallbackManagerImpl.Callback() {
            // The registered callback does nothing with the result except return true, marking it
            // handled.
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return true;
            }
        });

        // 启动页面
        try {
            // Exceptions thrown while scheduling the launch are printed and swallowed, so the
            // caller never sees a failure.
            RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, FullWebViewActivity.class);
                    intent.putExtra(FullWebViewActivity.EXTRA_URL, webUrl);
                    // Started for a result so that the returned result carries the request code
                    // registered above.
                    activity.startActivityForResult(intent, RC_RS_GIFT_DISPLAY);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开客服中心页面
     *
     * @param activity 启动页面的Activity
     */
    public void openServiceCenter(final Activity activity) {
        // Unlike the gift page there is no login check, so the account info given to the URL
        // builder may be null when nobody is signed in.
        int RC_RS_SERVICE_CENTER = RSCallbackManagerImpl.RequestCodeOffset.RSServiceCenter.toRequestCode();
        if(TextUtils.isEmpty(ApiUrl.API_SERVICE_CENTER)) {
            return;
        }

        // 取用户信息
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();

        // 组装客服中心页面地址
        final String webUrl = SDKWebUtils.buildWebUrlWithParams(activity, ApiUrl.API_SERVICE_CENTER, accountInfo);

        // An empty built URL aborts before the callback is registered; no theme parameter is added
        // on this page.
        if(TextUtils.isEmpty(webUrl)) {
            return;
        }

        // 注册回调
        RSCallbackManager.getInstance().registerCallbackImpl(RC_RS_SERVICE_CENTER, new RSCallbackManagerImpl.Callback() {
            // The result callback only returns true to mark the result as handled.
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // 关闭页面
                return true;
            }
        });

        // 启动页面
        try {
            // Launched on the UI thread through the core; errors while scheduling are printed and
            // swallowed.
            RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, FullWebViewActivity.class);
                    intent.putExtra(FullWebViewActivity.EXTRA_URL, webUrl);
                    // The service-centre request code ties the returned result to the callback
                    // registered above.
                    activity.startActivityForResult(intent, RC_RS_SERVICE_CENTER);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动扫码，扫码模块未引入时只记录错误
     *
     * @param activity 启动扫码的Activity
     */
    public void scanQRCode(final Activity activity) {
        // Throwable is caught so that errors such as a missing class when the scan module is
        // absent are logged instead of crashing the game.
        try {
            // The scan result callback is empty, so nothing about the scan's outcome reaches the
            // caller through this method.
            RsScanCore.getInstance().startScanQRCode(activity, new RastarCallback() {
                @Override
                public void onResult(RastarResult result) {}
            });
        } catch (Throwable e) {
            LogUtils.e("项目没有引入扫码模块，无法使用扫码登录功能");
            e.printStackTrace();
        }
    }


    /**
     * <p>检测文字的语言</p>
     *
     * @param text 待检测语言的文字
     * @param callback 检测结果回调
     */
    public void detectText(String text, RastarCallback callback) {
        LogUtils.d("detectTextLanguage");
        // Language detection is handed to the core; the result arrives only through the callback.
        RastarSdkCore.getInstance().detectText(text, callback);
    }

    /**
     * <p>翻译文字</p>
     *
     * @param text 待翻译文字
     * @param srcLang 文字原有语言
     * @param destLang 指定文字需要翻译得到的语言
     * @param callback 翻译结果回调
     */
    public void translateText(String text, String srcLang, String destLang, RastarCallback callback) {
        LogUtils.d("translateText");
        // Both language codes pass through unchanged; this method does no validation.
        RastarSdkCore.getInstance().translateText(text, srcLang, destLang, callback);
    }

    /**
     * <p>查询支持的语言</p>
     *
     * @param callback 结果回调
     */
    public void supportLanguage(RastarCallback callback) {
        LogUtils.d("supportLanguage");
        // The list of supported languages comes back through the callback, not as a return value.
        RastarSdkCore.getInstance().supportLanguage(callback);
    }

    /**
     * <p>获取渠道ID</p>
     *
     * @return 渠道ID
     */
    public String getCCHID() {
        // This getter and the ID and key getters below return the core's values directly, with no
        // init check or caching here.
        return RastarSdkCore.getInstance().getCCHID();
    }

    /**
     * <p>获取SDK内部设备ID</p>
     *
     * @return SDK设备ID
     */
    public String getSDKDeviceId() {
        return RastarSdkCore.getInstance().getSDKDeviceId();
    }

    /**
     * <p>获取AppID</p>
     *
     * @return AppID
     */
    public String getAppID() {
        return RastarSdkCore.getInstance().getAppID();
    }

    /**
     * <p>获取AppKey</p>
     * @return AppKey
     */
    public String getAppKey() {
        return RastarSdkCore.getInstance().getAppKey();
    }

    /**
     * <p>获取MD ID</p>
     * @return MDID
     */
    public String getMDID() {
        return RastarSdkCore.getInstance().getMDID();
    }


    /**
     * 加载激励广告
     */
    public void LoadRewardedAd(String placement, RSRewardedAdListener listener){
        // When no ad component exists the call is logged and dropped, and the listener is never
        // invoked.
        RSAbsAd ad = getFirstAdComponent();
        if(ad == null){
            LogUtils.e("没有可用的广告渠道可用!");
            return;
        }
        // The rewarded ad is loaded by the first ad component, which the ad lookup below selects.
        ad.LoadRewardedAd(placement, listener);
    }

    /**
     * 创建横幅Banner对象
     *
     * @return banner view
     */
    public View createBannerView(Activity activity, String adUnitId, String placementName) {
        // Returns null when no ad component is available, so callers must handle a null View.
        RSAbsAd ad = getFirstAdComponent();
        if(ad == null){
            LogUtils.e("没有可用的广告渠道可用!");
            return null;
        }
        return ad.createBannerView(activity, adUnitId, placementName);
    }


    /**
     * 销毁横幅Banner对象
     */
    public void destroyBannerView(View bannerView) {
        // The component is looked up again on each call, so destroy reaches the component that
        // created the banner only while the AD component set stays the same.
        RSAbsAd ad = getFirstAdComponent();
        if(ad == null){
            LogUtils.e("没有可用的广告渠道可用!");
            return;
        }
        ad.destroyBannerView(bannerView);
    }


    /**
     * 加载Banner广告
     *
     * @param bannerView Banner视图
     * @param bannerAdListener 广告回调
     */
    public void loadBannerAd(View bannerView, RSBannerAdListener bannerAdListener) {
        // With no ad component the listener is never called; only an error is logged.
        RSAbsAd ad = getFirstAdComponent();
        if(ad == null){
            LogUtils.e("没有可用的广告渠道可用!");
            return;
        }
        ad.loadBannerAd(bannerView, bannerAdListener);
    }

    /**
     * 加载插屏广告
     *
     * @param adUnitId 广告位名称
     * @param interstitialAdListener 广告回调
     */
    public void loadInterstitialAd(String adUnitId, RSInterstitialAdListener interstitialAdListener) {
        // Unlike the other ad calls, a missing ad component is ignored here without any log line.
        RSAbsAd ad = getFirstAdComponent();
        if(ad != null) {
            ad.LoadInterstitialAd(adUnitId, interstitialAdListener);
        }
    }


    /**
     * 显示激励广告
     *
     * @param adUnitId 广告位置名称
     * @param placementName 广告名称
     */
    public void showRewardedVideo(Activity activity, String adUnitId, String placementName) {
        // Showing needs an ad component; without one the request is logged and dropped.
        RSAbsAd ad = getFirstAdComponent();
        if(ad == null){
            LogUtils.e("没有可用的广告渠道可用!");
            return;
        }
        ad.showRewardedAd(activity, adUnitId, placementName);
    }

    /**
     * 显示插屏广告
     *
     * @param adUnitId 广告位置名称
     * @param placementName 广告名称
     */
    public void showInterstitialAd(Activity activity, String adUnitId, String placementName) {
        // Interstitial display follows the same first-component rule as rewarded ads.
        RSAbsAd ad = getFirstAdComponent();
        if(ad == null){
            LogUtils.e("没有可用的广告渠道可用!");
            return;
        }
        ad.showInterstitialAd(activity, adUnitId, placementName);
    }

    /**
     * 激励广告是否准备就绪
     *
     * @param adUnitId 广告位置名称
     * @return 广告是否准备就绪
     */
    public boolean isRewardedAdReady(String adUnitId) {
        RSAbsAd ad = getFirstAdComponent();
        // Reports false both when no ad component exists and when the component says the ad is not
        // ready.
        return ad != null && ad.isRewardedAdReady(adUnitId);
    }

    /**
     * 插屏广告是否准备就绪
     *
     * @param adUnitId 广告位置名称
     * @return 广告是否准备就绪
     */
    public boolean isInterstitialAdReady(String adUnitId) {
        RSAbsAd ad = getFirstAdComponent();
        // Returns false when no ad component exists, so the game cannot tell that case from an
        // unready ad.
        return ad != null && ad.isInterstitialAdReady(adUnitId);
    }

    // 激励广告位是否已达上限
    public boolean isRewardedVideoPlacementCapped(String placementName) {
        RSAbsAd ad = getFirstAdComponent();
        // A missing ad component reads as not capped, because the AND short-circuits to false.
        return ad != null && ad.isRewardedPlacementCapped(placementName);
    }

    // 插屏广告位是否已达上限
    public boolean isInterstitialPlacementCapped(String placementName) {
        RSAbsAd ad = getFirstAdComponent();
        // As with rewarded placements, the absence of any ad component yields false.
        return ad != null && ad.isInterstitialPlacementCapped(placementName);
    }

    /**
     * 启动广告测试程序
     */
    public void launchTestSuite(Activity activity) {
        // The test suite is skipped silently when no ad component is loaded.
        RSAbsAd ad = getFirstAdComponent();
        if(ad == null){
            return;
        }
        ad.launchTestSuite(activity);
    }

    public void validateIntegration(Context context) {
        // Integration validation is skipped silently when no ad component is loaded.
        RSAbsAd ad = getFirstAdComponent();
        if(ad == null){
            return;
        }
        ad.validateIntegration(context);
    }
    ///////////////////////// ad /////////////////////////

    // get first ad component
    private RSAbsAd getFirstAdComponent(){
        // Picks the component under the smallest key in the map's sort order; e.g. with keys B and
        // A under natural string order, A is chosen each time.
        SortedMap<String, ComponentInfo> adComponents = RastarSdkCore.getInstance().getComponentsByModule("AD");
        // The empty check is required because SortedMap.firstKey throws NoSuchElementException on
        // an empty map.
        if(adComponents.isEmpty()){
            // 无可用广告
            return null;
        }
        ComponentInfo adComponent = adComponents.get(adComponents.firstKey());
        // Guards against a null value stored under the first key.
        if(adComponent == null){
            // 无可用广告
            return null;
        }
        // The component is loaded by its class name and cast to RSAbsAd. A null from the loader
        // passes through as null, which every caller checks.
        return (RSAbsAd) ComponentLoader.loadComponent(adComponent.getClassName(), "AD");
    }





    public void showExitDialog() {
        // The exit dialog is left entirely to the core; unlike userExit nothing is posted to the
        // UI thread here.
        RastarSdkCore.getInstance().showExitDialog();
    }


    /**
     * google play store 评分弹框
     */
    public void showGoogleReviewFlow(final RastarCallback callback) {
        // Google support is detected by trying to load the GOOGLE core component; when it is
        // absent, code 9003 is sent at once on the caller's thread.
        final RSAbsCore core = (RSAbsCore) ComponentLoader.loadComponent("GOOGLE", "CORE");
        if(core == null) {
            RastarResult.onResult(callback, 9003, "Show google play review flow error: Google not supported", null);
            return;
        }
        // Only the review-flow call itself is posted to the UI thread, after the component has
        // loaded.
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                core.showGoogleReviewFlow(callback);
            }
        });
    }

    /**
     * 查询商品详情
     */
    public void queryProductDetailsAsync(final String forPlatform, final List<String> productIds, final RastarCallback callback) {
        // The platform name, product IDs and callback go unchanged to the pay singleton, which
        // answers asynchronously.
        RastarSdkPay.getInstance().queryProductDetailsAsync(forPlatform, productIds, callback);
    }

    /**
     * Google支付查询商品
     */
    public void queryGoogleSkuDetailsAsync(final List<String> productIds, final RastarCallback callback) {
        // Google product lookup goes straight to the pay singleton without any init check here.
        RastarSdkPay.getInstance().queryGoogleSkuDetailsAsync(productIds, callback);
    }
    ///////////////////////// channel/////////////////////////
    // Naver接口
    public void startNaverHome(Activity context) {
        // The Naver methods all forward unchanged to the bbs singleton; none of them checks init
        // or login.
        RastarSdkBbs.getInstance().startNaverHome(context);
    }

    public void startNaverWidget(Context context) {
        RastarSdkBbs.getInstance().startNaverWidget(context);
    }

    public void stopNaverWidget(Context context) {
        RastarSdkBbs.getInstance().stopNaverWidget(context);
    }

    public void startNaverImageWrite(Context context, String image_uri) {
        RastarSdkBbs.getInstance().startNaverImageWrite(context, image_uri);
    }

    public void startNaverWrite(Context context) {
        RastarSdkBbs.getInstance().startNaverWrite(context);
    }

    public void startNaverVideoWrite(Context context, String video_uri) {
        RastarSdkBbs.getInstance().startNaverVideoWrite(context, video_uri);
    }

    public void setNaverCallback(RastarCallback callback) {
        RastarSdkBbs.getInstance().setNaverCallback(callback);
    }

    public void stopNaver(Context context) {
        RastarSdkBbs.getInstance().stopNaver(context);
    }

    ///////////////////////// Share /////////////////////////

    /**
     * <p>分享内容到指定平台</p>
     *
     * @param activity 需要调起分享的Activity
     * @param content 需要分享的信息
     * @param platform 分享的目标平台
     * @param callback 分享结果回调
     */
    public void share(final Activity activity, final RSShareContent content, final String platform, final RastarCallback callback) {
        // Sharing is posted to the UI thread, so the result comes back only through the callback.
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                RastarSdkShare.getInstance().share(activity, content, platform, callback);
            }
        });
    }

    /**
     * Facebook分享接口
     *
     * @param activity 分享的Activity
     * @param mediaUri 分享媒体地址
     * @param mediaType 媒体类型
     * @param callback 分享结果回调
     */
    public void shareToFacebook(Activity activity, Uri mediaUri, int mediaType, RastarCallback callback) {
        LogUtils.d("shareToFacebook");
        // Unlike share, this runs on the caller's thread without being posted to the UI thread.
        RastarSdkShare.getInstance().shareToFacebook(activity, mediaUri, mediaType, callback);
    }

    public void setNormalClientPushEvent(int id, String title, String body, int timeInterval, boolean needRunOnForeground) {
        // An empty string fills the push module's second parameter; the id, title, body, interval
        // and foreground flag pass through unchanged.
        RastarSdkPush.getInstance().setNormalClientPushEvent(id, "", title, body, timeInterval, needRunOnForeground);
    }

    public void cancelNormalClientPushEvent(int id) {
        // Cancels by the int id alone.
        RastarSdkPush.getInstance().cancelNormalClientPushEvent(id);
    }

    public void subscribePushTopic(String channel, String topic, RastarCallback callback) {
        // The channel, topic and callback go unchanged to the push singleton.
        RastarSdkPush.getInstance().subscribePushTopic(channel, topic, callback);
    }

    ///////////////////////// Online /////////////////////////

    /**
     * 游戏上线
     */
    public void gameOnline() {
        // Opens the online-service connection through the WSServiceManager singleton.
        WSServiceManager.getInstance().connect();
    }

    /**
     * 游戏下线
     */
    public void gameOffline() {
        // Disconnects the same singleton that gameOnline connects, passing true to disconnect.
        WSServiceManager.getInstance().disconnect(true);
    }

    /**
     * 获取游戏排队配置信息
     *
     * @param callback 结果回调
     */
    public void getGameQueueUpConfig(final RastarCallback callback) {
        // The queue configuration is fetched through the user singleton and delivered on the
        // callback.
        RastarSdkUser.getInstance().getGameQueueUpConfig(callback);
    }
}
