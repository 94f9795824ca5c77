// Stand-in for the IronSource SDK's com.ironsource.mediationsdk.utils.ErrorBuilder.
package com.ironsource.mediationsdk.utils;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Makes the SDK's errors.
 */
public final class ErrorBuilder {

    private ErrorBuilder() {
    }

    public static IronSourceError buildInitFailedError(String message, String adUnit) {
        return new IronSourceError(adUnit + " init failed: " + message);
    }
}
