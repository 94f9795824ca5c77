/*
 * Reads a "road" JSON draft into a RoadDraft, filling frames, prices, traffic options, flags and
 * influences, then precomputes connection tables. A tile is treated as a 2x2 grid of positions,
 * and connections as a 4-bit mask of directions 1, 2, 4 and 8. The draft is then set to the
 * traffic side, given pathfinding markers, and put into the road list in place of any earlier road
 * with the same id.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.InfluenceDraft;
import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Pathfinding;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class RoadDraftLoader extends DraftLoader {
    /**
     * Reports whether one step from position x,y in dir stays inside the 2x2 grid with coordinates
     * 0 to 1.
     */
    private static boolean stillWithinRoad(int x, int y, int dir) {
        x += Direction.differenceX(dir);
        y += Direction.differenceY(dir);

        return x >= 0 && y >= 0 && x <= 1 && y <= 1;
    }

    public final String[] getLoadingTags() {
        return new String[]{"road"};
    }

    public final Draft load() throws JSONException {
        RoadDraft draft = new RoadDraft();

        loadDefaults(draft);

        draft.frames = loadFrames("frames");
        draft.bridgeFrames = loadFrames("bridge frames");
        draft.oneWayFrames = loadFrames("one way frames");
        draft.level = src.getInt("level");
        draft.trafficLights = loadFrames("traffic lights");
        draft.greenPhase = src.optInt("green phase", 0);
        draft.yellowPhase = src.optInt("yellow phase", 0);
        draft.speed = (float) src.optDouble("speed", 1.0);
        draft.speedWinter = (float) src.optDouble("speed winter", draft.speed);
        draft.bridgeHeight = src.optInt("bridge height", 0);
        draft.pileDistant = src.optInt("pile distant", 1);

        // The "$inf.default" influence draft must already be loaded, since its vector is read here
        // and passed to loadInfluences as the starting value.
        draft.influenceInduceVector = ((InfluenceDraft) Drafts.ALL.get("$inf.default")).induceVector;
        draft.influenceInduceVector = loadInfluences(draft.influenceInduceVector);

        draft.price = src.optInt("price");
        draft.bridgePrice = src.optInt("bridge price");
        draft.monthlyPrice = src.optInt("monthly price");

        draft.autoJoin = src.optBoolean("auto join", true);
        draft.allowBusStop = src.optBoolean("allow bus stop", true);
        draft.allowTransfer = src.optBoolean("allow transfer", true);
        draft.allowCrossing = src.optBoolean("allow crossing", true);
        draft.oneWay = src.optBoolean("one way", false);
        // Defaults to the one-way flag, so one-way roads are overrunnable unless stated otherwise;
        // missing prices read as 0.
        draft.overrunnable = src.optBoolean("overrunnable", draft.oneWay);
        draft.width = src.optInt("width", 1);

        draft.decorationBuildingIds = new ArrayList(0);
        if (src.has("decoration buildings")) {
            JSONArray dbs = src.getJSONArray("decoration buildings");
            for (int i = 0; i < dbs.length(); ++i) {
                draft.decorationBuildingIds.add(dbs.getString(i));
            }
        }

        draft.flags = loadRoadFlags("flag");

        if (src.has("x flags")) {
            draft.xFlags = loadRoadFlags("flag", src.getJSONObject("x flags"));
        } else {
            // Without "x flags", both fields refer to the same flags object.
            draft.xFlags = draft.flags;
        }

        draft.connectable = src.optBoolean("connectable", true);
        draft.devoted = src.optBoolean("devoted", false);

        draft.dirsRightLeftSide = new int[2][];

        if (!draft.oneWay)
            for (int side = 0; side < 2; ++side) {
                // Each side's table holds 16 combinations times 4 positions, ordered comb, y, x.
                // For example, comb 5 at x 1, y 0 is entry 5*4 + 0*2 + 1 = 21.
                IntList dirs = new IntList(4 * 16);

                for (int comb = 0; comb < 16; ++comb)
                    for (int y = 0; y < 2; ++y)
                        for (int x = 0; x < 2; ++x) {
                            int newConnections = 0;
                            for (int dir = 1; dir <= 8; dir <<= 1) {
                                int landSide = side == 0 ? Direction.turnCCW(dir) : Direction.turnCW(dir);

                                // A direction counts only if a step toward its land side stays
                                // inside the tile. It is then added if the tile connects that way,
                                // or if it connects the opposite way and the step in dir stays
                                // inside, or if comb is the land side alone and the step stays
                                // inside.
                                if (stillWithinRoad(x, y, landSide)) {
                                    if (Direction.isIn(dir, comb)) {
                                        newConnections |= dir;
                                    } else if (Direction.isIn(Direction.opposite(dir), comb) && stillWithinRoad(x, y, dir)) {
                                        newConnections |= dir;
                                    } else if (landSide == comb && stillWithinRoad(x, y, dir)) {
                                        newConnections |= dir;
                                    }
                                }
                            }
                            dirs.add(newConnections);
                        }

                draft.dirsRightLeftSide[side] = dirs.data;
            }
        else {
            // One-way roads use one table of 4 bridge directions times 16 combinations times 4
            // positions, so bridgeDir 1<<d with comb c at x,y is entry d*64 + c*4 + y*2 + x. Both
            // sides share this table.
            IntList dirs = new IntList(4 * 4 * 16);

            for (int otherDir = 0; otherDir < 4; ++otherDir) {
                int bridgeDir = 1 << otherDir;

                for (int comb = 0; comb < 16; ++comb)
                    for (int y = 0; y < 2; ++y)
                        for (int x = 0; x < 2; ++x) {
                            int newConnections = 0;
                            for (int dir = 1; dir <= 8; dir <<= 1) {
                                boolean bridgeIn = Direction.isIn(bridgeDir, comb);
                                boolean bridgeHereIn = Direction.isIn(Direction.opposite(bridgeDir), comb);

                                // bridgeDir is added when the step stays inside or the tile
                                // connects that way, and its opposite is never added. Any other
                                // direction needs either its own connection together with the
                                // opposite of bridgeDir, or its opposite connection together with
                                // bridgeDir plus a step inside or its own connection.
                                if (dir == bridgeDir) {
                                    if (stillWithinRoad(x, y, dir) || bridgeIn) {
                                        newConnections |= dir;
                                    }
                                } else if (dir != Direction.opposite(bridgeDir)
                                        && (Direction.isIn(dir, comb) && bridgeHereIn
                                        || Direction.isIn(Direction.opposite(dir), comb) && bridgeIn
                                        && (stillWithinRoad(x, y, dir) || Direction.isIn(dir, comb)))) {
                                    newConnections |= dir;
                                }
                            }
                            dirs.add(newConnections);
                        }

            }

            draft.dirsRightLeftSide[0] = (draft.dirsRightLeftSide[1] = dirs.data);
        }

        draft.setLeftSideTraffic(Settings.leftSideTraffic);

        // Markers are computed from the draft only after its fields, tables and traffic side are
        // set.
        draft.pathfindingMarkers = Pathfinding.calculateMarkers(draft);

        // An existing draft under this id must be a road, or the cast throws. The old road leaves
        // ROADS before the new one is added.
        RoadDraft preDraft = (RoadDraft) Drafts.ALL.get(draft.id);
        if (preDraft != null) {
            Drafts.ROADS.remove(preDraft);
        }

        Drafts.ROADS.add(draft);

        return draft;
    }
}
