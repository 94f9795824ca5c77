/*
 * Builds the minimap panel in a corner of the area panel and publishes it in the context's
 * minimapPanel field and the Minimap in stage.minimap. The Minimap shows an "N" label, and below
 * it sits a row of five 24-high buttons that rotate, zoom and centre the city view. The panel's
 * visibility is rechecked on each call from showMinimap, hideUI and the tutorial map flag, so the
 * settings apply without rebuilding.
 */
package info.zenromex.theotown.theotownmod.stages.builder;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.util.Builder;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;
import info.zenromex.theotown.theotownmod.ui.Minimap;
import info.zenromex.theotown.theotownmod.ui.ShadowedLabel;
import info.zenromex.theotown.theotownmod.util.LineLayoutFiller;

public final class MinimapBuilder extends Builder<GameStage.GameStageContext> {
    City city;
    private Master gui;

    public MinimapBuilder(GameStage.GameStageContext context) {
        super(context);

        city = ((GameStage.GameStageContext) context).stage.city;
        gui = context.getGUI();
    }

    @Override
    public final void build() {
        Panel basePane = ((GameStage.GameStageContext) context).areaPanel;
        // The panel sits at the left edge of the area panel when leftMinimap is set. Otherwise it
        // sits 131 units in from the right edge, for example at X+669 for an 800-wide area.
        int x = basePane.getX() + (Settings.leftMinimap ? 0 : basePane.getWidth() - 128 - 2 - 1);
        // The panel's top sits 154 units above the area panel's bottom, leaving room for the
        // 128-high map, the 24-high button row and 2 units of margin.
        int y = basePane.getY() + basePane.getHeight() - 128 - 24 - 1 - 1;

        Panel p = new Panel(x, y, 132, 155, gui) {
            @Override
            public final void draw(int offsetX, int offsetY) {
                // The background nine-patch is drawn first so the map and buttons drawn as
                // children appear on top of it.
                drawNinePatch(offsetX, offsetY, Resources.skin.npWhiteSpace);

                drawChildren(offsetX, offsetY);
            }

            @Override
            public final boolean isVisible() {
                return super.isVisible() && Settings.showMinimap && !Settings.hideUI && Tutorial.isVisible(Tutorial.FLAG_MAP);
            }

            @Override
            public final void setVisible(boolean visible) {
                super.setVisible(visible);
            }
        };
        p.setPadding(2);
        ((GameStage.GameStageContext) context).minimapPanel = p;

        // This final local is what the label and button callbacks capture.
        final City city = this.city;
        Minimap minimap = new Minimap(city, p);
        minimap.setPadding(1);
        ((GameStage.GameStageContext) context).stage.minimap = minimap;

        Label label = new ShadowedLabel("N", 0, 0, 0, 0, minimap) {
            @Override
            public final float getAlignmentX() {
                // The alignments move the label to a corner that depends on rotation. Rotation 0
                // puts it at (0,0), the top-left, 1 at (1,0), 2 at (1,1) and 3 at (0,1).
                return city.rotation == 1 || city.rotation == 2 ? 1f : 0f;
            }

            @Override
            public final float getAlignmentY() {
                return city.rotation == 2 || city.rotation == 3 ? 1f : 0f;
            }
        };
        // Filling the parent lets the alignment above place the label anywhere inside the minimap.
        label.fillParent();
        label.setColor(Colors.WHITE);

        // The button row is 24 high and begins at y 128, directly under the map area, as wide as
        // the panel's client area.
        LineLayoutFiller filler = new LineLayoutFiller(24, p);
        filler.lineWidth = p.getClientWidth();
        filler.startX = 0;
        filler.startY = 128;

        filler.addButton(Resources.ICON_TURN_RIGHT, "", new Runnable() {
            @Override
            public void run() {
                ((GameStage.GameStageContext) context).turnMap(1);
            }
        });
        filler.addButton(Resources.ICON_MINUS, "", new Runnable() {
            @Override
            public void run() {
                // Zooming out halves the scale down to a floor of 0.25. From 1, it goes to 0.5,
                // then 0.25, then stays at 0.25.
                float max = getCityScale();
                max = Math.max(0.5f * max, 0.25f);
                city.iso.setAbsScale(max, max);
            }
        });
        filler.addButton(Resources.ICON_CENTER, "", new Runnable() {
            @Override
            public void run() {
                city.setViewToCenter();
            }
        });
        filler.addButton(Resources.ICON_PLUS, "", new Runnable() {
            @Override
            public void run() {
                // Zooming in doubles the scale up to a cap of 4. From 0.25, it goes through 0.5, 1
                // and 2 to 4, then stays there.
                float max = getCityScale();
                max = Math.min(max * 2f, 4f);
                city.iso.setAbsScale(max, max);
            }
        });
        filler.addButton(Resources.ICON_TURN_LEFT, "", new Runnable() {
            @Override
            public void run() {
                ((GameStage.GameStageContext) context).turnMap(-1);
            }
        });

        filler.finalizeLine();
    }

    /**
     * Only the X scale is read. Both zoom buttons set X and Y to the same value, so the two stay
     * equal when changed from here.
     */
    final float getCityScale() {
        return city.iso.absScaleX;
    }
}
