package com.solrotra.sdk.oversea.na.track.cache.room;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the rows of one event table (event_id, content).
 */
public class EventCacheV2Dao {

    private final SQLiteOpenHelper helper;

    private final String table;

    EventCacheV2Dao(SQLiteOpenHelper helper, String table) {
        this.helper = helper;
        this.table = table;
    }

    public List<EventCacheEntityV2> getAllCache() {
        return query(null, null);
    }

    public List<EventCacheEntityV2> getEventByEventId(String eventId) {
        return query(EventCacheDB.COLUMN_EVENT_ID + " = ?", new String[]{eventId});
    }

    public void addEventCache(EventCacheEntityV2 entity) {
        ContentValues values = new ContentValues();
        values.put(EventCacheDB.COLUMN_EVENT_ID, entity.eventId);
        values.put(EventCacheDB.COLUMN_CONTENT, entity.content);
        helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateEventCache(EventCacheEntityV2 entity) {
        ContentValues values = new ContentValues();
        values.put(EventCacheDB.COLUMN_CONTENT, entity.content);
        helper.getWritableDatabase().update(table, values, EventCacheDB.COLUMN_EVENT_ID + " = ?", new String[]{entity.eventId});
    }

    public void deleteEventCacheByEventId(String eventId) {
        helper.getWritableDatabase().delete(table, EventCacheDB.COLUMN_EVENT_ID + " = ?", new String[]{eventId});
    }

    public void clearCache() {
        helper.getWritableDatabase().delete(table, null, null);
    }

    private List<EventCacheEntityV2> query(String selection, String[] args) {
        List<EventCacheEntityV2> list = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(table,
                new String[]{EventCacheDB.COLUMN_EVENT_ID, EventCacheDB.COLUMN_CONTENT},
                selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                list.add(new EventCacheEntityV2(cursor.getString(0), cursor.getString(1)));
            }
        }
        return list;
    }
}
