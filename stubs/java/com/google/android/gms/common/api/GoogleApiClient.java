// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: sign-in never connects;
// each connect() ends in onConnectionFailed, with no resolution, on the main looper. No network is reached.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The client of the Play services APIs it is built with.
 */
public final class GoogleApiClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnConnectionFailedListener> failedListeners;
    private final Runnable fail = new Runnable() {
        @Override
        public void run() {
            ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING, null);
            Log.i("GoogleApiClient", "Connection failed: " + result);
            for (OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(result);
            }
        }
    };

    GoogleApiClient(Builder builder) {
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public boolean isConnected() {
        return false;
    }

    /**
     * Play services are missing here, so the connection fails.
     */
    public void connect() {
        handler.removeCallbacks(fail);
        handler.post(fail);
    }

    /**
     * Drops a connection attempt that has not ended yet.
     */
    public void disconnect() {
        handler.removeCallbacks(fail);
    }

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<Api> apis = new ArrayList<Api>();

        /**
         * The scopes the sign-in asks for.
         */
        public final Set<Scope> zzaAT = new HashSet<Scope>();

        public Builder(Context context) {
        }

        /**
         * The callbacks are never called: the client never connects.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            Log.i("GoogleApiClient", "Client for " + apis + " with scopes " + zzaAT);
            return new GoogleApiClient(this);
        }
    }
}
