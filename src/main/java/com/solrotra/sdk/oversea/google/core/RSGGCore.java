/*
 * Wraps Google Play services for the SDK core: billing setup on init, a Play services availability
 * check, fetching the advertising id on a worker thread, and the in-app review flow. Each
 * asynchronous outcome reaches the caller's RastarCallback through RastarResult.onResult.
 */
package com.solrotra.sdk.oversea.google.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.google.pay.RSGGPay;
import com.solrotra.sdk.oversea.google.user.RSGGUser;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;

/**
 * scope: Google Play Service
 */
public class RSGGCore extends RSAbsCore {
    @Override
    public void init(Activity activity, String appId, RastarCallback callback) {
        // Only the billing side is set up here; the given callback is handed to RSGGPay.
        new RSGGPay().init(activity, callback);

    }

    @Override
    public void dispose() {
        // Dispose is forwarded to new RSGGPay and RSGGUser objects.
        new RSGGPay().dispose();
        new RSGGUser().dispose();
    }

    @Override
    public boolean isGooglePlayServiceAvailable(Context context) {
        // A null context returns false without asking Play services. Any status other than
        // SUCCESS, such as an update being required, also returns false.
        return context != null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    @Override
    public void getGoogleAdvertisingID(final Context context, final RastarCallback callback) {
        // Asked off the main thread; the id is kept for the device id and the orders (ad_id).
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getAdvertisingIdInfo blocks and must not run on the main thread, so the callback
                // here also fires on this worker thread.
                try {
                    String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    // Saved to the "rs_sdk_config" preferences before the callback runs, so a
                    // reader acting on a 200 finds it there.
                    new SPHelper(context, "rs_sdk_config").put("ad_id", adId);
                    RastarResult.onResult(callback, 200, "Get advertising id success", adId);
                } catch (Exception e) {
                    // Any failure, including Play services being absent, ends as 400 with the
                    // exception text and no data.
                    RastarResult.onResult(callback, 400, "Get advertising id failed: " + e, null);
                }
            }
        }).start();
    }

    @Override
    public void showGoogleReviewFlow(final RastarCallback callback) {

        // The review flow needs the SDK's main activity; without it, the call ends at once.
        final Activity activity = InternalAPI.getMainActivity();
        if (activity == null) {
            LogUtils.e("Show google play review flow error: sdk not init!");
            RastarResult.onResult(callback, 9003, "SDK Not init", null);
            return;
        }

        final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        // The flow has two steps: requestReviewFlow fetches a ReviewInfo, and only a successful
        // one is passed to launchReviewFlow.
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Every outcome of this method, success included, carries code 9003,
                            // so callers tell them apart only by the message. A successful launch
                            // task means the flow ended, not that a review was given.
                            if (task.isSuccessful()){
                                LogUtils.d("Show google play review flow finished");
                                RastarResult.onResult(callback, 9003, "Show google play review flow finished", null);
                            }else {
                                Exception e = task.getException();
                                LogUtils.e("Show google play review flow error: " + e);
                                RastarResult.onResult(callback, 9003, "Show google play review flow error: " + e, null);
                            }
                        }
                    });

                } else {
                    // A failed request skips the launch and reports the request's exception.
                    Exception e = task.getException();
                    LogUtils.e("Show google play review flow error: " + e);
                    RastarResult.onResult(callback, 9003, "Show google play review flow error: " + e, null);
                }
            }
        });

    }
}
