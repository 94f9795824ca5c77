/*
 * Shows a building draft as a selectable. The constructor measures a box that covers the draft's
 * first frame and every frame of its animation spots, and drawPreview shifts drawing by that box's
 * minimum so everything fits inside getPreviewWidth by getPreviewHeight. currentFrame, cycled by
 * nextFrame and prevFrame, picks the building frame and the rotation of rotation-aware spots.
 * Costs and counts come from the draft, the city's budget and its building list. Selecting runs
 * the callback, then applies a BuildTool resolved for the chosen frame.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.draft.AnimationSpot;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.tools.BuildTool;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;

/**
 * Displays a building draft
 */
public class SelectableBuildingDraft extends SelectableDraft {

    protected int currentFrame;
    protected BuildingDraft draft;
    protected Budget budget;

    /**
     * Preview bounds relative to the main frame's top-left corner; spots reaching left or above
     * make the minimums negative.
     */
    protected int minX, minY, maxX, maxY;

    public SelectableBuildingDraft(City city, BuildingDraft draft) {
        super(city);
        this.draft = draft;
        currentFrame = 0;
        budget = (Budget) city.components[CityComponent.TYPE_BUDGET];

        Image i = Resources.IMAGE_WORLD;
        int frame = this.draft.frames[0];
        int ix = Math.round(i.getHandleX(frame));
        int iy = Math.round(i.getHandleY(frame));
        // The bounds start as the main frame's own rectangle, from (0, 0) to its width and height.
        minX = 0;
        minY = 0;
        maxX = Math.round(i.getWidth(frame));
        maxY = Math.round(i.getHeight(frame));
        if (this.draft.animationSpots != null) {
            for (AnimationSpot as : this.draft.animationSpots) {
                int[] frameArr = as.draft.frames;
                for (int j = 0; j < frameArr.length; j++) {
                    // A spot frame's left edge is the spot offset plus the main handle minus its
                    // own handle; a spot at x 5 with main handle 10 and spot handle 20 starts at
                    // -5, so minX becomes -5 and the preview widens by 5.
                    minX = Math.min(minX, as.x + ix + Math.round(-i.getHandleX(frameArr[j])));
                    minY = Math.min(minY, as.y + iy + Math.round(-i.getHandleY(frameArr[j])));
                    maxX = Math.max(maxX, as.x + ix + Math.round(-i.getHandleX(frameArr[j]) + i.getWidth(frameArr[j])));
                    maxY = Math.max(maxY, as.y + iy + Math.round(-i.getHandleY(frameArr[j]) + i.getHeight(frameArr[j])));
                }
            }
        }
    }

    @Override
    public final Draft getDraft() {
        return draft;
    }

    @Override
    public final int getPrice() {
        // Asks the budget for the price of a single unit of this draft.
        return budget.getPrice(draft, 1);
    }

    @Override
    public final int getMonthlyPrice() {
        return draft.monthlyPrice;
    }

    @Override
    public final int getMaxCount() {
        return draft.maxCount;
    }

    @Override
    public final int getActualCount() {
        return city.buildings.getBuildingsOfDraft(draft).size();
    }

    @Override
    public final int getPower() {
        return draft.power;
    }

    @Override
    public final int getWater() {
        return draft.water;
    }

    @Override
    public final int getUpgrades() {
        // Reports zero when the draft has no upgrades.
        return draft.hasUpgrades() ? draft.upgrades.size() : 0;
    }

    @Override
    public final int getPreviewWidth() {
        return maxX - minX;
    }

    @Override
    public final int getPreviewHeight() {
        return maxY - minY;
    }

    @Override
    public final boolean hasFrames() {
        // Frame choice is offered only for drafts with more than one frame that are not animations
        // and allow frame selection.
        return draft.frames.length > 1 && !draft.animation && draft.selectableFrames;
    }

    @Override
    public final void nextFrame() {
        currentFrame = (currentFrame + 1) % draft.frames.length;
    }

    @Override
    public final void prevFrame() {
        // Adding the length before the modulo keeps the index non-negative: with 4 frames, going
        // back from 0 gives (-1 + 4) % 4 = 3.
        currentFrame = ((currentFrame - 1) + draft.frames.length) % draft.frames.length;
    }

    private void drawAnimationSpot(Image i, int x, int y, int ix, int iy, AnimationSpot as, Engine engine) {
        // Only spots with zero flags are drawn.
        if (as.flags == 0) {
            int currentFrame = 0;
            // The spot's frames are taken as four equal rotation groups; with 8 spot frames and
            // currentFrame 6, 6 % 4 = 2 gives index 8 / 4 * 2 = 4.
            if (as.draft.rotationAware && draft.rotationAware)
                currentFrame = as.draft.frames.length / 4 * (this.currentFrame % 4);

            if (as.draft.color != null)
                engine.setColor(as.draft.color);
            engine.drawImage(i, x + as.x + ix, y + as.y + iy, as.draft.frames[currentFrame]);
            // The colour goes back to white after each spot so a spot tint does not carry into the
            // next draw.
            engine.setColor(Colors.WHITE);
        }
    }

    @Override
    public final void drawPreview(Engine engine, int x, int y) {
        Image i = Resources.IMAGE_WORLD;
        int frame = draft.frames[currentFrame];
        int ix = Math.round(i.getHandleX(frame)) - minX;
        int iy = Math.round(i.getHandleY(frame)) - minY;

        // The current alpha is saved so the lock dimming can be undone at the end.
        int oldAlpha = engine.alpha;
        boolean lock = draft.hasRequirement() && !draft.isUnlocked();
        if (lock) {
            engine.setTransparency(50);
            engine.setColor(Colors.DARK_GREY);
        }
        engine.drawImage(i, x + ix, y + iy, frame);

        if (draft.animationSpots != null) {
            // Without index sets every spot is drawn; otherwise only the spots listed in the first
            // index set.
            if (draft.animationSpotIndices == null) {
                for (int index = 0; index < draft.animationSpots.size(); index++)
                    drawAnimationSpot(i, x, y, ix, iy, draft.animationSpots.get(index), engine);
            } else {
                int[] spotIndices = draft.animationSpotIndices[0];
                for (int index = 0; index < spotIndices.length; index++)
                    drawAnimationSpot(i, x, y, ix, iy, draft.animationSpots.get(spotIndices[index]), engine);
            }
        }
        if (lock)
            drawLock(engine, x, y, getPreviewWidth(), getPreviewHeight());
        engine.setTransparency(oldAlpha);
    }

    @Override
    public final void select() {
        super.select();

        BuildTool bt;
        // The chosen frame is passed only when frame selection is offered; otherwise -1 goes to
        // the resolver.
        if (hasFrames())
            bt = new ToolResolver(city).resolve(draft, currentFrame);
        else
            bt = new ToolResolver(city).resolve(draft, -1);
        city.applyComponent(bt);
    }
}
