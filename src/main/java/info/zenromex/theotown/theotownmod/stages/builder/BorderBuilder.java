/*
 * Builds three overlay gadgets on the game GUI: a dark gradient strip along the bottom edge,
 * another along the left edge, and a frame over the whole client area. The frame tints yellow
 * while the date speed is 2 and pulses red while the catastrophe component reports itself active.
 * Only the two strips hide when Settings.hideUI is set, because the frame does not override
 * isVisible. Each draw changes colour and transparency on the shared skin engine, then sets them
 * back to white and 255, so gadgets drawn later start from the default state.
 */
package info.zenromex.theotown.theotownmod.stages.builder;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.util.Builder;

public final class BorderBuilder extends Builder<GameStage.GameStageContext> {
    private Master gui;
    private Translator translator;

    public BorderBuilder(GameStage.GameStageContext context) {
        super(context);

        // The GUI master is the parent of every gadget created in build, and its client size sets
        // their bounds.
        gui = context.getGUI();
        translator = context.getGameContext();
    }

    @Override
    public final void build() {
        //Border bottom
        new Gadget(0, gui.getClientHeight() - 20, gui.getClientWidth(), 20, gui) {
            @Override
            public final void draw(int offsetX, int offsetY) {
                Engine engine = skin.engine;

                engine.setColor(Colors.BLACK);
                // A transparency of 120 out of 255 draws the black gradient at a bit under half
                // strength, so the scene still shows through.
                engine.setTransparency(120);
                engine.drawImage(Resources.IMAGE_WORLD, x + offsetX, y + offsetY, width, height, Resources.FRAME_GRADIENT_Y);
                engine.setColor(Colors.WHITE);
                engine.setTransparency(255);
            }

            @Override
            public final boolean isVisible() {
                // Read on every visibility check, so toggling hideUI takes effect at once without
                // rebuilding.
                return !Settings.hideUI;
            }
        };

        //Border left
        new Gadget(0, 0, 20, gui.getClientHeight(), gui) {
            @Override
            public final void draw(int offsetX, int offsetY) {
                Engine engine = skin.engine;

                engine.setColor(Colors.BLACK);
                engine.setTransparency(120);
                engine.drawImage(Resources.IMAGE_WORLD, x + offsetX, y + offsetY, width, height, Resources.FRAME_GRADIENT_X);
                engine.setColor(Colors.WHITE);
                engine.setTransparency(255);
            }

            @Override
            public final boolean isVisible() {
                return !Settings.hideUI;
            }
        };

        // Spans the whole client area so the nine-patch frame outlines the screen, and it stays
        // visible even when the UI is hidden.
        new Gadget(0, 0, gui.getClientWidth(), gui.getClientHeight(), gui) {
            @Override
            public final void draw(int offsetX, int offsetY) {
                // Both flags are read on every frame from the live stage, so the tint follows
                // speed and catastrophe changes immediately; both tints can be drawn in the same
                // frame.
                boolean fast = ((GameStage.GameStageContext) context).stage.date.speed == 2;
                boolean catastrophe = ((DefaultCatastrophe) ((GameStage.GameStageContext) context).stage.city.components[CityComponent.TYPE_CATASTROPHE]).isActive();

                if (fast || catastrophe) {
                    Engine engine = skin.engine;

                    if (fast) {
                        engine.setColor(Colors.YELLOW);
                        drawNinePatch(offsetX, offsetY, Resources.NP_UI_PAUSE);
                    }

                    if (catastrophe) {
                        // The uptime modulo 2000 ms maps to 0..2π, so one pulse lasts two seconds.
                        // x runs from -1 at 0 ms to 0 at 1000 ms. Alpha = 255·(x³+1) gives 0 at 0
                        // ms, 223 at 500 ms (x = -0.5) and 255 at 1000 ms, then falls back again.
                        double time = SystemClock.uptimeMillis() % 2000L * Math.PI * 2.0 / 2000.0;
                        float x = (0.5f - 0.5f * (float) Math.cos(time)) - 1f;
                        int alpha = (int) (255f * (x * x * x + 1f));
                        engine.setTransparency(alpha);
                        engine.setColor(Colors.RED);
                        drawNinePatch(offsetX, offsetY, Resources.NP_UI_PAUSE);
                        engine.setTransparency(255);
                    }

                    engine.setColor(Colors.WHITE);
                }

                // The base Gadget draw still runs after the tinted frames, whether or not any tint
                // was drawn.
                super.draw(offsetX, offsetY);
            }
        };
    }
}
