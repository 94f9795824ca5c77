// Stand-in for Google Play services' com.google.android.gms.common.internal.zzbo (its argument checks, under
// the shrunk name the game calls).
package com.google.android.gms.common.internal;

/**
 * Argument checks.
 */
public final class zzbo {

    private zzbo() {
    }

    /**
     * Returns the reference, or throws a NullPointerException with the message if it is null.
     */
    public static <T> T zzb(T reference, Object message) {
        if (reference == null)
            throw new NullPointerException(String.valueOf(message));
        return reference;
    }
}
