// Stand-in for Google Play services: only the members this project calls, written from their callers.
package com.google.android.gms.common;

/**
 * Stand-in for Play services' GooglePlayServicesRepairableException.
 */
public class GooglePlayServicesRepairableException extends Exception {

    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
