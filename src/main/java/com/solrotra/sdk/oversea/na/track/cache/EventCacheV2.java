/*
 * Holds RSEventV2 tracking events in memory and in a database table until a send is settled.
 * Never-tried events are sent one at a time from a send queue, and failed ones one at a time from
 * a separate resend queue. Each new event gets an id if it lacks one, is stored as JSON through a
 * single writer thread, and is queued by its try count. The send callback removes the event when
 * the server answers 200 or 500; otherwise it bumps the try count, stores the event again, then
 * starts the next task of the queue it came from. Handler messages on the main thread retry
 * sending while the SDK is not ready, start resends once the table is loaded, and every ten
 * minutes drop events older than three days and requeue failed ones.
 */
package com.solrotra.sdk.oversea.na.track.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.track.cache.room.EventCacheDB;
import com.solrotra.sdk.oversea.na.track.cache.room.EventCacheDatabaseProvider;
import com.solrotra.sdk.oversea.na.track.cache.room.EventCacheEntityV2;
import com.solrotra.sdk.oversea.na.track.entity.RSEventV2;
import com.solrotra.sdk.oversea.na.track.sender.EventSenderV2;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Has its own singleton, map, queues and writer thread; nothing here is shared with EventCache.
 */
public class EventCacheV2 implements Handler.Callback {

    /**
     * The three what codes handled in handleMessage: periodic refresh, delayed send retry, and
     * load finished.
     */
    private final static int MSG_RESEND = 1;
    private final static int MSG_RETRY_SEND = 2;
    private static final int MSG_LOAD_DONE = 3;

    private static EventCacheV2 instance = null;
    /**
     * Bound to the main looper, so message handling and retry scheduling happen on the main
     * thread; sends use new threads and database writes the one DB_WRITER thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Keyed by event id. Guarded by its own lock because the loader thread, send callbacks and the
     * main thread all change it; iteration follows the string order of the ids.
     */
    private final SortedMap<String, RSEventV2> events = new TreeMap<>();
    // One thread for the table writes, so they run in the order they were made (an insert
    // before the delete of a quickly sent event).
    private static final ExecutorService DB_WRITER = Executors.newSingleThreadExecutor();

    /**
     * Unbounded, so put does not block; sendQueue holds never-tried events and resendQueue those
     * with at least one failed try, each drained one task at a time.
     */
    private final LinkedBlockingQueue<SendTaskV2> sendQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<SendTaskV2> resendQueue = new LinkedBlockingQueue<>();

    private Context appContext;

    /**
     * sending and resending are set when a task's thread starts and cleared in that task's
     * callback, which keeps each queue to a single send in flight.
     */
    private boolean sending = false;
    private boolean resending = false;
    private boolean initialized = false;

    /**
     * 事件缓存数据库
     */
    private EventCacheDB database;

    private EventCacheV2() {
    }

