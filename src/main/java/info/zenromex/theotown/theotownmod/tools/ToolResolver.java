/*
 * Creates the tool for a zone, rail, road, removal, building, attribute, influence or marker, and
 * holds the static disaster-to-name-id map that DisasterTypeTool reads. The static resolvers need
 * no city. The instance ones use the bound city to build markers and to translate tool names.
 * Names of mark tools are produced inside getters, so they are looked up from the city's
 * translator whenever the name is requested.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.management.attribute.Attribute;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.draft.RailDraft;
import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.tools.marker.AttributeMarker;
import info.zenromex.theotown.theotownmod.tools.marker.BuildToolMarker;
import info.zenromex.theotown.theotownmod.tools.marker.InfluenceMarker;
import info.zenromex.theotown.theotownmod.tools.marker.PowerMarker;
import info.zenromex.theotown.theotownmod.tools.marker.WaterMarker;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ToolResolver {
   /**
    * Shared by every resolver and city. A later setDisasterNameId call for the same class replaces
    * the earlier id.
    */
   static Map<Class<? extends Disaster>, Integer> disasterToNameId = new HashMap<>();
   private City city;

   public ToolResolver(City city) {
      this.city = city;
   }

   public static BuildTool resolve(Zone zone) {
      return new ZoneTool(zone);
   }

   public static RailTool resolve(RailDraft draft) {
      return new RailTool(draft);
   }

   public static RoadTool resolve(RoadDraft draft) {
      return new RoadTool(draft);
   }

   public static RemoveTool resolveRemove() {
      return new RemoveTool();
   }

   public static RemovePipeTool resolveRemovePipe() {
      return new RemovePipeTool();
   }

   public static RemoveZoneTool resolveRemoveZone() {
      return new RemoveZoneTool();
   }

   public static void setDisasterNameId(Class<? extends Disaster> disasterType, int nameId) {
      disasterToNameId.put(disasterType, nameId);
   }

   public final BuildTool resolve(BuildingDraft draft, int frame) {
      BuildTool tool;
      // The beach prefix is checked first, so a beach draft gets BeachTool even if it is
      // frame-aligned. The frame argument only reaches BuildingTool.
      if (draft.id.startsWith("$beach")) {
         tool = new BeachTool(draft);
      } else {
         if (draft.frameAlignment) {
            tool = new AlignedBuildingTool(draft);
         } else {
            tool = new BuildingTool(draft, frame);
         }
      }

      // Only the first matching marker applies, in this order: power, then water, then railway
      // station, then induced influences.
      if (draft.power > 0) {
         tool.setMarker(new PowerMarker(this.city));
      } else if (draft.water > 0) {
         tool.setMarker(new WaterMarker());
      } else {
         InfluenceMarker marker;
         if (draft.buildingType == BuildingType.RAILWAY_STATION) {
            marker = new InfluenceMarker(this.city, InfluenceType.PASSENGER_TRAIN);
            tool.setMarker(marker);
         } else {
            marker = new InfluenceMarker(this.city);

            // Show every influence the building induces
            for(int i = 0; i < InfluenceType.cachedValues().length; ++i) {
               if (draft.influenceInduceVector[i] > 0) {
                  marker.addInfluence(InfluenceType.cachedValues()[i]);
               }
            }

            // The influence marker is attached only if the draft induces at least one influence
            // and its building type is not rci; otherwise the tool gets no marker here.
            if (marker.influences.size > 0) {
               if (!draft.buildingType.rci) {
                  tool.setMarker(marker);
               }
            }
         }
      }

      return tool;
   }

   public final MarkTool resolve(final Attribute happiness) {
      MarkTool tool = new MarkTool(new AttributeMarker(happiness));
      tool.setName(new Getter() {
         public final Object get() {
            return ToolResolver.this.city.translator.translate(happiness.nameId);
         }
      });
      return tool;
   }

   public final MarkTool resolve(final InfluenceType influenceType) {
      MarkTool tool = new MarkTool(new InfluenceMarker(this.city, influenceType));
      tool.setName(new Getter() {
         public final Object get() {
            int nameId = influenceType.nameId;
            Object name;
            if (nameId != 0) {
               name = ToolResolver.this.city.translator.translate(nameId);
            } else {
               // Influence types without a name id fall back to the enum constant's name.
               name = influenceType.name();
            }

            return name;
         }
      });
      return tool;
   }

   public final MarkTool resolve(final BuildToolMarker marker) {
      MarkTool tool = new MarkTool(marker);
      tool.setName(new Getter() {
         public final Object get() {
            // The key comes from the marker's simple class name, lowercased with Locale.ENGLISH so
            // the default locale cannot change it. For example, PowerMarker gives
            // "$marker_powermarker".
            return new DraftLocalizer(ToolResolver.this.city.translator)
                  .getTitle("$marker_" + marker.getClass().getSimpleName().toLowerCase(Locale.ENGLISH));
         }
      });
      return tool;
   }
}
