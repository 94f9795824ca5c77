/*
 * Shows a preview of one building draft and builds it when confirmed. The tool keeps a drag offset
 * from the view centre. Each update() turns that offset into a top-left tile (ix, iy), tries
 * nearby tiles when the centred spot is blocked, and recomputes price, buildable and
 * notBuildableBecauseOfPrice. Those flags drive the OK action's visibility, the preview tint,
 * click handling and onBuild. drawBefore and drawAfter must run as a pair around map drawing: the
 * first applies the draft's influence temporarily and the second removes it.
 */
package info.zenromex.theotown.theotownmod.tools;

import info.zenromex.theotown.theotownmod.components.DefaultInfluence;
import info.zenromex.theotown.theotownmod.components.soundsource.BuildingSoundSource;
import info.zenromex.theotown.theotownmod.draft.AnimationSpot;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.draft.PipeDraft;
import info.zenromex.theotown.theotownmod.draft.RailDraft;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.IsoConverter;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.ToolAction;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.util.ScreenRect;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

public final class BuildingTool extends BuildTool {

    protected BuildingDraft draft;
    /**
     * Index into draft.frames picked by the user. A negative value means there is nothing to
     * choose, which hides the next and previous actions and makes the preview draw frame 0.
     */
    protected int frame;

    /**
     * ix and iy are the top-left footprint tile in unrotated map coordinates. update sets sx and
     * sy to the tile at ix + width - 1, iy.
     */
    protected int ix, iy, sx, sy;
    /**
     * Set by update and true only when the footprint is placeable and affordable. After update it
     * is never true together with notBuildableBecauseOfPrice.
     */
    protected boolean buildable;
    protected int price;
    /**
     * True when the footprint is placeable but the budget cannot cover price, so onBuild asks for
     * money instead of building.
     */
    protected boolean notBuildableBecauseOfPrice;

    /**
     * Drag offset in absolute screen units, added to the view centre in update to find the
     * building's position.
     */
    protected int absOffsetX, absOffsetY;
    /**
     * View rotation captured in draw and reused by onBuild to derive the frame stored on the
     * building.
     */
    protected int rotation;

    public BuildingTool(BuildingDraft draft, int frame) {
        this.draft = draft;
        this.frame = frame;

        // The confirm action also shows when only money is lacking, so the player can still reach
        // the request for funds.
        actions.add(new ToolAction() {
            @Override
            public boolean isVisible() {
                return buildable || notBuildableBecauseOfPrice;
            }

            @Override
            public String getId() {
                return "cmdBuildTool";
            }

            @Override
            public int getIcon() {
                return Resources.ICON_OK;
            }

            @Override
            public void onClick() {
                onBuild();
            }
        });
        actions.add(new ToolAction() {
            @Override
            public boolean isVisible() {
                return hasFrames();
            }

            @Override
            public String getId() {
                return "cmdNext";
            }

            @Override
            public int getIcon() {
                return Resources.ICON_NEXT;
            }

            @Override
            public void onClick() {
                nextFrame();
            }
        });
        actions.add(new ToolAction() {
            @Override
            public boolean isVisible() {
                return hasFrames();
            }

            @Override
            public String getId() {
                return "cmdPrev";
            }

            @Override
            public int getIcon() {
                return Resources.ICON_PREVIOUS;
            }

            @Override
            public void onClick() {
                prevFrame();
            }
        });
    }

    public boolean hasFrames() {
        return frame >= 0;
    }

    public void nextFrame() {
        frame = (frame + 1) % draft.frames.length;
    }

    public void prevFrame() {
        // Adding the length first keeps the result non-negative, since Java's % keeps the sign of
        // the left operand; with 4 frames, frame 0 becomes (0 + 4 - 1) % 4 = 3.
        frame = (frame + draft.frames.length - 1) % draft.frames.length;
    }

