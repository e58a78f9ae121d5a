// Stand-in for Google Play services: only the members this project calls, written from their callers.
package com.google.android.gms.common;

/**
 * Stand-in for Play services' GooglePlayServicesNotAvailableException.
 */
public class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
