/*
 * Presents one upgrade of a building draft for a placed building. Its preview is the building with
 * its upgrades drawn over it. If the upgrade is present or unaffordable, the build button is
 * replaced by a status label; otherwise selection charges the budget and adds the upgrade to the
 * building. The preview and its size come from a SelectableBuildingDraft made for the parent
 * draft, with upgrade frames layered on top. With a null building there is still a preview and
 * text, but isSelectable() is false and select() does nothing.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.UpgradeDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.gui.TextFrame;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;

import java.util.ArrayList;
import java.util.List;

public final class SelectableUpgrade extends SelectableDraft {

	private UpgradeDraft draft;
	private Building building;
	private BuildingDraft parent;
	/**
	 * Created once in the constructor from the parent draft; drawPreview uses its minX and minY to
	 * line up the upgrade frames.
	 */
	private SelectableBuildingDraft selectableBuildingDraft;

	public SelectableUpgrade(City city, UpgradeDraft draft, Building building) {
		super(city);
		this.parent = (BuildingDraft) draft.parent;
		this.draft = draft;
		this.building = building;
		selectableBuildingDraft = new SelectableBuildingDraft(city, parent);
	}

	@Override
	public boolean allowEasySelect() {
		return false;
	}
	
	@Override
	public void build(Panel panel) {
		super.build(panel);
		if (building != null) {
			// The TextFrame copies the bounds of cmdBuild before the button is removed from its
			// parent, so the label takes the button's place. When both conditions hold, the
			// upgraded text wins.
			if (building.hasUpgrade(draft) || !((Budget) city.components[CityComponent.TYPE_BUDGET])
					.canSpend(draft.price)) {
				TextFrame tf = new TextFrame("Alphabet",
						cmdBuild.getX(), cmdBuild.getY(), cmdBuild.getWidth(), cmdBuild.getHeight(), cmdBuild.getParent());
				tf.setAlignment(0.5f, 0.5f);
				cmdBuild.getParent().removeChild(cmdBuild);
				Translator t = city.translator;
				if (building.hasUpgrade(draft)) {
					tf.setText(t.translate(R.string.buildinginfo_upgraded));
					tf.setColor(Colors.DARK_GREEN);
				} else {
					tf.setText(t.translate(R.string.buildinginfo_upgradenotavail));
					tf.setColor(Colors.DARK_RED);
				}
			}
		}
	}
	
	@Override
	public Draft getDraft() {
		return draft;
	}

	@Override
	public void drawPreview(Engine g, int x, int y) {
		Image world = Resources.IMAGE_WORLD;
		g.setTransparency(50);
		selectableBuildingDraft.drawPreview(g, x, y);
		
		// Upgrade frames are anchored on the handle of the parent's first frame, shifted by the
		// same minimum offsets the building preview uses.
		int baseFrame = parent.frames[0];
		
		// The two passes draw every shown upgrade's first frame before any second frame, so second
		// frames lie over all first frames. This upgrade is drawn opaque and the building's
		// existing upgrades at transparency 50; other upgrades are not drawn.
		for (int i = 0; i < 2; i++) {
			for (UpgradeDraft upgrade : parent.upgrades) {
				if (upgrade == draft || (building != null && building.hasUpgrade(upgrade))) {
					if (upgrade == draft) {
						g.setTransparency(255);
					} else {
						g.setTransparency(50);
					}
					if (upgrade.frames.length > i) {
						int frame = upgrade.frames[i];
						g.drawImage(world, x + Math.round(world.getHandleX(baseFrame)-selectableBuildingDraft.minX), y + Math.round(world.getHandleY(baseFrame)-selectableBuildingDraft.minY), frame);
					}
				}
			}
		}
		
		// Resets transparency and color so later drawing is unaffected.
		g.setTransparency(255);
		g.setColor(Colors.WHITE);
	}

	@Override
	public void select() {
		if(building != null){
			Budget budget = (Budget) city.components[CityComponent.TYPE_BUDGET];
			if(budget.canSpend(draft.price)){
				// The cost is booked at the building's center: x 10 with width 3 gives 10 + 2 /
				// 2.0 = 11.0.
				budget.spend(draft.price, building.x + (building.draft.width-1) / 2.0f, building.y + (building.draft.height-1) / 2.0f);
				
				CityModifier modifier = new CityModifier(city);
				// Tile influence is removed while the old upgrade set is in place and added back
				// after the list changes.
				modifier.removeTileInfluence(building.x, building.y, building.draft.width, building.draft.height);
				if (building.draft.hasUpgrades()) {
					if (draft.onlyOne) {
						// With onlyOne set, the rebuilt list below holds just this upgrade.
						building.upgrades.clear();
					}
					// Rebuild the list in the order the building draft defines its upgrades
					List<UpgradeDraft> list = new ArrayList<>(building.upgrades.size() + 1);
					// Looping over the draft's list also keeps each upgrade at most once, even if
					// this one was already present.
					for (UpgradeDraft upgrade : building.draft.upgrades) {
						if (building.hasUpgrade(upgrade) || upgrade == draft) {
							list.add(upgrade);
						}
					}
					building.upgrades = list;
				}
				modifier.addTileInfluence(building.x, building.y, building.draft.width, building.draft.height);
			}
			
			// This runs whenever a building is set, also when the budget could not pay.
			if (onSelect != null) {
				onSelect.run();
			}
		}
	}

	@Override
	public int getPreviewWidth() {
		return selectableBuildingDraft.getPreviewWidth();
	}

	@Override
	public int getPreviewHeight() {
		return selectableBuildingDraft.getPreviewHeight();
	}

	@Override
	public int getPrice() {
		return draft.price;
	}

	@Override
	public int getMonthlyPrice() {
		return draft.monthlyPrice;
	}

	@Override
	public int getWater() {
		return draft.water;
	}

	@Override
	public int getPower() {
		return draft.power;
	}

	@Override
	public boolean isActive() {
		return !draft.hidden;
	}

	@Override
	public int getUpgrades() {
		return 0;
	}
	
	@Override
	public String getTitle() {
		return new DraftLocalizer(city.translator).getTitle(draft);
	}
	
	@Override
	public String getText() {
		return new DraftLocalizer(city.translator).getText(draft);
	}

	@Override
	public String getSelectText() {
		return city.translator.translate(R.string.buildinginfo_cmdupgrade);
	}

	@Override
	public int getSelectIcon() {
		return Resources.ICON_UPGRADE;
	}

	@Override
	public boolean isSelectable() {
		Budget budget = (Budget) city.components[CityComponent.TYPE_BUDGET];
		// The button stays available only for a placed building that lacks this upgrade, when the
		// budget can pay and the upgrade is unlocked.
		return building != null && !building.hasUpgrade(draft) 
				&& budget.canSpend(draft.price)
				&& draft.isUnlocked();
	}
}
