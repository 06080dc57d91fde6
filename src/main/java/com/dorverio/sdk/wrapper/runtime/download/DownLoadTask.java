/*
 * Describes one download: the source url, the relativePath under the download cache, whether it
 * may run only on Wi-Fi, a speed limit and the callback handler.
 */
package com.dorverio.sdk.wrapper.runtime.download;

public class DownLoadTask {

    public String url = "";
    public String relativePath = "";
    public boolean isWifiLimit = false;
    /**
     * 0 or less turns throttling off in DownLoadThread; larger values set a sleep between read
     * chunks.
     */
    public int limitSpeed = 0;
    @Deprecated
    public int priority = 0;
    public boolean callJS = false;

    private DownLoadHandler handler = null;
    public DownLoadTask(String url, String relativePath,boolean isWifiLimit,int limitSpeed){
        this.url = url;
        this.relativePath = relativePath;
        this.isWifiLimit = isWifiLimit;
        this.limitSpeed = limitSpeed;
    }
    /**
     * The shorter constructors default to Wi-Fi only, and this one also to no speed limit.
     */
    public DownLoadTask(String url,String relativePath){
        this(url,relativePath,0);
    }
    public DownLoadTask(String url,String relativePath,int speed){
        this(url,relativePath,true,speed);
    }
    public void setHandler(DownLoadHandler handler){
        this.handler = handler;
    }
    public DownLoadHandler getHandler(){
        return handler;
    }
}
