// Stand-in for the IronSource SDK's logger (com.ironsource.mediationsdk.logger.IronSourceLogger); it writes
// to android.util.Log.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

/**
 * Writes the SDK's messages to the log, tagged by the part of the SDK they come from.
 */
public final class IronSourceLogger {

    public enum IronSourceTag {
        API
    }

    public void log(IronSourceTag tag, String message, int level) {
        Log.i("IronSource", tag + " (" + level + "): " + message);
    }

    public void logException(IronSourceTag tag, String message, Throwable e) {
        Log.w("IronSource", tag + ": " + message, e);
    }
}
