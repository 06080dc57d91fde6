/*
 * Connects a game runtime activity to the singleton RastarSDKProxy: game calls for login, pay,
 * role data, ads, sharing and review are forwarded to it. Results come back through a single
 * RastarCallback that maps numeric result codes to SDKEventHandler methods or to JavaScript
 * strings run by RuntimeActivity.onCallJsFunction. initSDK must run first, because it stores the
 * activity and handler that the callback and several forwarding methods read, and it registers the
 * callback with the SDK. isInit and isLogin change only as result codes arrive. curVideoData and
 * curPlacementName carry the latest rewarded-video request to its ad listener.
 */
package com.dorverio.sdk.wrapper.sdk;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.dorverio.sdk.wrapper.runtime.SDKEventHandler;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.oversea.na.ad.RSRewardedAdListener;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton created on the first getInstance call and kept for the rest of the process.
 */
public class SDKProxy {
    private static SDKProxy instance;

    public static SDKProxy getInstance() {
        if (instance == null) {
            instance = new SDKProxy();
        }
        return instance;
    }

    private RuntimeActivity mActivity;

    /**
     * Game-supplied text pasted verbatim between the parentheses of the ad JavaScript calls, so it
     * must already be a valid script expression such as a JSON object literal.
     */
    private String curVideoData = null;
    private String curPlacementName = null;

    // 初始化sdk
    private boolean isInit = false;
    /**
     * Set true by codes 2001 and 2004 and false by 1003, 2002 and 2010; it is read only in the
     * 2010 branch.
     */
    private boolean isLogin = false;
    private SDKEventHandler sdkEventHandler = null;
    private static int saveCode = 10001;

    private SDKProxy() {
    }

    /**
     * Both fields are assigned before initRastarCallback because the callback it builds and the
     * SDK init call both use mActivity, and result handling calls sdkEventHandler.
     */
    public void initSDK(RuntimeActivity activity, SDKEventHandler handler) {
        // 初始化事件回调
        mActivity = activity;
        this.sdkEventHandler = handler;
        initRastarCallback();
    }

    /**
     * @return java.lang.String
     * @Description: 返回随机生成的UUID
     **/
    public static String getDeviceUniqueIMEI() {
        // A new random value is produced on every call, so two calls never return the same string;
        // a caller that needs a stable id must store the first result.
        return UUID.randomUUID().toString();
    }

    /**
     * 付费、登录、登出、切换、数据上传、分享效果、内购事件监听
     **/

    private RastarCallback rastarCallback;
    private final int IMAGE_CODE = 1133;
    private final int VIDEO_CODE = 1134;

