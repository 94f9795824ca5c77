/*
 * isValid recomputes price and accepts a tile only when it is valid, accessible, has a road level
 * that can take a stop, and the budget covers the price. drawRoad calls it for each road tile to
 * choose a tool mark frame. onClick calls it again before spending, attaching a new BusStop to the
 * chosen road and adding it to the city's list. bind adds a marker for bus passenger influence.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.draft.BusStopDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.BusStop;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.marker.InfluenceMarker;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

/**
 * Places a bus stop on a road tile. The upper road level is preferred when it can take a stop.
 */
public final class BusStopTool extends BuildTool {

    private BusStopDraft draft;
    /**
     * Overwritten by every isValid call, so onClick spends exactly the price it has just checked.
     */
    private int price;

    public BusStopTool(BusStopDraft draft) {
        this.draft = draft;
    }

    @Override
    public void bind(City city) {
        super.bind(city);

        setMarker(new InfluenceMarker(city, InfluenceType.PASSENGER_BUS));
    }

    @Override
    public void onClick(int x, int y, Tile tile, float isoX, float isoY, int absX, int absY) {
        if (isValid(x, y)) {
            getBudget().spend(price, x, y);

            // Tile influence is removed before the road changes and added back afterwards, so the
            // re-added influence comes from the tile's new state.
            modifier.removeTileInfluence(x, y);

            // Prefer the upper road level if it can take a bus stop
            Tile target = modifier.city.getTile(x, y);
            Road road = target.getRoad(1);
            // Same rejection rules as isValid, except that no dLevel check is made. The frame test
            // excludes frames whose low four bits are all set, such as 15 or 31.
            if (road == null || road.busStop != null || !road.draft.allowBusStop || road.frame % 16 == 15)
                road = target.getRoad(0);

            if (road != null) {
                // The stop records the level of the road it was placed on.
                BusStop stop = new BusStop(draft, x, y, road.level);
                road.busStop = stop;
                modifier.city.busStops.add(stop);
            }

            modifier.addTileInfluence(x, y);
            playSound(Resources.SOUND_BUILD, x, y, 1, 1);
        }
    }

    @Override
    public int getIcon() {
        return Resources.ICON_TRANSPORT;
    }

    @Override
    public String getName() {
        return new DraftLocalizer(city.translator).getTitle(draft);
    }

    private boolean isValid(int x, int y) {
        price = ((Budget) modifier.city.components[CityComponent.TYPE_BUDGET]).getPrice(draft);

        if (!modifier.isValid(x, y) || !modifier.haveAccess(x, y))
            return false;

        Tile tile = modifier.city.getTile(x, y);
        Road road1 = tile.getRoad(0),
                road2 = tile.getRoad(1);

        // The tile is rejected only when neither road level can take a stop. The lower road must
        // also have dLevel 0; the upper one is not checked for that.
        if ((road1 == null || road1.busStop != null || !road1.draft.allowBusStop || road1.dLevel != 0 || road1.frame % 16 == 15)
                && (road2 == null || road2.busStop != null || !road2.draft.allowBusStop || road2.frame % 16 == 15))
            return false;

        return getBudget().canSpend(price);
    }

    @Override
    public void drawRoad(int x, int y, Tile tile, Drawer drawer, int dLevel) {
        super.drawRoad(x, y, tile, drawer, dLevel);

        // Valid tiles get tool mark frame offset 17 and invalid ones offset 18.
        if (isValid(x, y))
            drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 1);
        else
            drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_TOOLMARK + 16 + 2);
    }

}