    /**
     * Does nothing unless update left one of the flags set. For RCI non-decoration drafts it first
     * marks the draft's zone on footprint tiles that lack a superior zone and adds each marked
     * tile's zone price to price; update later recomputes it. It then spends the total at the
     * footprint centre (width 3 gives ix + 1) and builds the draft.
     */
    public void onBuild() {
        if (buildable || notBuildableBecauseOfPrice) {
            // Asks for the shortfall, clamped at zero: price 500 with an estate of 300 requests
            // 200. The callback retries after the request completes.
            if (notBuildableBecauseOfPrice)
                moneyNeededListener.beg((int) Math.max(price - getBudget().getEstate(), 0L),
                        new Runnable() {
                            @Override
                            public void run() {
                                // Refreshing first lets the flags reflect the new budget;
                                // otherwise notBuildableBecauseOfPrice stays set and the retry
                                // would just ask for money again.
                                update();
                                onBuild();
                            }
                        }, draft.id);
            else {
                // Mark as RCI
                if (draft.buildingType.rci && draft.buildingType != BuildingType.DECORATION)
                    for (int i = ix; i < ix + draft.width; i ++)
                        for (int j = iy; j < iy + draft.height; j ++)
                            if (!city.getTile(i, j).zone.isSuperiorTo(draft.zone) && modifier.isBuildable(draft.zone, i, j))
                                if (modifier.markZone(draft.zone, i, j))
                                    price += getBudget().getPrice(draft.zone, 1);

                // Spend
                getBudget().spend(price, ix + draft.width / 2.0f - 0.5f, iy + draft.height / 2.0f - 0.5f);

                // Build
                Building building = modifier.build(draft, ix, iy);
                // This local shadows the field and combines the selected frame with the captured
                // view rotation; with 4 frames, frame 1 at rotation 3 gives (1 + 3) % 4 = 0.
                int frame = (this.frame +  rotation) % draft.frames.length;

                // Railways
                if (draft.id.equals("$railwaystation00")) {
                    // The railway station gets track laid straight through its footprint. The
                    // track is then extended by one tile at either end where that is buildable.
                    RailDraft railDraft = (RailDraft) Drafts.ALL.get("$rail00");

                    // Direction comes from the combined frame's bit, masked to the low two bits.
                    // Direction 1 starts the track on the left column's middle row; any other
                    // direction starts it on the top row's middle column.
                    int direction = Direction.axis(1 << frame) & 3;
                    int dx = Direction.differenceX(direction),
                            dy = Direction.differenceY(direction);

                    int sx, sy;
                    if (direction == 1) {
                        sx = ix;
                        sy = iy + draft.height / 2;
                    } else {
                        sx = ix + draft.width / 2;
                        sy = iy;
                    }

                    // The end lies (size - 1) steps from the start along the axis; a 3x3 station
                    // starting at (10, 21) with dx 1 and dy 0 ends at (12, 21).
                    int ex = sx + (draft.width - 1) * dx, ey = sy + (draft.height - 1) * dy;

                    modifier.build(railDraft, sx, sy, ex, ey);

                    // The end check below uses the start as possibly moved here, and the second
                    // build covers the extended span.
                    if (modifier.isBuildable(railDraft, sx - dx, sy - dy, ex, ey)) {
                        sx -= dx;
                        sy -= dy;
                    }

                    if (modifier.isBuildable(railDraft, sx, sy, ex + dx, ey + dy)) {
                        ex += dx;
                        ey += dy;
                    }

                    modifier.build(railDraft, sx, sy, ex, ey);
                }

                // Frame-less drafts keep the building's own frame. Drafts that are not
                // rotation-aware store the raw selection, and rotation-aware ones store the
                // rotation-combined frame.
                if (this.frame >= 0)
                    building.frame = !draft.rotationAware ? this.frame : frame;

                // Finish
                if (city.mode == GameMode.SANDBOX)
                    modifier.finishBuilding(building);

                // Play sound
                soundManager.playOnce(Resources.SOUND_BUILD, SoundType.GAME, new BuildingSoundSource(city, building));

                // Mark RCI buildings as untouchable
                if (draft.buildingType.rci) {
                    if (Settings.autoUntouchable)
                        building.untouchable = true;
                }

                // Lay pipes along the border of water related buildings
                if (draft.water > 0 || draft.waterWaste < 0) {
                    // Uses the first pipe draft. It visits only footprint border tiles that pass
                    // the access check, so a 3x3 footprint gives at most 8 pipe tiles and its
                    // centre is skipped.
                    PipeDraft pipeDraft = Drafts.PIPES.get(0);

                    for (int x = ix; x < ix + draft.width; x ++)
                        for (int y = iy; y < iy + draft.height; y ++)
                            if ((x == ix || y == iy || x == ix + draft.width - 1 || y == iy + draft.height - 1) && modifier.isBuildableAccess(x, y, x, y))
                                modifier.build(pipeDraft, x, y, x, y);
                }
            }
        }
    }

    /**
     * A click on or near the preview builds it when allowed. Any other click on a map tile moves
     * the view there instead.
     */
    @Override
    public void onClick(int x, int y, Tile tile, float isoX, float isoY, int absX, int absY) {
        if (isWithinBuilding(x, y, absX, absY) && (buildable || notBuildableBecauseOfPrice))
            onBuild();
        else if (tile != null) {
            // setViewTo takes rotated coordinates, so the clicked unrotated iso position is
            // converted first.
            float rotatedX = city.originalToRotatedX(isoX, isoY);
            float rotatedY = city.originalToRotatedY(isoX, isoY);

            city.setViewTo(rotatedX - 0.5f, rotatedY - 0.5f);
        }
    }

