/*
 * Base for tile-dialog providers that describe a building. After the shared context is set, it
 * caches the tile's building and that building's draft so subclasses can read both.
 */
package info.zenromex.theotown.theotownmod.stages.tiledialog;

import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public abstract class AbstractBuildingInformation extends TileInformationProvider {

    protected Building building;
    protected BuildingDraft draft;

    public AbstractBuildingInformation() {
        super();
    }

    @Override
    public final void setContext(City city, Tile tile, int i, int j) {
        super.setContext(city, tile, i, j);

        building = tile.building;
        // The draft is null whenever the tile holds no building, so subclasses must check building
        // first.
        draft = building != null ? building.draft : null;
    }
}
