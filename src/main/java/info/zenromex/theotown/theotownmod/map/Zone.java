/*
 * Lists zone kinds, each with a numeric index for lookup and a display name that also yields its
 * draft id. Constant bodies override the base type (level-2, farm and harbor map to R, C or I),
 * which zones outrank others, persistence and height cap. The values array, the index map and each
 * zone's draft are looked up lazily and cached in fields.
 */
package info.zenromex.theotown.theotownmod.map;

import android.util.SparseArray;

import info.zenromex.theotown.theotownmod.draft.ZoneDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

import java.util.Locale;

public enum Zone {
    RESIDENTIAL(0, "Residential") {
        @Override
        public final int getMaxHeight() {
            return 4;
        }
    },
    COMMCERCIAL(1, "Commercial") {
        @Override
        public final int getMaxHeight() {
            return 4;
        }
    },
    INDUSTRIAL(2, "Industrial") {
        @Override
        public final int getMaxHeight() {
            return 4;
        }
    },
    INDUSTRIAL_FARM(3, "Farm") {
        @Override
        public final Zone getBaseType() {
            return INDUSTRIAL;
        }
    },
    INDUSTRIAL_HARBOR(4, "Harbor") {
        @Override
        public final Zone getBaseType() {
            return INDUSTRIAL;
        }
    },
    RESIDENTIAL_LVL2(5, "Residential lvl2") {
        @Override
        public final Zone getBaseType() {
            return RESIDENTIAL;
        }

        @Override
        public final boolean isSuperiorTo(Zone other) {
            return other == RESIDENTIAL;
        }
    },
    COMMERCIAL_LVL2(6, "Commercial lvl2") {
        @Override
        public final Zone getBaseType() {
            return COMMCERCIAL;
        }

        @Override
        public final boolean isSuperiorTo(Zone other) {
            return other == COMMCERCIAL;
        }
    },
    INDUSTRIAL_LVL2(7, "Industrial lvl2") {
        @Override
        public final Zone getBaseType() {
            return INDUSTRIAL;
        }

        @Override
        public final boolean isSuperiorTo(Zone other) {
            return other == INDUSTRIAL;
        }
    },
    OTHER(10, "Other") {
        @Override
        public final boolean isPersistent() {
            return true;
        }
    },
    DESTROYED(11, "Destroyed"),
    DECORATION(12, "Decoration"),
    MILITARY(13, "Military") {
        @Override
        public final boolean isPersistent() {
            return true;
        }

        @Override
        public final boolean isSuperiorTo(Zone other) {
            return true;
        }
    },
    AIRPORT(14, "Airport") {
        @Override
        public final boolean isPersistent() {
            return true;
        }

        @Override
        public final boolean isSuperiorTo(Zone other) {
            return true;
        }
    },
    NONE(99, "None");
    /**
     * Indexes skip 8 and 9; unknown indexes map to NONE in fromInt.
     */
    public int index;
    private String name;
    private ZoneDraft draft;
    /**
     * values() returns a fresh copy each call, so one array is cached and shared; callers must not
     * modify it.
     */
    private static Zone[] cachedValues;
    private static SparseArray<Zone> intToZone;

    Zone(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public static Zone[] cachedValues() {
        if (cachedValues == null)
            cachedValues = Zone.values();
        return cachedValues;
    }

    /**
     * For example, fromInt(5) gives RESIDENTIAL_LVL2 and fromInt(8) gives NONE.
     */
    public static Zone fromInt(int index) {
        if (intToZone == null) {
            intToZone = new SparseArray<>();
            for (Zone t : cachedValues())
                intToZone.put(t.index, t);
        }
        return intToZone.get(index, NONE);
    }

    /**
     * By default a zone outranks only itself; level-2 zones outrank only their base, and MILITARY
     * and AIRPORT outrank every zone.
     */
    public boolean isSuperiorTo(Zone other) {
        return other == this;
    }

    public boolean isPersistent() {
        return false;
    }

    public Zone getBaseType() {
        return this;
    }

    /**
     * Uses the base type, so farm, harbor and level-2 zones also count.
     */
    public final boolean isRCI() {
        switch (getBaseType()) {
            case RESIDENTIAL:
            case COMMCERCIAL:
            case INDUSTRIAL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Built from the display name, so "Residential lvl2" gives "$zoneresidential_lvl2".
     */
    public final String getDraftId() {
        return "$zone" + toString().toLowerCase(Locale.ENGLISH).replace(' ',
                '_');
    }

    /**
     * A null lookup result is not cached, so the lookup repeats on later calls.
     */
    public final ZoneDraft getDraft() {
        if (draft == null)
            draft = (ZoneDraft) Drafts.ALL.get(getDraftId());
        return draft;
    }

    /**
     * Only RESIDENTIAL, COMMCERCIAL and INDUSTRIAL cap height, at 4.
     */
    public int getMaxHeight() {
        return Integer.MAX_VALUE;
    }

    /**
     * Returns the first other zone in declaration order that outranks this one: RESIDENTIAL gives
     * RESIDENTIAL_LVL2, DESTROYED gives MILITARY and MILITARY gives AIRPORT. Because MILITARY and
     * AIRPORT outrank every zone, each current constant finds one, so the final return this is not
     * reached.
     */
    public final Zone getSuperior() {
        for (Zone other : cachedValues()) {
            if (other.isSuperiorTo(this) && other != this)
                return other;
        }
        return this;
    }

    /**
     * Returns the display name, not the constant name; getDraftId depends on this.
     */
    @Override
    public String toString() {
        return name;
    }
}
