/*
 * Builds the health page of the city info from the management component's coverage calculator. It
 * shows one clickable row with the number of buildings providing health, then rows for the needed,
 * reached and provided amounts. All four values are formatted once, when the page is built.
 * Clicking the building row pops the current stage and applies the component that ToolResolver
 * returns for the health influence type.
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.coverage.CoverageCalculator;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.util.StaticGetter;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;

public final class HealthCityInfo extends ListBasedCityInfo {

    @Override
    public void build(final City city, Gadget parent, final Stapel2DGameContext context,
                      final GameStack gameStack) {
        // Creates the listBox that the add calls below write into, so it has to run before them.
        super.build(city, parent, context, gameStack);

        // index of the management component
        final DefaultManagement managementComp = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
        // All four rows read from this single calculator, so they reflect the same state at build
        // time.
        final CoverageCalculator calculator = managementComp.coverageCalculator;
        // coverage type 2 is used for health
        addClickableItem(
                new StaticGetter<String>(
                        String.format(context.translate(R.string.ci_health_buildings),
                                calculator.countProvidingBuildings(2))),
                null, null, Resources.ICON_EYE, new Runnable() {
                    @Override
                    public void run() {
                        // The stage is popped before the resolved component is applied, so this
                        // page is already off the stack when the city receives it.
                        gameStack.pop();
                        ToolResolver resolver = new ToolResolver(city);
                        city.applyComponent(resolver.resolve(InfluenceType.HEALTH));
                    }
                });
        // The needed, reached and provided amounts use the same coverage type as the building
        // count above. Changing that index in one row alone would mix different coverage types on
        // one page.
        addItem(String.format(context.translate(R.string.ci_health_needed),
                        calculator.getNeededAmount(2)));
        addItem(String.format(context.translate(R.string.ci_health_reached),
                        calculator.getReachedAmount(2)));
        addItem(String.format(context.translate(R.string.ci_health_provided),
                        calculator.getProvidedAmount(2)));
    }

    @Override
    public String toString() {
        return "Health";
    }

    @Override
    public int getIcon() {
        return Resources.ICON_MEDIC;
    }

    @Override
    public int getTitleId() {
        return R.string.ci_health_title;
    }
}
