/*
 * Lazily lists the unlocked auto-build building drafts that fit a zone, a level, an exact width
 * and an inclusive range of people. Each iterator() call starts a fresh scan of Drafts.BUILDINGS
 * and keeps one matching draft found in advance, so hasNext() is just a null check. Only the
 * counter's level is read.
 */
package info.zenromex.theotown.theotownmod.resources;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.Zone;

import java.util.Iterator;

public final class DraftIterable implements Iterable<BuildingDraft> {
    final BuildingPeopleCounter.ConcreteCounter counter;
    final Zone zone;
    final int size;
    final int minValue;
    final int maxValue;

    public DraftIterable(BuildingPeopleCounter.ConcreteCounter counter, Zone zone, int size, int minValue, int maxValue) {
        this.counter = counter;
        this.zone = zone;
        this.size = size;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public final Iterator<BuildingDraft> iterator() {
        return new Iterator<BuildingDraft>() {
            Iterator<BuildingDraft> it;
            BuildingDraft nextDraft;

            {
                it = Drafts.BUILDINGS.iterator();
                consume();
            }

            private void consume() {
                nextDraft = null;
                while (it.hasNext()) {
                    BuildingDraft draft = it.next();
                    if (!draft.autoBuild || !draft.isUnlocked()) continue;
                    // This uses the same zone rule as BuildingPeopleCounter: the draft's zone
                    // equals the given zone, or the given zone is superior to it. size is compared
                    // with the width itself, not with width - 1.
                    if ((zone.isSuperiorTo(draft.zone) || zone == draft.zone) && counter.level + 1 == draft.level && size == draft.width) {
                        int people = draft.habitants + draft.workers;
                        // Both bounds are inclusive: with 5 and 15, drafts holding exactly 5 or 15
                        // people match.
                        if (minValue <= people && people <= maxValue) {
                            nextDraft = draft;
                            break;
                        }
                    }
                }
            }

            @Override
            public final boolean hasNext() {
                return nextDraft != null;
            }

            @Override
            public final BuildingDraft next() {
                // Once the scan is exhausted, next() returns null instead of throwing.
                BuildingDraft draft = nextDraft;
                consume();
                return draft;
            }

            @Override
            public final void remove() {
                throw new UnsupportedOperationException("No removal supported!");
            }
        };
    }
}
