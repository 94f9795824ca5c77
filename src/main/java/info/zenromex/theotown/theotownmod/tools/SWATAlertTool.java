/*
 * Alert tool for the SWAT action place type. It uses the police-call icon and a fixed,
 * untranslated name.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.marker.InfluenceMarker;

public final class SWATAlertTool extends AlertTool {
   public SWATAlertTool() {
      super(ActionPlaceType.SWAT);
   }

   public final void bind(City city) {
      super.bind(city);
      // The marker needs the city, so it is created in bind rather than in the constructor. It
      // shows police coverage while the tool is active.
      this.setMarker(new InfluenceMarker(city, InfluenceType.POLICE));
   }

   public final int getIcon() {
      return Resources.ICON_CALL_POLICE;
   }

   public final String getName() {
      return "SWAT";
   }
}
