/*
 * A queued data-collection event that records when it was made, how often sending failed, the two
 * URLs it goes to and its form values. The value constructor stamps the creation time and takes
 * the current track and backup URLs. The empty constructor leaves every field unset so the event
 * can be rebuilt from the cache. The URL getters fall back to the current URLs when the stored
 * ones are empty.
 */
package com.solrotra.sdk.oversea.na.track.entity;

import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;

import java.util.HashMap;

/**
 * A data-collection event (role reports, entering the game): its values are posted as form fields
 * to the track URL, or to the backup URL when that fails. Stored as JSON in the event cache.
 */
public class RSEvent {

    /**
     * Cache key for the event; it stays null until setEventId is called, because neither
     * constructor sets it.
     */
    private String eventId;

    private long createTime;

    /**
     * Number of failed sends so far. It starts at 0 and only grows through timePlus.
     */
    private int times;

    private String trackUrl;

    private String trackUrlSlaver;

    private HashMap<String, Object> eventValues;

    public RSEvent() {
    }

    public RSEvent(HashMap<String, Object> eventValues) {
        this.createTime = System.currentTimeMillis();
        this.trackUrl = ApiUrl.API_TRACK_EVENT;
        this.trackUrlSlaver = ApiUrl.API_TRACK_EVENT_BACKUP;
        // The caller's map is stored by reference, so changes the caller makes to it later still
        // show up in this event's values.
        this.eventValues = eventValues;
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
     * Counts one more failed send.
     */
    public void timePlus() {
        times++;
    }

    /**
     * The URL given at creation, or the current one when the event was made before the SDK knew it.
     */
    public String getTrackUrl() {
        return TextUtils.isEmpty(trackUrl) ? ApiUrl.API_TRACK_EVENT : trackUrl;
    }

    public String getTrackUrlSlaver() {
        return TextUtils.isEmpty(trackUrlSlaver) ? ApiUrl.API_TRACK_EVENT_BACKUP : trackUrlSlaver;
    }

    public HashMap<String, Object> getEventValues() {
        return eventValues;
    }
}
