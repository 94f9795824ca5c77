/*
 * Builds a registry from type tags to draft loaders, then turns a list of plugin strings into
 * drafts stored in Drafts.ALL. Each plugin string is either a "#" directive or a JSON array of
 * draft objects; a directive changes PluginHelper.PATH or PluginHelper.FILE for the strings that
 * follow it. For each draft object, the loader registered for its "type" receives the object
 * through setSource and builds the draft with load. After all plugins, every loader's afterLoading
 * hook runs, then PluginHelper.afterLoading. analyzeContents logs per-level counts of the three
 * zone building lists.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import android.util.Log;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.resources.BuildingPeopleCounter;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stapel2d.util.Tuple;
import info.zenromex.theotown.theotownmod.util.BuildingDraftList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContentLoader {

    /**
     * Maps each loading tag to the loader instance that handles it; one instance serves every
     * draft of its tags, so its src holds only the draft currently being loaded.
     */
    private Map<String, DraftLoader> tagToLoader;

    public ContentLoader() {
        // List order matters only when two loaders share a tag: the put below replaces the earlier
        // entry, so the later loader wins that tag.
        List<DraftLoader> loaders = new ArrayList<>();

        // General
        loaders.add(new PressureDraftLoader());
        loaders.add(new InfluenceDraftLoader());
        loaders.add(new GroundDraftLoader());
        loaders.add(new TreeDraftLoader());
        loaders.add(new RoadDraftLoader());
        loaders.add(new CarDraftLoader());
        loaders.add(new ShipDraftLoader());
        loaders.add(new SmokeDraftLoader());
        loaders.add(new BuildingDraftLoader());
        loaders.add(new SiteDraftLoader());
        loaders.add(new CraneDraftLoader());
        loaders.add(new AnimationDraftLoader());
        loaders.add(new WireDraftLoader());
        loaders.add(new PipeDraftLoader());
        loaders.add(new BusStopDraftLoader());
        loaders.add(new ZoneDraftLoader());

        // Trains
        loaders.add(new RailDraftLoader());
        loaders.add(new TrainDraftLoader());

        loaders.add(new FlyingObjectDraftLoader());
        loaders.add(new RankDraftLoader());
        loaders.add(new FeatureDraftLoader());
        loaders.add(new DisasterDraftLoader());
        loaders.add(new TaskDraftLoader());

        tagToLoader = new HashMap<>();
        for (int i = 0; i < loaders.size(); ++i) {
            DraftLoader loader = loaders.get(i);
            String[] loadingTags = loader.getLoadingTags();
            for (int t = 0; t < loadingTags.length; ++t) {
                tagToLoader.put(loadingTags[t], loader);
            }
        }
    }

    /**
     * Plugins are processed strictly in list order, so a directive affects only later entries, and
     * a draft can refer only to drafts from earlier plugins or earlier positions in the same
     * array.
     */
    public final void loadContents(List<String> plugins) {
        search: for (Iterator<String> it = plugins.iterator(); it.hasNext(); ) {
            String plugin = it.next();

            try {
                // A "#" line with neither prefix is ignored; for example "#00mods/x" sets the path
                // to "mods/x" and loads nothing.
                if (plugin.startsWith("#")) {
                    if (plugin.startsWith("#00")) {
                        String path = plugin.substring(3);
                        Log.i("ContentLoader", "Switching to path " + path);
                        PluginHelper.PATH = path;
                    } else if (plugin.startsWith("#01")) {
                        String file = plugin.substring(3);
                        Log.i("ContentLoader", "Switching to file " + file);
                        PluginHelper.FILE = file;
                    }
                    continue search;
                }

                JSONArray jsonArray = new JSONArray(plugin);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject src = jsonArray.getJSONObject(i);

                    boolean active = src.optBoolean("active", true);
                    boolean premium = src.optBoolean("premium", false);

                    String type = src.getString("type");
                    // Inactive or premium drafts are skipped before any loader sees them, so they
                    // never reach Drafts.ALL.
                    if (!active || premium) {
                        Log.i("LOADING JSON", "Skip draft " + src.optString("id", "<unknown id>") + " of type "
                                + type + " due to inactive flag.");
                        continue;
                    }

                    Draft loadedDraft = null;
                    if (tagToLoader.containsKey(type)) {
                        DraftLoader loader = tagToLoader.get(type);
                        loader.setSource(src);
                        loadedDraft = loader.load();
                    }

                    // Covers both an unknown type and a loader that returns null; either one
                    // aborts this plugin through the catch below.
                    if (loadedDraft == null) {
                        Log.e("LOADING JSON " + plugin, "May not find loader for type " + type);
                        throw new IllegalArgumentException("May not find a loader for type " + type);
                    }

                    // loadDefaults already rejects a taken id unless "override" is true, so
                    // reaching this point means an intended override, and the put replaces the old
                    // draft.
                    if (Drafts.ALL.containsKey(loadedDraft.id)) {
                        Log.e("DraftLoading", "Redundant draft with id:" + loadedDraft.id + ", type:" + loadedDraft.type);
                    }

                    loadedDraft.premium = premium;
                    Drafts.ALL.put(loadedDraft.id, loadedDraft);
                }
            } catch (Exception jsonException) {
                Log.e("LOADING JSON ARRAY", jsonException.toString());
                if (!PluginHelper.reportError(jsonException))
                    throw new IllegalStateException(jsonException);
                break;
            }
        }

        // Runs after every plugin so hooks see all drafts; HashMap order is unspecified, and a
        // loader with several tags appears once per tag, so its hook runs once per tag.
        for (DraftLoader loader : tagToLoader.values())
            loader.afterLoading();
        PluginHelper.afterLoading();
    }

    /**
     * For each zone list, counts buildings per level and logs the counts, then installs a new
     * BuildingPeopleCounter.
     */
    public static void analyzeContents() {
        List<Tuple<String, BuildingDraftList>> listsToAnalyze = new ArrayList<>();
        listsToAnalyze.add(new Tuple<>("Residential", Drafts.RESIDENTIALS));
        listsToAnalyze.add(new Tuple<>("Commercial", Drafts.COMMERCIALS));
        listsToAnalyze.add(new Tuple<>("Industrial", Drafts.INDUSTRIALS));

        for (Tuple<String, BuildingDraftList> listToAnalyze : listsToAnalyze) {
            String label = listToAnalyze.first;
            BuildingDraftList list = listToAnalyze.second;

            int[] levelCount = new int[3];
            // Levels must be 1 to 3: a level-2 draft increments levelCount[1], and any other level
            // throws ArrayIndexOutOfBoundsException.
            for (BuildingDraft draft : (List<BuildingDraft>) list)
                levelCount[draft.level - 1]++;

            for (int i = 0; i < 3; ++i)
                Log.i("ContentAnalyzer", label + " level " + (i + 1) + ": " + levelCount[i]);
        }

        Drafts.BUILDING_PEOPLE_COUNTER = new BuildingPeopleCounter();
    }
}
