/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException: Play services are
 * missing or off; the message gives the ConnectionResult status.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, status " + errorCode);
    }
}
