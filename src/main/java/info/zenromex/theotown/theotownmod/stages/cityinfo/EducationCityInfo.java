/*
 * Fills the list-based info panel with one section per education level, low (coverage 0) and high
 * (coverage 1). Each section shows the number of providing schools as a clickable row, followed by
 * the needed, reached and provided amounts. All figures are read from the management component's
 * CoverageCalculator once, when the panel is built.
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
import info.zenromex.theotown.theotownmod.stapel2d.util.Tuple;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;

import java.util.ArrayList;
import java.util.List;

public final class EducationCityInfo extends ListBasedCityInfo {
	@Override
	public final void build(final City city, Gadget content, final Stapel2DGameContext context,
			final GameStack gameStack) {
		// Base setup runs first, before any addCategory or addItem call below.
		super.build(city, content, context, gameStack);

		DefaultManagement management = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
		CoverageCalculator coverageCalculator = management.coverageCalculator;
		List<Tuple> coverageTuples = new ArrayList<>();
		coverageTuples.add(new Tuple(0, context.translate(R.string.ci_education_low)));
		coverageTuples.add(new Tuple(1, context.translate(R.string.ci_education_high)));
		List<Integer> coverages = new ArrayList<>();
		coverages.add(0);
		coverages.add(1);
		List<String> coverageNames = new ArrayList<>();
		coverageNames.add(context.translate(R.string.ci_education_low));
		coverageNames.add(context.translate(R.string.ci_education_high));
		// The coverage, name and influence lists are read together by index, so their orders must
		// match.
		List<InfluenceType> influenceTypes = new ArrayList<>();
		influenceTypes.add(InfluenceType.EDUCATION_LOW);
		influenceTypes.add(InfluenceType.EDUCATION_HIGH);

		for (int i = 0; i < 2; i++) {
			final int coverage = coverages.get(i);
			final String coverageName = coverageNames.get(i);
			final InfluenceType influenceType = influenceTypes.get(i);

			addCategory(coverageName);
			// The school count is formatted once here; the StaticGetter keeps that fixed text.
			addClickableItem(new StaticGetter<String>(String.format(context
					.translate(R.string.ci_education_schools), coverageCalculator.countProvidingBuildings(coverage))),
					null, null, Resources.ICON_EYE, new Runnable() {
						@Override
						public final void run() {
							// Clicking the eye pops this panel off the stack, then applies the
							// tool resolved for this level's influence type to the city.
							gameStack.pop();
							city.applyComponent(new ToolResolver(city).resolve(influenceType));
						}
					});
			// Each addItem takes a formatted snapshot, so these amounts do not refresh while the
			// panel stays open.
			addItem(String.format(context.translate(R.string.ci_education_needed),
					coverageCalculator.getNeededAmount(coverage)));
			addItem(String.format(context.translate(R.string.ci_education_reached),
					coverageCalculator.getReachedAmount(coverage)));
			addItem(String.format(context.translate(R.string.ci_education_provided),
					coverageCalculator.getProvidedAmount(coverage)));
		}
	}

	@Override
	public final int getIcon() {
		return Resources.ICON_EDUCATION;
	}

	@Override
	public final int getTitleId() {
		return R.string.ci_education_title;
	}

	@Override
	public final String toString() {
		return "Education";
	}
}
