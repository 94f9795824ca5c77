// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardedVideoAd: no video ever loads
// (each load fails with "no fill" on the main looper), none is shown, no network is reached.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * The rewarded video ad: load, show, pause and resume.
 */
public final class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;

    public synchronized void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is there to load: the listener hears that loading failed.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener listener;
                synchronized (RewardedVideoAd.this) {
                    listener = RewardedVideoAd.this.listener;
                }
                if (listener != null)
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.i("RewardedVideoAd", "No rewarded video loaded");
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }
}
