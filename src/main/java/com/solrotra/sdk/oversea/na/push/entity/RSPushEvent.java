/*
 * Represents a scheduled push notification, with its id, channel, title, message, delay in seconds
 * and a creation timestamp taken when the object is built. The remaining wait and whether the
 * event has expired are both measured from that timestamp, so the event's delay counts from
 * construction, not from any later scheduling call. toString serializes the whole object,
 * createTime included, as JSON.
 */
package com.solrotra.sdk.oversea.na.push.entity;

import com.google.gson.Gson;

public class RSPushEvent {

    private int eventId;
    private String channelId;
    private String title;
    private String msg;
    private int delayTime;
    /**
     * Set when the object is built, by either constructor; no setter exists, so only
     * deserialization could change it.
     */
    private long createTime = System.currentTimeMillis();
    private boolean showRunOnForeground;

    public RSPushEvent() {
    }

    public RSPushEvent(int eventId, String channelId, String title, String msg, int delayTime, boolean showRunOnForeground) {
        this.eventId = eventId;
        this.channelId = channelId;
        this.title = title;
        this.msg = msg;
        this.delayTime = delayTime;
        this.showRunOnForeground = showRunOnForeground;
    }



    public String getChannelId() {
        return channelId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getCurrentDelayTime() {

        // delayTime is in seconds and is scaled to milliseconds, e.g. delayTime 5 read 2000 ms
        // after creation gives 3000; past the due time the result is clamped to 0.
        long delay = createTime + delayTime * 1000 - System.currentTimeMillis();
        if(delay < 0){
            return 0;
        }
        return delay;

    }

    public int getDelayTime() {
        return delayTime;
    }

    public int getEventId() {
        return eventId;
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOutOfDate(){
        // One second of grace past the due time: with delayTime 5 this turns true only once more
        // than 6000 ms have passed since createTime.
        return System.currentTimeMillis() > createTime + (delayTime + 1) * 1000;
    }

    public boolean isShowRunOnForeground() {
        return showRunOnForeground;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setShowRunOnForeground(boolean showRunOnForeground) {
        this.showRunOnForeground = showRunOnForeground;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
