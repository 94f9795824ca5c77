/*
 * Holds one map as a flat grid of tiles together with its transport lists, neighbour cities, one
 * component per component type, and the view and isometric state used to draw it. Coordinates
 * exist in two spaces: original map space, which indexes the tile array, and rotated space, which
 * is reached by quarter turns and is what the screen shows. applyComponent must fill every
 * component slot before prepare, which throws otherwise; update, nextDay, draw and onClick then
 * forward to the components. draw either redraws every visible tile through the tool in slot 13 or
 * reuses the quads it recorded in the engine arrays on an earlier frame, and onClick forces the
 * next draw to redraw.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.draft.RankDraft;
import info.zenromex.theotown.theotownmod.map.components.BuildMask;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.ComponentType;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.DateListener;
import info.zenromex.theotown.theotownmod.map.components.LODController;
import info.zenromex.theotown.theotownmod.map.components.Tool;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.BusStop;
import info.zenromex.theotown.theotownmod.map.objects.Ground;
import info.zenromex.theotown.theotownmod.map.objects.Rail;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.map.objects.Tree;
import info.zenromex.theotown.theotownmod.map.objects.Wire;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.DraftResolver;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Texture;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;
import info.zenromex.theotown.theotownmod.stapel2d.util.ScreenRect;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.tools.BuildTool;
import info.zenromex.theotown.theotownmod.util.Distance;
import info.zenromex.theotown.theotownmod.util.ManhattenDistance;
import info.zenromex.theotown.theotownmod.util.SortedList;
import info.zenromex.theotown.theotownmod.util.StopWatch;

import java.util.ArrayList;
import java.util.List;

public final class City {
	
	private static final DraftResolver<AnimationDraft> oceanAnimation = new DraftResolver<AnimationDraft>("$anim_ocean00");
	
	/**
	 * Puts x in the upper 16 bits and y in the lower 16, so y must lie in 0..65535 or it spills
	 * into x; pack(3, 5) = 196608 + 5 = 196613, and unpackX's unsigned shift returns x intact even
	 * when x sets the sign bit.
	 */
	public static int pack(int x, int y) {
		return (x << 16) | y;
	}
	public static int unpackX(int xy) {
		return xy >>> 16;
	}
	public static int unpackY(int xy) {
		return xy & 0xFFFF;
	}
	
	public int xp;
	public RankDraft rank = Drafts.RANKS.get(0);
	public CityInfo cityInfo = new CityInfo();
	
	public List<DateListener> dateListeners = new ArrayList<DateListener>();
	
	public String id;
	public String name, author, seed;
	public boolean tutorial;
	public Tool defaultTool;
	public long lastSimulationTimestamp;
	public ScreenRect view;
	public int width, height;
	public int waterTiles; // Amount of water tiles
	public int[] zoneCounter = new int[Zone.cachedValues().length]; // Zone counter
	
	/**
	 * Row-major tiles: the tile at original (x, y) lives at index width * y + x, the formula
	 * getTile and drawWholeCity both use.
	 */
	private Tile[] map;
	public GameMode mode;
	public Translator translator;
	public int rotation;
	
	private Drawer drawer;
	public IsoConverter iso;
	public Distance distance;
	public LODController lod;

	public BuildingList buildings;
	public RoadList roads;
	public List<BusStop> busStops;
	public WireList wires;
	public PipeList pipes;
	public List<Rail> rails;
	
	public List<NeighborCity> neighbors;
	
	/**
	 * Indexed by component type; drawWholeCity and onClick cast slot 13 to Tool, draw casts slot
	 * TYPE_DATE to Date and onClick casts slot TYPE_BUILDMASK to BuildMask.
	 */
	public CityComponent[] components; 

	public City(int width, int height, GameMode mode, Translator translator) {
		this.width = width;
		this.height = height;
		this.map = new Tile[width * height];
		this.mode = mode;
		this.translator = translator;
		this.rotation = 0;
		
		// Create the tiles diagonal by diagonal
		int x = 0;
		int y = height - 1;
		int direction = 0;
		// Fills diagonals on which x - y is constant, starting at (0, height - 1). After each
		// diagonal the direction terms cancel, so the next start is y - x - 1 of the previous end,
		// one diagonal further right, clamped to y = 0 with x = -y. On a 2x2 map this creates
		// (0,1), then (0,0) and (1,1), then (1,0), and it stops once the start x reaches width.
		while (x < width) {
			for (; x < width && y < height; x++, y++) {
				Tile tile = new Tile();
				this.map[this.width * y + x] = tile;
			}
			int speed = x + direction;
			int nextY = y - (1 - direction);
			direction = 1 - direction;
			y = nextY - speed;
			x = 0;
			if (y < 0) {
				x = -y;
				y = 0;
			}
		}
		
		this.drawer = new Drawer(this);
		this.iso = new IsoConverter();
		this.distance = new ManhattenDistance();
		this.lod = new LODController();
		
		this.buildings = new BuildingList();
		this.roads = new RoadList();
		// Bus stops are kept ordered by their x coordinate, which is the key this interpreter
		// hands to SortedList.
		this.busStops = new SortedList<BusStop>(new SortedList.Interpreter() { @Override public final int interprete(Object object) { return ((BusStop) object).x; } });
		this.wires = new WireList();
		this.pipes = new PipeList();
		this.rails = new ArrayList<Rail>();
		this.neighbors = new ArrayList<NeighborCity>();

		// All slots start null; each must be filled through applyComponent before prepare, dispose
		// or any per-frame call.
		this.components = new CityComponent[ComponentType.values.length];
		
		// Init view
		setView(new ScreenRect(0, 0, 0, 0));
	}
	
	// Center the view on the given rotated tile position
	public final void setViewTo(float x, float y) {
		// The target is clamped to at most 10 tiles outside the map and moved to the tile centre.
		// The shift then grows by the screen distance from that centre to the view centre, divided
		// by the scale. With a view width of 800, the centre at absX 300 and a scale of 2,
		// absShiftX grows by (400 - 300) / 2 = 50.
		float tileX = Math.min(Math.max(x, -10f), width - 1 + 10);
		float tileY = Math.min(Math.max(y, -10f), height - 1 + 10);
		
		tileX += 0.5f;
		tileY += 0.5f;
		
		iso.setAbsShift(	
				iso.absShiftX + (iso.view.width / 2f - iso.isoToAbsX(tileX, tileY)) / iso.absScaleX,
				iso.absShiftY + (iso.view.height / 2f - iso.isoToAbsY(tileX, tileY)) / iso.absScaleY);
	}
	public final void setViewToCenter() {
		setViewTo((width - 1) / 2f, (height - 1) / 2f);
	}
	/**
	 * Takes original coordinates and turns them into rotated ones first, because setViewTo works
	 * in rotated space.
	 */
	public final void focus(float x, float y, float zoomX) {
		setViewTo(originalToRotatedX(x, y), originalToRotatedY(x, y));
		iso.setAbsScale(zoomX, zoomX);
	}
	public final void setView(ScreenRect viewRect) {
		this.view = viewRect;
		this.iso.view = viewRect;
	}
	
	/**
	 * Adding 4 before the modulo keeps inputs from -4 upward inside 0..3; for example -1 becomes 3
	 * and 5 becomes 1.
	 */
	public final void setRotation(int rotation) {
		this.rotation = (rotation + 4) % 4;
	}
	
	// Original to rotated city space
	public final float originalToRotatedX(float x, float y) {
		float newRotatedX = 0;
		switch (rotation) {
			case 0:
				newRotatedX = x;
				break;
			case 1:
				newRotatedX = y;
				break;
			case 2:
				newRotatedX = width - 1 - x;
				break;
			case 3:
				newRotatedX = width - 1 - y;
				break;
		}
		return newRotatedX;
	}
	public final float originalToRotatedY(float x, float y) {
		float newRotatedY = 0;
		switch (rotation) {
			case 0:
				newRotatedY = y;
				break;
			case 1:
				newRotatedY = height - 1 - x;
				break;
			case 2:
				newRotatedY = height - 1 - y;
				break;
			case 3:
				newRotatedY = x;
				break;
		}
		return newRotatedY;
	}
	
	public final int originalToRotatedX(int x, int y) {
		int newRotatedX = 0;
		switch (rotation) {
			case 0:
				newRotatedX = x;
				break;
			case 1:
				newRotatedX = y;
				break;
			case 2:
				newRotatedX = width - 1 - x;
				break;
			case 3:
				newRotatedX = width - 1 - y;
				break;
		}
		return newRotatedX;
	}
	
	public final int originalToRotatedY(int x, int y) {
		int newRotatedY = 0;
		switch (rotation) {
			case 0:
				newRotatedY = y;
				break;
			case 1:
				newRotatedY = height - 1 - x;
				break;
			case 2:
				newRotatedY = height - 1 - y;
				break;
			case 3:
				newRotatedY = x;
				break;
		}
		return newRotatedY;
	}
	
	// Rotated to original city space
	public final float rotatedToOriginalX(float x, float y) {
		// Inverse of originalToRotated for the same rotation; with rotation 1 on a 10x10 map,
		// rotated (3, 7) gives back original (9 - 7, 3) = (2, 3).
		float newOriginalX = 0;
		switch (rotation) {
			case 0:
				newOriginalX = x;
				break;
			case 1:
				newOriginalX = width - 1 - y;
				break;
			case 2:
				newOriginalX = width - 1 - x;
				break;
			case 3:
				newOriginalX = y;
				break;
		}
		return newOriginalX;
	}
	public final float rotatedToOriginalY(float x, float y) {
		float newOriginalY = 0;
		switch (rotation) {
			case 0:
				newOriginalY = y;
				break;
			case 1:
				newOriginalY = x;
				break;
			case 2:
				newOriginalY = height - 1 - y;
				break;
			case 3:
				newOriginalY = height - 1 - x;
				break;
		}
		return newOriginalY;
	}
	
	public final int rotatedToOriginalX(int x, int y) {
		int newOriginalX = 0;
		switch (rotation) {
			case 0:
				newOriginalX = x;
				break;
			case 1:
				newOriginalX = width - 1 - y;
				break;
			case 2:
				newOriginalX = width - 1 - x;
				break;
			case 3:
				newOriginalX = y;
				break;
		}
		return newOriginalX;
	}
	public final int rotatedToOriginalY(int x, int y) {
		int newOriginalY = 0;
		switch (rotation) {
			case 0:
				newOriginalY = y;
				break;
			case 1:
				newOriginalY = x;
				break;
			case 2:
				newOriginalY = height - 1 - y;
				break;
			case 3:
				newOriginalY = height - 1 - x;
				break;
		}
		return newOriginalY;
	}
	
	/**
	 * Returns the first neighbour whose contains accepts the point, so list order decides when
	 * neighbours overlap; -1 when none does.
	 */
	public final int getNeighborIndex(int x, int y) {
		for (int i = 0; i < neighbors.size(); i++) {
			if (neighbors.get(i).contains(x, y)) return i;
		}
		return -1;
	}
	
	public final boolean isValid(int x, int y) {
		return x >= 0 && y >= 0 && x < width && y < height;
	}
	
	/**
	 * Does no bounds check; callers pass original coordinates that satisfy isValid.
	 */
	public final Tile getTile(int x, int y) {
		return map[width * y + x];
	}
	
	/**
	 * A building counts buildHeight * 8, so a buildHeight of 3 gives 24. Otherwise any first-layer
	 * wire, tree, road or rail gives 16. Second-layer road or rail gives 32 only when the first
	 * layer is empty. Tiles off the map or empty give 0.
	 */
	public final int getTileHeight(int x, int y) {
		int bh = 0;
		if (isValid(x, y)) {
			Tile tile = getTile(x, y);
			Wire wire = tile.wire;
			Road road = tile.getRoad(0);
			Road road1 = tile.getRoad(1);
			Rail rail = tile.rail[0];
			Rail rail1 = tile.rail[1];
			Tree tree = tile.tree;
			Building building = tile.building;
			if (building != null) {
				bh = building.draft.buildHeight * 8;
			} else if (wire != null || tree != null || road != null || rail != null) {
				bh = 16;
			} else if (rail1 != null || road1 != null) {
				bh = 32;
			}
		}
		return bh;
	}
	
	/**
	 * Recounts water tiles before preparing. Every component runs prepare before any runs
	 * finishPrepare. The setter gets (i + 1) / (2n) in the first pass and (n + i + 1) / (2n) in
	 * the second, so with n = 4 it reports 0.125 up to 0.5 and then 0.625 up to 1.
	 */
	public final void prepare(Setter<Float> setter) {
		waterTiles = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				waterTiles += getTile(x, y).ground.isWater() ? 1 : 0;
			}
		}
	
		// Check if all component types are set
		for (int i = 0; i < ComponentType.values.length; i++) {
			if (components[i] == null) 
				throw new IllegalStateException("No component " + ComponentType.names[i] + " set!");
		}
		
		// Prepare
		StopWatch.start("Prepare City");
		for (int i = 0; i < components.length; i++) {
			components[i].prepare();
			setter.set(((float) i + 1) / (components.length * 2));
		}
		for (int i = 0; i < components.length; i++) {
			CityComponent component = components[i];
			component.finishPrepare();
			setter.set(((float) i + 1 + components.length) / (components.length * 2));
			StopWatch.step("Prepare City", "Joined " + component.getClass().getSimpleName());
		}
		StopWatch.stop("Prepare City");
	}	
	
	/**
	 * The slot is chosen by the component's own type, so a second component of a type replaces the
	 * first; the old one's workers list is cleared before the new one is bound to this city.
	 */
	public final void applyComponent(CityComponent component) {
		CityComponent oldComponent = components[component.getType()];
		if (oldComponent != null) {
			oldComponent.workers.clear();
		}
		components[component.getType()] = component;
		component.bind(this);
	}
	
	/**
	 * Like prepare, this expects every slot to be filled, then disposes CyclicWorker's static
	 * state once for the whole city.
	 */
	public final void dispose() {
		for (CityComponent component : components) {
			component.dispose();
		}
		CyclicWorker.dispose();
	}
	
	/**
	 * Components advance before date listeners, and listeners are called in list order;
	 * synchronized on this city like update, draw and onClick, so these never interleave.
	 */
	public final synchronized void nextDay() {
		for (CityComponent component : components) {
			component.nextDay();
		}
		
		for (int i = 0; i < dateListeners.size(); i++) {
			dateListeners.get(i).nextDay();
		}
	}
	
	public final synchronized void nextMonth() {
	}
	
	public final synchronized void nextYear() {
	}
	
	public final synchronized void update() {
		for (CityComponent component : components) component.update();
	}
	
	/**
	 * lod.scale is round(log2(absScaleX)), so a scale of 0.25 gives -2, 1 gives 0 and 3 gives
	 * round(1.585) = 2. Drawing order is background, drawBefore of each component, the tiles, then
	 * drawAfter of each component, with the engine scale reset to 1 at the end.
	 */
	public final synchronized void draw(Engine engine) {
		drawer.begin(engine);
		
		// Background
		lod.scale = Math.round((float) (Math.log(iso.absScaleX) / Math.log(2)));
		engine.setScale(iso.absScaleX, iso.absScaleY);
		if (!lod.noBackground) {
			float engineScaleX = engine.scaleX;
			float engineScaleY = engine.scaleY;
			boolean drawWater = !lod.noBackground;
			if (drawWater) {
				int animTime = ((Date) components[CityComponent.TYPE_DATE]).getAnimationTime();
				AnimationDraft animDraft = oceanAnimation.get();
				Image image = Resources.IMAGE_WORLD;
				// The animation advances one frame per 100 time units and wraps; an animation time
				// of 1250 with 8 frames selects frame 12 % 8 = 4.
				int frame = animDraft.frames[(animTime / 100) % animDraft.frames.length];
				engine.drawTiled(image, (int) (iso.absShiftX * iso.absScaleX), (int) (iso.absShiftY * iso.absScaleY), frame, engine.calculatedWidth, engine.calculatedHeight);
			} else {
				engine.setColor(72, 90, 100);
				engine.drawImage(Resources.IMAGE_WORLD, 0, 0, engine.calculatedWidth / engineScaleX, engine.calculatedHeight / engineScaleY, Resources.FRAME_RECT);
				engine.setColor(Colors.WHITE);
			}
		}
		
		// Draw before
		Ground.backed = !lod.noBackground;
		// Ground.backed is a static flag set once per frame from the level of detail, before any
		// component draws.
		for (int i = 0; i < components.length; i++) components[i].drawBefore(engine);
							
		// Check if map moved
		boolean moved = true;
		// Distance in screen pixels that the map origin has moved since the quads were recorded;
		// reuse needs it below 1 in both axes, and the offset is passed to flush.
		float expectedX = iso.isoToAbsX(0, 0) - drawArrayOffsetX;
		float expectedY = iso.isoToAbsY(0, 0) - drawArrayOffsetY;
				
		// At scales above 0.25, or when buffering is off, the whole city is redrawn every frame
		// and the recorded quad range is neither used nor updated.
		if (iso.absScaleX > 0.25f || lod.noBuffering) {
			drawWholeCity();
			
		} else {
			boolean contains = true;
			
			// Reuse is allowed only for a range recorded on this frame, or on the previous frame
			// when the engine buffers. The range must be non-negative and ordered, and it must fit
			// into the quads still free.
			if (drawArrayFrame == 0) contains = false;
			if (drawArrayFrame != engine.frameCounter && (drawArrayFrame != engine.frameCounter - 1 || !engine.useBuffering)) contains = false;
			if (drawArrayStart < 0) contains = false;
			if (drawArrayEnd < 0) contains = false;
			if (drawArrayEnd < drawArrayStart) contains = false;
			if (engine.currentQuad + drawArrayEnd - drawArrayStart > engine.MAX_QUAD_COUNT) contains = false;
			
			// drawArrayCounter also has to be positive; it starts at 5 after a full redraw and
			// drops by one per reuse, so at most 5 frames reuse a recording before it is redrawn.
			if (contains && drawArrayCounter > 0 && Math.max(Math.abs(expectedX), Math.abs(expectedY)) < 1) {
				moved = false;
				
				int oldCurrentQuad = engine.currentQuad;
				final int counter = engine.frameCounter;
				
				// Prepare engine
				final Texture texture = Resources.TEXTURE_WORLD;
				
				final int copyTarget = drawArrayFrame;
				final int startQuad = drawArrayStart;
				final int endQuad = drawArrayEnd;
				
				// Flushes pending quads at zero offset so that only the copied quads receive the
				// expectedX/expectedY offset in the flush below.
				engine.flush(0, 0);
				int expectedQuadCount = endQuad - startQuad;
				if (engine.currentQuad + expectedQuadCount > engine.MAX_QUAD_COUNT) {
					engine.flip();
					expectedQuadCount = Math.min(expectedQuadCount, engine.MAX_QUAD_COUNT);
				} else if (engine.currentTexture != texture) {
					engine.flush(0, 0);
				}
				
				// Copy arrays
				if (copyTarget == engine.frameCounter) {
					// A quad takes 8 vertex entries (shift 3), 4 colour entries (shift 2) and 8
					// texture entries. The copy reads the current arrays when the range was
					// recorded this frame, and the other buffer's arrays when it was recorded last
					// frame.
					System.arraycopy(engine.vertexArray, startQuad << 3, engine.vertexArray, engine.vertexPos, expectedQuadCount << 3);
					System.arraycopy(engine.colorArray, startQuad << 2, engine.colorArray, engine.colorPos, expectedQuadCount << 2);
					System.arraycopy(engine.texArray, startQuad << 3, engine.texArray, engine.texPos, expectedQuadCount << 3);
				} else {
					System.arraycopy(engine.otherVertexArray, startQuad << 3, engine.vertexArray, engine.vertexPos, expectedQuadCount << 3);
					System.arraycopy(engine.otherColorArray, startQuad << 2, engine.colorArray, engine.colorPos, expectedQuadCount << 2);
					System.arraycopy(engine.otherTexArray, startQuad << 3, engine.texArray, engine.texPos, expectedQuadCount << 3);
				}
				
				// Update the engine state for the copied quads
				engine.currentTexture = texture;
				// The write positions and quad counters are moved past the copied data by hand, as
				// if the quads had been drawn normally.
				engine.vertexPos += expectedQuadCount << 3;
				engine.colorPos += expectedQuadCount << 2;
				engine.texPos += expectedQuadCount << 3;
				engine.currentQuad += expectedQuadCount;
				engine.drawCounter += expectedQuadCount;
				
				engine.flush(expectedX, expectedY);
				
				// The copied quads become the new recorded range, so the next frame can copy them
				// again from this frame's arrays.
				drawArrayEnd = engine.currentQuad;
				drawArrayFrame = engine.frameCounter;
				drawArrayStart = oldCurrentQuad;
				
				// If the frame counter changed during the copy, for example through flip, the
				// recording no longer matches its frame and is dropped.
				drawArrayCounter--;
				if (counter != drawArrayFrame) {
					drawArrayCounter = 0;
				}
			} 
			
			// A full redraw records the iso origin and the quad range it fills, so later frames
			// can reuse it.
			if (moved) {
				drawArrayOffsetX = iso.isoToAbsX(0, 0);
				drawArrayOffsetY = iso.isoToAbsY(0, 0);
				drawArrayStart = engine.currentQuad;
				final int counter = engine.frameCounter;
			
				drawWholeCity();
			
				drawArrayEnd = engine.currentQuad;
				drawArrayFrame = engine.frameCounter;
				// Allows five reuses, unless the frame counter changed while drawing.
				drawArrayCounter = 5;
				if (counter != drawArrayFrame) {
					drawArrayCounter = 0;
				}
			}
		}
		
		// Draw after
		for (int i = 0; i < components.length; i++) components[i].drawAfter(engine);
		
		engine.setScale(1, 1);
		drawCounter++;
	}

	// Data for map buffering
	private int drawArrayCounter; // Make sure that it kills its buffer after x frames
	/**
	 * drawArrayOffsetX and drawArrayOffsetY hold the screen position of iso tile (0, 0) when the
	 * quads were recorded; frame, start and end locate those quads in the engine arrays.
	 */
	private float drawArrayOffsetX, drawArrayOffsetY;
	private int drawArrayFrame, drawArrayStart, drawArrayEnd;
	/**
	 * Stored in building.lastDrawn so each building is drawn at most once per frame, even though
	 * it covers several tiles.
	 */
	private int drawCounter; // Incrementing every frame
	
	/**
	 * Rotated-space bounds: for odd rotations the map's width and height swap.
	 */
	private boolean isRotatedValid(int x, int y) {
		return (x >= 0 && y >= 0 && x < (rotation % 2 == 0 ? width : height) && y < (rotation % 2 == 0 ? height : width));
	}
	// Don't use this method directly
	private void drawWholeCity() {
		// Foreground
		Tool currentTool = (Tool) components[13];
	
		// Walks the view in screen rows, each one half a tile high, starting one tile's margin
		// above and left of the view. Every tile found is drawn through the tool in slot 13, and
		// slots outside the map get blank frames.
		float iScaleX = iso.absScaleX;
		int left = view.x;
		int top = view.y;
		int right = left + view.width;
		int bottom = top + view.height;
		// Continue below the view so that high objects are drawn, too
		int endY = bottom - Math.round(-256f * iScaleX);
		
		// Variables for looping through tiles
		int startX = (int) iso.absToIsoX(view.x - 32f * iso.absScaleX, view.y - 20f * iso.absScaleY);
		int startY = (int) iso.absToIsoY(view.x - 32f * iso.absScaleX, view.y - 20f * iso.absScaleY);
	
		// Helper value to calculate whether the ghost image has to be drawn
		boolean invalidate = (!(currentTool instanceof BuildTool));
		
		// deltaX is one tile step across a row, 32 * scale pixels; deltaY is the step between
		// rows, 8 * scale pixels.
		int absY = iso.isoToAbsY(startX, startY);
		int deltaX = Math.round(32f * iScaleX);
		int deltaY = Math.round(iScaleX * 16f / 2);
		
		boolean noBackground = lod.noBackground;
		boolean drawEdges = lod.drawEdges();
		
		// Rows alternately step up and right
		int step = 1;
		boolean top0 = true; // is in the first row
		// Row starts zigzag: step 1 moves the start up one (y - 1), and step 0 moves it right one
		// (x + 1). From (5, 5) the row starts are (5, 5), (5, 4), (6, 4), (6, 3).
		int currentX = startX;
		int currentY = startY;
		int blankFrame = 0;
		// With a background, the rotated x = 0 column and the y = height - 1 row get water-border
		// frames, but only when a top corner of the view falls off the map. The range of i is
		// limited by the x + y sums of those corners.
		if (!noBackground) {
			blankFrame = Resources.FRAME_BLANK_TILE;
			int wx = iso.absToIsoX(-32, view.y - 20);
			int wy = iso.absToIsoY(-32, view.y - 20);
			int wx2 = iso.absToIsoX(view.x + view.width, view.y - 20);
			int wy2 = iso.absToIsoY(view.x + view.width, view.y - 20);
			if (!isRotatedValid(wx, wy) || !isRotatedValid(wx2, wy2)) {
				// Restrict the amount of tiles
				int startValue = wx + wy;
				// Here x + y of the right corner limits the edge tiles; startValue does the same
				// for the left corner.
				int endValue = wx2 + wy2;
				// Top edge
				for (int i = Math.max(startValue, 0); i <= Math.min(endValue, height - 1); i++) {
					int x = rotatedToOriginalX(0, i);
					int y = rotatedToOriginalY(0, i);
					Tile center = getTile(x, y);
					if (center.ground.isWater() || center.ground.isBorder()) {
						drawer.setTile(0, i);
						drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_BLANK_TILE + 1);
					}
				}
				// Right edge
				for (int i = Math.min(endValue - width + 1, width - 1); i >= Math.max(startValue - width + 1, 0); i--) {
					int x = rotatedToOriginalX(i, height - 1);
					int y = rotatedToOriginalY(i, height - 1);
					Tile center = getTile(x, y);
					if (center.ground.isWater() || center.ground.isBorder()) {
						drawer.setTile(i, height - 1);
						drawer.draw(Resources.IMAGE_WORLD, 0, 0, Resources.FRAME_BLANK_TILE + 2);
					} 
				}
			}	
		}
		
		// Loop the tiles
		while (absY < endY) {
			// endLimit is the screen x where the row stops: the view's right side, or earlier when
			// the row leaves the map.
			int endLimit;
	
			if (noBackground) {
				// Move the row start onto the map
				if (currentX < 0) {
					// Without a background, tiles off the map are skipped by sliding the row start
					// along its diagonal by equal amounts; (-3, 5) becomes (0, 8).
					currentY -= currentX;
					currentX = 0;
				}
				if (currentY < 0) {
					currentX -= currentY;
					currentY = 0;
				}
				int tendX;
				int tendY;
				// Finds the tile where the row leaves the map: the row ends on x = width when x is
				// the larger coordinate and y = height otherwise. Starts already past the map keep
				// their own position, which ends the row at once.
				if (currentX > currentY) {
					// Last tile is positioned on the bottom/"left" edge
					if (currentX < width) {
						// Last tile on map
						tendY = width - currentX + currentY;
						tendX = width;
					} else {
						tendY = currentY;
						tendX = currentX;
					}
				} else if (currentY < height) {
					// Last tile is positioned on "top/left" edge
					tendX = currentX + (height - currentY);
					tendY = height;
				} else {
					tendY = currentY;
					tendX = currentX;
				}
				endLimit = Math.min(right, iso.isoToAbsX(tendX, tendY));
			} else {
				endLimit = right;
			}
			
			boolean left0 = true; // is the first tile of the row
			int absX = iso.isoToAbsX(currentX, currentY);
			// Each step moves one tile down-right in rotated space, which is one tile width to the
			// right on screen.
			while (absX < endLimit) {
				int originalX = rotatedToOriginalX(currentX, currentY);
				int originalY = rotatedToOriginalY(currentX, currentY);
				// Rotated slots outside the original map fall through to the blank-tile branch.
				if (originalX >= 0 && originalY >= 0 && originalX < width && originalY < height) {
					Tile center = map[width * originalY + originalX];
					Building building = center.building;
					if (building != null) {
						// Unless a BuildTool is active, a building is drawn only once, from its
						// pivot tile.
						if (invalidate) {
							int pivotX = building.getPivotX(rotation);
							int pivotY = building.getPivotY(rotation);
							if (originalX == pivotX && originalY == pivotY) {
								// Building pivot found - draw it and skip its other tiles
								drawer.setTile(currentX, currentY);
								currentTool.draw(originalX, originalY, center, drawer);
								// After drawing from the pivot the walk skips ahead along the row
								// by the draft's width and height minus one, jumping over the
								// building's other tiles.
								currentX += building.draft.width - 1;
								currentY += building.draft.height - 1;
								building.lastDrawn = drawCounter;
							} else if ((left0 || top0) && building.lastDrawn != drawCounter) {
								// The building is not drawn yet, its pivot may lie outside of the view
								int px = originalToRotatedX(pivotX, pivotY);
								// On the first row or first tile of a row, a building whose pivot
								// lies off-screen would never be drawn. It is drawn from its pivot
								// here if the pivot is at or before the current tile in row order,
								// meaning px - py <= currentX - currentY.
								int py = originalToRotatedY(pivotX, pivotY);
								if (px - py <= currentX - currentY) {
									drawer.setTile(px, py);
									currentTool.draw(pivotX, pivotY, map[width * pivotY + pivotX], drawer);
									building.lastDrawn = drawCounter;
								}
							}
						} else if (!left0 && !top0 || building.lastDrawn == drawCounter) {
							// With a BuildTool every tile of a building is drawn. The exception is
							// the first tile of a row or of the first row, whose building is not
							// yet drawn this frame.
							drawer.setTile(currentX, currentY);
							currentTool.draw(originalX, originalY, center, drawer);
						} else {
							// First tile of the row or view that belongs to a not yet drawn building
							int pivotX = building.getPivotX(rotation);
							// Draws the building from its pivot first when the pivot comes earlier
							// in row order, then the current tile, unless the current tile is the
							// pivot.
							int pivotY = building.getPivotY(rotation);
							int px = originalToRotatedX(pivotX, pivotY);
							int py = originalToRotatedY(pivotX, pivotY);
							if (px - py <= currentX - currentY) {
								drawer.setTile(px, py);
								currentTool.draw(pivotX, pivotY, map[width * pivotY + pivotX], drawer);
								building.lastDrawn = drawCounter;
									
								if (px != currentX || py != currentY) {
									drawer.setTile(currentX, currentY);
									currentTool.draw(originalX, originalY, center, drawer);
								}
							} else {
								drawer.setTile(currentX, currentY);
								currentTool.draw(originalX, originalY, center, drawer);
							}
						}
					} else {
						drawer.setTile(currentX, currentY);
						currentTool.draw(originalX, originalY, center, drawer);
					}
				} else if (absY < bottom + Math.round(8 * iso.absScaleY) && blankFrame != 0) {
					// Off-map slots get blank tiles only while the row is within 8 scaled pixels
					// below the view and a background is drawn. On the row y = -1 and the column x
					// = width, only the two corner slots get their own frames, and only when edges
					// are drawn.
					if (((currentY == -1 && currentX >= 0 && currentX <= width) || (currentX == width && currentY >= 0 && currentY < height))
							&& drawEdges) {
						if (currentY == -1 && currentX == 0) {
							drawer.setTile(currentX, currentY);
							drawer.draw(Resources.IMAGE_WORLD, 0, 0, blankFrame + 3);
						} else if (currentX == width && currentY == height - 1) {
							drawer.setTile(currentX, currentY);
							drawer.draw(Resources.IMAGE_WORLD, 0, 0, blankFrame + 4);
						}
					} else {
						drawer.setTile(currentX, currentY);
						drawer.draw(Resources.IMAGE_WORLD, 0, 0, blankFrame);
					}
				}
				absX += deltaX;
				currentY++;
				left0 = false;
				currentX++;
			}
			// Advances the row start in the zigzag and flips step for the next row.
			startY -= step;
			startX += 1 - step;
			absY += deltaY;
			top0 = false; // is not at top anymore
			step = 1 - step;
			currentY = startY;
			currentX = startX;
		}
		
		// Edges
		if (lod.drawEdges()) {
			// Draws map edges along rotated y = 0 and x = width - 1, bounded by the view's bottom
			// corners 256 pixels below the view. drawEdge gets 8 for the first edge and 1 for the
			// second.
			currentTool = (Tool) components[13];
			
			int wx = iso.absToIsoX(-32, view.y + view.height + 256);
			int wy = iso.absToIsoY(-32, view.y + view.height + 256);
			int wx2 = iso.absToIsoX(view.x + view.width, view.y + view.height + 256);
			int wy2 = iso.absToIsoY(view.x + view.width, view.y + view.height + 256);
			// As at the top, edges are only drawn when a bottom corner of the view falls off the
			// map.
			if (!isRotatedValid(wx, wy) || !isRotatedValid(wx2, wy2)) {
				// Restrict the amount of tiles
				int startValue = wx + wy;
				int endValue = wx2 + wy2;
				for (int i = Math.max(startValue, 0); i <= Math.min(endValue, width - 1); i++) {
					int x = rotatedToOriginalX(i, 0);
					int y = rotatedToOriginalY(i, 0);
					Tile center = getTile(x, y);
					drawer.setTile(i, 0);
					currentTool.drawEdge(x, y, center, drawer, 8);
				}
				for (int i = Math.min(endValue - height + 1, height - 1); i >= Math.max(startValue - height + 1, 0); i--) {
					int x = rotatedToOriginalX(width - 1, i);
					int y = rotatedToOriginalY(width - 1, i);
					Tile center = getTile(x, y);
					drawer.setTile(width - 1, i);
					currentTool.drawEdge(x, y, center, drawer, 1);
				}
			}	
		}
	}
	
	/**
	 * The screen point is converted to rotated tile coordinates, both whole and fractional, and
	 * then to original space. The tile stays null off the map, and the click reaches the tool only
	 * where the build mask allows it. A null tile is passed only when the tool's
	 * ensureValidPosition returns false. Setting drawArrayCounter to 0 forces the next draw to
	 * redraw the whole city.
	 */
	public final synchronized void onClick(final int absX, final int absY) {
		int isoX = iso.absToIsoX(absX, absY);
		int isoY = iso.absToIsoY(absX, absY);
		float isoFracX = iso.absToIsoX((float) absX, (float) absY);
		float isoFracY = iso.absToIsoY((float) absX, (float) absY);
		int originalX = rotatedToOriginalX(isoX, isoY);
		int originalY = rotatedToOriginalY(isoX, isoY);
		float originalFracX = rotatedToOriginalX(isoFracX, isoFracY);
		float originalFracY = rotatedToOriginalY(isoFracX, isoFracY);
		Tool tool = (Tool) components[13];
	
		Tile tile = null;	
		if (isValid(originalX, originalY)) {
			tile = getTile(originalX, originalY);
		}

		BuildMask mask = (BuildMask) components[CityComponent.TYPE_BUILDMASK];
		if (mask.isClickable(originalX, originalY)) {
			if (tile != null || !tool.ensureValidPosition()) {
				tool.click(originalX, originalY, tile, originalFracX, originalFracY, absX, absY);
			}
		}
		
		// Invalidate the map buffer
		drawArrayCounter = 0;
	}
}
