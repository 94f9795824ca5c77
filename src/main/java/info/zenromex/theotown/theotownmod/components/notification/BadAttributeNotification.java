/*
 * Raises a notification when the city's last build attempt failed for lack of space in a
 * residential zone because of a visible bad attribute. It stays active until a later result for
 * the same zone and level either succeeds or names a different attribute. The condition stores
 * zone, level and reason in the fields, and getMessage formats them; a non-null zone marks the
 * active state.
 */
package info.zenromex.theotown.theotownmod.components.notification;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.BuildCommandResult;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.components.management.attribute.Attribute;
import info.zenromex.theotown.theotownmod.components.notification.condition.Condition;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.BuildingSurvey;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Notification;
import info.zenromex.theotown.theotownmod.resources.Resources;

final class BadAttributeNotification extends Notification {
   /**
    * Non-null only while the notification is active; level and reason describe the same failed
    * result and only mean something then.
    */
   Zone              zone;
   int               level;
   Attribute         reason;

   public BadAttributeNotification(final City city) {
      super(city);

      condition = new Condition(city) {
         @Override
         public final boolean evaluate() {
            // Component slot 3 holds the city's management
            DefaultManagement management = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
            BuildCommandResult result = management.getLastBuildResult();
            BuildingSurvey survey = management.buildingSurvey;

            if (result != null && survey != null) {
               if (zone != null) {
                  // A result for a different zone or level leaves the stored state as it is, so
                  // the notification stays active.
                  if (result.zone == zone && result.level == level) {
                     if (result.successful || result.badAttribute != reason) {
                        zone = null;
                     }
                  }
               } else {
                  // Recording starts only from a failed attempt flagged noSpace, with a positive
                  // area and a named bad attribute.
                  if (!result.successful && result.noSpace && result.area > 0 && result.badAttribute != null) {
                     int residentialSpace = survey.getResidentialSpace(result.level, 1);
                     // Each count falls back to the previous one when the zone does not match. For
                     // a residential result, industrialSpace therefore equals residentialSpace, so
                     // a zero residential count at that level is what leads to recording.
                     int shoppingsSpace = result.zone == Zone.COMMCERCIAL ? survey.getShoppingPlaces(result.level, 1) : residentialSpace;
                     int industrialSpace = result.zone == Zone.INDUSTRIAL ? survey.getProducers(result.level, 1) : shoppingsSpace;

                     if (industrialSpace == 0) {
                        // Hidden attributes are never recorded, so they never raise this
                        // notification.
                        if (result.zone == Zone.RESIDENTIAL && result.badAttribute.visible) {
                           zone = result.zone;
                           level = result.level;
                           reason = result.badAttribute;
                        }
                     }
                  }
               }
            }

            return zone != null;
         }
      };
   }

   @Override
   public final String getID() {
      return "$badattribdetected";
   }

   @Override
   public final int getIconID() {
      return Resources.PEOPLE_MANAGER;
   }

   @Override
   public final String getMessage() {
      // Level 1 picks statistics_inh_1, level 2 picks statistics_inh_2, and any other level, such
      // as 0 or 3, picks statistics_inh_0.
      int levelNameResource = level == 1 ? R.string.statistics_inh_1 : R.string.statistics_inh_0;
      levelNameResource = level == 2 ? R.string.statistics_inh_2 : levelNameResource;

      // Fills the translated notify_badattribute pattern with the attribute name first and the
      // level name second; it needs reason to have been recorded by the condition.
      return String.format(translator.translate(R.string.notify_badattribute), translator.translate(reason.nameId), translator.translate(levelNameResource));
   }
}
