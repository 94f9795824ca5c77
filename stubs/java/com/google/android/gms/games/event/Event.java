// Stand-in for Google Play Games' com.google.android.gms.games.event.Event.
package com.google.android.gms.games.event;

/**
 * A player's event counter.
 */
public interface Event {

    String getEventId();

    long getValue();
}
