/*
 * Base class for every draft loader: ContentLoader calls setSource with one draft's JSON object
 * and then load, and load reads fields from src through the helpers here. The static variants take
 * the JSON object explicitly, so they also work on nested objects. The helpers write into shared
 * global state: frames are added to Resources.IMAGE_WORLD and winter variants are passed to
 * WinterManager. Animation ids and "steal" references are looked up in Drafts.ALL, so the
 * referenced drafts must already be loaded. afterLoading is a hook that ContentLoader runs once
 * all plugins are loaded.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.draft.AnimationSpot;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.ViewportDraft;
import info.zenromex.theotown.theotownmod.draft.requirement.DraftRequirement;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.WinterManager;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DraftLoader {

    /**
     * JSON object of the draft currently being loaded; setSource replaces it before each call to
     * load.
     */
    protected JSONObject src;

    /**
     * Returns null when the draft has no "requirement" object.
     */
    protected static DraftRequirement getRequirement(JSONObject src) throws JSONException {
        return src.has("requirement") ? new DraftRequirement(src.getJSONObject("requirement")) : null;
    }

    /**
     * Builds animation spots from the array at tag, which is required. Each id must name a draft
     * already in Drafts.ALL that is an AnimationDraft; otherwise the cast throws.
     */
    protected static List<AnimationSpot> loadAnimations(String tag, JSONObject src) throws JSONException {
        List<AnimationSpot> animations = new ArrayList<>();

        JSONArray animationArray = src.getJSONArray(tag);
        for (int i = 0; i < animationArray.length(); ++i) {
            JSONObject animObj = animationArray.getJSONObject(i);

            String id = animObj.getString("id");
            int x = animObj.optInt("x", 0);
            int y = animObj.optInt("y", 0);
            // Shift defaults to the spot's index, so three spots without "shift" get 0, 1 and 2.
            int shift = animObj.optInt("shift", i);

            // Bit 1: display on fire, bit 2: display on crime
            int flags = 0;
            if (animObj.optBoolean("on fire", false))
                flags |= 1;
            if (animObj.optBoolean("on crime", false))
                flags |= 2;

            // Animations must therefore be loaded before the drafts that use them.
            if (!Drafts.ALL.containsKey(id))
                throw new IllegalArgumentException("Could not find an animation draft of id " + id + " !");

            animations.add(new AnimationSpot((AnimationDraft) Drafts.ALL.get(id), x, y, shift, flags));
        }

        return animations;
    }

    /**
     * Fills the fields shared by all drafts; "id" is required, and getString throws when it is
     * missing.
     */
    protected static void loadDefaults(Draft draft, JSONObject src) throws JSONException {
        draft.plugin = PluginHelper.isPlugin();
        draft.id = src.getString("id");

        // A reused id is allowed only with "override": true; ContentLoader then replaces the old
        // draft when it stores this one.
        if (Drafts.ALL.containsKey(draft.id)) {
            if (!src.optBoolean("override", false))
                throw new IllegalArgumentException("Id " + draft.id + " is already in use. Use another id or add \"override\":true to your draft.");
        }

        draft.type = src.optString("type", "none");
        draft.title = src.optString("title", null);
        draft.text = src.optString("text", null);
        draft.hidden = src.optBoolean("hidden", false);
        draft.author = src.optString("author", "Alex & Sam");
        draft.dev = src.optBoolean("dev", false);

        // A click sound is loaded only when the object has a "file"; otherwise soundClick keeps
        // its prior value.
        if (src.has("sound click")) {
            JSONObject click = src.getJSONObject("sound click");
            if (click.has("file"))
                draft.soundClick = PluginHelper.loadSound(click.getString("file"));
        }

        draft.requirement = getRequirement(src);
    }

    protected final List<AnimationSpot> loadAnimations(String tag) throws JSONException {
        return loadAnimations(tag, src);
    }

    /**
     * Returns null when tag is absent; "r", "g" and "b" are required, and alpha defaults to 0xFF.
     */
    protected final Color loadColor(String tag) throws JSONException {
        JSONObject src = this.src;

        Color c = null;
        if (src.has(tag)) {
            JSONObject jsonColor = src.getJSONObject(tag);

            int r = jsonColor.getInt("r");
            int g = jsonColor.getInt("g");
            int b = jsonColor.getInt("b");
            int a = jsonColor.optInt("a", 0xFF);

            c = new Color(r, g, b, a);
        }
        return c;
    }

    protected final void loadDefaults(Draft draft) throws JSONException {
        loadDefaults(draft, src);
    }

    protected final int[] loadFrames(String key) throws JSONException {
        return loadFrames(key, new ImageHandler());
    }

    protected final int[] loadFrames(String key, ImageHandler handler) throws JSONException {
        return loadFrames(key, handler, src);
    }

    protected final int[] loadFrames(String key, JSONObject source) throws JSONException {
        return loadFrames(key, new ImageHandler(), source);
    }

    /**
     * Loads the frames at key. When a "<key> winter" array exists, it is registered with
     * WinterManager by first normal id, first winter id and count. Both arrays must yield the same
     * number of frames: 4 normal and 3 winter frames throws.
     */
    private int[] loadFrames(String key, ImageHandler handler, JSONObject source) throws JSONException {
        int[] frames = loadFramesRaw(key, handler, source);
        if (frames != null && source.has(key + " winter")) {
            int[] winterFrames = loadFramesRaw(key + " winter", handler, source);
            if (winterFrames.length != frames.length)
                throw new IllegalArgumentException("Winter frames for " + key + " have length " + winterFrames.length + " instead of " + frames.length);
            WinterManager.registerWinterFrames(frames[0], winterFrames[0], frames.length);
        }
        return frames;
    }

    /**
     * Returns null when key is absent; otherwise turns each array entry into one or more frame ids
     * in Resources.IMAGE_WORLD, in array order.
     */
    private int[] loadFramesRaw(String key, ImageHandler handler, JSONObject source) throws JSONException {
        JSONObject src = source;

        if (!src.has(key))
            return null;

        JSONArray jsonArray = src.getJSONArray(key);

        IntList frameIds = new IntList(jsonArray.length());
        int[] silentFrameIds = null;
        Image res = Resources.IMAGE_WORLD;

        frameLoop: for (int j = 0; j < jsonArray.length(); ++j) {
            // A JSON null keeps its slot with frame id 0.
            if (jsonArray.isNull(j)) { // null frame
                frameIds.add(0);
                continue frameLoop;
            }

            JSONObject jsonFrame = jsonArray.getJSONObject(j);
            // Loads a nested "silent frames" array into a side list that is not added to the
            // result. Later "ref" entries with "silent": true index into that list, so it must
            // come before them.
            if (jsonFrame.has("silent frames")) {
                silentFrameIds = loadFramesRaw("silent frames", handler, jsonFrame);
            } else if (jsonFrame.has("steal")) {
                String otherId = jsonFrame.getString("steal");
                ViewportDraft otherDraft = (ViewportDraft) Drafts.ALL.get(otherId);
                if (otherDraft == null)
                    throw new IllegalArgumentException("May not find draft " + otherId + " to steal frames from");

                int firstStolenFrame = jsonFrame.optInt("frame", 0);
                int stolenFrameCount = jsonFrame.optInt("count", 1);
                int shiftX = jsonFrame.optInt("move x", 0);
                int shiftY = jsonFrame.optInt("move y", 0);

                // A count of -1 takes every frame from "frame" to the end; any count stops early
                // at the other draft's last frame.
                if (stolenFrameCount == -1)
                    stolenFrameCount = Integer.MAX_VALUE;
                while (stolenFrameCount > 0 && firstStolenFrame < otherDraft.frames.length) {
                    int stolenFrameId = otherDraft.frames[firstStolenFrame];
                    // The stolen id is shared unless a move or "share": false asks for a copy. The
                    // copy's handle is the original minus the move: handle x 10 with "move x" 3
                    // gives 7.
                    if (shiftX != 0 || shiftY != 0 || !jsonFrame.optBoolean("share", true)) {
                        int newFrameId = res.addFrame(stolenFrameId, res.getHandleX(stolenFrameId) - shiftX,
                                res.getHandleY(stolenFrameId) - shiftY);
                        stolenFrameId = newFrameId;
                    }
                    frameIds.add(stolenFrameId);
                    stolenFrameCount--;
                    firstStolenFrame++;
                }
            } else if (jsonFrame.has("ref")) {
                int firstRefFrame = jsonFrame.getInt("ref");
                int shiftX = jsonFrame.optInt("move x", 0);
                int shiftY = jsonFrame.optInt("move y", 0);
                int refFrameCount = jsonFrame.optInt("count", 1);
                boolean silent = jsonFrame.optBoolean("silent", false);

                if (refFrameCount == -1)
                    refFrameCount = Integer.MAX_VALUE;
                while (refFrameCount > 0 && firstRefFrame < (silent ? silentFrameIds.length : frameIds.size)) {
                    int stolenFrameId = silent ? silentFrameIds[firstRefFrame] : frameIds.data[firstRefFrame];
                    if (shiftX != 0 || shiftY != 0 || !jsonFrame.optBoolean("share", true)) {
                        int newFrameId = res.addFrame(stolenFrameId, res.getHandleX(stolenFrameId) - shiftX,
                                res.getHandleY(stolenFrameId) - shiftY);
                        stolenFrameId = newFrameId;
                    }
                    frameIds.add(stolenFrameId);
                    refFrameCount--;
                    firstRefFrame++;
                }
            } else {
                int srcX;
                int srcY;
                int srcWidth;
                int srcHeight;

                // A "bmp" entry takes its rectangle from the bitmap that PluginHelper registers.
                // Here "x" and "y" are offsets inside that bitmap, and "w" and "h" default to its
                // size. A null result skips the entry, adding no frame.
                if (jsonFrame.has("bmp")) {
                    int[] bmp = PluginHelper.addBitmapFrame(jsonFrame.getString("bmp"));
                    if (bmp == null)
                        continue frameLoop;

                    srcX = bmp[0] + jsonFrame.optInt("x", 0);
                    srcY = bmp[1] + jsonFrame.optInt("y", 0);
                    srcWidth = jsonFrame.optInt("w", bmp[2]);
                    srcHeight = jsonFrame.optInt("h", bmp[3]);
                } else {
                    // Without "bmp", "x", "y", "w" and "h" are required, and "offset x" and
                    // "offset y" are added to the position.
                    int offsetX = jsonFrame.optInt("offset x", 0);
                    int offsetY = jsonFrame.optInt("offset y", 0);

                    srcX = jsonFrame.getInt("x") + offsetX;
                    srcY = jsonFrame.getInt("y") + offsetY;
                    srcWidth = jsonFrame.getInt("w");
                    srcHeight = jsonFrame.getInt("h");
                }

                // Target size defaults to the source size, and the scale below is target over
                // source: 32 wide with "target w" 64 gives a factor of 2.
                int targetWidth = jsonFrame.optInt("target w", srcWidth);
                int targetHeight = jsonFrame.optInt("target h", srcHeight);

                int count = jsonFrame.optInt("count", 1);

                // The handler supplies the default handle, which "handle x" and "handle y"
                // override; all count copies share one handle.
                int defHandX = handler.getHandleX(srcWidth);
                int defHandY = handler.getHandleY(srcWidth, srcHeight);

                int handX = jsonFrame.optInt("handle x", defHandX);
                int handY = jsonFrame.optInt("handle y", defHandY);

                // Each repeat moves right by the width factor times the width and down by the
                // height factor times the height. With the defaults 1 and 0, "x" 0, "w" 32 and
                // "count" 3 give frames at x 0, 32 and 64.
                int skipX = jsonFrame.optInt("skip width factor", 1);
                int skipY = jsonFrame.optInt("skip height factor", 0);

                for (int k = 0; k < count; ++k) {
                    int frameId = res.addFrame(srcX, srcY, srcWidth, srcHeight, handX, handY);
                    res.scale(frameId, targetWidth / (float) srcWidth, targetHeight / (float) srcHeight);
                    frameIds.add(frameId);

                    srcX += skipX * srcWidth;
                    srcY += skipY * srcHeight;
                }
            }
        }

        // A present but empty array yields one zero-size frame rather than no frames.
        if (jsonArray.length() == 0) {
            frameIds.add(Resources.IMAGE_WORLD.addFrame(0f, 0f, 0f, 0f));
        }

        return frameIds.reduce();
    }

    protected final int[] loadInfluences() throws JSONException {
        return loadInfluences(null, src);
    }

    protected final int[] loadInfluences(int[] source) throws JSONException {
        return loadInfluences(source, src);
    }

    /**
     * Builds a vector with one slot per InfluenceType, indexed by ordinal. source supplies the
     * defaults, cut or zero-padded to fit, and each type's tag in src overrides its slot. For
     * example, source {5} with no tag for ordinal 0 gives 5 there, and a tag value of 2 gives 2.
     */
    static int[] loadInfluences(int[] source, JSONObject src) throws JSONException {
        int influenceVectorSize = InfluenceType.cachedValues().length;

        int[] influences = new int[influenceVectorSize];
        if (source != null)
            System.arraycopy(source, 0, influences, 0, Math.min(influences.length, source.length));

        for (InfluenceType type : InfluenceType.cachedValues())
            influences[type.ordinal()] = src.optInt(type.tag, influences[type.ordinal()]);

        return influences;
    }

    protected final int loadRoadFlags(String tag) {
        return loadRoadFlags(tag, src);
    }

    /**
     * Sets one bit for each road kind flag "<tag> normal", "<tag> military" and so on. Normal
     * defaults to on, so an empty object gives 1, and "<tag> tram": true alone gives 1|8 = 9.
     * "<tag> all" overrides everything with -1, which has every bit set.
     */
    protected static int loadRoadFlags(String tag, JSONObject src) {
        int flags = 0;
        if (src.optBoolean(tag + " normal", true))
            flags |= 1;
        if (src.optBoolean(tag + " military", false))
            flags |= 2;
        if (src.optBoolean(tag + " pedestrian", false))
            flags |= 4;
        if (src.optBoolean(tag + " tram", false))
            flags |= 8;
        if (src.optBoolean(tag + " airport", false))
            flags |= 0x10;
        if (src.optBoolean(tag + " user0", false))
            flags |= 0x20;
        if (src.optBoolean(tag + " user1", false))
            flags |= 0x40;
        if (src.optBoolean(tag + " user2", false))
            flags |= 0x80;
        if (src.optBoolean(tag + " user3", false))
            flags |= 0x100;
        if (src.optBoolean(tag + " user4", false))
            flags |= 0x200;
        if (src.optBoolean(tag + " user5", false))
            flags |= 0x400;
        if (src.optBoolean(tag + " user6", false))
            flags |= 0x800;
        if (src.optBoolean(tag + " user7", false))
            flags |= 0x1000;
        if (src.optBoolean(tag + " user8", false))
            flags |= 0x2000;
        if (src.optBoolean(tag + " user9", false))
            flags |= 0x4000;
        if (src.optBoolean(tag + " all", false))
            flags = -1;

        return flags;
    }

    /**
     * Hook that ContentLoader runs once every plugin is loaded; empty by default.
     */
    public void afterLoading() {

    }

    /**
     * Supplies default frame handles for frames without "handle x" or "handle y"; loaders may
     * override it, as CraneDraftLoader does.
     */
    protected class ImageHandler {
        protected ImageHandler() {

        }

        public int getHandleX(int srcWidth) {
            return 0;
        }

        /**
         * Height minus 8 for each full 32 pixels of width, using integer division: width 64 and
         * height 48 give 48 - 16 = 32, and width 40 gives height minus 8.
         */
        public int getHandleY(int srcWidth, int srcHeight) {
            return srcHeight - ((srcWidth / 32) << 4) / 2;
        }
    }

    /**
     * Type values this loader handles; ContentLoader maps each of them to this instance.
     */
    public abstract String[] getLoadingTags();

    /**
     * Builds one draft from src and returns it; a null return makes ContentLoader report a missing
     * loader.
     */
    public abstract Draft load() throws JSONException;

    /**
     * Must be called before load; the object stays in src until the next call.
     */
    public final void setSource(JSONObject source) {
        src = source;
    }
}
