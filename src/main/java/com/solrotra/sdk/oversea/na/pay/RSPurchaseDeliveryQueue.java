/*
 * Keeps a persistent queue of purchase orders awaiting server delivery, keyed by order id, and
 * drives delivery retries and inventory queries through a Handler on the main looper. Orders enter
 * through inQueue or are restored by readFromStorage. They leave through outQueue once the server
 * confirms delivery or the order has expired. Every change schedules a background write of a
 * snapshot to SharedPreferences and, when permission allows, to a shared SD card file. Disk tasks
 * run one at a time, each on a fresh thread, through taskQueue and taskRunning. The
 * RSPurchaseHolder supplies the store side: inventory queries, consumption, dispatching a delivery
 * attempt and result callbacks.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.library.utils.FileUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.SDCardUtils;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.pay.entity.RSCheckReceiptData;
import com.solrotra.sdk.oversea.na.pay.entity.RSPayloadData;
import com.solrotra.sdk.oversea.na.pay.entity.RSPurchaseData;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * T is the type of the store's own purchase object carried inside each RSPurchaseData; after
 * loading it is rebuilt from purchaseDataType.
 */
public final class RSPurchaseDeliveryQueue<T> implements Handler.Callback {

    private static final String LOG_PREFIX = "RSPurchaseDeliveryQueue : ";//输出日志前缀

    private static final int MSG_QUERY_INVENTORY = 1;//查询库存
    private static final int MSG_NOTIFY_DELIVERY = 2;//通知发货

    /**
     * Every read and write of this map locks on the map itself, because the Handler runs on the
     * main thread while storage tasks run on worker threads.
     */
    private final HashMap<String, RSPurchaseData<T>> purchases = new HashMap<>();//orderId -- RSPurchaseData<T>

    private final Context context;
    private final RSPurchaseHolder<T> holder;

    private final String sdCardFileName; //保存订单数据的SDCard文件名
    private final String spFileName;     //保存订单数据的SharedPreferences文件名
    private final String spKey;          //保存订单数据的SharedPreferences-key
    /**
     * Used to re-parse each order's inner purchase object; the whole-map type alone cannot rebuild
     * the generic T.
     */
    private final Type purchaseDataType;
    private final Type purchaseDataMapType;

    /**
     * Created lazily by whichever of loadStorageData or saveToStorage runs first.
     */
    private SPHelper spHelper;

    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Read and set under the taskQueue lock in runNextTask; each task clears it and calls
     * runNextTask itself, which starts the next task.
     */
    private boolean taskRunning = false;

