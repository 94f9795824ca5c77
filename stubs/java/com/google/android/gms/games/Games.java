// Stand-in for Google Play Games' com.google.android.gms.games.Games. Sign-in never connects, so each call
// that needs a connected client throws, as it does on a client that is not connected.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.event.Events.LoadEventsResult;

/**
 * The games API: events, leaderboards and achievements of the signed-in player.
 */
public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("games");

    private Games() {
    }

    private static IllegalStateException notConnected() {
        return new IllegalStateException("GoogleApiClient is not connected");
    }

    public static final class Events {

        private Events() {
        }

        public static void increment(GoogleApiClient client, String eventId, int amount) {
            throw notConnected();
        }

        /**
         * Loads the player's events.
         */
        public static PendingResult<LoadEventsResult> load$4b6585cf(GoogleApiClient client) {
            throw notConnected();
        }
    }

    public static final class Leaderboards {

        private Leaderboards() {
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            throw notConnected();
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            throw notConnected();
        }
    }

    public static final class Achievements {

        private Achievements() {
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            throw notConnected();
        }

        /**
         * Adds one step to an incremental achievement.
         */
        public static void increment(GoogleApiClient client, String achievementId) {
            throw notConnected();
        }

        public static void unlock(GoogleApiClient client, String achievementId) {
            throw notConnected();
        }
    }
}
