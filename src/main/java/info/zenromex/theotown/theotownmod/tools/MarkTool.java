/*
 * General marker tool whose name and click behaviour can be replaced. Without an action, clicks go
 * to the city's default tool; with one, only the clicked tile is passed on. The icon comes from
 * the marker when one is set, and the eye icon is used otherwise.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.Tool;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.tools.marker.BuildToolMarker;

public final class MarkTool extends BuildTool {

    /**
     * Default name used until setName replaces the getter.
     */
    protected Getter<String> name = new Getter<String>() {
        @Override
        public String get() {
            return "Marker";
        }
    };
    protected Tool.ClickListener action;

    public MarkTool() {
    }

    public MarkTool(BuildToolMarker marker) {
        this();
        setMarker(marker);
    }

    public void setName(Getter<String> name) {
        this.name = name;
    }

    /**
     * Passing null restores forwarding of clicks to the city's default tool.
     */
    public void setAction(Tool.ClickListener action) {
        this.action = action;
    }

    @Override
    public int getIcon() {
        return (marker != null) ? marker.getIcon() : Resources.ICON_EYE;
    }

    @Override
    public String getName() {
        return name.get();
    }

    @Override
    public void onClick(int x, int y, Tile tile, float isoX, float isoY, int absX, int absY) {
        if (action == null)
            city.defaultTool.click(x, y, tile, isoX, isoY, absX, absY);
        else
            action.onClick(x, y, tile);
    }

}
