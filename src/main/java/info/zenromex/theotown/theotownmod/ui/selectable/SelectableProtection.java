/*
 * Marker entry that toggles protection on buildings. It builds on SelectableMarker with a
 * ProtectedMarker. On selection it gives the MarkTool found at component index 13 a click action
 * that flips a building's untouchable flag.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.Tool;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.tools.MarkTool;
import info.zenromex.theotown.theotownmod.tools.marker.ProtectedMarker;

public final class SelectableProtection extends SelectableMarker {

    public SelectableProtection(City city) {
        super(city, new ProtectedMarker());
    }

    @Override
    public final void select() {
        super.select();

        ((MarkTool) city.components[13]).setAction(new Tool.ClickListener() {

            @Override
            public void onClick(int tx, int ty, Tile tile) {
                Building building = tile.building;
                // Clicks are ignored on empty tiles, on non-RCI buildings and on DECORATION
                // buildings. Only RCI buildings other than decoration can be toggled, and each
                // click inverts the flag.
                if (building == null || !building.draft.buildingType.rci || building.draft.buildingType == BuildingType.DECORATION)
                    return;
                building.untouchable = !building.untouchable;
            }
        });
    }
}
