/*
 * Defines what one coverage kind tells the calculator: which buildings need it and which provide
 * it. Per building it also gives the need, the capacity, the service radius and the amount that
 * lies within reach of providers.
 */
package info.zenromex.theotown.theotownmod.components.coverage;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.objects.Building;

import java.util.List;

public abstract class Aspect {
    public abstract List<Building> getNeeders(City city);

    public abstract List<Building> getProviders(City city);

    public abstract int neededAmount(Building building);

    public abstract int providedAmount(Building building);

    public abstract int providedRadius(Building building);

    public abstract int reachedAmount(Building building);
}
