/*
 * Stand-in for the Facebook SDK's ProfileTracker: tracks from its construction until
 * stopTracking, and is told each change of the current profile.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> trackers = new ArrayList<>();

    private boolean tracking;

    public ProfileTracker() {
        synchronized (trackers) {
            tracking = true;
            trackers.add(this);
        }
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        synchronized (trackers) {
            tracking = false;
            trackers.remove(this);
        }
    }

    public boolean isTracking() {
        return tracking;
    }

    static void notifyChange(Profile oldProfile, Profile currentProfile) {
        List<ProfileTracker> copy;
        synchronized (trackers) {
            copy = new ArrayList<>(trackers);
        }
        for (ProfileTracker tracker : copy) {
            if (tracker.isTracking()) {
                // Called synchronously on the thread that set the profile, whereas the Facebook
                // SDK delivers changes through a local broadcast.
                tracker.onCurrentProfileChanged(oldProfile, currentProfile);
            }
        }
    }
}
