/*
 * Builds, once at construction, a lookup of how many people (habitants plus workers) the unlocked
 * auto-build building drafts hold, grouped by base zone, level, zone and building width. build()
 * scans Drafts.BUILDINGS once for each base and level. It fills a fresh set of counters, then
 * drops zones and widths that received nothing. The result lives in peopleStatPerBasePerLevel, and
 * ConcreteCounter pairs one level's map with that level for callers such as DraftIterable.
 */
package info.zenromex.theotown.theotownmod.resources;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.util.LEQCounter;
import info.zenromex.theotown.theotownmod.util.StopWatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class BuildingPeopleCounter {
    /**
     * RCI zones gathered in build(); each gets counters only under the base that its getBaseType()
     * returns.
     */
    private List<Zone> relevantZones;

    /*
     * base zone -> level
     * list(3) -> level
     * map -> zone of the counter
     * list(8) -> building size
     */
    public Map<Zone, List<Map<Zone, List<LEQCounter>>>> peopleStatPerBasePerLevel;

    public BuildingPeopleCounter() {
        this.peopleStatPerBasePerLevel = new EnumMap<>(Zone.class);
        // The full scan runs here, so Drafts.BUILDINGS must already hold the building drafts;
        // later changes to that list show up only in a newly built counter.
        build();
    }

    /**
     * Pairs one level's zone-to-width counter map with its zero-based level; DraftIterable
     * compares level + 1 with BuildingDraft.level.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public final class ConcreteCounter {

        public Map<Zone, List<LEQCounter>> peoplePerSizePerZone;
        int level;

        public ConcreteCounter(Map<Zone, List<LEQCounter>> peoplePerSizePerZone, int level) {
            this.peoplePerSizePerZone = peoplePerSizePerZone;
            this.level = level;
        }
    }

    private void build() {
        // Matching start and stop keys time the whole build.
        StopWatch.start("PeopleCounter");
        this.peopleStatPerBasePerLevel = new EnumMap<>(Zone.class);
        Collection<Zone> bases = new ArrayList<>();
        bases.add(Zone.RESIDENTIAL);
        bases.add(Zone.COMMCERCIAL);
        bases.add(Zone.INDUSTRIAL);

        relevantZones = new ArrayList<>();
        for (Zone zone : Zone.cachedValues())
            if (zone.isRCI()) {
                relevantZones.add(zone);
            }

        for (Zone base : bases) {
            // Three slots are pre-filled with null so that set(level, ...) below can replace them;
            // indexes 0, 1 and 2 hold draft levels 1, 2 and 3.
            List<Map<Zone, List<LEQCounter>>> levels = new ArrayList<>(3);
            levels.add(null);
            levels.add(null);
            levels.add(null);
            peopleStatPerBasePerLevel.put(base, levels);

            for (int level = 0; level < 3; level++) {

                Map<Zone, List<LEQCounter>> peoplePerSizePerZone = new EnumMap<>(Zone.class);
                peopleStatPerBasePerLevel.get(base).set(level, peoplePerSizePerZone);

                for (Zone zone : relevantZones) {
                    if (zone.getBaseType() == base) {
                        // Eight counters indexed by width - 1, so only widths 1 to 8 have a slot.
                        List<LEQCounter> peoplePerSize = new ArrayList<>(8);
                        for (int i = 0; i < 8; i++)
                            peoplePerSize.add(new LEQCounter());
                        peoplePerSizePerZone.put(zone, peoplePerSize);
                    }
                }

                for (BuildingDraft draft : Drafts.BUILDINGS) {
                    if (!draft.autoBuild || draft.zone.getBaseType() != base) continue;
                    if (draft.level == level + 1 && draft.isUnlocked()) {
                        for (Zone zone : relevantZones) {
                            // A draft counts for its own zone and for every relevant zone superior
                            // to it, so a superior zone's counters also include the buildings of
                            // the zones below it. Example: a level-1 draft of width 2 with 10
                            // habitants and 5 workers inserts 15 at index 1 of the level-0 list
                            // for its zone and for each superior zone.
                            if (zone.isSuperiorTo(draft.zone) || draft.zone == zone) {
                                int people = draft.habitants + draft.workers;
                                peoplePerSizePerZone.get(zone).get(draft.width - 1).insert(people);
                            }
                        }
                    }
                }

                // Remove empty zones and trailing empty sizes
                for (Zone zone : peoplePerSizePerZone.keySet()) {
                    List<LEQCounter> peoplePerSize = peoplePerSizePerZone.get(zone);
                    int sum = 0;
                    for (int i = 0; i < peoplePerSize.size(); i++)
                        sum += peoplePerSize.get(i).total;
                    // A zone whose counters have a total sum of zero is dropped. Otherwise
                    // trailing widths with a zero total are trimmed, so the list ends at the
                    // largest width seen; for example, widths 1 and 3 leave size 3, with index 1
                    // empty.
                    if (sum == 0) peoplePerSizePerZone.remove(zone);
                    else
                        while (peoplePerSize.size() > 0 && peoplePerSize.get(peoplePerSize.size() - 1).total == 0)
                            peoplePerSize.remove(peoplePerSize.size() - 1);
                }
            }
        }
        StopWatch.stop("PeopleCounter");
    }
}
