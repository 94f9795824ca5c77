// Stand-in for Google Play Games' com.google.android.gms.games.event.Events, as far as the game names it.
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.Result;

/**
 * The result types of the events API.
 */
public final class Events {

    private Events() {
    }

    /**
     * The player's events, as a load returns them.
     */
    public interface LoadEventsResult extends Result {

        EventBuffer getEvents();
    }
}
