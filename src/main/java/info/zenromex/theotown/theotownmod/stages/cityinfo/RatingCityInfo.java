/*
 * Builds the rating page. For each visible happiness attribute it averages the value and delta
 * stored in each qualifying building's attribute container, weighted by that building's habitants,
 * then sorts those rows by value. The overall rating from the management component's building
 * survey goes on top, followed by a separator. Each row shows the name, a percentage, up to three
 * +/- signs for the size of the delta, and a tint between dark red and dark green. Clicking a row
 * closes the page and applies the tool that ToolResolver picks for that attribute.
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.components.management.attribute.Attribute;
import info.zenromex.theotown.theotownmod.components.management.attribute.AttributeFactory;
import info.zenromex.theotown.theotownmod.components.management.attribute.ConcreteAttributeContainer;
import info.zenromex.theotown.theotownmod.components.management.attribute.GeneralHappiness;
import info.zenromex.theotown.theotownmod.components.management.attribute.HappinessContext;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.BuildingSurvey;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.stapel2d.util.Tuple;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RatingCityInfo extends ListBasedCityInfo {

    private HappinessContext happinessContext;

    @Override
    public void build(final City city, Gadget parent, Stapel2DGameContext context, final GameStack gameStack) {
        super.build(city, parent, context, gameStack);
        final DefaultManagement defaultManagement = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];

        // values holds the sortable (attribute, average) rows; deltas maps each attribute to its
        // average change and is looked up when the rows are drawn.
        List<Tuple<Attribute, Float>> values = new ArrayList<>();
        Map<Attribute, Float> deltas = new HashMap<>();
        happinessContext = new HappinessContext();

        // Buildings and their containers are read while holding the city's monitor, so code that
        // synchronizes on the same city can't change them mid-scan.
        synchronized (city) {
            AttributeFactory.prepare();
            List<Attribute> attributes = AttributeFactory.attributes;
            // The loop index i is also the slot read from each container's values and deltas
            // arrays, so those arrays follow the order of AttributeFactory.attributes.
            for (int i = 0; i < attributes.size(); i++) {
                Attribute attribute = attributes.get(i);
                if (attribute.visible && attribute.happiness && (Settings.debugMode || attribute.visible)) {
                    float valueSum = 0;
                    float deltaSum = 0;
                    int habitantsSum = 0;

                    for (int j = 0; j < city.buildings.size(); j++) {
                        Building building = city.buildings.get(j);
                        ConcreteAttributeContainer container = (ConcreteAttributeContainer) building.attributeContainer;
                        // Only finished, occupied RCI buildings that are not decoration and have a
                        // container are counted.
                        if (building.draft.buildingType.rci && building.draft.buildingType != BuildingType.DECORATION && !building.inConstruction() && !building.isEmpty && container != null) {
                            int habitants = building.getOverallHabitants();
                            float value = container.values[i];
                            float delta = container.deltas[i];

                            // A negative value is skipped together with the building's habitants,
                            // so it neither lowers the average nor adds weight.
                            if (value >= 0) {
                                valueSum += habitants * value;
                                deltaSum += habitants * delta;
                                habitantsSum += habitants;
                            }
                        }
                    }
                    // With no counted habitants the row shows a neutral 50% and no change.
                    float value = 0.5f;
                    float delta = 0;
                    if (habitantsSum > 0) {
                        // Habitant-weighted mean: 10 habitants at 0.8 and 30 at 0.4 give (8 + 12)
                        // / 40 = 0.5. The value is clamped to [0, 1] but the delta is not.
                        value = valueSum / (float) habitantsSum;
                        value = Math.min(Math.max(value, 0), 1);
                        delta = deltaSum / (float) habitantsSum;
                    } else {
                        value = 0.5f;
                        delta = 0;
                    }

                    values.add(new Tuple<>(attribute, value));
                    deltas.put(attribute, delta);
                }
            }
        }

        Collections.sort(values, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Tuple<Attribute, Float> t1 = (Tuple<Attribute, Float>) o1;
                Tuple<Attribute, Float> t2 = (Tuple<Attribute, Float>) o2;

                // Returns the sign of t1 - t2, so rows sort from lowest to highest value and the
                // weakest ratings come first.
                return (int) -Math.signum(t2.second - t1.second);
            }
        });

        Attribute happiness = AttributeFactory.getAttribute(GeneralHappiness.class);
        BuildingSurvey buildingSurvey = defaultManagement.buildingSurvey;
        // Overall happiness comes from the building survey rather than from an average here, and
        // it is inserted at index 0 after sorting so it leads the list; its delta is stored too,
        // so every row has a map entry.
        values.add(0, new Tuple<>(happiness, buildingSurvey.ratingValue));
        deltas.put(happiness, buildingSurvey.ratingDelta);

        for (int i = 0; i < values.size(); i++) {
            Tuple<Attribute, Float> tuple = values.get(i);
            final Attribute attribute = tuple.first;
            float value = tuple.second;
            float delta = deltas.get(attribute);

            // interpolateLight is given a copy, so the shared BLACK constant is not the one
            // tinted; value places the color between DARK_RED and DARK_GREEN.
            Color color = Colors.BLACK.copy();
            Colors.interpolateLight(color, value, Colors.DARK_RED, Colors.DARK_GREEN);
            String deltaString = "";

            // Delta magnitude sets the sign count: below 0.0001 none, from 0.0001 one, from 0.005
            // two, from 0.01 three. For example, -0.007 gives "--" and 0.02 gives "+++".
            if (Math.abs(delta) >= 0.0001) {
                deltaString = delta >= 0 ? "+" : "-";
                if (Math.abs(delta) >= 0.01) {
                    deltaString += deltaString + deltaString;
                } else if (Math.abs(delta) >= 0.005) {
                    deltaString += deltaString;
                }
            }
            // The value is shown as a percentage with grouping and one decimal: 0.734 becomes
            // "Name: 73.4%" followed by any delta signs.
            final String text = String.format(context.translate(attribute.nameId) + ": %1$,.1f%%", 100f * value) + deltaString;
            // The text is fixed when the row is built, so the Getter always returns that snapshot.
            addClickableItem(new Getter<String>() {
                @Override
                public String get() {
                    return text;
                }
            }, null, color, Resources.ICON_EYE, new Runnable() {
                @Override
                public void run() {
                    // Leaves this page before applying to the city the component that ToolResolver
                    // returns for the attribute.
                    gameStack.pop();
                    city.applyComponent(new ToolResolver(city).resolve(attribute));
                }
            });

            // Only the overall rating at index 0 is set apart from the sorted attribute rows by a
            // separator.
            if (i == 0)
                addSeparator();
        }

    }

    @Override
    public int getIcon() {
        return Resources.ICON_RATING;
    }

    @Override
    public int getTitleId() {
        return R.string.ci_rating_title;
    }

    @Override
    public String toString() {
        return "Rating";
    }

}
