/*
 * Base for tools that start a disaster where the player clicks. onClick hands the subclass's
 * disaster class and the clicked tile to the city's catastrophe component. Subclasses provide only
 * the disaster type, because the click handling and the icon are final.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.resources.Resources;

public abstract class DisasterTool extends BuildTool {

    @Override
    public final void onClick(int x, int y, Tile tile, float isoX, float isoY, int absX, int absY) {
        DefaultCatastrophe catastrophe = (DefaultCatastrophe) city.components[CityComponent.TYPE_CATASTROPHE];
        catastrophe.issueDisaster(getDisasterType(), x, y);
    }

    @Override
    public final int getIcon() {
        return Resources.ICON_CATASTROPHES;
    }

    /**
     * Class passed to issueDisaster on each click.
     */
    protected abstract Class<? extends Disaster> getDisasterType();

}
