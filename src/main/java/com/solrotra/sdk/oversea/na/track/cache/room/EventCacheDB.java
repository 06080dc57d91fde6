/*
 * Opens the SQLite file that caches tracking events. It creates two tables with the same two
 * columns: event_id as the text primary key and content as text. It builds one EventCacheDao per
 * table, the first giving EventCacheEntity rows and the second EventCacheEntityV2 rows. Both DAOs
 * share this helper, so they use the same open database.
 */
package com.solrotra.sdk.oversea.na.track.cache.room;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The event cache database: one table for the events of EventCache, one for EventCacheV2.
 */
public class EventCacheDB extends SQLiteOpenHelper {

    static final String DB_NAME = "rastar_event_cache.db";
    static final int DB_VERSION = 1;

    static final String TABLE_EVENT = "event_cache";
    static final String TABLE_EVENT_V2 = "event_cache_v2";
    static final String COLUMN_EVENT_ID = "event_id";
    static final String COLUMN_CONTENT = "content";

    private final EventCacheDao<EventCacheEntity> eventCacheDao;

    private final EventCacheDao<EventCacheEntityV2> eventCacheV2Dao;

    EventCacheDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // The constructor references tell each DAO how to turn an (event_id, content) row into its
        // entity type.
        eventCacheDao = new EventCacheDao<>(this, TABLE_EVENT, EventCacheEntity::new);
        eventCacheV2Dao = new EventCacheDao<>(this, TABLE_EVENT_V2, EventCacheEntityV2::new);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; the primary key makes event_id unique
        // in each table.
        db.execSQL("CREATE TABLE " + TABLE_EVENT + " (" + COLUMN_EVENT_ID + " TEXT PRIMARY KEY, " + COLUMN_CONTENT + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_EVENT_V2 + " (" + COLUMN_EVENT_ID + " TEXT PRIMARY KEY, " + COLUMN_CONTENT + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public EventCacheDao<EventCacheEntity> getEventCacheDao() {
        return eventCacheDao;
    }

    public EventCacheDao<EventCacheEntityV2> getEventCacheV2Dao() {
        return eventCacheV2Dao;
    }
}
