/*
 * Lazily creates one shared EventCacheDB through double-checked locking and hands it out. Every
 * caller then works on the same helper and the same file.
 */
package com.solrotra.sdk.oversea.na.track.cache.room;

import android.content.Context;

/**
 * Holds the one event cache database of the app.
 */
public class EventCacheDatabaseProvider {

    private static volatile EventCacheDatabaseProvider instance;

    private final EventCacheDB database;

    private EventCacheDatabaseProvider(Context context) {
        // The application context is kept, so the database never holds on to an Activity.
        database = new EventCacheDB(context.getApplicationContext());
    }

    /**
     * The context is used only by the first call; later calls return the instance that already
     * exists.
     */
    public static EventCacheDatabaseProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (EventCacheDatabaseProvider.class) {
                if (instance == null) {
                    instance = new EventCacheDatabaseProvider(context);
                }
            }
        }
        return instance;
    }

    public EventCacheDB getDatabase() {
        return database;
    }
}
