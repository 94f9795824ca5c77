/*
 * Warns about low happiness for one attribute, pointing at the building where that attribute is
 * lowest. The constructor sets up the SimpleNotification fields: an ID and icon for the attribute,
 * a text provider with the translated attribute name, a condition that reads the management
 * component's happiness worker, and a location provider. The condition and location provider share
 * the building field, so the condition must run before the location is read. Clicking the location
 * applies the tool resolved for the attribute.
 */
package info.zenromex.theotown.theotownmod.components.notification;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.components.management.attribute.Attribute;
import info.zenromex.theotown.theotownmod.components.management.attribute.AttributeFactory;
import info.zenromex.theotown.theotownmod.components.management.attribute.EducationHappiness;
import info.zenromex.theotown.theotownmod.components.management.attribute.FireBrigadeHappiness;
import info.zenromex.theotown.theotownmod.components.management.attribute.HealthHappiness;
import info.zenromex.theotown.theotownmod.components.management.attribute.PoliceHappiness;
import info.zenromex.theotown.theotownmod.components.notification.condition.Condition;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;

public final class UnhappyNotification extends SimpleNotification {
    /**
     * Building the notice points at, set by the condition and read by the location provider.
     */
    Building building;

    public UnhappyNotification(final Attribute happiness, final City city) {
        super(city);

        // The attribute's tag keeps IDs distinct between attributes.
        id = "$unhappy_" + AttributeFactory.getTag(happiness);

        // Used for any attribute not matched below.
        int iconId = Resources.PEOPLE_OFFICEWORKER;
        if (happiness == AttributeFactory.getAttribute(EducationHappiness.class))
            iconId = Resources.PEOPLE_MANAGER;
        else if (happiness == AttributeFactory.getAttribute(HealthHappiness.class))
            iconId = Resources.PEOPLE_MEDIC;
        else if (happiness == AttributeFactory.getAttribute(FireBrigadeHappiness.class))
            iconId = Resources.PEOPLE_FIREFIGHTER1;
        else if (happiness == AttributeFactory.getAttribute(PoliceHappiness.class))
            iconId = Resources.PEOPLE_OFFICER;
        icon = iconId;
        // The attribute name is translated once here, while the surrounding wording is translated
        // on each get.
        final String attributeName = city.translator.translate(happiness.nameId);

        textProvider = new Getter<String>() {
            @Override
            public String get() {
                return String.format(city.translator.translate(R.string.notify_unhappy), attributeName);
            }
        };
        setCondition(new Condition(city) {
            @Override
            public boolean evaluate() {
                DefaultManagement management = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
                Attribute lowestHappiness = management.happinessWorker.lowestHappiness;
                float lowestHappinessValue = management.happinessWorker.lowestHappinessValue;
                Building lowestHappinessBuilding = management.happinessWorker.lowestHappinessBuilding;
                // Holds only while this attribute is the lowest, its value is below 0.2, and the
                // building is unset or unchanged. If building A is stored and the lowest moves to
                // B, this returns false and clears the field, and the next check picks up B.
                if (lowestHappiness == happiness && lowestHappinessValue < 0.2f && (building == null || building == lowestHappinessBuilding)) {
                    building = lowestHappinessBuilding;
                    return true;
                }
                // Clearing the building also removes the location, since the provider returns this
                // field.
                building = null;
                return false;
            }
        });
        locationBuildingProvider = new Getter<Building>() {
            @Override
            public Building get() {
                return building;
            }

        };
        onLocationClick = new Runnable() {
            @Override
            public void run() {
                // Applies the tool resolved for this happiness attribute.
                city.applyComponent(new ToolResolver(city).resolve(happiness));
            }

        };
    }

}
