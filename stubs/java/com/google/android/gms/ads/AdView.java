// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView): it never gets an ad and
// stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * An empty banner.
 */
public final class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    /**
     * Without an ad the banner takes no room.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "No banner ad available");
    }

    public void pause() {
    }

    public void resume() {
    }
}
