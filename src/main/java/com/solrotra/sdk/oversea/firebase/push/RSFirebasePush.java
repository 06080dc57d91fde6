/*
 * Subscribes the device to a Firebase Cloud Messaging topic and reports the outcome to a callback;
 * init and dispose do nothing.
 */
package com.solrotra.sdk.oversea.firebase.push;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solrotra.sdk.library.utils.StringUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.push.RSAbsPush;

public class RSFirebasePush extends RSAbsPush {
    @Override
    public void subscribeToTopic(final String topic, final RastarCallback callback) {
        // A topic that StringUtils.isEmpty flags gets 400 at once, and no Firebase call is made.
        if (StringUtils.isEmpty(topic)) {
            RastarResult.onResult(callback, 400, "Topic name should not be null", null);
            return;
        }
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // For topic "news", a successful task gives 200 with "Topic(news) Subscribed" and
                // a failed one gives 400 with "Topic(news) Subscribe failed"; no data is passed
                // either way.
                boolean success = task.isSuccessful();
                RastarResult.onResult(callback, success ? 200 : 400
                        , success ?
                                String.format("Topic(%s) Subscribed", topic) :
                                String.format("Topic(%s) Subscribe failed", topic)
                        , null);
            }
        });
    }

    @Override
    public void init(Activity activity) {

    }

    @Override
    public void dispose() {

    }
}
