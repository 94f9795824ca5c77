/*
 * Builds the game screen's tool sidebar. It carves a 31-pixel-wide ElementLine off the left or
 * right edge of the stage's area panel. The line holds a build selector, whose nested selectors
 * come from an ordered list of collectors, then a demand icon and three unframed selectors for
 * removal, view markers and alerts. build creates every gadget and must run before finalize, which
 * pushes the line. Separators between collector categories advance a counter that addSelector
 * reads to set alternating zebra shading, and choosing any item closes the whole chain of open
 * selectors.
 */
package info.zenromex.theotown.theotownmod.stages.builder;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultDate;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Demand;
import info.zenromex.theotown.theotownmod.map.components.Tool;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.AirportCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.AlertCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.AwardCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.CatastropheCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.DecorationCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.DummyCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.EducationCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.EnergyCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.FireDepCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.HealthCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.MilitaryCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.ParkCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.PoliceCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.PublicCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.RawBuildingCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.ReligionCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.RemoveCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.SelectableCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.SportCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.TerrainCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.TransportCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.ViewMarkerCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.WasteDisposalCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.WaterCollector;
import info.zenromex.theotown.theotownmod.stages.builder.collectors.ZoneCollector;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ElementLine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.util.Builder;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.tools.BuildTool;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;
import info.zenromex.theotown.theotownmod.ui.RCIIcon;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.Selector;
import info.zenromex.theotown.theotownmod.ui.ToolSelector;
import info.zenromex.theotown.theotownmod.util.Drawing;

import java.util.ArrayList;
import java.util.List;

public final class SideBarBuilder extends Builder<GameStage.GameStageContext> {
	/**
	 * The sidebar strip. pnlBuild resets it on click and finalize pushes it, so it stays null
	 * until build has run.
	 */
	ElementLine line;
	private Stapel2DGameContext context;
	City city;
	private DefaultDate date;
	private Master gui;
	/**
	 * Passed to the top-level selectors as their opening-direction argument: 5 when the sidebar
	 * sits on the right, 0 otherwise.
	 */
	private int openToSide;
	/**
	 * Number of separators passed so far in build; addSelector gives selectors in odd-numbered
	 * categories zebra shading.
	 */
	private int categoryCounter;

	public SideBarBuilder(GameStage.GameStageContext context) {
		super(context);

		this.context = context.getGameContext();
		city = context.stage.city;
		date = context.stage.date;
		gui = context.getGUI();
	}

