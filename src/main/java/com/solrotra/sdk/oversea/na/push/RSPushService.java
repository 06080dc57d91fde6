/*
 * Bound service that holds locally scheduled notification events and posts them when their delay
 * runs out. addEvent stores each event in pushEvents under its decimal id and queues a delayed
 * main-looper message that carries the same interned key. When that message fires, handleMessage
 * looks the event up, posts it through postNotification with the empty tag and drops it. A new
 * event with an id already in use replaces the old event and its timer. cancelEvent clears both
 * the shown notification and anything still pending.
 */
package com.solrotra.sdk.oversea.na.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.push.entity.RSPushEvent;

import java.util.HashMap;
import java.util.Map;

public class RSPushService extends Service implements Handler.Callback {

    /**
     * Message "what" for a delayed event; msg.obj holds the interned event key.
     */
    private static final int MSG_SHOW_EVENT = 1;

    /**
     * Manifest meta-data keys from the Firebase Messaging configuration. They are read for the
     * default small icon, the accent color resource and the channel id.
     */
    private static final String DEFAULT_ICON_META_KEY = "com.google.firebase.messaging.default_notification_icon";
    private static final String DEFAULT_COLOR_META_KEY = "com.google.firebase.messaging.default_notification_color";
    private static final String DEFAULT_CHANNEL_META_KEY = "com.google.firebase.messaging.default_notification_channel_id";

    private static final String PUSH_CACHE_PREFS_NAME = "sp_client_push_cache";
    private static final String PUSH_CACHE_DATA_KEY = "client_push_cache_data";

    private PushBinder binder = new PushBinder();

    /**
     * Keys are String.valueOf(eventId), so event 7 is stored under "7"; every read and write locks
     * on the map itself.
     */
    private final Map<String, RSPushEvent> pushEvents = new HashMap<>(0);

    /**
     * Scheduled events are delivered to handleMessage on the main thread, whichever thread
     * scheduled them.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the manifest default channel when it is present and non-empty, otherwise "Default".
        // postNotification applies the same rule when it gets no channel, so both arrive at the
        // same channel id.
        String defaultChannel = "";
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            final Bundle metaData = applicationInfo.metaData != null ? applicationInfo.metaData : new Bundle();
            if (metaData.containsKey(DEFAULT_CHANNEL_META_KEY)) {
                defaultChannel = metaData.getString(DEFAULT_CHANNEL_META_KEY, "");
            }
        } catch (PackageManager.NameNotFoundException ex) {
            LogUtils.e("Get application meta data white exception: " + ex.getLocalizedMessage());
        }
        if (TextUtils.isEmpty(defaultChannel)) {
            defaultChannel = "Default";
        }
        notificationManager = getSystemService(NotificationManager.class);
        // Skipped when a channel with this id already exists, so repeated service creation doesn't
        // recreate it.
        if (notificationManager != null && notificationManager.getNotificationChannel(defaultChannel) == null) {
            NotificationChannel channel = new NotificationChannel(defaultChannel, defaultChannel, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        rescheduleAllEvents();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Storing also schedules, replacing any earlier event and timer with the same id.
     */
    public void addEvent(int mEventId, String mChannelId, String mTitle, String mMsg, int mDelayTime, boolean mIsShowForeground) {
        RSPushEvent pushEvent = new RSPushEvent(mEventId, mChannelId, mTitle, mMsg, mDelayTime, mIsShowForeground);
        storeEvent(pushEvent);
    }

    /**
     * The channel is chosen in this order: the channel argument, then the meta-data default, then
     * "Default". A channel that doesn't exist yet is created with default importance. Nothing is
     * posted when onCreate could not get the manager.
     */
    public void postNotification(Context context, String tag, String channel, int id, String title, String body) {
        if (notificationManager == null) {
            return;
        }
        String notificationChannelId = channel;
        String packageName = context.getPackageName();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // to the app's launch activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int iconID = 0, colorID = 0;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle metaData = applicationInfo.metaData != null ? applicationInfo.metaData : new Bundle();
            if (metaData.containsKey(DEFAULT_ICON_META_KEY)) {
                iconID = metaData.getInt(DEFAULT_ICON_META_KEY, 0);
            }
            if (metaData.containsKey(DEFAULT_COLOR_META_KEY)) {
                colorID = metaData.getInt(DEFAULT_COLOR_META_KEY, 0);
            }
            if (TextUtils.isEmpty(notificationChannelId) && metaData.containsKey(DEFAULT_CHANNEL_META_KEY)) {
                notificationChannelId = metaData.getString(DEFAULT_CHANNEL_META_KEY, "");
            }
        } catch (PackageManager.NameNotFoundException ex) {
            LogUtils.e("Get application meta data white exception: " + ex.getLocalizedMessage());
        }
        // Falls back to the app's own icon when the meta-data gives none.
        if (iconID == 0) {
            iconID = context.getApplicationInfo().icon;
        }
        if (TextUtils.isEmpty(notificationChannelId)) {
            notificationChannelId = "Default";
        }