    @Override
    public boolean reversedMovement() {
        return Settings.reversedBuildTool;
    }

    /**
     * Only the offset is stored; the tile position and flags change on the next update.
     */
    @Override
    public boolean move(int dx, int dy) {
        absOffsetX += dx;
        absOffsetY += dy;
        return true;
    }

    @Override
    public int getIcon() {
        return draft.buildingType.icon;
    }

    /**
     * Applies the draft's influence vector temporarily at each footprint tile so the map shows the
     * effect before building. drawAfter undoes it over the same tiles, so buildable and ix/iy must
     * not change between the two calls.
     */
    @Override
    public void drawBefore(Engine engine) {
        if (buildable) {
            DefaultInfluence influence = (DefaultInfluence) city.components[CityComponent.TYPE_INFLUENCE];

            for (int x = ix; x < ix + draft.width; x ++)
                for (int y = iy; y < iy + draft.height; y ++) {
                    int[] vector = draft.influenceInduceVector;

                    // Clearing per tile keeps each application to exactly one copy of the vector.
                    influence.clearInfluenceBuffer();
                    influence.addInduceVectorToInfluenceBuffer(vector);
                    influence.applyInfluenceBufferTemp(x, y);
                }
        }
    }

    @Override
    public void drawAfter(Engine engine) {
        if (buildable) {
            DefaultInfluence influence = (DefaultInfluence) city.components[CityComponent.TYPE_INFLUENCE];

            for (int x = ix; x < ix + draft.width; x ++)
                for (int y = iy; y < iy + draft.height; y ++) {
                    int[] vector = draft.influenceInduceVector;

                    influence.clearInfluenceBuffer();
                    influence.addInduceVectorToInfluenceBuffer(vector);
                    // Inverting the buffer makes this application cancel the one made in
                    // drawBefore.
                    influence.invertInfluenceBuffer();
                    influence.applyInfluenceBufferTemp(x, y);
                }
        }
    }

    /**
     * Called per tile; the preview sprite is drawn once, at the tile where Building.isPivotAt
     * matches.
     */
    @Override
    public void draw(int x, int y, Tile tile, Drawer drawer) {
        rotation = drawer.rotation;

        super.draw(x, y, tile, drawer);

        if (Building.isPivotAt(x, y, rotation, draft, ix, iy, draft.width - 1)) {
            Engine engine = drawer.engine;
            // Shifts the origin back width - 1 tiles so the full-width sprite lines up with the
            // footprint.
            drawer.setShiftToTile(1 - draft.width, 0);

            // Dark green marks a placeable spot and red a blocked one. Yellow replaces red when
            // only money is lacking, because buildable is false in that case.
            engine.setColor(buildable ? Colors.DARK_GREEN : Colors.RED);
            engine.setAdditive(100);

            if (notBuildableBecauseOfPrice)
                engine.setColor(Colors.YELLOW);

            // Math.max maps the frame-less value -1 to frame 0.
            drawer.draw(Resources.IMAGE_WORLD, 0, 0, draft.frames[Math.max(frame, 0)]);

            if (draft.animationSpots != null)
                for (int i = 0; i < draft.animationSpots.size(); i ++) {
                    AnimationSpot spot = draft.animationSpots.get(i);

                    // Spots with any flag set are left out of the preview.
                    if (spot.flags != 0)
                        continue;

                    // Rotation-aware spots on rotation-aware drafts follow the selected frame; all
                    // others show their first frame.
                    if (spot.draft.rotationAware && draft.rotationAware && frame >= 0)
                        drawer.draw(Resources.IMAGE_WORLD, spot.x, spot.y, spot.draft.frames[frame]);
                    else
                        drawer.draw(Resources.IMAGE_WORLD, spot.x, spot.y, spot.draft.frames[0]);
                }

            // Reset so that later drawing is not tinted or additive.
            engine.setAdditive(0);
            engine.setColor(Colors.WHITE);

            // Centres the tool mark horizontally over the footprint; width 3 gives (3 - 1) * 32 /
            // 2 = 32 pixels.
            if (!Settings.buildingToolOld)
                drawer.draw(Resources.IMAGE_WORLD, (draft.width - 1) * 32 / 2, 0, Resources.FRAME_TOOLMARK);

            drawer.resetShift();
        }
    }

    @Override
    public String getName() {
        return new DraftLocalizer(city.translator).getTitle(draft);
    }

    @Override
    public boolean ensureValidPosition() {
        return false;
    }

