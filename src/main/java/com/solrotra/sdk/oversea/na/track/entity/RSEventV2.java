/*
 * A queued SDK log event. The value constructor stamps the creation time, takes the current log
 * and backup URLs, and keeps the fixed fields plus the properties as a ready JSON string. The
 * empty constructor leaves everything unset so a cached event can be rebuilt. getTrackUrl and
 * getTrackUrlSlaver fall back to the current log URLs when a rebuilt event holds none. times
 * counts failed sends and changes only through timePlus.
 */
package com.solrotra.sdk.oversea.na.track.entity;

import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;

/**
 * A log event of the SDK (actions, errors, dots): fixed fields plus its properties as JSON, sent
 * to the log URL or its backup. Stored as JSON in the event cache.
 */
public class RSEventV2 {

    private String eventId;

    private long createTime;

    private int times;

    private String trackUrl;

    private String trackUrlSlaver;

    /**
     * The fields keep snake_case names, and their getters keep the same spelling (getSession_id,
     * getCch_id and so on).
     */
    private String session_id;

    private String from;

    private String caller_ver;

    private String type;

    private String cch_id;

    private String app_id;

    private String ver;

    /**
     * Kept as text rather than a map, so the properties are exactly the JSON string the caller
     * built.
     */
    private String properties;

    public RSEventV2() {
    }

    public RSEventV2(String sessionId, String from, String callerVer, String type, String cchId, String appId,
                     String ver, String properties) {
        this.createTime = System.currentTimeMillis();
        this.trackUrl = ApiUrl.API_TRACK_LOG;
        this.trackUrlSlaver = ApiUrl.API_TRACK_LOG_BACKUP;
        this.session_id = sessionId;
        this.from = from;
        this.caller_ver = callerVer;
        this.type = type;
        this.cch_id = cchId;
        this.app_id = appId;
        this.ver = ver;
        this.properties = properties;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getTimes() {
        return times;
    }

    /**
     * Called once per failed send; nothing here caps the count or resets it.
     */
    public void timePlus() {
        times++;
    }

    public String getTrackUrl() {
        return TextUtils.isEmpty(trackUrl) ? ApiUrl.API_TRACK_LOG : trackUrl;
    }

    public String getTrackUrlSlaver() {
        return TextUtils.isEmpty(trackUrlSlaver) ? ApiUrl.API_TRACK_LOG_BACKUP : trackUrlSlaver;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getFrom() {
        return from;
    }

    public String getCaller_ver() {
        return caller_ver;
    }

    public String getType() {
        return type;
    }

    public String getCch_id() {
        return cch_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getVer() {
        return ver;
    }

    public String getProperties() {
        return properties;
    }
}
