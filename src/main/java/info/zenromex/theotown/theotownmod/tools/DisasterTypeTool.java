/*
 * Supplies the parent disaster tool with a disaster class fixed at construction. It takes its
 * display name from ToolResolver's static name-id map and translates it with the bound city's
 * translator. A class that was never registered gets a fixed English fallback instead.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.map.components.Disaster;

public final class DisasterTypeTool extends DisasterTool {
   final Class disasterType;
   final ToolResolver resolver;

   public DisasterTypeTool(ToolResolver resolver, Class disasterType) {
      this.resolver = resolver;
      this.disasterType = disasterType;
   }

   protected final Class<? extends Disaster> getDisasterType() {
      return this.disasterType;
   }

   public final String getName() {
      String name;
      // The city field must already be set by bind, because the lookup below reads the city's
      // translator.
      if (ToolResolver.disasterToNameId.containsKey(this.disasterType)) {
         name = this.city.translator.translate(ToolResolver.disasterToNameId.get(this.disasterType));
      } else {
         name = "Unnamed disaster";
      }

      return name;
   }
}
