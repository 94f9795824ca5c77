// Stand-in for the Vungle SDK's ad options (com.vungle.publisher.AdConfig); it holds no options.
package com.vungle.publisher;

/**
 * The options an ad is played with.
 */
public final class AdConfig {
}
