/*
 * Tracks which drafts a city has unlocked and which rank it has reached, and holds them for the
 * game to read. Drafts without a requirement start unlocked; drafts with one start in a locked
 * list and move to the unlocked list on the first daily check where their requirement holds. Each
 * nextDay recomputes the rank, sets a one-shot new-rank flag, and queues newly unlocked drafts in
 * lastUnlocked. Callers drain that queue with hasNewUnlockedDraft and getNewUnlockedDraft. The
 * isUnlocked flags live on the shared draft objects in Drafts.ALL, so constructing an instance
 * resets them for every draft.
 */
package info.zenromex.theotown.theotownmod.components;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.RankDraft;
import info.zenromex.theotown.theotownmod.draft.requirement.DraftRequirement;
import info.zenromex.theotown.theotownmod.draft.requirement.SingleRequirement;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Requirement;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

public final class DefaultRequirement extends Requirement {
    private List<Draft> lockedDrafts;
    private boolean hasNewRank;

    /**
     * Drafts unlocked by nextDay whose single requirements all held, in first-in, first-out order,
     * waiting to be handed out one at a time.
     */
    public Queue<Draft> lastUnlocked;
    /**
     * Cached result of getNewRank, which resumes its upward search from here; null until the first
     * call.
     */
    public RankDraft newRank;
    public List<Draft> unlockedDrafts;

    public DefaultRequirement() {
        this.lockedDrafts = new ArrayList<>();
        this.unlockedDrafts = new ArrayList<>();
        this.lastUnlocked = new ArrayDeque<>();

        for (Draft draft : Drafts.ALL.values()) {
            if (draft.hasRequirement()) {
                this.lockedDrafts.add(draft);
                draft.isUnlocked = false;
            } else {
                draft.isUnlocked = true;
            }
        }
    }

    /**
     * Reads only the "unlocked drafts" name list and skips every other value; the caller must have
     * already entered the enclosing object. Names missing from Drafts.ALL, and drafts with no
     * requirement, are ignored.
     */
    public DefaultRequirement(JsonReader reader) throws IOException {
        this();
        
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("unlocked drafts")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    String draftName = reader.nextString();
                    if (Drafts.ALL.containsKey(draftName)) {
                        Draft draft = Drafts.ALL.get(draftName);
                        if (draft.hasRequirement()) {
                            draft.isUnlocked = true;
                            lockedDrafts.remove(draft);
                            unlockedDrafts.add(draft);
                        }
                    }
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
    }

    public final RankDraft getNewRank() {
        // Raise city xp to at least the current rank's xp and the number of people
        int newxp = Math.max(city.rank.xp, ((DefaultPeople) city.components[9]).getPeople());
        city.xp = Math.max(city.xp, newxp);
        int xp = city.xp;

        if (newRank == null)
            newRank = city.rank;

        // Climbs ranks in index order and stops at the first unmet threshold, so later ranks are
        // reached only through earlier ones. Example: xp 500 with next thresholds 100 then 1000
        // moves one rank and stops.
        for (int i = newRank.ordinal + 1; i < Drafts.RANKS.size(); i++) {
            RankDraft rank = Drafts.RANKS.get(i);
            if (xp >= rank.xp) {
                newRank = rank;
            } else {
                break;
            }
        }

        return newRank;
    }

    @Override
    public final Draft getNewUnlockedDraft() {
        // Callers should check hasNewUnlockedDraft first, because an empty queue throws here.
        if (lastUnlocked.isEmpty())
            throw new IllegalStateException("No new unlocked draft!");

        return lastUnlocked.poll();
    }

    @Override
    public final boolean hasNewRank() {
        // One-shot flag: the first call after a rank change returns true and every later call
        // returns false until nextDay sets it again.
        boolean newRank = hasNewRank;
        hasNewRank = false;
        return newRank;
    }

    @Override
    public final boolean hasNewUnlockedDraft() {
        return !lastUnlocked.isEmpty();
    }

    @Override
    public final void nextDay() {
        super.nextDay();

        RankDraft rank = getNewRank();
        // Compares against city.rank, which nothing in this method updates, so the flag stays true
        // on each day until city.rank catches up.
        hasNewRank = rank != city.rank;

        for (Iterator<Draft> iterator = lockedDrafts.iterator(); iterator.hasNext(); ) {
            Draft draft = iterator.next();
            DraftRequirement requirement = draft.requirement;
            if (requirement.isFulfilled(city)) {
                // Removing through the iterator is what allows the locked list to shrink while it
                // is being scanned.
                iterator.remove();
                unlockedDrafts.add(draft);
                draft.isUnlocked = true;

                City city = this.city;
                boolean wasUnlocked = false;
                // The draft is queued only if every single requirement also holds on its own;
                // otherwise it is unlocked silently.
                for (SingleRequirement singleRequirement : requirement.singleRequirements) {
                    if (!singleRequirement.isFullfilled(city)) {
                        wasUnlocked = true;
                        break;
                    }
                }

                if (!wasUnlocked)
                    lastUnlocked.add(draft);
            }
        }

        // Re-evaluated daily, so an unlocked draft can lose isUnlocked again while still staying
        // in unlockedDrafts.
        for (Draft draft : unlockedDrafts) {
            draft.isUnlocked = draft.requirement.isFulfilled(city);
        }
    }

    @Override
    public final void prepare() {
        super.prepare();

        // Running one day step at preparation time gives rank and unlock state values before the
        // first real day passes.
        nextDay();
    }
}
