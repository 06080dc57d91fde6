/*
 * Keeps tracking events until the server accepts them: each one sits in a map keyed by event id
 * and is mirrored as a JSON row in a database table, with writes run on one writer thread. New or
 * reloaded events go to a send queue if never tried and to a resend queue once a send has failed.
 * Each queue has at most one send thread in flight, guarded by the sending and resending flags. A
 * send callback removes the event on code 200, or counts a failure and stores it again, then
 * starts the next task of its own queue. A main-thread Handler drives a retry while the SDK is not
 * ready, a resend kick after loading, and a refresh every ten minutes that drops events over three
 * days old and requeues failed ones.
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
import com.solrotra.sdk.oversea.na.track.cache.room.EventCacheEntity;
import com.solrotra.sdk.oversea.na.track.entity.RSEvent;
import com.solrotra.sdk.oversea.na.track.sender.EventSender;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * As Handler.Callback the instance itself handles the three message codes, on the main thread.
 */
public class EventCache implements Handler.Callback {

    private static final String CACHE_SP_NAME = "sp_rastar_event_cache";

    // 定时刷新重发队列
    private final static int MSG_RESEND = 1;

    // 等待初始化完成后再发
    private static final int MSG_RETRY_SEND = 2;
    // 缓存加载完成
    private static final int MSG_LOAD_DONE = 3;

    // 单例实现
    private static EventCache instance = null;
    /**
     * Bound to the main looper, so handleMessage and therefore refreshResendQueue and the delayed
     * retries run on the main thread, whichever thread posted the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private Context appContext;
    /**
     * Access goes through a lock on the map itself because the loader thread, send callbacks and
     * the main thread all touch it. A TreeMap iterates ids in string order, so a refresh queues
     * resends in id order, not arrival order.
     */
    private final SortedMap<String, RSEvent> events = new TreeMap<>();
    // One thread for the table writes, so they run in the order they were made (an insert
    // before the delete of a quickly sent event).
    private static final ExecutorService DB_WRITER = Executors.newSingleThreadExecutor();

    /**
     * Tasks wait here until trySendNext starts them one at a time; no capacity is given, so put
     * does not block.
     */
    private final LinkedBlockingQueue<SendTask> sendQueue = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<SendTask> resendQueue = new LinkedBlockingQueue<>();

    /**
     * Set when a send thread starts and cleared only in that task's callback; while true,
     * trySendNext starts nothing, so at most one first-time send is in flight. resending does the
     * same for the resend queue.
     */
    private boolean sending = false;
    private boolean resending = false;
    private boolean initialized = false;

    private EventCacheDB database;

    private EventCache() {
    }