	@Override
	public void build() {
		// Shared area panel for the rest of the stage; this builder shrinks it by the sidebar
		// width.
		Panel bar = super.context.areaPanel;
		
		openToSide = Settings.rightSidebar ? 5 : 0;

		// The x is taken from the panel before it is shrunk below. With an 800-wide panel at x 0,
		// a right sidebar starts at 769; a left one stays at 0.
		line = new ElementLine(1, bar.getX() + (Settings.rightSidebar ? bar.getWidth() - 31 : 0), bar.getY(), 31, bar.getHeight(), gui) {
			@Override
			public void draw(int x, int y) {
				drawChildren(x, y);
			}

			@Override
			public boolean isVisible() {
				return !Settings.hideUI;
			}

		};
		line.setPadding(0);

		// Hands the remaining space back to the panel. On the left it becomes x 31 with width 769
		// in the example; on the right only the width shrinks. Doing this before creating the line
		// would misplace the line.
		if (!Settings.rightSidebar)
			bar.setX(bar.getX() + 31);
		bar.setWidth(bar.getWidth() - 31);

		Gadget pnlBuild = new ToolSelector(Resources.ICON_BUILD, openToSide, line.firstPart) {
			@Override
			public void draw(int x, int y) {
				drawChildren(x, y);
				
				// The tutorial arrow is drawn over the children while the build step is marked.
				if (Tutorial.isMarked(Tutorial.FLAG_BUILD))
					Drawing.drawArrow(x, y, this, 1);
			}

			// Marked while the city component in slot 13, the same slot onUpdate reads as a Tool,
			// is a BuildTool.
			@Override
			public boolean isMarked() {
				return city.components[13] instanceof BuildTool;
			}
			
			@Override
			public boolean isVisible() {
				return Tutorial.isVisible(Tutorial.FLAG_BUILD);
			}
			
			@Override
			public void onClick() {
				// A click while a build tool is active restores the city's default tool. When the
				// selector is not yet pressed, the whole line is reset first, so other open
				// selectors close before super.onClick handles this one.
				if (isMarked())
					city.applyComponent(city.defaultTool);
				if (!isPressed())
					line.reset();

				super.onClick();
			}

			@Override
			protected void onUpdate() {
				super.onUpdate();
				Tool tool = (Tool) city.components[13];
				// The icon follows the active BuildTool and falls back to the generic build icon
				// for any other tool.
				if (tool instanceof BuildTool)
					setIcon(((BuildTool) tool).getIcon());
				else
					setIcon(Resources.ICON_BUILD);
			}
		};
		pnlBuild.id = "cmdBuild";

		// The dummy collector marks a separator between categories
		DummyCollector dummy = new DummyCollector(city);
		// List order is selector order. The single dummy instance is added repeatedly and
		// recognised in the loop by identity.
		final List<SelectableCollector> selectableCollectors = new ArrayList<SelectableCollector>();
		selectableCollectors.add(new TerrainCollector(city));
		selectableCollectors.add(dummy);
		selectableCollectors.add(new TransportCollector(city));
		selectableCollectors.add(dummy);
		selectableCollectors.add(new ZoneCollector(city));
		// Raw residential, commercial and industrial building lists join the zone category only in
		// sandbox mode or with debug mode on.
		if (city.mode == GameMode.SANDBOX || Settings.debugMode) {
			selectableCollectors.add(new RawBuildingCollector(city, R.string.draftselector_residential, BuildingType.RESIDENTIAL, Resources.ICON_RESIDENTIAL));
			selectableCollectors.add(new RawBuildingCollector(city, R.string.draftselector_commercial, BuildingType.COMMERCIAL, Resources.ICON_COMMERCIAL));
			selectableCollectors.add(new RawBuildingCollector(city, R.string.draftselector_industrial, BuildingType.INDUSTRIAL, Resources.ICON_INDUSTRIAL));
		}
		selectableCollectors.add(dummy);
		selectableCollectors.add(new EnergyCollector(city));
		selectableCollectors.add(new WaterCollector(city));
		selectableCollectors.add(new WasteDisposalCollector(city));
		selectableCollectors.add(dummy);
		selectableCollectors.add(new ParkCollector(city));
		selectableCollectors.add(new SportCollector(city));
		selectableCollectors.add(new PublicCollector(city));
		selectableCollectors.add(new EducationCollector(city));
		selectableCollectors.add(new ReligionCollector(city));
		selectableCollectors.add(new AwardCollector(city));
		selectableCollectors.add(dummy);
		selectableCollectors.add(new FireDepCollector(city));
		selectableCollectors.add(new PoliceCollector(city));
		selectableCollectors.add(new HealthCollector(city));
		selectableCollectors.add(new MilitaryCollector(city));
		selectableCollectors.add(new AirportCollector(city));
		selectableCollectors.add(dummy);
		selectableCollectors.add(new DecorationCollector(city));
		selectableCollectors.add(new CatastropheCollector(city));

		categoryCounter = 0;
		for (final SelectableCollector collector : selectableCollectors) {
			// Each dummy entry becomes a 3x30 separator and starts a new category. Categories
			// count 0 terrain, 1 transport, 2 zones, 3 energy/water/waste and so on, so transport
			// and the utilities get zebra shading.
			if (collector == dummy) {
				new Panel(0, 0, 3, 30, pnlBuild) {
					@Override
					public void draw(int x, int y) {
						skin.engine.setColor(Colors.LIGHT_GRAY);
						// Draws a 1-pixel vertical line at x offset (3 - 1) / 2 = 1, inset 2
						// pixels top and bottom, so 26 pixels tall. The colour is then reset so
						// later drawing is unaffected.
						skin.engine.drawImage(Resources.IMAGE_WORLD, getX() + x + (getWidth() - 1) / 2, getY() + y + 2, 1, getHeight() - 4, Resources.FRAME_RECT);
						skin.engine.setColor(skin.colorDefault);
					}
				};
				categoryCounter++;
			} else {
				// Nested selectors open in direction 1, keep their frame and have no tutorial
				// flag. Visibility is re-queried from the collector through the getter.
				addSelector(context.translate(collector.getNameId()), collector.getIconId(), 1, collector.collect(), pnlBuild, "cmd" + collector.getClass().getSimpleName(), new Getter() {
					public Object get() {
						return collector.isVisible();
					}
				}, true, 0);
			}
		}
		
		// Reset so the demand icon and the unframed selectors below are all created in category 0
		// and get no zebra shading.
		categoryCounter = 0;
		Gadget pnlRCI = new Panel(0, 0, 30, 30, line.firstPart) {
			@Override
			public void draw(int x, int y) {
				drawChildren(x, y);
			}
		};
		// The demand icon fills its 30x30 panel and reads the city's demand component.
		new RCIIcon((Demand) city.components[CityComponent.TYPE_DEMAND], pnlRCI).fillParent();
		pnlRCI.id = "cmdRCI";
		
		// These three sit directly in the sidebar line, not inside the build selector, and each is
		// gated by its own tutorial flag.
		addCollector(new RemoveCollector(city), openToSide, Tutorial.FLAG_REMOVE);
		addCollector(new ViewMarkerCollector(city), openToSide, Tutorial.FLAG_VIEW);
		addCollector(new AlertCollector(city), openToSide, Tutorial.FLAG_ALERT);
	}