    @Override
    public void update() {
        super.update();

        ScreenRect view = city.iso.view;

        // The target point is the view centre plus the drag offset. It is converted to iso and
        // then to unrotated map coordinates.
        float absX = absOffsetX + view.width / 2.0f,
                absY = absOffsetY + view.height / 2.0f;

        float isoX = city.iso.absToIsoX(absX, absY),
                isoY = city.iso.absToIsoY(absX, absY);

        float x = city.rotatedToOriginalX(isoX, isoY),
                y = city.rotatedToOriginalY(isoX, isoY);

        // Adding 0.5 before the int cast centres the footprint: x 10.3 with width 3 gives (int)
        // 9.3 = 9, so the tiles are 9..11. The cast truncates toward zero, so negative values
        // round up instead.
        ix = (int) (x - draft.width / 2.0f + 0.5f);
        iy = (int)(y - draft.height / 2.0f + 0.5f);

        // Try the neighbouring positions if the centered one is not buildable
        if (!isBuildable(ix, iy)) {
            // The four straight neighbours are tried before the four diagonals, and the first
            // buildable one wins. If none fits, the centred position stays and buildable ends up
            // false.
            int[] dx = new int[] { 1, 0, -1, 0, 1, 1, -1, -1 };
            int[] dy = new int[] { 0, 1, 0, -1, 1, -1, -1, 1 };

            for (int i = 0; i < dx.length; i++)
                if (isBuildable(ix + dx[i], iy + dy[i])) {
                    ix += dx[i];
                    iy += dy[i];
                    break;
                }
        }

        sx = ix + draft.width - 1;
        sy = iy;

        price = modifier.getPrice(draft, 1);
        buildable = isBuildable(ix, iy);
        // notBuildableBecauseOfPrice is set only for a placeable spot, and buildable is then
        // cleared, so the two flags are exclusive.
        notBuildableBecauseOfPrice = buildable && !getBudget().canSpend(price);
        buildable = buildable && !notBuildableBecauseOfPrice;
    }

    private boolean isBuildable(int ix, int iy) {
        // RCI auto-build drafts need every footprint tile inside the map and either already zoned
        // superior to the draft's zone or zoneable for it. Other drafts use the modifier's own
        // check.
        if (draft.buildingType.rci && draft.autoBuild) {
            for (int x = ix; x < ix + draft.width; x ++)
                for (int y = iy; y < iy + draft.height; y ++) {
                    if (!city.isValid(x, y))
                        return false;

                    Tile tile = city.getTile(x, y);

                    if (!tile.zone.isSuperiorTo(draft.zone) && !modifier.isBuildable(draft.zone, x, y))
                        return false;
                }

            return true;
        } else
            return modifier.isBuildable(draft, ix, iy);
    }

    private boolean isWithinBuilding(int x, int y, int absX, int absY) {
        // Runs buildHeight / 2 + 1 times (buildHeight 4 gives 3). Each pass tests the footprint
        // grown by one tile on every side, then steps the tested tile one unit diagonally in
        // rotated space, so clicks on a tall sprite above the footprint still count.
        for (int i = 0; i <= draft.buildHeight / 2; i ++) {
            int dx = x - ix,
                    dy = y - iy;

            if (-1 <= dx && dx <= draft.width && -1 <= dy && dy <= draft.height)
                return true;

            int rotatedX = city.originalToRotatedX(x, y),
                    rotatedY = city.originalToRotatedY(x, y);

            rotatedX += 1;
            rotatedY -= 1;

            x = city.rotatedToOriginalX(rotatedX, rotatedY);
            y = city.rotatedToOriginalY(rotatedX, rotatedY);
        }

        IsoConverter iso = city.iso;

        int rotatedX = city.originalToRotatedX(ix, iy),
                rotatedY = city.originalToRotatedY(ix, iy);

        int isoX = iso.isoToAbsX(rotatedX, rotatedY);
        int isoY = iso.isoToAbsY(rotatedX, rotatedY);

        // Pixel fallback: a box starting at the screen position of (ix, iy), 32 * width *
        // absScaleX wide and rising buildHeight * 8 * absScaleY; width 2, buildHeight 4 at scale 1
        // gives 64 by 32 pixels.
        return absX >= isoX && absX <= isoX + iso.absScaleX * 32.0f * draft.width && absY <= isoY && absY >= isoY - draft.buildHeight * 8 * iso.absScaleY;
    }

    /**
     * With the new tool mode, a drag moves the preview only when it starts on the building; the
     * old mode never allows it.
     */
    @Override
    public boolean canMove(int absX, int absY) {
        if (!Settings.buildingToolOld) {
            IsoConverter iso = city.iso;
            int rx = iso.absToIsoX(absX, absY), ry = iso.absToIsoY(absX, absY);
            int x = city.rotatedToOriginalX(rx, ry), y = city.rotatedToOriginalY(rx, ry);
            return isWithinBuilding(x, y, absX, absY);
        } else
            return false;
    }

}
