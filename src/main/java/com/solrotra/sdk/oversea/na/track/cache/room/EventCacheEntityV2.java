/*
 * A row of the V2 table; it adds nothing but keeps the two DAOs typed apart.
 */
package com.solrotra.sdk.oversea.na.track.cache.room;

/**
 * One cached V2 event row: its id and the event as JSON.
 */
public class EventCacheEntityV2 extends EventCacheEntity {

    public EventCacheEntityV2(String eventId, String content) {
        super(eventId, content);
    }
}
