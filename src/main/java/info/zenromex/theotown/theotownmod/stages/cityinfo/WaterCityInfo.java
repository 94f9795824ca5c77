/*
 * Fills the water page of the city info with figures from the city's water component. A totals
 * section shows the network count, produced and consumed water with building counts, and the usage
 * and waste percentages. The produced line can be clicked to close the page and switch to the
 * water marker tool. When there is more than one network, a second section repeats those figures
 * for each network. The same accessors are called with -1 for the totals and with the network
 * index for each network.
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultWater;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.util.StaticGetter;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;
import info.zenromex.theotown.theotownmod.tools.marker.WaterMarker;

public final class WaterCityInfo extends ListBasedCityInfo {

    @Override
    public int getTitleId() {
        return R.string.ci_water_title;
    }

    @Override
    public int getIcon() {
        return Resources.ICON_WATER;
    }

    @Override
    public void build(final City city, Gadget contentPanel, final Stapel2DGameContext context, final GameStack gameStack) {
        // The base class builds first; the categories and items below are then added in display
        // order.
        super.build(city, contentPanel, context, gameStack);

        final DefaultWater water = (DefaultWater) city.components[8];

        addCategory(context.translate(R.string.ci_water_all));
        addItem(String.format(context.translate(R.string.ci_water_networks), water.countNetworks()));
        // The text is formatted once, here, when the page is built, and StaticGetter returns that
        // fixed string.
        addClickableItem(
                new StaticGetter<String>(
                        String.format(context.translate(R.string.ci_water_produced),
                                water.availableWater(),
                                water.availableWaterBuildings())),
                null, null,
                Resources.ICON_EYE,
                new Runnable() {
                    @Override
                    public void run() {
                        // Closes this page before applying the marker tool to the city.
                        gameStack.pop();
                        city.applyComponent(new ToolResolver(city).resolve(new WaterMarker()));
                    }
                });
        addItem(String.format(context.translate(R.string.ci_water_consumed),
                water.consumedWater(-1),
                water.consumedWaterBuildings(-1)));
        // The usage ratio is a fraction, scaled here to a percentage; 0.75 becomes 75.
        // colorForRatioInPercentBad then picks the colour for that percentage, and waste is
        // handled the same way.
        float ratio = 100.0f * water.usageRatio(-1);
        addItem(String.format(context.translate(R.string.ci_water_ratio), ratio),
                "", colorForRatioInPercentBad(ratio));
        float waste = 100.0f * water.getWaterWaste(-1);
        addItem(String.format(context.translate(R.string.ci_water_waste), waste),
                "", colorForRatioInPercentBad(waste));

        // With a single network, its figures would only repeat the totals, so the per-network
        // section is skipped.
        if (water.countNetworks() > 1) {
            addCategory(context.translate(R.string.ci_water_single));
            for (int i = 0; i < water.countNetworks(); i++) {
                if (i > 0) {
                    // A blank row separates one network's block from the next.
                    addItem("");
                }

                addItem(String.format(context.translate(R.string.ci_water_produced),
                        water.availableWater(i),
                        water.availableWaterBuildings(i)));
                addItem(String.format(context.translate(R.string.ci_water_consumed),
                        water.consumedWater(i),
                        water.consumedWaterBuildings(i)));
                ratio = 100.0f * water.usageRatio(i);
                addItem(String.format(context.translate(R.string.ci_water_ratio), ratio),
                        "", colorForRatioInPercentBad(ratio));
                waste = 100.0f * water.getWaterWaste(i);
                addItem(String.format(context.translate(R.string.ci_water_waste), waste),
                        "", colorForRatioInPercentBad(waste));
            }
        }
    }

    public String toString() {
        return "Water";
    }
}
