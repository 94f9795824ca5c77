/*
 * Base for commands that plan construction in a city for one target zone, level and pressure. It
 * holds the city, the happiness calculator, the modifier and the decoration builder that these
 * commands need. setTarget must be called before run, because run implementations read zone, level
 * and pressure. run returns a result and may queue Runnables in finalActions for the caller to
 * execute afterwards.
 */
package info.zenromex.theotown.theotownmod.components.management;

import info.zenromex.theotown.theotownmod.components.BuildCommandResult;
import info.zenromex.theotown.theotownmod.components.decoration.DecorationBuilder;
import info.zenromex.theotown.theotownmod.components.management.attribute.HappinessCalculator;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;

import java.util.ArrayList;
import java.util.List;

public abstract class BuildCommand {

    protected Zone zone;
    protected int level;
    protected float pressure;

    protected City city;
    protected HappinessCalculator happinessCalculator;
    protected CityModifier modifier;
    protected DecorationBuilder decorationBuilder;

    /**
     * Deferred actions filled by run(). getFinalActions returns this same list, not a copy.
     */
    protected List<Runnable> finalActions = new ArrayList<Runnable>();

    public BuildCommand(City city,
                        HappinessCalculator happinessCalculator,
                        CityModifier cityModifier, DecorationBuilder decorationBuilder) {
        this.city = city;
        this.happinessCalculator = happinessCalculator;
        this.modifier = cityModifier;
        this.decorationBuilder = decorationBuilder;
    }

    public abstract BuildCommandResult run();

    /**
     * Returns the final actions collected by {@link BuildCommand#run()}.
     *
     * @return the final actions collected by {@link BuildCommand#run()}
     */
    public final List<Runnable> getFinalActions() {
        return finalActions;
    }

    public final boolean hasFinalActions() {
        return !finalActions.isEmpty();
    }

    /**
     * Sets the request that run() reads. The building subclass lowers pressure as it places
     * drafts.
     */
    public final void setTarget(Zone zone, int level, float pressure) {
        this.zone = zone;
        this.level = level;
        this.pressure = pressure;
    }

}
