/*
 * Picks at most one building of the command's zone type and level to mark as abandoned. Each
 * candidate is weighted by its unhappiness and age, and buildings with more habitants get smaller
 * weights. The candidates and a fixed "stay" entry go into a ProbabilitySelector, and its selected
 * entry decides the result. A chosen building gets its isEmpty flag set, and the result carries
 * its position, width and people; otherwise the result has zero position and size. Both results
 * carry the current absolute day from the city's date component.
 */
package info.zenromex.theotown.theotownmod.components.management;

import info.zenromex.theotown.theotownmod.components.BuildCommandResult;
import info.zenromex.theotown.theotownmod.components.decoration.DecorationBuilder;
import info.zenromex.theotown.theotownmod.components.management.attribute.ConcreteAttributeContainer;
import info.zenromex.theotown.theotownmod.components.management.attribute.HappinessCalculator;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.ProbabilitySelector;
import info.zenromex.theotown.theotownmod.util.SafeListAccessor;
import info.zenromex.theotown.theotownmod.util.SortedList;

public final class LeaveBuildCommand extends BuildCommand {

    public LeaveBuildCommand(City city, HappinessCalculator happinessCalculator, CityModifier cityModifier, DecorationBuilder decorationBuilder) {
        super(city, happinessCalculator, cityModifier, decorationBuilder);
    }

    @Override
    public final BuildCommandResult run() {
        // check if there are buildings to abandon
        ProbabilitySelector<Building> leavingBuilding = new ProbabilitySelector<>(Resources.RND); // building that is chosen to be abandon

        BuildingType baseType = null;
        // Maps the command zone's base type to the building type to search; for any other base
        // type baseType stays null.
        switch (zone.getBaseType()) {
            case RESIDENTIAL:
                baseType = BuildingType.RESIDENTIAL;
                break;
            case COMMCERCIAL:
                baseType = BuildingType.COMMERCIAL;
                break;
            case INDUSTRIAL:
                baseType = BuildingType.INDUSTRIAL;
                break;
        }
        SortedList<Building> buildings = city.buildings.getBuildingsOfBaseType(baseType);

        for (Building building : new SafeListAccessor<>(buildings)) {
            // calculate how long the building exists
            long days = building.getDaysBuilt(((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay());
            // Skips buildings whose zone is not superior to the command's zone, decorations, other
            // levels, buildings younger than one day and ones already flagged empty, so a building
            // is never abandoned twice.
            if (!building.draft.zone.isSuperiorTo(zone) || building.draft.buildingType == BuildingType.DECORATION
                    || building.getLevel() != level || days <= 0 || building.isEmpty)
                continue;

            ConcreteAttributeContainer container = (ConcreteAttributeContainer) building.attributeContainer;
            if (container == null)
                continue;

            float happiness = container.getHappiness();
            // exp() gives a value in ]0, 1]
            float needsNewTenients = 1 - happiness - (float) Math.exp(-0.01f * days);
            // bigger buildings are less likely to be abandon (times a constant)
            needsNewTenients /= 0.1f * building.getOverallHabitants() + 1;

            leavingBuilding.insert(building, needsNewTenients);
        }

        // insert some default: stay here!
        leavingBuilding.insert(null, 0.1f);

        BuildCommandResult bcRes = null;
        if (leavingBuilding.hasResult()) {
            // search process finished
            // so only 1 item must left
            Building selectedBuilding = leavingBuilding.selected;
            if (selectedBuilding != null) {
                // flag the building
                selectedBuilding.isEmpty = true;

                bcRes = new BuildCommandResult(zone, level, true, pressure, true, 0,
                        ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay(), selectedBuilding.x, selectedBuilding.y,
                        selectedBuilding.draft.width,
                        selectedBuilding.getOverallPeople(),
                        false, null);
            }
        }

        // Covers both an unfinished selection and the null "stay" entry being picked.
        if (bcRes == null) {
            // no building was selected
            bcRes = new BuildCommandResult(zone, level, true, pressure, false, 0,
                    ((Date) city.components[CityComponent.TYPE_DATE]).getAbsoluteDay(), 0, 0, 0, 0, false, null);
        }
        return bcRes;
    }
}
