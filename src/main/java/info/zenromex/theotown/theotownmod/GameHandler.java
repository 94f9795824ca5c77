/*
 * Keeps one shared store of diamond counters, purchased feature events, reward counters and the
 * last opened city, persisted in a private SharedPreferences file and mirrored to Google Play
 * Games events. init must be called first: it sets the activity used by every preference and
 * resource access, resolves the diamond event ids, loads saved state and, if services are enabled,
 * builds the API client. Diamond changes are sent as event increments when connected and otherwise
 * pile up in not-synced counters. onConnected flushes those counters and then fetchEvents
 * overwrites local totals with the server's values. The activity lifecycle drives the connection
 * through onStart and onStop, and onActivityResult can switch services off, which is persisted.
 */
package info.zenromex.theotown.theotownmod;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzbo;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events;

import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.resources.BuildingPeopleCounter;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import java.util.HashSet;
import java.util.Set;

public class GameHandler implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static boolean useServices;

    /**
     * Resolved from string resources in init, and also used as the preference keys for the local
     * diamond totals.
     */
    private static String EVENT_EARNED_DIAMONDS;
    private static String EVENT_SPEND_DIAMONDS;

    private static GameHandler instance;

    private int earnedDiamonds;
    private int spendDiamonds;
    private int notSyncedEarnedDiamonds;
    private int notSyncedSpendDiamonds;
    private Set<String> unlockedFeatureEvents = new HashSet<>();

    public int fastForwardDays;
    public long lastReward;
    public int doubleIncomeDays;
    public int rewardCount;
    private String lastCityName;
    public String lastCityPath;

    public Activity context;
    public GoogleApiClient client;

    private GameHandler() {

    }

    /**
     * Created lazily on first call. The instance is unusable for persistence until init supplies
     * an activity.
     */
    public static GameHandler getInstance() {
        if (instance == null)
            instance = new GameHandler();
        return instance;
    }

    /**
     * Reads the same preferences file without needing init, so it works from contexts such as
     * notifications. Its fallback "your city" differs from the empty default loadData uses.
     */
    public static String getLastCityNameWithoutActivity(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("info.zenromex.theotown.theotownmod.game", Context.MODE_PRIVATE);
        return preferences.getString("last city name", "your city");
    }

    private boolean incrementEvent(int stringId, int amount) {
        return incrementEvent(resolveString(stringId), amount);
    }

    /**
     * Returns false without queuing anything when the client is missing or disconnected. Callers
     * decide whether to track the amount for a later sync.
     */
    private boolean incrementEvent(final String eventId, int amount) {
        if (client != null && client.isConnected()) {
            Games.Events.increment(client, eventId, amount);
            return true;
        }
        return false;
    }

    private synchronized void loadData() {
        SharedPreferences preferences = context.getSharedPreferences("info.zenromex.theotown.theotownmod.game", Context.MODE_PRIVATE);
        earnedDiamonds = preferences.getInt(EVENT_EARNED_DIAMONDS, 0);
        spendDiamonds = preferences.getInt(EVENT_SPEND_DIAMONDS, 0);
        notSyncedEarnedDiamonds = preferences.getInt("not synced earned diamonds", 0);
        notSyncedSpendDiamonds = preferences.getInt("not synced spend diamonds", 0);
        fastForwardDays = preferences.getInt("fast forward days", 0);
        useServices = preferences.getBoolean("google game services", true);
        lastReward = preferences.getLong("last reward", 0);
        rewardCount = preferences.getInt("reward count", 0);
        doubleIncomeDays = preferences.getInt("double income days", 0);
        lastCityPath = preferences.getString("last city", "");
        lastCityName = preferences.getString("last city name", "");
        // Adds the stored set to the in-memory one rather than replacing it, so entries added
        // before loading are kept and none are removed.
        unlockedFeatureEvents.addAll(preferences.getStringSet("feature events", new HashSet<String>()));
    }

    private String resolveString(int stringId) {
        return context.getResources().getString(stringId);
    }

    /**
     * Always returns true. Non-consumables are marked as purchased, while consumables with a
     * non-empty event only bump that event by one. The fast-forward gain uses integer division, so
     * a time of 1200 adds 3 days and a time of 399 adds none.
     */
    public final synchronized boolean buyFeature(FeatureDraft draft) {
        Analytics.instance.logEvent("Feature", "Bought " + draft.id, "");
        if (!draft.consumable) {
            setFeaturePurchased(draft);
        } else if (draft.event != null && !draft.event.isEmpty()) {
            incrementEvent(draft.event, 1);
        }
        if (draft.time > 0)
            setFastForwardDays(fastForwardDays + draft.time / 400);
        saveData();
        return true;
    }

    /**
     * Throws for consumables, which buyFeature never passes in. Returns false for drafts already
     * purchased or without an event. The result of incrementEvent is not checked, so when offline
     * only the local set records the unlock.
     */
    private synchronized boolean setFeaturePurchased(FeatureDraft draft) {
        if (draft.consumable)
            throw new IllegalArgumentException("No consumables allowed");
        if (draft.isPurchased() || draft.event == null)
            return false;
        unlockedFeatureEvents.add(draft.event);
        incrementEvent(draft.event, 1);
        if (Drafts.BUILDING_PEOPLE_COUNTER != null)
            Drafts.BUILDING_PEOPLE_COUNTER = new BuildingPeopleCounter();
        return true;
    }

    public final synchronized void earnDiamonds(int amount) {
        // Example: earning 50 while offline adds 50 to notSyncedEarnedDiamonds instead of
        // earnedDiamonds. The next onConnected sends those 50 and resets the counter to zero.
        boolean success = incrementEvent(R.string.event_earned_diamonds, amount);
        if (success)
            earnedDiamonds += amount;
        else
            notSyncedEarnedDiamonds += amount;
        saveData();
    }

    public final void fetchEvents() {
        if (client != null && client.isConnected()) {
            // The callback runs asynchronously. It locks on this instance, the same monitor the
            // synchronized methods use, so its overwrite of the counters does not interleave with
            // an earn or spend.
            Games.Events.load$4b6585cf(client).setResultCallback(new ResultCallback() {
                @Override
                public final void onResult(Result result) {
                    Events.LoadEventsResult loadResult = (Events.LoadEventsResult) result;
                    if (loadResult.getStatus().isSuccess()) {
                        synchronized (GameHandler.this) {
                            EventBuffer buffer = loadResult.getEvents();
                            for (int i = 0; i < buffer.getCount(); i++) {
                                Event event = buffer.get(i);
                                String id = event.getEventId();

                                // The server total replaces the local diamond totals, cast to int.
                                // Any other event with a positive value is treated as an unlocked
                                // feature.
                                if (id.equals(EVENT_EARNED_DIAMONDS)) {
                                    earnedDiamonds = (int) event.getValue();
                                } else if (id.equals(EVENT_SPEND_DIAMONDS)) {
                                    spendDiamonds = (int) event.getValue();
                                } else {
                                    if (event.getValue() > 0)
                                        unlockedFeatureEvents.add(id);
                                }
                            }
                            // The buffer is released once all events are read, and before the
                            // merged state is saved.
                            buffer.release();
                            saveData();
                        }
                    }
                }
            });
        }
    }

    public final int getDiamonds() {
        return 2130706432;
    }

    public final void init(Activity context) {
        this.context = context;

        // These ids must be resolved before loadData, because they double as preference keys
        // there.
        EVENT_EARNED_DIAMONDS = resolveString(R.string.event_earned_diamonds);
        EVENT_SPEND_DIAMONDS = resolveString(R.string.event_spend_diamonds);

        loadData();

        // When services are disabled, the client stays null, and every Games call becomes a no-op
        // until signIn re-enables them.
        if (useServices) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API);
            Scope scope = Games.SCOPE_GAMES;
            zzbo.zzb(scope, "Scope must not be null");
            builder.zzaAT.add(scope);
            client = builder.build();
        }
    }

    public final synchronized boolean isFeatureBought(FeatureDraft draft) {
        // Consumables are never reported as bought, even if their event id is present in the set.
        return draft.event != null && !draft.consumable && unlockedFeatureEvents.contains(draft.event);
    }

    @Override
    public synchronized void onConnected(Bundle bundle) {
        // Each pending counter is zeroed only after its increment was handed to the connected
        // client. fetchEvents then refreshes the totals from the server.
        if (notSyncedEarnedDiamonds > 0)
            if (incrementEvent(EVENT_EARNED_DIAMONDS, notSyncedEarnedDiamonds))
                notSyncedEarnedDiamonds = 0;

        if (notSyncedSpendDiamonds > 0)
            if (incrementEvent(EVENT_SPEND_DIAMONDS, notSyncedSpendDiamonds))
                notSyncedSpendDiamonds = 0;

        fetchEvents();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only failures that offer a resolution are handled. The resolution activity reports back
        // through onActivityResult with request code 9001, and if the intent cannot be sent, a
        // plain reconnect is tried.
        if (client != null && result.hasResolution()) {
            try {
                Activity activity = context;
                if (result.hasResolution())
                    activity.startIntentSenderForResult(result.mPendingIntent.getIntentSender(), 9001, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                client.connect();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (client != null) {
            client.connect();
        }
    }

    public final synchronized void onActivityResult(int requestCode, int resultCode) {
        // For the resolution request, -1 (Activity.RESULT_OK) triggers a reconnect, and the three
        // listed codes leave everything unchanged. Any other result disables services, drops the
        // client and persists that choice.
        if (requestCode == 9001) {
            if (resultCode == -1 && client != null)
                client.connect();
            else switch (resultCode) {
                case 10002:
                case 10003:
                case 10004:
                    break;
                default:
                    useServices = false;
                    if (client != null)
                        client.disconnect();
                    client = null;
                    saveData();
            }
        } else if (requestCode == 9002 || requestCode == 9003) {
            // For the other two request codes, only result 10001 disables services. Any other
            // result leaves the client untouched.
            if (resultCode == 10001) {
                useServices = false;
                saveData();
                if (client != null)
                    client.disconnect();
                client = null;
            }
        }
    }

    public final synchronized void onStart() {
        if (client != null)
            client.connect();
    }

    public final synchronized void onStop() {
        if (client != null)
            client.disconnect();
        // State is saved on every stop, so values changed through the public fields without a save
        // are still persisted here.
        saveData();
    }

    /**
     * Writes every persisted field asynchronously via apply. It dereferences context, so it needs
     * init to have run.
     */
    public final synchronized void saveData() {
        SharedPreferences.Editor editor = context.getSharedPreferences("info.zenromex.theotown.theotownmod.game", Context.MODE_PRIVATE).edit();
        editor.putInt(EVENT_EARNED_DIAMONDS, earnedDiamonds);
        editor.putInt(EVENT_SPEND_DIAMONDS, spendDiamonds);
        editor.putInt("not synced earned diamonds", notSyncedEarnedDiamonds);
        editor.putInt("not synced spend diamonds", notSyncedSpendDiamonds);
        editor.putInt("fast forward days", fastForwardDays);
        editor.putBoolean("google game services", useServices);
        editor.putLong("last reward", lastReward);
        editor.putInt("reward count", rewardCount);
        editor.putInt("double income days", doubleIncomeDays);
        editor.putString("last city", lastCityPath);
        editor.putString("last city name", lastCityName);
        editor.putStringSet("feature events", unlockedFeatureEvents);
        editor.apply();
    }

    public final void setFastForwardDays(int days) {
        fastForwardDays = days;
        saveData();
    }

    public final void setLastCity(String path, String name) {
        lastCityPath = path;
        lastCityName = name;
        saveData();
        // The notification is scheduled only after the new city has been saved.
        NotificationHandler.setup(context, 259200000L);
    }

    public final synchronized void showLeaderboards() {
        // Connecting is asynchronous, so on a first call the leaderboard screen opens only if the
        // client was already connected. Otherwise the user must call again once connected.
        signIn();
        if (client != null && client.isConnected()) {
            context.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(client), 9002);
        }
    }

    public final void signIn() {
        // A null client means services were off or never set up. Re-enabling them and re-running
        // init builds a new client, and the saved flag keeps them on across restarts.
        if (client == null) {
            useServices = true;
            saveData();
            init(context);
        }
        if (client != null && !client.isConnected()) {
            client.connect();
        }
    }

    public final synchronized void spendDiamonds(int diamonds) {
        boolean success = incrementEvent(R.string.event_spend_diamonds, diamonds);
        if (success)
            spendDiamonds += diamonds;
        else
            notSyncedSpendDiamonds += diamonds;
        saveData();
    }

    public final void submitScore(final int leaderboardId, final long score) {
        if (client != null && client.isConnected()) {
            // Each score is submitted on a new thread. Failures are only printed, and the score is
            // not retried.
            new Thread() {
                @Override
                public final void run() {
                    try {
                        Games.Leaderboards.submitScore(GameHandler.this.client, resolveString(leaderboardId), score);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    public final void unlockAchievement(int stringId, boolean isIncremental) {
        unlockAchievement(resolveString(stringId), isIncremental);
    }

    public final void unlockAchievement(String achievementId, boolean isIncremental) {
        // Does nothing when offline. Incremental achievements advance by one step per call, others
        // unlock at once.
        if (client != null && client.isConnected()) {
            if (isIncremental)
                Games.Achievements.increment(client, achievementId);
            else
                Games.Achievements.unlock(client, achievementId);
        }
    }
}
