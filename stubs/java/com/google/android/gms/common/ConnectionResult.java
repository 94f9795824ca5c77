// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult.
package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * Why a GoogleApiClient could not connect, and the intent that may resolve it (none here).
 */
public final class ConnectionResult {

    /**
     * Google Play services are not on the device.
     */
    public static final int SERVICE_MISSING = 1;

    private final int statusCode;
    public final PendingIntent mPendingIntent;

    public ConnectionResult(int statusCode, PendingIntent pendingIntent) {
        this.statusCode = statusCode;
        this.mPendingIntent = pendingIntent;
    }

    public boolean hasResolution() {
        return mPendingIntent != null;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + ", resolution=" + mPendingIntent + "}";
    }
}