        if (notificationManager != null && notificationManager.getNotificationChannel(notificationChannelId) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId)
                .setSmallIcon(iconID)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        // The meta-data value is a color resource id, resolved here; 0 means none is set, so the
        // builder keeps its default color.
        if (colorID != 0) {
            builder.setColor(context.getResources().getColor(colorID));
        }

        Notification notification = builder.build();
        // Tag and id together identify the notification; scheduled events use the empty tag, and
        // cancelEvent passes the same tag.
        notificationManager.notify(tag, id, notification);
    }

    /**
     * Removes the shown notification with this id (events are posted with the empty tag) and drops
     * any pending event with it.
     */
    public void cancelEvent(int mEventId) {
        if (notificationManager != null) {
            notificationManager.cancel("", mEventId);
        }
        removeEvent(String.valueOf(mEventId));
    }

    /**
     * The put replaces any event already stored under this id, so the latest call for an id wins.
     */
    private void storeEvent(RSPushEvent mPushEvent) {
        synchronized (pushEvents) {
            pushEvents.put(String.valueOf(mPushEvent.getEventId()), mPushEvent);
        }
        scheduleEvent(mPushEvent);
    }

    /**
     * Interning returns the same String instance that scheduleEvent put into the message, which
     * the handler's object match requires.
     */
    private void removeEvent(String mKey) {
        if (handler.hasMessages(MSG_SHOW_EVENT, mKey.intern())) {
            handler.removeMessages(MSG_SHOW_EVENT, mKey.intern());
        }
        synchronized (pushEvents) {
            pushEvents.remove(mKey);
        }
    }

    /**
     * Clears any pending timer for this id first, so one event never has two messages queued. An
     * out-of-date event is dropped instead of sent. Any other event fires after its current delay,
     * counted in milliseconds.
     */
    private void scheduleEvent(final RSPushEvent mPushEvent) {
        // Pending messages are keyed by the event id as a string (interned: messages match by identity)
        String eventKey = String.valueOf(mPushEvent.getEventId()).intern();
        if (handler.hasMessages(MSG_SHOW_EVENT, eventKey)) {
            handler.removeMessages(MSG_SHOW_EVENT, eventKey);
        }
        if (mPushEvent.isOutOfDate()) {
            removeEvent(String.valueOf(mPushEvent.getEventId()));
            return;
        }
        handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_EVENT, eventKey), mPushEvent.getCurrentDelayTime());
    }

    private void rescheduleAllEvents() {
        // Iterates over a copy because scheduleEvent may call removeEvent for out-of-date events.
        // Removing from the map while iterating it would throw ConcurrentModificationException.
        Map<String, RSPushEvent> tempPushEvents = new HashMap<>(pushEvents);
        for (Map.Entry<String, RSPushEvent> rsPushEventEntry : tempPushEvents.entrySet()) {
            scheduleEvent(rsPushEventEntry.getValue());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler fall through to its own handleMessage for messages this
        // callback doesn't take.
        if (msg.obj == null) {
            return false;
        }
        if (msg.what == MSG_SHOW_EVENT) {
            final String eventKey = (String) msg.obj;
            RSPushEvent pushEvent;
            synchronized (pushEvents) {
                pushEvent = pushEvents.get(eventKey);
            }
            if (pushEvent != null) {
                // Covers an app in the foreground and an event not meant to show there. Nothing is
                // posted, and the event stays in the map with no pending message. Only a later
                // add, cancel or reschedule of that id touches it again.
                if (AppUtils.isAppForeground(this) && !pushEvent.isShowRunOnForeground()) {
                    return true;
                }
                postNotification(this, "", pushEvent.getChannelId(), pushEvent.getEventId(), pushEvent.getTitle(), pushEvent.getMsg());
                // Once posted, the event is removed, so its id is free for a new event.
                removeEvent(eventKey);
            }
            return true;
        }
        return false;
    }

    /**
     * RastarSdkPush casts the IBinder from onServiceConnected to this type to get a direct
     * reference to the service.
     */
    class PushBinder extends Binder {
        RSPushService getService() {
            return RSPushService.this;
        }
    }

}
