/*
 * Gives the reads and writes for one event table through the shared SQLiteOpenHelper. Rows hold
 * only event_id and content. Reads turn each row into an entity of type E through rowFactory.
 * Writes open the writable database on each call.
 */
package com.solrotra.sdk.oversea.na.track.cache.room;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/**
 * Reads and writes the rows of one event table (event_id, content), as entities of type E.
 */
public class EventCacheDao<E extends EventCacheEntity> {

    private final SQLiteOpenHelper helper;

    private final String table;

    /**
     * Builds an entity from (event_id, content), in that order.
     */
    private final BiFunction<String, String, E> rowFactory;

    EventCacheDao(SQLiteOpenHelper helper, String table, BiFunction<String, String, E> rowFactory) {
        this.helper = helper;
        this.table = table;
        this.rowFactory = rowFactory;
    }

    public List<E> getAllCache() {
        return query(null, null);
    }

    /**
     * event_id is the primary key, so the list has at most one entry; it is empty when no row has
     * that id.
     */
    public List<E> getEventByEventId(String eventId) {
        return query(EventCacheDB.COLUMN_EVENT_ID + " = ?", new String[]{eventId});
    }

    public void addEventCache(E entity) {
        ContentValues values = new ContentValues();
        values.put(EventCacheDB.COLUMN_EVENT_ID, entity.eventId);
        values.put(EventCacheDB.COLUMN_CONTENT, entity.content);
        // CONFLICT_REPLACE makes adding an existing id overwrite that row, so duplicates never
        // accumulate.
        helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateEventCache(E entity) {
        ContentValues values = new ContentValues();
        values.put(EventCacheDB.COLUMN_CONTENT, entity.content);
        // Only the content changes; when no row has the id, nothing is written.
        helper.getWritableDatabase().update(table, values, EventCacheDB.COLUMN_EVENT_ID + " = ?", new String[]{entity.eventId});
    }

    public void deleteEventCacheByEventId(String eventId) {
        helper.getWritableDatabase().delete(table, EventCacheDB.COLUMN_EVENT_ID + " = ?", new String[]{eventId});
    }

    public void clearCache() {
        // Deletes every row of this table only; the other event table is left as it is.
        helper.getWritableDatabase().delete(table, null, null);
    }

    private List<E> query(String selection, String[] args) {
        List<E> list = new ArrayList<>();
        // try-with-resources closes the cursor even when a row factory throws.
        try (Cursor cursor = helper.getReadableDatabase().query(table,
                new String[]{EventCacheDB.COLUMN_EVENT_ID, EventCacheDB.COLUMN_CONTENT},
                selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                // Indexes 0 and 1 follow the column order of the projection above.
                list.add(rowFactory.apply(cursor.getString(0), cursor.getString(1)));
            }
        }
        return list;
    }
}
