// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardItem.
package com.google.android.gms.ads.reward;

/**
 * What watching a rewarded video earns.
 */
public interface RewardItem {

    String getType();

    int getAmount();
}
