/*
 * Stand-in for the Facebook SDK's Profile: the logged-in user's names and profile link. Setting
 * the current profile tells the ProfileTrackers that are tracking.
 */
package com.facebook;

import android.net.Uri;

public final class Profile {

    private static Profile currentProfile;

    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;
    private final Uri linkUri;

    public Profile(String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = currentProfile;
            currentProfile = profile;
        }
        // Compared by identity, so an equal new profile still notifies trackers; the Facebook SDK
        // compares profiles by their fields.
        if (old != profile) {
            ProfileTracker.notifyChange(old, profile);
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return linkUri;
    }
}
