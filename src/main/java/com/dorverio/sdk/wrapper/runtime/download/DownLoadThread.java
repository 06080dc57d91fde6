/*
 * Worker looper thread that keeps its own queue of DownLoadTask objects and runs one HTTP GET at a
 * time into a temp file under DownLoadControl's localPath. Message 1 enqueues a task and message 2
 * only rescans the queue; each scan starts the first task whose Wi-Fi condition holds. Each
 * download attempt ends by posting message 2 again, so the queue drains without outside prompting.
 * Results go to the task's DownLoadHandler through onStart, onComplete, onDownLoaded or onError.
 */
package com.dorverio.sdk.wrapper.runtime.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class DownLoadThread extends HandlerThread implements Handler.Callback {

    private Handler handler = null;
    /**
     * Kept in arrival order, but a Wi-Fi-limited task is passed over by later tasks while Wi-Fi is
     * down.
     */
    private LinkedList<DownLoadTask> downloadList = new LinkedList<DownLoadTask>();
    private boolean bDownLoadingCache = false;

    private int threadIndex = 0;
    public DownLoadThread(int index) {
        super("DownLoadThread" + index);
        threadIndex = index;
    }

    private void sendLog(String msg){
        LogUtils.log("DownLoadThread " + threadIndex + " --> " + msg);
    }

    public void sendTask(DownLoadTask task){
        try {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = task;
            if (handler == null && getLooper() != null) handler = new Handler(getLooper(), this);
            if (handler != null) handler.sendMessage(msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void sendWifiChange(){
        try{
            Message msg = Message.obtain();
            // Carries no task; it only triggers downloadNextFile, e.g. after Wi-Fi returns.
            msg.what = 2;
            if(handler != null) handler.sendMessage(msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * A sendTask call made before this runs makes the handler itself: getLooper() waits for the
     * looper once the thread has started.
     */
    protected void onLooperPrepared() {
        handler = new Handler(getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) return false;
        try {
            if (msg.what == 1) {
                DownLoadTask task = (DownLoadTask) msg.obj;
                downloadList.add(task);
                downloadNextFile();
            }else if(msg.what == 2){
                downloadNextFile();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void downloadNextFile() {
        // Set while a transfer runs. The finally block clears it and asks the looper for the next
        // task.
        if (bDownLoadingCache) return;
        if (downloadList.size() > 0) {
            // Removes and starts only the first eligible task; the others wait for the next
            // message 2.
            for (int i = 0; i < downloadList.size(); i++) {
                DownLoadTask task = downloadList.get(i);
                if (canDownLoad(task)) {
                    downloadList.remove(i);
                    downloadCache(task);
                    return;
                }
            }
        }
    }

    private boolean canDownLoad(DownLoadTask task)
    {
        if (task.isWifiLimit && !(DownLoadControl.getInstance().isWifiConnect()) ) {
            return  false;
        }
        return true;
    }

    private void downloadCache(DownLoadTask task) {
        DownLoadHandler handler = task.getHandler();
        try {
            if(handler != null && handler.isDownLoaded(task)){
                // 文件已经下载过
                handler.onDownLoaded(task);
                this.handler.sendEmptyMessage(2);
                return;
            }
            String urlStr = task.url;
            // The temp name includes the thread index, e.g. relativePath img/a.png on thread 0
            // becomes localPath/img/a.png_0.tmp, so workers with different indexes write different
            // files.
            String destFileName = DownLoadControl.getInstance().localPath + "/" + task.relativePath + "_" + this.threadIndex + DownLoadControl.tempExt;
            if(handler != null) handler.onStart(task);

            File tmpfile = getOrCreateTempFile(destFileName);
            if(tmpfile == null) {
                if (handler != null) handler.onError(task,new Exception("CreateTempFile Fail"));
                this.handler.sendEmptyMessage(2);
                return;
            }
            // Set only after the temp file exists. The earlier returns ask for the next task
            // themselves.
            bDownLoadingCache = true;
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //设置超时间为5秒
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestMethod("GET");

            // Sleep per chunk in milliseconds: limitSpeed 400 gives 1000 / 100 = 10 ms after each
            // 4096-byte read, about 400 KiB a second; any value from 1 to 7 gives 1000 ms.
            int sleepMills = (task.limitSpeed > 0) ? (1000 / Math.max(1, task.limitSpeed / 4)) : 0;
            sendLog("开始下载:" + task.relativePath);
            //获取返回值
            int code = conn.getResponseCode();
            if (code != 200) {
                sendLog("下载文件失败 url = " + urlStr + " getResponseCode = " + code);
                if (handler != null) {
                    // 404, 204 and 304 are reported as already downloaded rather than as errors.
                    if (code == 404 || code == 204 || code == 304) {
                        handler.onDownLoaded(task);
                    } else {
                        handler.onError(task, new Exception("wrong responseCode = " + code));
                    }
                }
                conn.disconnect();
                // The finally block still clears the busy flag and asks for the next task.
                return;
            }

            try (InputStream in = conn.getInputStream();
                 FileOutputStream fout = new FileOutputStream(tmpfile)) {
                byte[] buf = new byte[4096];
                int r;
                long lastSleepTimeMills = System.currentTimeMillis();
                conn.getContentLength();
                while (true) {
                    r = in.read(buf);
                    if (r == -1) break;
                    fout.write(buf, 0, r);

                    // limit speed
                    if (sleepMills > 0) {
                        long elapsed = System.currentTimeMillis() - lastSleepTimeMills;
                        // A full buffer read within 5 ms of the last sleep waits sleepMills;
                        // otherwise the wait also adds the time since then, e.g. 30 ms elapsed
                        // with sleepMills 10 sleeps 40 ms.
                        if (elapsed <= 5 && r >= 4096) {
                            Thread.sleep(sleepMills);
                        } else {
                            Thread.sleep(elapsed + sleepMills);
                        }
                        lastSleepTimeMills = System.currentTimeMillis();
                    }
                }
                sendLog("下载文件成功 url = " + urlStr);

                if (handler != null) {
                    // onComplete receives the temp file itself; this class neither renames nor
                    // removes it.
                    handler.onComplete(task, tmpfile);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                if(handler != null) handler.onError(task, e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendLog("下载文件失败 error = " + e.toString());
            if(handler != null) handler.onError(task,e);
        }
        finally {
            bDownLoadingCache = false;
            this.handler.sendEmptyMessage(2);
        }

    }

    /**
     * Creates missing parent directories and an empty file, returns an existing file unchanged,
     * and returns null when creation throws.
     */
    private File getOrCreateTempFile(String pathFromCache) {
        File f = new File(pathFromCache);
        try {
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            return f;
        } catch (Exception e) {
            return null;
        }
    }
}
