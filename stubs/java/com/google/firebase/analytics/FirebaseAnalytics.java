/*
 * Stand-in for Firebase Analytics: keeps the events logged while collection is enabled, in order,
 * in memory instead of uploading them. Event names follow the real rules (a letter first, then
 * letters, digits or underscores, at most 40 characters, no reserved prefix); others are dropped.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class FirebaseAnalytics {

    private static final Pattern EVENT_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,39}");
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private final List<Event> events = new ArrayList<>();

    /** One logged event: its name and parameters. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // This is kept only in memory, while the real setting persists across restarts.
        collectionEnabled = enabled;
    }

    /**
     * Reserved event names and the real limits on parameter count and length go unchecked here,
     * unlike in the real SDK.
     */
    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled || name == null || !EVENT_NAME.matcher(name).matches()
                || name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
            return;
        }
        synchronized (events) {
            events.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    /** The events kept so far (what the real SDK would upload). */
    public List<Event> getLoggedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }
}
