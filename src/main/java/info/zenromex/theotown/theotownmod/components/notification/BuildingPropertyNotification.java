/*
 * Notifies about one building property of the city: the condition tests that property against the
 * threshold, and the location is the building that the management's survey records for that
 * property. The condition is wrapped in a DelayedConditionDecorator with 10L, and the stored
 * property index is reused to find the building.
 */
package info.zenromex.theotown.theotownmod.components.notification;

import info.zenromex.theotown.theotownmod.components.notification.condition.BuildingPropertyCondition;
import info.zenromex.theotown.theotownmod.components.notification.condition.DelayedConditionDecorator;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Management;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public final class BuildingPropertyNotification extends SimpleNotification {
   private int    property;
   private float  threshold;

   public BuildingPropertyNotification(City city, int property, float threshold) {
      super(city);
      this.property = property;
      this.threshold = threshold;
      setCondition(new DelayedConditionDecorator(new BuildingPropertyCondition(city, property, threshold), 10L));
   }

   /**
    * property indexes the survey's properties array, so it must lie within its bounds.
    */
   @Override
   protected final Building getLocationBuilding() {
      // Component slot 3 holds the city's management
      return ((Management) city.components[CityComponent.TYPE_MANAGEMENT]).getBuildingSurvey().properties[property].building;
   }

   /**
    * Always true, so every instance reports the building from getLocationBuilding as its location.
    */
   @Override
   protected final boolean hasLocation() {
      return true;
   }
}