	/**
	 * Wraps addSelector for top-level collectors: no frame, hence 20x20 size, plus the given
	 * tutorial flag.
	 */
	private void addCollector(SelectableCollector collector, int offset, int tutFlag) {
		addSelector(
				context.translate(collector.getNameId()),
				collector.getIconId(),
				offset,
				collector.collect(),
				line.firstPart,
				"cmd" + collector.getClass().getSimpleName(),
				new Getter() {
					public Object get() {
						return collector.isVisible();
					}
				},
				false, tutFlag);
	}
	
	/**
	 * Creates a ToolSelector under parent and attaches the close-all action to each item of
	 * provider. A tutFlag of 0 disables tutorial gating and arrows. drawFrame false draws only the
	 * children and shrinks the selector to 20x20. The result bundles title, selector and items.
	 */
	private Selector addSelector(String title, int icon, int openToSide, List<Selectable> provider, Gadget parent, String id, final Getter<Boolean> visibilityQuery, final boolean drawFrame, final int tutFlag) {
		final ToolSelector selector = new ToolSelector(icon, openToSide, parent) {
			@Override
			public boolean examineVisibility() {
				return visibilityQuery.get();
			}
			
			@Override
			public void draw(int x, int y) {
				if (drawFrame)
					super.draw(x, y);
				else
					drawChildren(x, y);

				if (tutFlag != 0 && Tutorial.isMarked(tutFlag))
					Drawing.drawArrow(x, y, this, 1);
			}

			@Override
			public boolean isVisible() {
				// Hidden while the tutorial hides its flag; otherwise defers to the base
				// visibility.
				return (tutFlag == 0 || Tutorial.isVisible(tutFlag)) && super.isVisible();
			}

			@Override
			public void onClick() {
				super.onClick();
			}
		};
		selector.id = id;
		// Odd category numbers get zebra shading, using categoryCounter as it stands at call time.
		selector.activeZebra = categoryCounter % 2 == 1;

		if (!drawFrame)
			selector.setSize(20, 20);

		Runnable rc = new Runnable() {
			@Override
			public void run() {
				// Close all selectors
				ToolSelector parent = selector;
				// Closes the selector's own panel, then climbs the selectorParent links to the
				// outermost selector and resets it. A pick deep in a nested menu therefore closes
				// the whole chain.
				parent.panel.reset();
				while (parent.selectorParent != null)
					parent = parent.selectorParent;
				parent.reset();
			}
		};
		for (Selectable selectable : provider)
			selectable.setOnSelect(rc);

		return new Selector(title, selector, provider);
	}
	
	@Override
	public void finalize() {
		line.push();
	}

}
