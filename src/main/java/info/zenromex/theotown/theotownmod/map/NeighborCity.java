/*
 * Places a neighbouring city's summary at an offset on the region map and works out how much power
 * and water it can still supply to this city.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.maploader.LightCityInfo;

import java.util.Arrays;

public final class NeighborCity {
    public LightCityInfo lightCityInfo;
    public int x, y;
    public TradingRelation tradingRelation;
    public boolean created;
    public int maxPower, maxWater;

    private String ownId;

    public NeighborCity(LightCityInfo lightCityInfo, int x, int y, TradingRelation tradingRelation, boolean created, String ownId) {
        this.lightCityInfo = lightCityInfo;
        this.x = x;
        this.y = y;
        this.tradingRelation = tradingRelation;
        this.created = created;
        this.ownId = ownId;
        // Spare capacity is production minus use minus exports to every other city, clamped at 0.
        // For example, 100 produced, 60 used and 30 exported elsewhere leaves 10, and an export to
        // ownId is not subtracted.
        maxPower = lightCityInfo.producedPower - lightCityInfo.usedPower;
        maxWater = lightCityInfo.producedWater - lightCityInfo.usedWater;
        for (TradingRelation tr : lightCityInfo.tradingRelations) {
            if (tr.id.equals(ownId))
                continue;
            maxPower -= tr.energyExport;
            maxWater -= tr.waterExport;
        }
        maxPower = Math.max(maxPower, 0);
        maxWater = Math.max(maxWater, 0);
    }

    public final boolean contains(int x, int y) {
        return x >= this.x && y >= this.y && x < this.x + lightCityInfo.width && y < this.y + lightCityInfo.height;
    }

    public final int getInhabitants(int ageGroup) {
        // Copying to length 3 pads a shorter array with zeros, so age groups 0 to 2 stay in range
        // even when fewer values were stored.
        return Arrays.copyOf(lightCityInfo.detailedHabitants, 3)[ageGroup];
    }
}
