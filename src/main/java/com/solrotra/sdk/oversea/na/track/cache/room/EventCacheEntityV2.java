package com.solrotra.sdk.oversea.na.track.cache.room;

/**
 * One cached V2 event row: its id and the event as JSON.
 */
public class EventCacheEntityV2 {

    public String eventId;

    public String content;

    public EventCacheEntityV2(String eventId, String content) {
        this.eventId = eventId;
        this.content = content;
    }
}
