/*
 * Tracks how often each purchasable feature has been bought and when it was last bought, and
 * stores both per feature id in SharedPreferences. Each MyDraftResolver adds itself to
 * draftResolvers when constructed, so init and save cover every declared feature without listing
 * them. registerPurchase raises a count and saves at once. The class also maps a target rank to
 * the rank-skip feature for how many ranks ahead of the city that rank lies.
 */
package info.zenromex.theotown.theotownmod.resources;

import android.content.Context;
import android.content.SharedPreferences;

import info.zenromex.theotown.theotownmod.components.DefaultRequirement;
import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.draft.RankDraft;
import info.zenromex.theotown.theotownmod.map.City;

import java.util.ArrayList;
import java.util.List;

public final class Features
{
    private static Features instance;

    private Context context;
    /**
     * Must stay declared above the resolver fields: field initializers run in order and each
     * resolver constructor adds itself to this list, so moving it below them would make those
     * constructors fail on a null list.
     */
    List<MyDraftResolver> draftResolvers = new ArrayList<>();

    public final MyDraftResolver FEATURE_NO_ADS = new MyDraftResolver("$feature_noads00");

    public final MyDraftResolver FEATURE_MILITARY = new MyDraftResolver("$feature_military00");
    public final MyDraftResolver FEATURE_AIRPORT = new MyDraftResolver("$feature_airport00");
    public final MyDraftResolver FEATURE_BUILDINGS00 = new MyDraftResolver("$feature_buildings00");
    public final MyDraftResolver FEATURE_BUILDINGS01 = new MyDraftResolver("$feature_buildings01");
    public final MyDraftResolver FEATURE_BUILDINGS02 = new MyDraftResolver("$feature_buildings02");
    public final MyDraftResolver FEATURE_SERVICES = new MyDraftResolver("$feature_services00");
    public final MyDraftResolver FEATURE_TOURISM = new MyDraftResolver("$feature_tourism00");

    public final MyDraftResolver FEATURE_PREMIUM = new MyDraftResolver("$feature_premium00");
    public final MyDraftResolver FEATURE_GET_MONEY = new MyDraftResolver("$feature_money00");
    /**
     * Index k holds the feature for advancing k+1 ranks at once, and the array length caps how far
     * ahead a rank can be unlocked.
     */
    public final MyDraftResolver[] FEATURE_GET_RANK = new MyDraftResolver[]{new MyDraftResolver("$feature_rank00"), new MyDraftResolver("$feature_rank01"), new MyDraftResolver("$feature_rank02")};
    public final MyDraftResolver FEATURE_DONATE = new MyDraftResolver("$feature_donate00");
    public final MyDraftResolver FEATURE_DIAMONDS00 = new MyDraftResolver("$feature_diamonds00");
    public final MyDraftResolver FEATURE_DIAMONDS01 = new MyDraftResolver("$feature_diamonds01");
    public final MyDraftResolver FEATURE_DIAMONDS02 = new MyDraftResolver("$feature_diamonds02");
    public final MyDraftResolver FEATURE_DIAMONDS03 = new MyDraftResolver("$feature_diamonds03");
    public final MyDraftResolver FEATURE_DIAMONDS04 = new MyDraftResolver("$feature_diamonds04");
    public final MyDraftResolver FEATURE_DIAMONDS05 = new MyDraftResolver("$feature_diamonds05");
    public final MyDraftResolver FEATURE_DIAMONDS06 = new MyDraftResolver("$feature_diamonds06");
    public final MyDraftResolver FEATURE_DIAMONDS07 = new MyDraftResolver("$feature_diamonds07");
    public final MyDraftResolver FEATURE_DECO = new MyDraftResolver("$feature_deco00");
    public final MyDraftResolver FEATURE_SLOWSPEED = new MyDraftResolver("$feature_slowspeed00");
    public final MyDraftResolver FEATURE_TIME00 = new MyDraftResolver("$feature_time00");
    public final MyDraftResolver FEATURE_TIME01 = new MyDraftResolver("$feature_time01");
    public final MyDraftResolver FEATURE_TIME02 = new MyDraftResolver("$feature_time02");