    /**
     * 发送队列中的下一个事件
     */
    private synchronized void trySendNext() {
        if (sending) {
            return;
        }
        // Until RSProperties is ready nothing is taken from the queue; a single MSG_RETRY_SEND is
        // kept pending for 3000 ms later, so repeated calls do not post more retries.
        if (!RSProperties.getInstance().isReady()) {
            LogUtils.d("SDK is not ready, will try again 3 seconds later");
            if (!handler.hasMessages(MSG_RETRY_SEND)) {
                handler.sendEmptyMessageDelayed(MSG_RETRY_SEND, 3000);
            }
            return;
        }
        synchronized (sendQueue) {
            if (sendQueue.isEmpty()) {
                return;
            }
            // Marked busy before the thread starts, so a caller arriving meanwhile returns at the
            // first check.
            sending = true;
            SendTaskV2 sendTask = sendQueue.poll();
            new Thread(sendTask).start();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the main thread; unknown codes return false so the Handler treats them as not
        // handled.
        switch (msg.what) {
            case MSG_RESEND:
                // 删除过期事件，并更新重发队列
                refreshResendQueue();
                return true;
            case MSG_RETRY_SEND:
                trySendNext();
                return true;
            case MSG_LOAD_DONE:
                resendNext();
                return true;
            default:
                return false;
        }
    }


    /**
     * Created lazily under the class lock; events are only persisted and reloaded after initialize
     * has set the database.
     */
    public static EventCacheV2 getInstance() {
        synchronized (EventCacheV2.class) {
            if (instance == null) {
                instance = new EventCacheV2();
            }
            return instance;
        }
    }

    /**
     * 从数据库加载缓存数据
     */
    private void loadCacheFromDatabase() {
        // Before initialize there is no database, so nothing loads and MSG_LOAD_DONE is never
        // posted.
        if (database == null) {
            return;
        }
        LogUtils.d("EventCacheV2 - Load cache from Database......");
        // Database reads run off the main thread. An expired or unparseable row is deleted rather
        // than loaded, and every kept event is queued by its times, as in addEvent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each loaded event is also queued, which starts a send or resend from this
                    // thread through enqueueSend or enqueueResend.
                    List<EventCacheEntityV2> cacheList = database.getEventCacheV2Dao().getAllCache();

                    Gson gson = new Gson();
                    for (EventCacheEntityV2 cacheEntity: cacheList) {
                        try {
                            RSEventV2 event = gson.fromJson(cacheEntity.content, RSEventV2.class);
                            if (isExpired(event.getCreateTime())) {
                                database.getEventCacheV2Dao().deleteEventCacheByEventId(cacheEntity.eventId);
                                LogUtils.d("EventCacheV2 - Event is out of date, eventId = " + cacheEntity.eventId);
                                continue;
                            }
                            // 先在内存中缓存
                            synchronized (events) {
                                events.put(cacheEntity.eventId, event);
                            }
                            // A tried event goes to the resend queue, a never-tried one to the send queue, as in addEvent
                            if (event.getTimes() > 0) {
                                enqueueResend(new SendTaskV2(event));
                            } else {
                                enqueueSend(new SendTaskV2(event));
                            }
                        } catch (Exception e) {
                            // A row that fails to parse or to handle is deleted, and the next row
                            // is still processed.
                            database.getEventCacheV2Dao().deleteEventCacheByEventId(cacheEntity.eventId);
                        }
                    }
                } catch (Exception ignored) {
                }
                // Sent even if the read threw; resendNext then starts a resend only when one is
                // waiting and none is running.
                handler.sendEmptyMessage(MSG_LOAD_DONE);
            }
        }).start();
    }

    private synchronized void resendNext() {
        // Unlike trySendNext, resends do not wait for RSProperties to be ready.
        if (resending) {
            return;
        }
        synchronized (resendQueue) {
            if (resendQueue.isEmpty()) {
                return;
            }
            resending = true;
            SendTaskV2 sendTask = resendQueue.poll();
            new Thread(sendTask).start();
        }
    }

    /**
     * 清空事件缓存
     */
    public synchronized void clearCache() {
        // The map is cleared at once; the table is cleared on DB_WRITER after writes queued
        // earlier. Tasks already in either queue still hold their events and are still sent.
        synchronized (events) {
            events.clear();
        }
        if (database != null) {
            DB_WRITER.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        database.getEventCacheV2Dao().clearCache();
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        LogUtils.d("EventCacheV2 - Clear cache.......");
    }


    /**
     * 初始化
     * @param context Context
     */
    public void initialize(Context context) {
        // Later calls return immediately, so loading and the first refresh happen a single time.
        if (initialized) {
            return;
        }

        LogUtils.d("EventCacheV2 - initialize........");

        this.appContext = context.getApplicationContext();
        //得到本地数据库
        this.database = EventCacheDatabaseProvider.getInstance(appContext).getDatabase();
        //加载数据库中的数据
        loadCacheFromDatabase();
        //定时刷新重发队列
        scheduleRefresh();
        initialized = true;
    }


    /**
     * 将事件存入缓存，并按需加入发送或重发队列
     * @param event RSEventV2
     * @param addToQueue boolean 是否添加到队列中
     */
    public synchronized void addEvent(final RSEventV2 event, final boolean addToQueue) {
        final String id;
        final String eventId = event.getEventId();
        // A missing id is replaced by a random UUID set back on the event, so the map key, the
        // table row and later removals agree; an existing id overwrites its entry and row.
        if (TextUtils.isEmpty(eventId)) {
            id = UUID.randomUUID().toString();
            event.setEventId(id);
        } else {
            id = eventId;
        }
        LogUtils.d(String.format("EventCacheV2 - Add event(%s) to cache..........", event.getEventId()));

        // Serialized now, before the write runs, so the stored row matches the event as it was at
        // this call even if the callback changes it later.
        final String json = new Gson().toJson(event);

        synchronized (events) {
            events.put(id, event);
        }

        // 同时尝试写入数据库
        if (database != null) {
            DB_WRITER.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Upsert by id: insert when no row exists, otherwise put the new JSON into
                        // the first matching row. Failures are swallowed, leaving the event in
                        // memory only.
                        List<EventCacheEntityV2> list = database.getEventCacheV2Dao().getEventByEventId(id);
                        if (list.isEmpty()) {
                            database.getEventCacheV2Dao().addEventCache(new EventCacheEntityV2(id, json));
                        } else {
                            EventCacheEntityV2 cacheEntity = list.get(0);
                            cacheEntity.content = json;
                            database.getEventCacheV2Dao().updateEventCache(cacheEntity);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        // Example: an event with times 0 goes to the send queue; with times 1 after a failed send
        // it goes to the resend queue. addToQueue false only stores it, for refreshResendQueue to
        // pick up.
        if (addToQueue) {
            if (event.getTimes() > 0) {
                enqueueResend(new SendTaskV2(event));
            } else {
                this.enqueueSend(new SendTaskV2(event));
            }
        }
    }

    /**
     * 入队并且交给发送
     * @param sendTask SendTaskV2
     */
    private void enqueueSend(SendTaskV2 sendTask) {
        if (sendTask == null) {
            return;
        }
        // The queue lock is held only for the put; trySendNext runs afterwards and takes the
        // instance lock first.
        synchronized (sendQueue) {
            try {
                LogUtils.d("EventCacheV2 - Add task to send task queue, eventId = " + sendTask.getEvent().getEventId());
                sendQueue.put(sendTask);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        trySendNext();
    }

    /**
     * 从内存缓存和数据库中删除
     * @param eventId String
     */
    public synchronized void removeEvent(final String eventId) {
        // Removing an unknown id leaves the map unchanged and deletes no row.
        synchronized (events) {
            events.remove(eventId);
        }
        if (database != null) {
            DB_WRITER.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        database.getEventCacheV2Dao().deleteEventCacheByEventId(eventId);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        LogUtils.d("EventCacheV2 - Remove from cache, eventId = " + eventId);
    }

    /**
     * Expired means more than three days old (259,200,000 ms); a create time in the future is not
     * expired.
     */
    private boolean isExpired(long createTime) {
        try {
            return System.currentTimeMillis() - createTime > 3 * 24 * 60 * 60 * 1000;
        } catch (Exception ignored) {
        }
        return true;
    }

    private class SendTaskV2 implements Runnable {

        /**
         * The same object sits in the map, so timePlus in the callback also changes the cached
         * event.
         */
        private final RSEventV2 event;

        SendTaskV2(RSEventV2 event) {
            this.event = event;
        }

        /**
         * 发送事件并根据结果更新缓存
         */
        @Override
        public void run() {
            // Runs on its own thread; the sender gets 3 for an event never tried and 0 for one
            // that has been.
            EventSenderV2.getInstance().send(appContext, event, event.getTimes() == 0 ? 3 : 0, new RastarCallback() {
                @Override
                public void onResult(RastarResult rastarResult) {
                    LogUtils.d(String.format("EventCacheV2 - Event(%s) send result: %s", event.getEventId(), rastarResult.toString()));

                    // Read before timePlus, so it says which queue the task came from. Example: a
                    // first send fails, times goes from 0 to 1, and addEvent(event, true) queues
                    // it for resend; a failed resend goes from 1 to 2 and is stored with
                    // addToQueue false, waiting for the next refresh.
                    boolean isResend = event.getTimes() > 0;
                    // 上报成功，从缓存删除
                    if (HttpURLConnection.HTTP_OK == rastarResult.code) {
                        getOuter().removeEvent(event.getEventId());
                    } else if (HttpURLConnection.HTTP_INTERNAL_ERROR == rastarResult.code) {
                        getOuter().removeEvent(event.getEventId());
                    } else {
                        // 上报失败，更新上报次数
                        event.timePlus();
                        getOuter().addEvent(event, !isResend);
                    }
                    // Only the originating queue's flag is cleared, then that queue's next task is
                    // started.
                    if (isResend) {
                        resending = false;
                        resendNext();
                    } else {
                        sending = false;
                        trySendNext();
                    }
                }
            });
        }

        public RSEventV2 getEvent() {
            return event;
        }

        final EventCacheV2 getOuter() {
            return EventCacheV2.this;
        }
    }

    private void enqueueResend(SendTaskV2 sendTask) {
        if (sendTask == null) {
            return;
        }
        synchronized (resendQueue) {
            try {
                // Each enqueue calls resendNext, which starts this task at once if no resend is
                // running.
                LogUtils.d("EventCacheV2 - Add task to resend task queue, eventId = " + sendTask.getEvent().getEventId());
                resendQueue.put(sendTask);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        resendNext();
    }

    /**
     * 刷新重发队列：删除过期事件，重新加入待重发的事件
     */
    private synchronized void refreshResendQueue() {
        LogUtils.d("EventCacheV2 - Updating resend task queue....");
        // 已有任务待处理，不能更新遍历！！
        // A resend in flight counts too, or its event is queued and sent twice.
        if (resendQueue.isEmpty() && !resending) {
            // Iterates a copy of the values because removeEvent edits the map inside the loop.
            // The copy is taken under the map's lock, as callbacks and the loader add to it meanwhile.
            List<RSEventV2> copy;
            // Only entered when nothing is queued or running for resend, so no event gets a second
            // resend task.
            synchronized (events) {
                copy = new ArrayList<>(events.values());
            }
            // Expired events are removed from the map and the table; others with times above zero
            // are queued for resend. Never-tried events are left to the send queue.
            for (RSEventV2 event: copy) {
                if (isExpired(event.getCreateTime())) {
                    this.removeEvent(event.getEventId());
                } else if (event.getTimes() > 0) {
                    this.enqueueResend(new SendTaskV2(event));
                }
            }
        }
        // Runs whether or not the queue was refreshed, so the check returns in ten minutes.
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // hasMessages keeps a single MSG_RESEND pending; after initialize, the refresh re-arms
        // itself every ten minutes (600,000 ms).
        if (handler.hasMessages(MSG_RESEND)) {
            return;
        }
        handler.sendEmptyMessageDelayed(MSG_RESEND, 10 * 60 * 1000);
    }

    public void release() {
    }
}
