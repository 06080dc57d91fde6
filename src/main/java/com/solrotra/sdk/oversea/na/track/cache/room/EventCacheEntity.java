/*
 * One row of an event table, with public fields that the DAO reads and writes directly.
 */
package com.solrotra.sdk.oversea.na.track.cache.room;

/**
 * One cached event row: its id and the event as JSON.
 */
public class EventCacheEntity {

    public String eventId;

    public String content;

    public EventCacheEntity(String eventId, String content) {
        this.eventId = eventId;
        this.content = content;
    }
}