    /**
     * The callback object is built first and then handed to RastarSDKProxy.init in the same call,
     * so it already exists when the SDK reports init success (1001) or failure (1002).
     */
    private void initRastarCallback() {
        // 应用初始化、登录、登出、支付、分享结果回调
        rastarCallback = new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // Codes with no case here, such as 9003, fall out of the switch with no effect.
                switch (result.code) {
                    case 1001:
                        // 初始化成功
                        isInit = true;
                        logUtils("Do sdk init success. ==> " + result.toString());
                        // Only after init succeeds is the same callback also registered through
                        // setNaverCallback.
                        RastarSDKProxy.getInstance().setNaverCallback(rastarCallback);
                        sdkEventHandler.onInitSuccess();
                        break;
                    case 1002:
                        // 初始化失败
                        logUtils("Do sdk init fail. ==> " + result.toString());
                        sdkEventHandler.onInitFail(result.toString());
                        break;
                    case 1003:
                        // 退出游戏
                        isLogin = false;
                        logUtils("Do sdk exit game success. ==> " + result.toString());
                        sdkEventHandler.onExitSuccess();
                        break;
                    case 2001:
                        // 登录成功
                        logUtils("Do sdk login success. ==> " + result.toString());
                        isLogin = true;
                        try {
                            // result.data must be a JSON object; a missing accessToken gives "".
                            // On a parse failure the stack trace is printed and no handler runs,
                            // while isLogin has already been set to true.
                            JSONObject jsonObject = new JSONObject(result.data);
                            String accessToken = jsonObject.optString("accessToken", "");
                            sdkEventHandler.onLoginSuccess(accessToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2002:
                        // 登录失败
                        logUtils("Do sdk login fail. ==> " + result.toString());
                        isLogin = false;
                        // A failed login also hides the floating ball before the handler is told.
                        RastarSDKProxy.getInstance().hideFloatBall();
                        sdkEventHandler.onLoginFail(result.toString());
                        break;
                    case 2003:
                        // 登录取消
                        logUtils("Do sdk login cancel. ==> " + result.toString());
                        sdkEventHandler.onLoginCancel();
                        break;
                    case 2010:
                        // 登出成功
                        logUtils("Do sdk pay logout. ==> " + result.toString());
                        // Checked before isLogin is reset, so onLogoutGame fires only when a
                        // session was active; a logout without a login yields only
                        // onLogoutSuccess.
                        if (isLogin) {
                            sdkEventHandler.onLogoutGame();
                        }
                        isLogin = false;
                        sdkEventHandler.onLogoutSuccess();
                        break;
                    case 2004:
                        // 切换成功
                        logUtils("Do sdk switch account success. ==> " + result.toString());
                        isLogin = true;
                        try {
                            JSONObject jsonObject = new JSONObject(result.data);
                            String accessToken = jsonObject.optString("accessToken", "");
                            sdkEventHandler.onSwitchSuccess(accessToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2005:
                        // 切换失败
                        logUtils("Do sdk switch account fail. ==> " + result.toString());
                        sdkEventHandler.onSwitchFail(result.toString());
                        break;
                    case 2006:
                        // 切换取消
                        logUtils("Do sdk switch account cancel. ==> " + result.toString());
                        sdkEventHandler.onSwitchCancel();
                        break;
                    case 5001:
                        // 支付成功
                        logUtils("Do sdk pay success. ==> " + result.toString());
                        sdkEventHandler.onPaySuccess();
                        break;
                    case 5002:
                        // 支付失败
                        logUtils("Do sdk pay fail. ==> " + result.toString());
                        sdkEventHandler.onPayFail(result.toString());
                        break;
                    // Codes 5002, 5004, 5005, 5006 and 5007 all end in onPayFail with the result
                    // text; only 5003 maps to onPayCancel.
                    case 5005:
                    case 5006:
                    case 5007:
                        // 支付失败
                        logUtils("Do sdk pay failed. ==> " + result.toString());
                        sdkEventHandler.onPayFail(result.toString());
                        break;
                    case 5003:
                        // 支付取消
                        logUtils("Do sdk pay cancel. ==> " + result.toString());
                        sdkEventHandler.onPayCancel();
                        break;
                    case 5004:
                        logUtils("Do sdk pay busy. ==> " + result.toString());
                        //支付繁忙
                        sdkEventHandler.onPayFail(result.toString());
                        break;
                    case 9002:
                        logUtils("RSDemoActivity Firebase token refreshed: " + result.toString());
                        break;
                    case 2007:
                        logUtils("Do sdk bind account success. ==> " + result.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(result.data);
                            // A missing bindInfo object, or one without a true "mobile" flag,
                            // skips the script call; only a true value triggers respBindMobile.
                            JSONObject json = jsonObject.optJSONObject("bindInfo");
                            Boolean mobile = json != null && json.optBoolean("mobile", false);
                            if (mobile) {
                                mActivity.onCallJsFunction("mx.SDKMgr.getInstance().respBindMobile()");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3001:
                        logUtils("share success. ==> " + result.toString());
                        // Of the share codes, only 3001 reaches the game script. logUtils has an
                        // empty body, so 3002 to 3005 and the 6001 to 6007 cases below have no
                        // effect.
                        mActivity.onCallJsFunction("mx.SDKMgr.getInstance().reqShareSuccess()");
                        break;
                    case 3002:
                        logUtils("share failed. ==> " + result.toString());
                        break;
                    case 3003:
                        logUtils("share canceled. ==> " + result.toString());
                        break;
                    case 3004:
                        logUtils("Need to install facebook app to share this content. ==> " + result.toString());
                        break;
                    case 3005:
                        logUtils("Need to install line app to share this content. ==> " + result.toString());
                        // Need to install line app to share this content
                        break;
                    case 6001:
                        logUtils("Naver注册成功. ==> " + result.toString());
                        break;
                    case 6002:
                        logUtils("Naver发帖上传成功. ==> " + result.toString());
                        break;
                    case 6003:
                        logUtils("Naver回帖上传成功. ==> " + result.toString());
                        break;
                    case 6004:
                        logUtils("Naver回调开始. ==> " + result.toString());
                        break;
                    case 6005:
                        logUtils("Naver回调结束.. ==> " + result.toString());
                        break;
                    case 6006:
                        logUtils("Naver截屏完成. ==> " + result.toString());
                        break;
                    case 6007:
                        logUtils("录制视频完成. ==> " + result.toString());
                        break;
                }
            }
        };
        // 设置回调，只能初始化时设置一次
        RastarSDKProxy.getInstance().init(mActivity, rastarCallback);
    }

    /**
     * 获取CCHID
     *
     * @return
     */
    public String getCch_id() {
        return RastarSDKProxy.getInstance().getCCHID();
    }

    public String getApp_id() {
        return RastarSDKProxy.getInstance().getAppID();
    }

    public String getSdkVersion() {
        return RastarSDKProxy.getInstance().getSDKVersion();
    }

    public String getMd_id() {
        return RastarSDKProxy.getInstance().getMDID();
    }

    /**
     * 初始化广告、创建并展示
     *
     * @param adsPlaceId 广告位,观看视频获取的奖励
     */
    public void initRewardedVideoshowRewardedVideo(String adsPlaceId) {
        // onAdLoaded shows the video at once. A load failure calls onAdShowFailed and a reward
        // calls onAdRewarded, both with curVideoData; onAdDisplayed does nothing.
        RSRewardedAdListener listener = new RSRewardedAdListener() {
            @Override
            public void onAdLoaded(String adNetworkName, String networkPlacement) {
                // Shows with curPlacementName, the id stored by showRewardedVideo, not the
                // networkPlacement argument. The fields are read when the callback runs, so they
                // hold values from the latest showRewardedVideo call.
                RastarSDKProxy.getInstance().showRewardedVideo(mActivity, adNetworkName, curPlacementName);
            }

            @Override
            public void onAdLoadFailed(String adNetworkName, int error, String errorMessage) {
                // With curVideoData set to {id:3} the script run is
                // mx.SDKMgr.getInstance().onAdShowFailed({id:3}); if it was never set, the text
                // null is inserted.
                mActivity.onCallJsFunction("mx.SDKMgr.getInstance().onAdShowFailed(" + curVideoData + ")");
            }


            @Override
            public void onAdDisplayed(String adNetworkName, String placementId) {
            }

            @Override
            public void onAdRewarded(String adNetworkName, String networkPlacement, String rewardName, int rewardAmount) {
                mActivity.onCallJsFunction("mx.SDKMgr.getInstance().onAdRewarded(" + curVideoData + ")");

            }
        };
        RastarSDKProxy.getInstance().LoadRewardedAd(adsPlaceId, listener);
    }

    /**
     * The fields are stored before loading starts so that the listener callbacks can find them.
     */
    public void showRewardedVideo(String adsPlaceId, String data) {
        curVideoData = data;
        curPlacementName = adsPlaceId;
        initRewardedVideoshowRewardedVideo(adsPlaceId);
    }

    /**
     * Both of these getters return an empty string whatever activity is passed.
     */
    public String getSDKMac(RuntimeActivity activity) {
        return "";
    }

    public String getSDKIMEI(RuntimeActivity activity) {
        return "";
    }

    /**
     * 获取设备品牌
     *
     * @return
     */
    public String getSDKDeviceBrand() {
        return DeviceUtils.getManufacturer();
    }

    /**
     * 获取设备型号
     *
     * @return
     */
    public String getSDKDeviceModel() {
        return DeviceUtils.getModel();

    }

    /**
     * The activity argument is not read; the id comes from the SDK.
     */
    public String getSDKDeviceId(RuntimeActivity activity) {
        return RastarSDKProxy.getInstance().getSDKDeviceId();
    }

    /**
     * SDK初始化相关
     */
    public void onApplicationCreate(Application application) {
        RastarSDKProxy.getInstance().onApplicationCreate(application);
    }

    /**
     * These lifecycle hooks ignore the activity argument and forward the bare event to the SDK
     * singleton.
     */
    public void onStart(RuntimeActivity activity) {
        RastarSDKProxy.getInstance().onStart();
    }

    public void onRestart(RuntimeActivity activity) {
        RastarSDKProxy.getInstance().onRestart();

    }

    public void onResume(RuntimeActivity activity) {
        RastarSDKProxy.getInstance().onResume();
    }

    public void onPause(RuntimeActivity activity) {
        RastarSDKProxy.getInstance().onPause();
    }

    public void onStop(RuntimeActivity activity) {
        RastarSDKProxy.getInstance().onStop();
    }

    public void onDestroy(RuntimeActivity activity) {
        RastarSDKProxy.getInstance().onDestroy();
    }

    /**
     * Request and result codes are forwarded unfiltered, so codes the SDK did not start also reach
     * it.
     */
    public void onActivityResult(RuntimeActivity activity, int requestCode, int resultCode, Intent data) {
        RastarSDKProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(RuntimeActivity activity, Intent intent) {
        RastarSDKProxy.getInstance().onNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RastarSDKProxy.getInstance().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Configuration changes and back presses are accepted but not forwarded.
     */
    public void onConfigurationChanged(RuntimeActivity activity, Configuration newConfig) {

    }

    public void onBackPressed(RuntimeActivity activity) {

    }

    /**
     * 登录、登出、切换、退出
     */
    public void userLogin() {
        RastarSDKProxy.getInstance().userLogin();
    }

    public void userLogout() {
        RastarSDKProxy.getInstance().userLogout();
    }

    public void userSwitch() {
        RastarSDKProxy.getInstance().userSwitchAccount();
    }

    public void userExit() {
        RastarSDKProxy.getInstance().userExit();
    }

    /**
     * 展示退出游戏框
     */
    public void showExitDialog() {
        RastarSDKProxy.getInstance().showExitDialog();
    }

    /**
     * 支付
     */

    public void userPay(String data) {
        // The game's raw string is converted by DataTransform into the SDK's payment object before
        // the call.
        RastarSDKProxy.getInstance().userPay(DataTransform.transformPayData(data));
    }

    /**
     * 账号变更实名
     */
    public void uploadChangeName(String data) {

    }

    /**
     * 进入游戏社区
     */
    public void uploadEnterGameCom(String data) {

    }

    /**
     * 数据上传
     *
     * @param data
     */
    public void uploadCreate(String data) {
        // Role creation is reported first and then tracked as a separate "create_Role" event with
        // no parameters.
        RoleInfo roleInfo = DataTransform.transformSubmitData(data);
        RastarSDKProxy.getInstance().roleCreate(roleInfo);
        RastarSDKProxy.getInstance().eventTracking("create_Role", null);
    }

    public void uploadEnter(String data) {
        RoleInfo roleInfo = DataTransform.transformSubmitData(data);
        // Entering the game sends only the role report, with no tracking event.
        RastarSDKProxy.getInstance().roleEnterGame(roleInfo);
    }

    public void uploadLevelUp(String data) {
        RoleInfo roleInfo = DataTransform.transformSubmitData(data);
        RastarSDKProxy.getInstance().roleUpgrade(roleInfo);
        // The level_up event carries one parameter, "level", read from the same parsed RoleInfo.
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", roleInfo.getRoleLevel());
        RastarSDKProxy.getInstance().eventTracking("level_up", params);
    }

    public void uploadHonor(String data) {

    }

    public void uploadFinishTask(String data) {

    }

    public void uploadGameOnline() {
        RastarSDKProxy.getInstance().gameOnline();
    }

    public void uploadGameOffeline() {
        RastarSDKProxy.getInstance().gameOffline();
    }

    /**
     * 打开客服中心
     */
    public void openServiceCenter() {
        // Uses the activity stored by initSDK, so calling this before initSDK passes null.
        RastarSDKProxy.getInstance().openServiceCenter(mActivity);
    }

    /**
     * 打开帐号中心
     */
    public void openAccountCenter() {
        RastarSDKProxy.getInstance().openFlowWindow(RSFunctionViewType.RSFunctionTypeAccount);
    }

    /**
     * 自定义事件
     */
    public void uploadAFEvent(String eventName, HashMap<String, Object> params) {
        // The event name and params reach the SDK unchanged; no keys are added.
        RastarSDKProxy.getInstance().eventTracking(eventName, params);
    }

//-------分享图片-------

    /**
     * 保存图片，saveToLibrary为1时分享
     */
    public void requestPermission(RuntimeActivity activity, Bitmap bitmap, int saveToLibrary, String shareTitle) {

        // A decoded bitmap is always saved. Sharing happens only when saveToLibrary is 1 and a Uri
        // came back.
        Uri uri = bitmap == null ? null : bitmapToimg(activity, bitmap);
        // With a null bitmap nothing is written and nothing is shared.
        if (saveToLibrary == 1 && uri != null) {
            shareImage(activity, shareTitle, uri);
        }

    }

    /**
     * Share image to facebook.
     */

    public void shareImage(RuntimeActivity activity, String shareTitle, Uri uri) {
        try {

            // The title becomes the share text; the image comes from uri.
            RSSharePhotoContent content = new RSSharePhotoContent.Builder().setText(shareTitle).setPhotoUri(uri).build();
            // Passes the rastarCallback built in initRastarCallback, whose 3001 case tells the
            // game script about a successful share. Any exception here is printed and swallowed.
            RastarSDKProxy.getInstance().share(activity, content, "FACEBOOK", rastarCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示评分界面
     */
    public void showScoreView() {
        try {
            // Only result code 9003 triggers showScoreResult('google') in the game script; any
            // other code is ignored.
            RastarSDKProxy.getInstance().showGoogleReviewFlow(new RastarCallback() {
                @Override
                public void onResult(RastarResult rastarResult) {
                    if (9003 == rastarResult.code) {
                        mActivity.onCallJsFunction("mx.SDKMgr.getInstance().showScoreResult('google')");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验是否绑定过电话
     *
     * @return
     */
    public boolean checkBindMobile() {
        Map<String, Boolean> map = RastarSDKProxy.getInstance().checkBindInfo();
        // If the map has no "mobile" key, the answer is false.
        if (map.containsKey("mobile")) {
            return map.get("mobile");
        }
        return false;
    }

    /**
     * 无效玩家
     */
    public void userInvalid() {
        RastarSDKProxy.getInstance().userInvalid();
    }

    /**
     * Expects data-URL style text: everything after the first comma is Base64-decoded, and text
     * after any later comma is dropped. A null input, a missing comma or bad Base64 is caught and
     * returns null; bytes that BitmapFactory cannot decode also yield null.
     */
    public Bitmap stringToBitmap(String string) {
        Bitmap bitmap = null;
        try {
            String strs[] = string.split(",");
            byte[] bitmapArray;
            bitmapArray = Base64.decode(strs[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public Uri bitmapToimg(RuntimeActivity activity, Bitmap bitmap) {
        // The image goes to a DCIM folder inside the app's external cache directory.
        String rootPath = activity.getExternalCacheDir().getAbsolutePath();
        String screenPath = rootPath + File.separator + "DCIM";
        File file = new File(screenPath);
        // mkdir creates only this last folder level, inside the cache directory.
        if (!file.exists()) {
            file.mkdir();
        }

        // The fixed name means each call overwrites the previous screenshot.
        File imgFile = new File(file, "screenshot.png");
        Uri uri = null;
        try {
            // The Uri is built before writing, so it is returned even when an IOException is
            // caught during the write.
            uri = Uri.fromFile(imgFile);
            OutputStream outStream = new FileOutputStream(imgFile);
            // PNG is lossless, so Android ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            // The broadcast asks the media scanner to index the new file.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Writes bmp as JPEG at quality 80 to path/name.jpg, for example path "/x" and name "a" give
     * "/x/a.jpg". Missing parent folders are created and an existing file is replaced.
     * IOExceptions go to the caller.
     */
    public static void saveImg(Bitmap bmp, String path, String name) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = file.getPath() + File.separator + name + ".jpg";
        File imageFile = new File(fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        // Success is logged at error level under the tag FileUtils.
        Log.e("FileUtils", fileName + " 保存成功");
        bos.flush();
        bos.close();
    }

    // 日志输出已关闭
    private void logUtils(String msg) {
    }

    /**
     * 设置安全区高度(刘海屏)
     *
     * @return
     */
    public int getSafeRectTop() {
        // Display cutout insets exist only from API 28 (P); older devices always get 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = mActivity.getWindow().getDecorView().getRootWindowInsets();
            // Root insets are null while the decor view is not attached to a window.
            if (windowInsets == null) {
                return 0;
            }
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            // 判断是否是刘海屏
            if (displayCutout == null || displayCutout.getBoundingRects() == null) {
                return 0;
            }
            // The value is the cutout's top safe inset in pixels, for example the notch height on
            // a notched phone.
            return displayCutout.getSafeInsetTop();
        }
        return 0;
    }

    public boolean isRewardedVideoAvailable(String adsPlaceId, String data) {
        // Returns true when the SDK reports that the placement is not capped.
        return !RastarSDKProxy.getInstance().isRewardedVideoPlacementCapped(adsPlaceId);
    }
}