    // 发送消息
    private synchronized void trySendNext() {
        if (sending) {
            return;
        }
        // While RSProperties reports not ready, one MSG_RETRY_SEND is posted for 3000 ms later and
        // the queue is left untouched; hasMessages stops repeated calls from stacking a second
        // pending retry.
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
            // The flag is set before the thread starts, so a caller arriving meanwhile sees the
            // slot taken; the task runs on a new thread of its own, not on the handler thread.
            sending = true;
            SendTask sendTask = sendQueue.poll();
            new Thread(sendTask).start();
        }
    }

    // 处理 Handler 发送过来的消息，这里是线程 Main
    @Override
    public boolean handleMessage(Message msg) {
        // Returning true marks the message consumed; any other what value goes back to the Handler
        // with false.
        switch (msg.what) {
            case MSG_RESEND:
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
     * Lazy singleton created under the class lock; initialize must still run before events are
     * persisted or reloaded.
     */
    public static EventCache getInstance() {
        synchronized (EventCache.class) {
            if (instance == null) {
                instance = new EventCache();
            }
            return instance;
        }
    }

    // 从数据库加载缓存数据
    private void loadCacheFromDatabase() {
        // With no database yet, nothing loads and MSG_LOAD_DONE is not posted.
        if (database == null) {
            return;
        }
        LogUtils.d("Load cache from Database......");

        // Rows are read and deleted on a new thread, off the main thread. A row whose JSON fails
        // to parse, or whose event is over three days old, is deleted instead of loaded.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 过期的事件直接从数据库删除
                try {
                    List<EventCacheEntity> caches = database.getEventCacheDao().getAllCache();

                    Gson gson = new Gson();
                    for (EventCacheEntity cacheEntity: caches) {
                        try {
                            RSEvent event = gson.fromJson(cacheEntity.content, RSEvent.class);
                            if (isExpired(event.getCreateTime())) {
                                database.getEventCacheDao().deleteEventCacheByEventId(cacheEntity.eventId);
                                LogUtils.d("Event is out of date, eventId = " + cacheEntity.eventId);
                                continue;
                            }
                            // 先在内存中缓存
                            synchronized (events) {
                                events.put(cacheEntity.eventId, event);
                            }

                            // A tried event goes to the resend queue, a never-tried one to the send queue, as in addEvent
                            if (event.getTimes() > 0) {
                                enqueueResend(new SendTask(event));
                            } else {
                                enqueueSend(new SendTask(event));
                            }
                        } catch (Exception e) {
                            // A failure while parsing or handling one row deletes that row, and
                            // the loop goes on with the next.
                            database.getEventCacheDao().deleteEventCacheByEventId(cacheEntity.eventId);
                        }

                    }
                } catch (Exception ignored) {
                }

                // Posted even when the whole read failed; on the main thread it calls resendNext,
                // which starts a resend only if one is queued and none is running.
                handler.sendEmptyMessage(MSG_LOAD_DONE);
            }
        }).start();
    }

    // 发送下一个
    private synchronized void resendNext() {
        // Same one-at-a-time rule as trySendNext, but resends do not wait for RSProperties to be
        // ready.
        if (resending) {
            return;
        }
        synchronized (resendQueue) {
            if (resendQueue.isEmpty()) {
                return;
            }
            resending = true;
            SendTask sendTask = resendQueue.poll();
            new Thread(sendTask).start();
        }
    }

    // 清空事件缓存
    public synchronized void clearCache() {
        // Memory is cleared at once and the table later on DB_WRITER, after any writes queued
        // before it. Tasks already in the send or resend queues keep their own event references.
        synchronized (events) {
            events.clear();
        }

        if (database != null) {
            DB_WRITER.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        database.getEventCacheDao().clearCache();
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        LogUtils.d("Clear cache.......");
    }

    // 初始化
    public void initialize(Context context) {
        // Later calls return at once, so the database, the loader and the first refresh are each
        // set up a single time.
        if (initialized) {
            return;
        }

        LogUtils.d("EventCache initialize........");

        this.appContext = context.getApplicationContext();
        // Assigned before loading, since loadCacheFromDatabase returns early while the database is
        // null.
        this.database = EventCacheDatabaseProvider.getInstance(appContext).getDatabase();
        loadCacheFromDatabase();
        scheduleRefresh();

        initialized = true;
    }

    /**
     * 将事件存入缓存，并按需加入发送或重发队列
     */
    public synchronized void addEvent(final RSEvent event, final boolean addToQueue) {
        final String id;
        final String eventId = event.getEventId();
        // An event without an id gets a random UUID, written back into the event, so the map key,
        // the stored row and later removeEvent calls all use the same id. Adding an event whose id
        // already exists overwrites its map entry and its row.
        if (TextUtils.isEmpty(eventId)) {
            id = UUID.randomUUID().toString();
            event.setEventId(id);
        } else {
            id = eventId;
        }
        LogUtils.d(String.format("Add event(%s) to cache..........", event.getEventId()));

        // Serialized here, before the write runs, so the stored row reflects the event as it
        // was at this call.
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
                        // Upsert: a row for this id is inserted if absent, otherwise the first
                        // matching row gets the new JSON. Errors are swallowed, so the in-memory
                        // copy can exist without a row.
                        List<EventCacheEntity> list = database.getEventCacheDao().getEventByEventId(id);
                        if (list.isEmpty()) {
                            database.getEventCacheDao().addEventCache(new EventCacheEntity(id, json));
                        } else {
                            EventCacheEntity cacheEntity = list.get(0);
                            cacheEntity.content = json;
                            database.getEventCacheDao().updateEventCache(cacheEntity);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        // Example: a new event with times 0 goes to the send queue; after one failed send times is
        // 1 and it goes to the resend queue. With addToQueue false the event is only stored and
        // waits for refreshResendQueue.
        if (addToQueue) {
            if (event.getTimes() > 0) {
                enqueueResend(new SendTask(event));
            } else {
                enqueueSend(new SendTask(event));
            }
        }
    }

    // 添加发送任务，同时尝试发送
    private void enqueueSend(SendTask sendTask) {
        if (sendTask == null) {
            return;
        }
        // The queue lock is released before trySendNext, which takes the instance lock and then
        // the queue lock itself.
        synchronized (sendQueue) {
            try {
                LogUtils.d("Add task to send task queue, eventId = " + sendTask.getEvent().getEventId());
                sendQueue.put(sendTask);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        trySendNext();
    }

    // 从内存缓存和数据库中删除
    public synchronized void removeEvent(final String eventId) {
        // An unknown id leaves the map unchanged, and its delete finds no row.
        synchronized (events) {
            events.remove(eventId);
        }

        if (database != null) {
            DB_WRITER.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        database.getEventCacheDao().deleteEventCacheByEventId(eventId);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        LogUtils.d("Remove from cache, eventId = " + eventId);
    }

    /**
     * True when the event is more than three days old (259,200,000 ms); a create time in the
     * future counts as fresh.
     */
    private boolean isExpired(long createTime) {
        try {
            return System.currentTimeMillis() - createTime > 3 * 24 * 60 * 60 * 1000;
        } catch (Exception ignored) {
        }
        return true;
    }

    // 发送任务的包装类
    private class SendTask implements Runnable {
        private RSEvent event;

        SendTask(RSEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            // Runs on its own thread and passes 3 to the sender for a never-tried event and 0
            // otherwise; the sender's callback decides what happens to the event.
            EventSender.getInstance().send(appContext, event, event.getTimes() == 0 ? 3 : 0, new RastarCallback() {
                @Override
                public void onResult(RastarResult rastarResult) {
                    LogUtils.d(String.format("Event(%s) send result: %s", event.getEventId(), rastarResult.toString()));
                    // isResend is read before timePlus, so it reflects which queue the task came
                    // from. Example: a first send (times 0) fails, times becomes 1, and
                    // addEvent(event, true) puts it in the resend queue; a failed resend (times 1
                    // becomes 2) is stored with addToQueue false and waits for the next refresh.
                    boolean isResend = event.getTimes() > 0;
                    // 上报成功，从缓存删除
                    if (200 == rastarResult.code) {
                        getOuter().removeEvent(event.getEventId());

                    } else {
                        // 上报失败，更新上报次数
                        event.timePlus();
                        getOuter().addEvent(event, !isResend);
                    }

                    // Only the flag of the queue the task came from is cleared, freeing that
                    // queue's slot before its next task starts.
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

        public RSEvent getEvent() {
            return event;
        }

        final EventCache getOuter() {
            return EventCache.this;
        }
    }

    /**
     * 添加重发任务，尝试重发
     */
    private void enqueueResend(SendTask sendTask) {
        if (sendTask == null) {
            return;
        }
        synchronized (resendQueue) {
            try {
                LogUtils.d("Add task to resend task queue, eventId = " + sendTask.getEvent().getEventId());
                resendQueue.put(sendTask);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        resendNext();
    }

    private synchronized void refreshResendQueue() {
        LogUtils.d("EventCache - Updating resend task queue....");
        // 已有任务待处理，不能更新遍历！！
        // A resend in flight counts too, or its event is queued and sent twice.
        if (!resendQueue.isEmpty() || resending) {
            // Checked again in ten minutes.
            scheduleRefresh();
            return;
        }

        // Iterates a copy because removeEvent changes the map during the loop.
        // The copy is taken under the map's lock, as callbacks and the loader add to it meanwhile.
        List<RSEvent> copy;
        synchronized (events) {
            copy = new ArrayList<>(events.values());
        }
        // Expired events are dropped from the map and the table; each other event with times above
        // zero is queued for resend, and the first enqueue starts a send at once through
        // resendNext. Never-tried events are left to the send queue.
        for (RSEvent event: copy) {
            if (isExpired(event.getCreateTime())) {
                this.removeEvent(event.getEventId());
            } else if (event.getTimes() > 0) {
                this.enqueueResend(new SendTask(event));
            }
        }
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // At most one MSG_RESEND is pending. The refresh re-arms itself, so once initialize starts
        // it, it runs every ten minutes (600,000 ms).
        if (handler.hasMessages(MSG_RESEND)) {
            return;
        }
        handler.sendEmptyMessageDelayed(MSG_RESEND, 10 * 60 * 1000);
    }

    public void release() {
    }

}
