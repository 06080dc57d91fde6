/*
 * Process-wide dispatcher that spreads DownLoadTask objects over a pool of DownLoadThread workers.
 * setActivity must come before begin, which derives localPath from the activity cache directory,
 * wipes that directory and starts one worker. startDownLoad assigns threads round-robin but keeps
 * each relativePath on the thread it first went to, while startAutoCache always uses thread 0.
 * Wi-Fi events are forwarded to every worker so each rescans its own queue.
 */
package com.dorverio.sdk.wrapper.runtime.download;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.dorverio.sdk.wrapper.utils.FileUtils;
import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownLoadControl {
    public static DownLoadControl sControl = null;
    public static final String DOWNLOAD_CACHE_DIRNAME = "/DownLoadCache";
    public static final String tempExt = ".tmp";

    public RuntimeActivity activity = null;
    private ArrayList<DownLoadThread> downLoadThreads = new ArrayList<>();
    private int nextThreadIdx = 0;
    private int maxThreadCount = 1;
    public String localPath = "";
    /**
     * relativePath to the thread index it was sent to, so repeat requests for one file land in the
     * same worker queue.
     */
    private Map<String,Integer> loadingThreadMap = new HashMap<>();

    public static DownLoadControl getInstance() {
        if (sControl == null) {
            sControl = new DownLoadControl();
        }
        return sControl;
    }

    public void setActivity(RuntimeActivity activity ){
        this.activity = activity;
    }

    private void sendLog(String msg){
        LogUtils.log("DownLoadControl --> " + msg);
    }

    public void begin(){
        // activity must already be set, otherwise this throws before the try block.
        localPath = activity.getCacheDir().getAbsolutePath()+DOWNLOAD_CACHE_DIRNAME;
        try {
            boolean clearCacheSuc =  FileUtils.deleteDirectory(getInstance().localPath);
            sendLog("ClearDownLoadCache suc = " + clearCacheSuc );
        }catch (Exception e){
            e.printStackTrace();
        }
        setMaxThreadCount(1); //只开一条线程下载
    }

    public void startDownLoad(DownLoadTask task) {
        try {
            if (loadingThreadMap.containsKey(task.relativePath)) {
                // 如果此文件已分配过下载线程，那就继续使用该线程
                startDownLoadByTheadIdx(task, loadingThreadMap.get(task.relativePath));
                return;
            }

            // Round-robin over new paths: with maxThreadCount 3 they go to threads 0, 1, 2, 0.
            startDownLoadByTheadIdx(task,nextThreadIdx);

            nextThreadIdx++;
            if(nextThreadIdx >= maxThreadCount){
                nextThreadIdx = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void startAutoCache(DownLoadTask task)
    {
        // Neither advances nextThreadIdx nor records or consults loadingThreadMap before choosing
        // thread 0.
        startDownLoadByTheadIdx(task,0);
    }

    private void startDownLoadByTheadIdx(DownLoadTask task, int threadIdx)
    {
        try {
            DownLoadHandler handler = task.getHandler();
            // A task its handler already reports as downloaded completes at once and is never
            // queued.
            if (handler != null && handler.isDownLoaded(task)) {
                handler.onDownLoaded(task);
                return;
            }
            // An index at or past the pool size throws here and is caught below, so the task gets
            // no callback.
            DownLoadThread thread = downLoadThreads.get(threadIdx);
            if (thread != null) {
                thread.sendTask(task);
                loadingThreadMap.put(task.relativePath,threadIdx);
            } else {
                sendLog("DownLoadThread not exist threadIdx = " + threadIdx);
                if(handler != null) handler.onError(task,new Exception("DownLoadThread not exist threadIdx = " + threadIdx));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Only grows the pool, one started thread per missing index; lowering the count keeps old
     * threads, but startDownLoad then cycles over the first maxThreadCount only.
     */
    public void setMaxThreadCount(int maxThreadCount){
        this.maxThreadCount = maxThreadCount;
        try {
            for(int i = downLoadThreads.size(); i < maxThreadCount; i ++){
                DownLoadThread thread = new DownLoadThread(i);
                thread.start();
                downLoadThreads.add(thread);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Both Wi-Fi callbacks send the same rescan message; each worker checks the Wi-Fi state itself
     * in canDownLoad.
     */
    public void onWifiConnect(){
        try {
            if(downLoadThreads != null){
                for(int i = 0 ; i < downLoadThreads.size(); i ++)
                {
                    DownLoadThread thread = downLoadThreads.get(i);
                    if(thread != null) thread.sendWifiChange();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void onWifiLossConnect(){
        try {
            if(downLoadThreads != null){
                for(int i = 0; i < downLoadThreads.size(); i ++)
                {
                    DownLoadThread thread = downLoadThreads.get(i);
                    if(thread != null) thread.sendWifiChange();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * false when no activity is set, which keeps every Wi-Fi-limited task queued.
     */
    public boolean isWifiConnect(){
        if(activity != null) return RuntimeActivity.isWifiConnect(activity.getApplicationContext());
        return false;
    }


}
