/*
 * Lists the crime kinds, each with a numeric id and an icon frame. resolveId maps an id back to
 * its constant through a map that is filled on first use, and it returns null for an unknown id.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.resources.Resources;

import java.util.HashMap;
import java.util.Map;

public enum CrimeType {

    GRAFFITI(0, Resources.FRAME_ZONE_CRIME_GRAFFITI),
    BURGLARY(1, Resources.FRAME_ZONE_CRIME_BURGLARY),
    MURDER(2, Resources.FRAME_ZONE_CRIME_MURDER),
    RIOT(3, Resources.FRAME_ZONE_CRIME_RIOT);
    private static Map<Integer, CrimeType> idToCrime;
    private static CrimeType[] cachedValues;
    public int id;
    public int icon;

    CrimeType(int id, int icon) {
        this.id = id;
        this.icon = icon;
    }

    /**
     * values() returns a new array on every call, so the array is created once and then reused.
     */
    private static CrimeType[] cachedValues() {
        if (cachedValues == null) {
            cachedValues = values();
        }
        return cachedValues;
    }

    /**
     * For example, 2 resolves to MURDER and 7 resolves to null.
     */
    public static CrimeType resolveId(int id) {
        if (idToCrime == null) {
            idToCrime = new HashMap<>();

            for (int i = 0; i < cachedValues().length; i++) {
                idToCrime.put(cachedValues()[i].id, cachedValues()[i]);
            }
        }

        return idToCrime.containsKey(id) ? idToCrime.get(id) : null;
    }
}
