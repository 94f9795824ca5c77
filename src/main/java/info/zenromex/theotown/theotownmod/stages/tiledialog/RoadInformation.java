/*
 * Describes the road on a tile and adds controls once the dialog is built. setContext picks the
 * road and its draft, and canHandle needs a road. Title and text come from the draft's localized
 * text, plus a monthly price line. finish adds a traffic-light toggle when the road allows lights.
 * It also adds a bridge type picker that swaps the dialog content for bridge previews and spreads
 * the chosen type over connected roads of the same draft.
 */
package info.zenromex.theotown.theotownmod.stages.tiledialog;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.draft.RoadDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.modifier.CityModifier;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.Selector;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableDraft;
import info.zenromex.theotown.theotownmod.util.DraftLocalizer;
import info.zenromex.theotown.theotownmod.util.Localizer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class RoadInformation extends TileInformationProvider {

	Road road;
	RoadDraft draft;
	
	@Override
	public final boolean canHandle() {
		return road != null;
	}

	@Override
	public final void finish(final Dialog dialog, Stapel2DGameContext gameContext, Setter<Stage> stageSetter) {
		if (road.mayHaveTrafficLights()) {
			// The toggle's text, icon and pressed look all follow road.hasTrafficLights(), which
			// is read again on each draw and after every click.
			new IconButton(Resources.ICON_TRAFFIC_LIGHTS_ON, "", 0, 0, 0, dialog.lineControl.getClientHeight(), dialog.lineControl) {
				
				{
					updateText();
				}
				
				private void updateText() {
					if (road.hasTrafficLights()) {
						String text = translator.translate(R.string.roadinfo_trafficlights_on);
						setText(text);
						setIcon(Resources.ICON_TRAFFIC_LIGHTS_ON);
					} else {
						String text = translator.translate(R.string.roadinfo_trafficlights_off);
						setText(text);
						setIcon(Resources.ICON_TRAFFIC_LIGHTS_OFF);
					}
				}
				
				@Override
				public void draw(int xc, int yc) {
					if (road.hasTrafficLights())
						drawNinePatch(xc, yc, skin.npButtonDown);
					else
						drawNinePatch(xc, yc, skin.npButtonDefault);
					drawChildren(xc, yc);
				}
				
				@Override
				protected void onClick() {
					super.onClick();

					road.setTrafficLights(!road.hasTrafficLights());
					updateText();
				}
			};
		}
		
		// The picker appears only for a road with level above 0, or level 0 with a nonzero dLevel,
		// and only when the draft offers more than one bridge type.
		if (((road.dLevel != 0 && road.level == 0) || road.level > 0) && draft.countBridges() > 1) {
			new IconButton(Resources.ICON_ROAD_AIR, translator.translate(R.string.roadinfo_bridgetype), 0, 0, 0, dialog.lineControl.firstPart.getClientHeight(), dialog.lineControl.firstPart) {
				
				@Override
				protected void onClick() {
					super.onClick();
					dialog.clearButtons();
					dialog.contentPane.removeAllChildren();
					
					List<Selectable> selectables = new ArrayList<Selectable>();
					// There is one selectable per bridge index from 0 to countBridges()-1, so a
					// list position equals a bridge type; the focus call below relies on this.
					for (int i=0; i<draft.countBridges(); i++) {
						final int bridgeType = i;
						selectables.add(new SelectableDraft(city) {
							
							// A separate Road with the chosen bridge type and pile set, used here
							// only to draw the preview.
							Road _road = new Road(draft, road.x, road.y, 1, 0, 10);
							Drawer d;
							
							{
								_road.bridgeType = bridgeType;
								_road.pile = true;
								d = new Drawer(city);
							}
							
							@Override
							public void drawPreview(Engine engine, int xc, int yc) {
								d.begin(engine);
								d.x = xc;
								d.y = yc + 24;
								d.scaleX = d.scaleY = 1f;
								
								_road.draw(d, false);
								_road.drawForeground(d);
							}
							
							@Override
							public int getPrice() {
								return 0;
							}
							
							@Override
							public Draft getDraft() {
								return draft;
							}
							
							@Override
							public void select() {
								super.select();
								
								CityModifier mod = new CityModifier(city);
								Road r = road;
								int newType = bridgeType;
								Queue<Road> queue = new LinkedList<Road>();
								
								// Spread the new bridge type over all connected roads of the same draft
								queue.add(r);
								while (!queue.isEmpty()) {
									r = queue.poll();
									// Every road reached shares the draft and newType is below its
									// bridge count, so the modulo leaves newType unchanged. Roads
									// already holding newType are not queued again, which ends the
									// walk.
									r.bridgeType = newType % r.draft.countBridges();
									// The low four bits of frame form the connection mask over
									// directions 1, 2, 4 and 8, and one-way drafts test all four.
									// For example, frame 21 gives mask 5, and one-way turns it
									// into 15.
									int mask = r.frame % 16;
									if (r.draft.oneWay)
										mask |= 15;
									for (int direction = 1; direction <= 8; direction <<= 1)
										if (Direction.isIn(direction, mask)) {
											int x = r.x + Direction.differenceX(direction), y = r.y + Direction.differenceY(direction);
											if (mod.city.isValid(x, y)) {
												Road r0 = mod.city.getTile(x, y).getRoad(0);
												Road r1 = mod.city.getTile(x, y).getRoad(1);
												// A layer-1 neighbour is followed when the current
												// road is at level 1 or its dLevel points that way.
												// A layer-0 neighbour is followed only from a
												// level-1 road, and only when the opposite of its
												// dLevel equals this direction.
												if (r1 != null && r1.draft == r.draft && r1.bridgeType != newType && (r.level == 1 || r.dLevel == direction))
													queue.add(r1);
												if (r0 != null && r0.draft == r.draft && r0.bridgeType != newType && r.level == 1 && Direction.opposite(r0.dLevel) == direction)
													queue.add(r0);
											}
										}
								}
								
								dialog.setVisible(false);
							}
						});
					}
					
					final Selector selector = new Selector(translator.translate(R.string.roadinfo_bridgetype), dialog.contentPane, selectables);
					dialog.abuseFor(selector);
					for (Selectable s : selectables) {
						s.setOnSelect(new Runnable() {
							@Override
							public void run() {
								selector.rebuild();
							}
						});
					}
					// Opens the list on the road's current bridge type, which must be a valid
					// index into the list.
					selector.focus(selectables.get(road.bridgeType));
					dialog.addHiddenCancelButton();
				}
			};
		}
	}
	
	@Override
	public final int getIcon() {
		return Resources.ICON_ROAD;
	}

	@Override
	public final int getSound() {
		return draft.soundClick != -1 ? draft.soundClick : Resources.SOUND_ROAD;
	}
	
	@Override
	public final String getText() {
		String info = "";

		info += new DraftLocalizer(translator).getText(draft);
		info += "\n";
		// The monthly price line appears only for a positive price when the city mode lacks
		// infinite money.
		if (draft.monthlyPrice > 0 && !city.mode.infinityMoney)
			info += "\n" + String.format(translator.translate(R.string.draftselector_monthlyprice), Localizer.localizeMoney(draft.monthlyPrice, false));
		
		return info;
	}
	
	@Override
	public final String getTitle() {
		return new DraftLocalizer(translator).getTitle(draft);
	}
	
	@Override
	public final boolean isMutualExclusive() {
		return false;
	}
	
	@Override
	public final void setContext(City city, Tile tile, int tileX, int tileY) {
		super.setContext(city, tile, tileX, tileY);
		// Layer 1 is checked first, so where both layers hold a road the dialog describes the
		// layer-1 one.
		this.road = tile.getRoad(1);
		if (road == null) {
			this.road = tile.getRoad(0);
		}
		this.draft = road != null ? road.draft : null;
	}
	
}
