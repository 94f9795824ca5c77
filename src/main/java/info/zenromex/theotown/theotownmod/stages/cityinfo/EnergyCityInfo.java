/*
 * Lists power statistics for the city: an overall section with the network count, produced power
 * (clickable to apply a tool resolved from a PowerMarker) and consumed power, followed by a usage
 * ratio colored by colorForRatioInPercentBad. When there is more than one network, a second
 * section repeats produced, consumed and ratio for each network index. Every figure is formatted
 * into a fixed string at build time.
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultPower;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.util.StaticGetter;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;
import info.zenromex.theotown.theotownmod.tools.marker.PowerMarker;

public final class EnergyCityInfo extends ListBasedCityInfo {
	@Override
	public final void build(final City city, Gadget content, final Stapel2DGameContext context, final GameStack gameStack) {
		super.build(city, content, context, gameStack);

		// The component in slot 5 is cast to DefaultPower and queried for every figure below.
		final DefaultPower power = (DefaultPower) city.components[5];

		addCategory(context.translate(R.string.ci_energy_all));
		addItem(String.format(context.translate(R.string.ci_energy_networks), power.countNetworks()));
		addClickableItem(
				new StaticGetter<String>(String.format(context.translate(R.string.ci_energy_produced),
						power.availablePower(), power.availablePowerBuildings())), null, null, Resources.ICON_EYE,
				new Runnable() {

					@Override
					public final void run() {
						gameStack.pop();
						city.applyComponent(new ToolResolver(city).resolve(new PowerMarker(city)));
					}
				});
		// -1 is passed where the per-network loop passes a network index, giving the overall
		// figures.
		addItem(String.format(context.translate(R.string.ci_energy_consumed), power.consumedPower(-1),
				power.consumedPowerBuildings(-1)));
		// Scaled to percent: a usage ratio of 0.8 gives 80.0.
		float ratio = 100.0f * power.usageRatio(-1);
		addItem(String.format(context.translate(R.string.ci_energy_ratio), ratio), "",
				colorForRatioInPercentBad(ratio));
		if (power.countNetworks() > 1) {
			addCategory(context.translate(R.string.ci_energy_single));
			for (int i = 0; i < power.countNetworks(); i++) {
				// An empty row separates consecutive networks but is not placed before the first.
				if (i > 0)
					addItem("");
				addItem(String.format(context.translate(R.string.ci_energy_produced), power.availablePower(i),
						power.availablePowerBuildings(i)));
				addItem(String.format(context.translate(R.string.ci_energy_consumed), power.consumedPower(i),
						power.consumedPowerBuildings(i)));
				ratio = 100.0f * power.usageRatio(i);
				addItem(String.format(context.translate(R.string.ci_energy_ratio), ratio), "",
						colorForRatioInPercentBad(ratio));
			}
		}
	}

	@Override
	public final int getIcon() {
		return Resources.ICON_ENERGY;
	}

	@Override
	public final int getTitleId() {
		return R.string.ci_energy_title;
	}

	@Override
	public final String toString() {
		return "Energy";
	}
}
