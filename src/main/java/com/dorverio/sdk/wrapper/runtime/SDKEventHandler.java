/*
 * Handles SDK callbacks for init, login, account switch, payment, exit and logout, and turns each
 * into an activity call, an SDK retry posted on the handler, or a JavaScript callback. Login
 * failures are counted in failCount: failures up to maxFailCount retry login, and the next one
 * falls back to an account switch. failCount is shared with the switch callbacks, which reset it.
 * Some callbacks call the activity directly on the caller's thread; the others go through
 * mHandler.
 */
package com.dorverio.sdk.wrapper.runtime;

import android.os.Handler;

import com.dorverio.sdk.wrapper.sdk.SDKProxy;
import com.dorverio.sdk.wrapper.utils.LogUtils;

public class SDKEventHandler
{
    private RuntimeActivity mActivity;
    private Handler mHandler;
    /**
     * Consecutive login failures. It is reset by a login success, a switch success or a switch
     * failure, and after falling back to a switch.
     */
    private int failCount = 0;
    private int maxFailCount = 3;

    SDKEventHandler(RuntimeActivity activity, Handler handler)
    {
        this.mActivity = activity;
        this.mHandler = handler;
    }

    /**
     * Both calls run synchronously on the thread that delivered the callback, initSDK before
     * checkVersion.
     */
    public void onInitSuccess()
    {
        SDKEventHandler.sendLog("initSDK -> onInitSuccess");
        this.mActivity.initSDK();
        this.mActivity.checkVersion();
    }

    /**
     * Retries initialisation through initCKSDK, posted to the handler.
     */
    public void onInitFail(String msg)
    {
        SDKEventHandler.sendLog("initSDK -> onInitFail -> msg -> " + msg);
        this.mHandler.post(new Runnable()
        {
            public void run()
            {
                mActivity.initCKSDK();
            }
        });
    }

    public void onSubmitRoleInfo(boolean flag) {}

    public void onLoginSuccess(String data)
    {
        this.failCount = 0;
        this.mActivity.loginFinish(data);
    }

    /**
     * With maxFailCount 3, failures one to three each retry userLogin. The fourth resets the count
     * and calls userSwitch.
     */
    public void onLoginFail(String msg)
    {
        SDKEventHandler.sendLog("loginSDK -> onLoginFail -> msg -> " + msg);
        this.failCount += 1;
        if (this.failCount <= this.maxFailCount)
        {
            this.mHandler.post(new Runnable()
            {
                public void run()
                {
                    SDKProxy.getInstance().userLogin();
                }
            });
        }
        else
        {
            this.failCount = 0;
            this.mHandler.post(new Runnable()
            {
                public void run()
                {
                    SDKProxy.getInstance().userSwitch();
                }
            });
        }
    }

    public void onLoginCancel()
    {
        SDKEventHandler.sendLog("loginSDK -> onLoginCancel");
        this.mHandler.post(new Runnable()
        {
            public void run()
            {
                SDKProxy.getInstance().userSwitch();
            }
        });
    }

    public void onSwitchSuccess(String data)
    {
        this.failCount = 0;
        this.mActivity.loadGameUrl(data);
    }

    /**
     * After a switch failure the game URL is loaded with null one second later.
     */
    public void onSwitchFail(String msg)
    {
        this.failCount = 0;
        SDKEventHandler.sendLog("switchSDK -> onUserSwitchFail -> msg -> " + msg);
        this.mHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                SDKEventHandler.this.mActivity.loadGameUrl(null);
            }
        }, 1000L);
    }

    /**
     * Cancelling a switch returns the user to the login flow.
     */
    public void onSwitchCancel()
    {
        this.mHandler.post(new Runnable()
        {
            public void run()
            {
                SDKProxy.getInstance().userLogin();
            }
        });
    }

    public void onPaySuccess()
    {
        SDKEventHandler.sendLog("paySDK -> onPaySuccess");
        this.mActivity.onCallJsFunction("javascript:mx.SDKMgr.getInstance().respPay(0)");
    }

    public void onPayCancel() {}

    public void onPayFail(String msg)
    {
        SDKEventHandler.sendLog("paySDK -> onPayFail -> msg -> " + msg);
        // Escape the message so it stays inside the JS string literal
        String safeMsg = String.valueOf(msg).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        // String.valueOf turns a null msg into the text "null". A message like a"b becomes a\"b
        // inside the quoted argument.
        String callback = "javascript:cc.log(mx.SDKMgr.getInstance().respPay(1, \"" + safeMsg + "\"))";
        this.mActivity.onCallJsFunction(callback);
    }

    /**
     * The activity is finished first, then the whole process is killed.
     */
    public void onExitSuccess()
    {
        SDKEventHandler.sendLog("exitSDK -> exitGameSuccess");
        this.mActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void onExitFail()
    {
        SDKEventHandler.sendLog("exitSDK -> exitGameFail");
    }

    public void onExitCancel() {}

    public void onLogoutGame()
    {
        this.mActivity.onCallJsFunction("javascript:mx.SDKMgr.getInstance().returnToLogin()");
    }

    public void onLogoutSuccess()
    {
        SDKEventHandler.sendLog("onLogoutSuccess");
    }

    public void onLogoutFail(String msg)
    {
        SDKEventHandler.sendLog("onLogoutFail -> msg -> " + msg);
    }

    public static void sendLog(String log)
    {
        LogUtils.log("SDK_EVENT --> " + log);
    }
}
