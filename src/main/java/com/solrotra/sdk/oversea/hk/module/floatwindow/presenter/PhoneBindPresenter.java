/*
 * Drives the phone bind screens through RastarSdkUser and RastarSdkCore: sending SMS codes with a
 * captcha ticket, binding or rebinding a phone, checking a number's bind state and loading the
 * area-code list. Results go back to the view, with 200 meaning a request passed and 2007 meaning
 * a bind succeeded. Failures use onFailed with 1 for code sending, 2 for binding, or the caller's
 * openType for the bind-state check. Rebinding reads the current number from the stored bind value
 * as areaCode-mobile; if that cannot be split, it records a tracking error and fails with the
 * network-exception message.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.floatwindow.contract.BindPhoneContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;

public class PhoneBindPresenter implements BindPhoneContract.Presenter {

    private Context context;

    private BindPhoneContract.View view;

    public PhoneBindPresenter(Context context, BindPhoneContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void sendPhoneCode(String areaCode, String phoneNum, String action, String captchaTicket) {
        RastarSdkUser.getInstance().sendMobileVCode(context, areaCode, phoneNum, action, captchaTicket, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (result.code == 200) {
                    view.onSendCodeSuccess(result.msg);
                } else {
                    view.onFailed(1, result.msg);
                }
            }
        });
    }

    @Override
    public void bindPhone(String areaCode, String phoneNum, String vcode, String pwdEncoded) {
        Bundle params = new Bundle();
        params.putString("area_code", areaCode);
        params.putString("mobile", phoneNum);
        params.putString("vcode", vcode);
        // The password is optional and is only sent when it is non-empty.
        if (!TextUtils.isEmpty(pwdEncoded)) {
            params.putString("pwd", pwdEncoded);
        }
        RastarSdkUser.getInstance().bindAccount(context, params, 8, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (result.code == 2007) {
                    view.onBindSuccess();
                } else {
                    view.onFailed(2, result.msg);
                }
            }
        });
    }

    @Override
    public void verifyPhoneBindState(String areaCode, String phoneNum, String action, final int openType) {
        // Joins area code and number with a hyphen, so "852" and "12345678" give "852-12345678";
        // width 1 pads only an empty part.
        String originV = String.format("%1s-%2s", areaCode, phoneNum);
        RastarSdkUser.getInstance().verifyBindState(context, originV, action, 8, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (200 == result.code) {
                    // openType is passed back on both paths so the caller knows which action the
                    // check was for.
                    view.onVerifyBindStateSuccess(openType);
                } else {
                    view.onFailed(openType, result.msg);
                }
            }
        });
    }

    @Override
    public void changePhoneBind(String areaCode, String phoneNum, String vcode, String pwdEncoded) {
        view.showProgress();
        Bundle params = new Bundle();
        params.putString("area_code", areaCode);
        params.putString("mobile", phoneNum);
        params.putString("vcode", vcode);
        if (!TextUtils.isEmpty(pwdEncoded)) {
            params.putString("pwd", pwdEncoded);
        }
        // The currently bound phone is stored as "areaCode-mobile"
        String bind_v = RastarSdkUser.getInstance().getBind_v(8);
        // Splits e.g. "852-12345678" into old_area_code 852 and old_mobile 12345678. A value with
        // more than one hyphen gives more than two parts and falls through to the error path.
        if (bind_v != null && bind_v.contains("-")) {
            String[] split = bind_v.split("-");
            if (split.length == 2) {
                String preAreaCode = split[0];
                String preMobile = split[1];
                params.putString("old_area_code", preAreaCode);
                params.putString("old_mobile", preMobile);
                RastarSdkUser.getInstance().changeBind(context, params, 8, new RastarCallback() {
                    @Override
                    public void onResult(RastarResult result) {
                        if (result.code == 2007) {
                            view.onBindSuccess();
                        } else {
                            view.onFailed(2, result.msg);
                        }
                    }
                });

                // Returning here leaves the tracking below for the cases where the stored value is
                // missing or malformed.
                return;
            }
        }

        // The tracking record includes the account's uinfo, or a placeholder when no account is
        // cached, before the view gets a generic network-exception message.
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        StringBuilder errorMsg = new StringBuilder("已绑定手机号的用户登录返回的用户信息中手机号信息有误：");
        String uinfo;
        if (accountInfo == null) {
            uinfo = "无法获取";
        } else {
            uinfo = accountInfo.getUinfo();
        }
        errorMsg.append("uinfo = ").append(uinfo);
        RastarSdkTrack.getInstance().trackingError("bind", "phone", "bind-phone", errorMsg.toString(), "program-error", null, null, null, null);

        view.onFailed(2, context.getString(R.string.rastar_sdk_network_exception));

    }

    @Override
    public void loadAreaCodes(Context context, boolean clearMemoryData) {
        MobileAreaCodeData areaCodeData = RastarSdkCore.getInstance().getMobileAreaCodeData();
        if (null == areaCodeData) {
            LogUtils.e("手机号注册登录页面，无法获取缓存的手机区域代码数据，需要重新调用请求接口请求！");
            // On success the data is reread from RastarSdkCore rather than taken from the result,
            // because the request stores it there.
            RastarSdkCore.getInstance().requestMobileAreaCodeData(context.getApplicationContext(), null, new RastarCallback() {
                @Override
                public void onResult(RastarResult result) {
                    if (200 == result.code) {
                        view.onAreaCodesLoaded(RastarSdkCore.getInstance().getMobileAreaCodeData());
                    } else {
                        view.onAreaCodesFailed(result.msg);
                    }
                }
            });
        } else {
            view.onAreaCodesLoaded(areaCodeData);
            if (clearMemoryData) {
                LogUtils.d("手机号改绑页面，强制刷新手机区域代码数据。。。。");
                RastarSdkCore.getInstance().requestMobileAreaCodeData(context.getApplicationContext(), null, new RastarCallback() {
                    @Override
                    public void onResult(RastarResult result) {
                        if (200 == result.code) {
                            view.onAreaCodesLoaded(RastarSdkCore.getInstance().getMobileAreaCodeData());
                        } else {
                            view.onAreaCodesFailed(result.msg);
                        }
                    }
                });
            }
        }
    }
}
