// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult.
package com.google.android.gms.common.api;

/**
 * The result of a call that is still on its way.
 */
public interface PendingResult<R extends Result> {

    void setResultCallback(ResultCallback<? super R> callback);
}
