/*
 * Keeps each observer at most once in a list that every method locks on, so registering, removing
 * and the subclasses' notification loops never run at the same time.
 */
package com.solrotra.sdk.oversea.na.framework.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of observers; subclasses notify them while holding the list's lock.
 */
public abstract class BaseObservable<T> {

    protected final List<T> observers = new ArrayList<>();

    public void registerObserver(T observer) {
        synchronized (observers) {
            // Without this check a second register would put the same observer in the list twice,
            // and it would be notified twice per event.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void unregisterObserver(T observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public boolean containsObserver(T observer) {
        synchronized (observers) {
            return observers.contains(observer);
        }
    }

    public void unregisterAll() {
        synchronized (observers) {
            observers.clear();
        }
    }
}