    private Features()
    {}

    public static Features getInstance()
    {
        if(instance == null)
            instance = new Features();
        return instance;
    }

    /**
     * True only when the target rank is one to FEATURE_GET_RANK.length ranks above the city's
     * rank, the requirement slot holds a DefaultRequirement and the city is not in the tutorial.
     * With three rank features and a city at ordinal 2, targets 3 to 5 pass, while 2 or 6 fail.
     */
    public final boolean canUnlockRank(City city, RankDraft rank)
    {
        // Component slot 11 holds the city's requirement
        if(rank.ordinal > city.rank.ordinal && rank.ordinal - city.rank.ordinal <= FEATURE_GET_RANK.length && city.components[11] instanceof DefaultRequirement && !city.tutorial)
            return true;
        else
            return false;
    }

    /**
     * Linear scan by id that returns the first registered resolver with a matching id, or null
     * when none matches.
     */
    public final MyDraftResolver getResolver(FeatureDraft feature)
    {
        for(int i=0; i < draftResolvers.size(); i++)
            if(draftResolvers.get(i).id.equals(feature.id))
                return draftResolvers.get(i);
        return null;
    }

    /**
     * Picks the rank feature by distance: a city at ordinal 2 and a target of 4 give distance 2
     * and index 1. Unlike canUnlockRank it skips the requirement and tutorial checks, and it
     * returns null when the target is not ahead or is too far ahead.
     */
    public final FeatureDraft getUnlockRankFeature(City city, RankDraft rank)
    {
        if(city.rank.ordinal < rank.ordinal && rank.ordinal - city.rank.ordinal <= FEATURE_GET_RANK.length)
            return FEATURE_GET_RANK[rank.ordinal - city.rank.ordinal - 1].get();
        else
            return null;
    }

    /**
     * Loads each resolver's count and last-purchase time, defaulting to 0 for features never
     * saved. It also stores the context that save reads, so it has to run before any save or
     * registerPurchase.
     */
    public final synchronized void init(Context context)
    {
        this.context = context;
        SharedPreferences data = context.getSharedPreferences("info.zenromex.theotown.theotownmod.features", 0);
        for(int i=0; i < draftResolvers.size(); i++)
        {
            MyDraftResolver draftResolver = draftResolvers.get(i);
            // Keys are the feature id plus _count or _last, the same keys save writes.
            draftResolver.count = data.getInt(draftResolver.id + "_count", 0);
            draftResolver.lastBought = data.getLong(draftResolver.id + "_last", 0);
        }
    }

    public final boolean isProbablyTestUser()
    {
        // True when a count passes a fixed threshold: more than 10 for FEATURE_DIAMONDS05, or more
        // than 2 for either of the next two diamond features.
        return FEATURE_DIAMONDS05.count > 10 || FEATURE_DIAMONDS06.count > 2 || FEATURE_DIAMONDS07.count > 2;
    }

    public final synchronized void save()
    {
        SharedPreferences.Editor data = context.getSharedPreferences("info.zenromex.theotown.theotownmod.features", 0).edit();
        for(int i=0; i < draftResolvers.size(); i++)
        {
            MyDraftResolver draftResolver = draftResolvers.get(i);
            data.putInt(draftResolver.id + "_count", draftResolver.count);
            data.putLong(draftResolver.id + "_last", draftResolver.lastBought);
        }
        // apply writes in the background, so this returns before the data reaches disk.
        data.apply();
    }

    public final class MyDraftResolver extends DraftResolver<FeatureDraft>
    {
        /**
         * count and lastBought stay 0 until init loads them or a purchase is registered;
         * lastBought holds milliseconds since the epoch.
         */
        int count;
        long lastBought;
        String id;

        private MyDraftResolver(String id)
        {
            super(id);
            this.id = id;
            draftResolvers.add(this);
        }

        /**
         * Writes every feature's values, not only this one's, right after updating this one.
         */
        public final synchronized void registerPurchase()
        {
            count++;
            lastBought = System.currentTimeMillis();
            Features.this.save();
        }
    }
}