    /**
     * Bound to the main looper, so handleMessage and the holder calls it makes run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    public RSPurchaseDeliveryQueue(Context context,
                                   RSPurchaseHolder<T> holder,
                                   String queueSDCardFileName,
                                   String queueSPFileName, String spPurchaseDataKey,
                                   Type purchaseDataType,
                                   Type purchaseDataMapType) {
        //使用ApplicationContext
        this.context = context.getApplicationContext();
        this.holder = holder;
        sdCardFileName = queueSDCardFileName;
        spFileName = queueSPFileName;
        spKey = spPurchaseDataKey;
        this.purchaseDataType = purchaseDataType;
        this.purchaseDataMapType = purchaseDataMapType;
    }


    /**
     * 校验成功并通知服务器发货
     *
     * @param purchaseData     订单数据
     * @param payloadData      订单数据载荷
     * @param receiptData      订单凭证
     * @param signature        凭证签名
     * @param ignoreOrderValid 是否忽略订单有效期
     */
    public void doNotifyDelivery(final RSPurchaseData<T> purchaseData,
                                 final RSPayloadData payloadData,
                                 String receiptData, String signature,
                                 boolean ignoreOrderValid) {
        // Day-limited orders are skipped without a request or a result callback unless
        // ignoreOrderValid is set; they stay in the queue.
        if (purchaseData.isDayLimit() && !ignoreOrderValid) {
            return;
        }

        // An expired order is dropped from the queue, consumed on the store side and reported with
        // 5007, without contacting the server.
        if (purchaseData.isInvalid() && !ignoreOrderValid) {//检查订单是否有效
            outQueue(purchaseData);
            holder.consumeItem(purchaseData);
            notifyDeliveryResult(5007, "Order out of date", purchaseData);
            return;

        }

        // The attempt is counted on the queued copy before the request goes out, so the callbacks
        // below see the count that includes this attempt.
        recordNotifyAttempt(purchaseData);
        HashMap<String, String> params = new HashMap<>();
        params.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        params.put("cch_id", RastarSdkCore.getInstance().getCCHID());
        params.put("app_id", RastarSdkCore.getInstance().getAppID());
        params.put("sdk_ver", RastarSdkCore.getInstance().getSDKVersion());
        params.put("uid", payloadData.getUid());
        params.put("product_id", payloadData.getProduct_id());
        params.put("product_name", payloadData.getProduct_name());
        params.put("r_order_no", payloadData.getOrder_no());
        params.put("receipt_data", receiptData);
        params.put("receipt_sign", signature);
        // Posted to the payload's own notify_url without common parameters; tm carries the current
        // timestamp.
        InternalAPI.postRequestNoCommonParams(payloadData.getNotify_url(), params, new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, ResponseData response) {
                // Consumption and queue removal are decided separately: consume_code 200 triggers
                // consumption, while the HTTP-level response code decides whether the order leaves
                // the queue.
                try {
                    Gson gson = new Gson();
                    RSCheckReceiptData checkReceiptData = gson.fromJson(response.getData(), RSCheckReceiptData.class);
                    if (checkReceiptData != null) {
                        LogUtils.d(LOG_PREFIX + "notify delivery --> receiptData -> " + checkReceiptData.toString());
                        if (200 == checkReceiptData.getConsume_code()) {//发起商品消耗
                            // Checks the flag on the queued copy, so an order already marked
                            // through setConsumed is not consumed twice.
                            if (!isOrderConsumed(purchaseData)) {
                                holder.consumeItem(purchaseData);
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // A parse failure is only logged and tracked; the response code check below
                    // still runs.
                    LogUtils.d(LOG_PREFIX + "notify receipt --> parse receiptData exception -> " + e.toString());
                    String errorMsg = "Notify delivery failed: " + e.getMessage() + ", data = " + response.getData() + ",sdkOrderId = " + payloadData.getOrder_no() + ",orderId = " + purchaseData.getOrderId()
                            + ",notifyTimes = " + purchaseData.getNotifyTimes() + ",orderDataType = " + purchaseData.getPurchaseData().getClass();
                    //上报埋点数据.
                    InternalAPI.trackApiRequestError("pay", null, "pay-rastar-delivery", "respdata-error", payloadData.getNotify_url(), params, false, 15, purchaseData.getNotifyTimes(), -1, errorMsg, response.getData());
                }
                // Any code from 200 to 210 counts as delivered. For example, 201 removes the order
                // and reports 5001, while 211 or 400 schedules a retry.
                if (response.getCode() >= 200 && response.getCode() <= 210) {//通知发货成功
                    LogUtils.d(LOG_PREFIX + "Do the process of out queue.");
                    //记录订单ID
                    InternalAPI.addPaySuccessOrderId(payloadData.getOrder_no());
                    outQueue(purchaseData);//从队列中移除
                    notifyDeliveryResult(5001, "Pay successfully.", purchaseData);
                    RastarSdkTrack.getInstance().channelEventTracking("pay_success", null);
                } else {//通知发货失败
                    LogUtils.d(LOG_PREFIX + "notify delivery --> server error.");
                    // Schedules a retry after the order's getNotifyRetryDelay unless one is
                    // already pending for it; the order stays queued.
                    notifyDelivery(purchaseData, true, false);//发起延迟发货
                    notifyDeliveryResult(5007, "Pay failed: notify delivery failed：" + response.toString(), purchaseData);
                    String errorMsg = "Notify delivery failed: " + "code = " + response.getCode() + ", msg = " + response.getMsg() + ",sdkOrderId = " + payloadData.getOrder_no() + ",orderId = " + purchaseData.getOrderId()
                            + ",notifyTimes = " + purchaseData.getNotifyTimes() + ",orderDataType = " + purchaseData.getPurchaseData().getClass();
                    //上报埋点数据.
                    InternalAPI.trackApiRequestError("pay", null, "pay-rastar-delivery", "respdata-code-invalid", payloadData.getNotify_url(), params, false, 15, purchaseData.getNotifyTimes(), response.getCode(), errorMsg, response.getData());
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                LogUtils.d(LOG_PREFIX + "Notify delivery fail -> " + exception.toString() + "\npurchase -> " + purchaseData.toString());
                // A network failure takes the same path as a rejected response: a delayed retry, a
                // 5007 report and an error track event.
                notifyDelivery(purchaseData, true, false);//发起延迟发货
                notifyDeliveryResult(5007, "Pay failed: notify delivery failed: " + exception.getMessage(), purchaseData);
                String errorMsg = "Notify delivery failed: " + exception.getMessage() + ",sdkOrderId = " + payloadData.getOrder_no() + ",orderId = " + purchaseData.getOrderId()
                        + ",notifyTimes = " + purchaseData.getNotifyTimes() + ",orderDataType = " + purchaseData.getPurchaseData().getClass();
                //上报埋点数据.
                InternalAPI.trackApiRequestError("pay", null, "pay-rastar-delivery", "respdata-code-invalid", payloadData.getNotify_url(), params, false, 15, purchaseData.getNotifyTimes(), -1, errorMsg, errorMsg);
            }
        });
    }

    /**
     * Scans the values instead of using the map key; orderId must not be null because equals is
     * called on it. Returns null when nothing matches.
     */
    public RSPurchaseData<T> getPurchaseByOrderId(String orderId) {
        synchronized (purchases) {
            for (RSPurchaseData<T> purchaseData : purchases.values()) {
                if (orderId.equals(purchaseData.getOrderId())) {
                    return purchaseData;
                }
            }
        }
        return null;
    }

    /**
     * Several queued orders can share one product id; an empty or null id gives an empty list.
     */
    public List<RSPurchaseData<T>> getPurchaseByProductId(String productId) {
        List<RSPurchaseData<T>> list = new ArrayList<>();
        if (TextUtils.isEmpty(productId)) {
            return list;
        }
        synchronized (purchases) {
            for (RSPurchaseData<T> purchaseData : purchases.values()) {
                if (productId.equals(purchaseData.getProductId())) {
                    list.add(purchaseData);
                }
            }
        }

        return list;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_QUERY_INVENTORY:
                holder.queryInventoryAsync();//查询库存
                return true;
            case MSG_NOTIFY_DELIVERY:
                String orderId = (String) msg.obj;
                if (!TextUtils.isEmpty(orderId)) {
                    RSPurchaseData<T> purchaseData = findPurchase(orderId);
                    if (purchaseData != null) {
                        holder.doNotifyDelivery(purchaseData, msg.arg1 == 1);
                    }
                }
                return true;
        }
        // Returning false lets the Handler process any other message type itself.
        return false;
    }

    /**
     * 内存缓存队列中添加购买实例, 并切换异步任务写入SDCard文件
     *
     * @param purchaseData 订单数据
     */
    public void inQueue(RSPurchaseData<T> purchaseData) {
        if (purchaseData == null) {
            return;
        }

        synchronized (purchases) {
            String key = purchaseData.getOrderId();
            // A duplicate order id keeps the existing entry, with its attempt count and consumed
            // flag, but a write is still scheduled.
            if (!purchases.containsKey(key)) {
                purchases.put(key, purchaseData);
            }

            // Only enqueues the write; the snapshot is taken later, on the worker thread, under
            // this same lock.
            writeToStorage();
        }

    }

    /**
     * 发起对所有待发货订单的发货请求
     */
    public void notifyAllDeliveryDelay() {
        for (RSPurchaseData<T> purchaseData : getAllPurchases()) {
            // An order whose id already has a pending delivery message is not scheduled again;
            // each of the others waits for its own retry delay.
            if (!handler.hasMessages(MSG_NOTIFY_DELIVERY, purchaseData.getOrderId())) {
                long delayTime = purchaseData.getNotifyRetryDelay();
                handler.sendMessageDelayed(
                        handler.obtainMessage(MSG_NOTIFY_DELIVERY, purchaseData.getOrderId()), delayTime);
            }
        }
    }

    /**
     * With delay, a retry is scheduled after the order's retry delay unless one is pending, and
     * forceNotify is ignored. Without delay, any pending retry is cancelled and the message is
     * sent at once, with forceNotify carried in arg1.
     */
    public void notifyDelivery(RSPurchaseData<T> rsPurchaseData, boolean delay, boolean forceNotify) {
        if (delay) {
            if (!handler.hasMessages(MSG_NOTIFY_DELIVERY, rsPurchaseData.getOrderId())) {
                long delayTime = rsPurchaseData.getNotifyRetryDelay();
                handler.sendMessageDelayed(
                        handler.obtainMessage(MSG_NOTIFY_DELIVERY, rsPurchaseData.getOrderId()), delayTime);
            }
        } else {
            cancelDelayedNotify(rsPurchaseData);
            handler.sendMessage(
                    handler.obtainMessage(MSG_NOTIFY_DELIVERY, forceNotify ? 1 : 0, 0, rsPurchaseData.getOrderId()));
        }

    }

    /**
     * Removes by order id; an id not in the queue still causes a write.
     */
    public void outQueue(RSPurchaseData<T> rsPurchaseData) {
        synchronized (purchases) {
            purchases.remove(rsPurchaseData.getOrderId());
            writeToStorage();
        }
    }

    /**
     * A delayed query waits one minute and is never stacked; an immediate query replaces any
     * pending one.
     */
    public void queryInventory(boolean delay) {
        if (delay) {
            if (handler.hasMessages(MSG_QUERY_INVENTORY)) {
                return;
            }
            handler.sendEmptyMessageDelayed(MSG_QUERY_INVENTORY, 60000);//延迟查询库存(1分钟以后)
        } else {
            if (handler.hasMessages(MSG_QUERY_INVENTORY)) {
                handler.removeMessages(MSG_QUERY_INVENTORY);
            }
            handler.sendEmptyMessage(MSG_QUERY_INVENTORY);
        }
    }

    /**
     * 开启异步任务, 读取订单数据
     */
    public void readFromStorage() {
        // Runs in the same task chain as writes. Call it before changing the queue, because a
        // write queued earlier would save the in-memory map over the stored orders first.
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                loadStorageData();
                // Clearing the flag and calling runNextTask here hands control to the next queued
                // task; without both steps the chain would stop.
                taskRunning = false;
                runNextTask();
            }
        });
    }

    /**
     * 设置订单是否已消耗
     *
     * @param rsPurchaseData 订单数据
     * @param isConsumed     是否已消耗
     */
    public void setConsumed(RSPurchaseData<T> rsPurchaseData, boolean isConsumed) {
        // Changes the flag on the queued copy, not on the argument; an order not in the queue is
        // left out, but a write is still scheduled.
        synchronized (purchases) {
            String key = rsPurchaseData.getOrderId();
            if (purchases.containsKey(key)) {
                RSPurchaseData<T> local = purchases.get(key);
                local.setConsumed(isConsumed);
            }
            writeToStorage();
        }
    }

    /**
     * 异步任务:订单数据保存到SDCard文件
     */
    public void writeToStorage() {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                HashMap<String, RSPurchaseData<T>> cloneMap;
                synchronized (purchases) {
                    // The copy is taken under the lock so that serialization runs without holding
                    // it, though the order objects themselves are shared.
                    cloneMap = new HashMap<>(purchases);
                }
                saveToStorage(cloneMap);
                taskRunning = false;
                runNextTask();
            }
        });
    }

    /**
     * 订单数据是否已消耗
     *
     * @param purchaseData 订单数据
     */
    private boolean isOrderConsumed(RSPurchaseData<T> purchaseData) {
        // An order not in the queue is reported as not consumed.
        synchronized (purchases) {
            String key = purchaseData.getOrderId();
            if (purchases.containsKey(key)) {
                RSPurchaseData<T> local = purchases.get(key);
                return local.isConsumed();
            }
        }

        return false;
    }

    /**
     * 记录订单通知发货的次数
     *
     * @param purchaseData 订单数据
     */
    private void recordNotifyAttempt(RSPurchaseData<T> purchaseData) {
        synchronized (purchases) {
            String key = purchaseData.getOrderId();
            if (purchases.containsKey(key)) {
                RSPurchaseData<T> local = purchases.get(key);
                local.timePlus();
            }
        }

        // Persists the new attempt count so that it survives a restart.
        writeToStorage();
    }

    private void notifyDeliveryResult(int code, String msg, RSPurchaseData<T> rsPurchaseData) {
        // Results reach the holder only while getNotifyTimes is at most 1, so later retries stay
        // silent.
        if (rsPurchaseData.getNotifyTimes() > 1) {
            return;
        }

        holder.onDeliveryResult(code, msg, rsPurchaseData);
    }

    /**
     * 内存缓存队列中批量添加购买实例, 并切换异步任务写入SDCard文件
     *
     * @param purchaseDatas 订单数据
     */
    public void inQueue(Collection<RSPurchaseData<T>> purchaseDatas) {
        // Batch form of inQueue with the same rule for duplicates, scheduling one write for the
        // whole batch.
        if (purchaseDatas == null || purchaseDatas.isEmpty()) {
            return;
        }

        synchronized (purchases) {
            for (RSPurchaseData<T> rsPurchaseData : purchaseDatas) {
                String key = rsPurchaseData.getOrderId();
                if (!purchases.containsKey(key)) {
                    purchases.put(key, rsPurchaseData);
                }
            }

            writeToStorage();
        }
    }

    /**
     * 执行异步任务队列中的下一个任务
     */
    private void runNextTask() {
        // Starts at most one worker at a time. The flag is set before the thread starts, so a
        // concurrent enqueue only queues its task.
        synchronized (taskQueue) {
            if (taskRunning) {
                return;
            }
            if (taskQueue.isEmpty()) {
                return;
            }
            taskRunning = true;
            Runnable runnable = taskQueue.poll();
            new Thread(runnable).start();
        }
    }

    /**
     * 加载订单数据(SharedPreferences为空时读取SDCard文件)
     */
    private void loadStorageData() {
        // SharedPreferences come first; the SD card file is read only when the stored value is
        // empty and read permission is granted.
        if (spHelper == null) {
            spHelper = new SPHelper(context, spFileName);
        }
        String purchaseQueueJson = spHelper.getString(spKey);
        if (TextUtils.isEmpty(purchaseQueueJson)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                if (SDCardUtils.isSDCardEnable()) {
                    String filePath = SDCardUtils.getShareDataPath() + sdCardFileName;
                    boolean fileExists = FileUtils.isFileExists(filePath);
                    if (fileExists) {
                        purchaseQueueJson = FileUtils.readFile2String(filePath, "UTF-8");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(purchaseQueueJson)) {
            // Reverses the encodeSpecial step applied in saveToStorage before the JSON is parsed.
            purchaseQueueJson = SDKUtils.decodeSpecial(purchaseQueueJson);
            LogUtils.d(LOG_PREFIX + "data -> " + purchaseQueueJson);
            try {
                Gson gson = new Gson();
                // The whole map is parsed first. Then each inner purchase object is turned back to
                // JSON and re-parsed as purchaseDataType to give it its real type.
                HashMap<String, RSPurchaseData<T>> cloneMap = gson.fromJson(purchaseQueueJson, purchaseDataMapType);
                if (cloneMap != null) {
                    for (Map.Entry<String, RSPurchaseData<T>> entry : cloneMap.entrySet()) {
                        entry.getValue().setPurchaseData(gson.fromJson(gson.toJson(entry.getValue().getPurchaseData()), purchaseDataType));
                    }
                    synchronized (purchases) {
                        // Loaded entries replace in-memory entries with the same order id; entries
                        // missing from storage are kept.
                        purchases.putAll(cloneMap);
                    }
                    LogUtils.d(LOG_PREFIX + "purchaseQueueJson -> " + purchaseQueueJson);
                }
            } catch (Exception e) {
                // Corrupt stored data is logged, and the in-memory queue stays as it was.
                e.printStackTrace();
            }
        }
    }

    private void cancelDelayedNotify(RSPurchaseData<T> rsPurchaseData) {
        String key = rsPurchaseData.getOrderId();
        if (handler.hasMessages(MSG_NOTIFY_DELIVERY, key)) {
            handler.removeMessages(MSG_NOTIFY_DELIVERY, key);
        }
    }

    private List<RSPurchaseData<T>> getAllPurchases() {
        synchronized (purchases) {
            // Returns a copy so that callers can iterate without holding the lock.
            return new ArrayList<>(purchases.values());
        }
    }

    private RSPurchaseData<T> findPurchase(String orderId) {
        synchronized (purchases) {
            return purchases.get(orderId);
        }
    }

    /**
     * 添加异步任务
     */
    private void enqueueTask(Runnable task) {
        if (task == null) {
            return;
        }
        synchronized (taskQueue) {
            try {
                // The queue is unbounded, so put does not wait for space.
                taskQueue.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // If a task is already running, this call does nothing and the running task picks up the
        // new one when it finishes.
        runNextTask();
    }

    /**
     * 订单数据保存到SharedPreferences和SDCard文件
     *
     * @param purchases 要保存的数据
     */
    private void saveToStorage(HashMap<String, RSPurchaseData<T>> purchases) {
        Gson gson = new Gson();
        String purchaseQueueJson = gson.toJson(purchases);
        LogUtils.d(LOG_PREFIX + "writeStorageData -> purchaseQueueJson -> " + purchaseQueueJson);
        // The same encoded string goes to both SharedPreferences and the file.
        purchaseQueueJson = SDKUtils.encodeSpecial(purchaseQueueJson);
        if (spHelper == null) {
            spHelper = new SPHelper(context, spFileName);
        }
        // SharedPreferences are written regardless of storage permission.
        spHelper.put(spKey, purchaseQueueJson);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                if (SDCardUtils.isSDCardEnable()) {
                    String filePath = SDCardUtils.getShareDataPath() + sdCardFileName;
                    LogUtils.d(LOG_PREFIX + "filePath -> " + filePath);
                    // The old file is deleted and recreated each time, so the file always mirrors
                    // the latest snapshot; an empty queue still writes an empty JSON object.
                    FileUtils.createFileByDeleteOldFile(filePath);
                    boolean isSuccess = FileUtils.writeFileFromString(filePath, purchaseQueueJson, false, "UTF-8");
                    if (isSuccess) {
                        LogUtils.d("Write google pay order info to SDCard success");
                    } else {
                        LogUtils.e("Write google pay order info to SDCard failed");
                    }
                }
            } catch (Exception e) {
                LogUtils.e("Write google pay order info to SDCard failed with exception: " + e.getMessage());
            }
        } else {
            // Without write permission only SharedPreferences hold the queue.
            LogUtils.w(LOG_PREFIX + "Write pay order info to SDCard file failed: No SDCard write permission");
        }
    }

}
