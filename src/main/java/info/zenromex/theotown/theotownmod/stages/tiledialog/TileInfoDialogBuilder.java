/*
 * Assembles the dialog for a tile from a fixed list of information providers. build gives each
 * provider the tile context and keeps those that can handle it. It then merges their icon, title,
 * text, sound, city-info buttons, influence vectors and actions into one Dialog. Action and
 * city-info buttons are added first, then an influence control, and finally each active provider's
 * finish hook adds its own controls. It returns null when no provider matches.
 */
package info.zenromex.theotown.theotownmod.stages.tiledialog;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stages.cityinfo.CityInfo;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.Selector;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableInfluence;

import java.util.ArrayList;
import java.util.List;

public final class TileInfoDialogBuilder {

	private List<TileInformationProvider> informationProviders;
	
	protected City city;
	protected Translator translator;
	
	public TileInfoDialogBuilder(City city) {
		this.informationProviders = new ArrayList<TileInformationProvider>();
		
		this.city = city;
		this.translator = city.translator;
		
		// Registration order matters: later providers override the icon, title and sound of
		// earlier ones, and an exclusive provider discards those registered before it.
		informationProviders.add(new ToolActionProvider());
		informationProviders.add(new BuildingInformation());
		informationProviders.add(new EnergyInformation());
		informationProviders.add(new WaterInformation());
		informationProviders.add(new RailwayInformation());
		informationProviders.add(new RoadInformation());
		informationProviders.add(new BusStopInformation());
		informationProviders.add(new BridgeInformation());
	}
	
	public final Dialog build(int tileX, int tileY, Tile tile, final Master master, final Setter<CityInfo> infoTrigger, final Setter<Stage> stageSetter, final Stapel2DGameContext gameContext) {
		Dialog dialog = null;
		List<TileInformationProvider> active = new ArrayList<TileInformationProvider>();
		
		for (int i=0; i<informationProviders.size(); i++) {
			TileInformationProvider provider = informationProviders.get(i);
			// Providers are reused between calls, so setContext must run on each one before
			// canHandle reads the new tile state.
			provider.setContext(city, tile, tileX, tileY);
			if (provider.canHandle()) {
				active.add(provider);
				// An exclusive match clears what came before it, but providers later in the list
				// can still be added after it.
				if (provider.isMutualExclusive()) {
					active.clear();
					active.add(provider);
				}
			}
		}
		
		if (!active.isEmpty()) {
			String title = "", description = "";
			int icon = 0, sound = -1;
			final List<CityInfo> cityInfos = new ArrayList<CityInfo>();
			// There is one slot per InfluenceType ordinal. Each provider's vector is summed in
			// slot by slot, so a vector must be at least this long.
			final int[] influences = new int[InfluenceType.cachedValues().length];
			List<Action> actions = new ArrayList<Action>();
			
			for (int i=0; i<active.size(); i++) {
				TileInformationProvider provider = active.get(i);
				
				// A zero icon, an empty title or text and a negative sound mean the provider adds
				// nothing, so the last provider with a value wins.
				int newIcon = provider.getIcon();
				if (newIcon != 0)
					icon = newIcon;
				
				String newTitle = provider.getTitle();
				if (!newTitle.isEmpty())
					title = newTitle;
				
				String descriptionSection = provider.getText();
				if (!descriptionSection.isEmpty())
					description += descriptionSection + "\n";
				
				int newSound = provider.getSound();
				if (newSound >= 0)
					sound = newSound;
				
				CityInfo[] infos = provider.getCityInfos();
				if (infos != null)
					for (int j=0; j<infos.length; j++) {
						CityInfo info = infos[j];
						// contains keeps a city info from getting two buttons when several
						// providers return equal entries.
						if (!cityInfos.contains(info))
							cityInfos.add(info);
					}
				
				int[] vector = provider.getInfluenceVector();
				if (vector != null)
					for (int j=0; j<influences.length; j++)
						influences[j] += vector[j];
				
				Action[] custom = provider.getActions();
				if (custom != null)
					for (int j=0; j<custom.length; j++)
						actions.add(custom[j]);
			}
			
			// A one-element array lets the cancel callback reach the stream; it stays null when no
			// sound was chosen.
			final SoundPlayer.SoundStream[] soundStream = new SoundPlayer.SoundStream[] { null };
			if (sound >= 0)
				soundStream[0] = SoundPlayer.instance.play(sound, SoundType.UI);
			
			dialog = new Dialog(icon, title, description, master);
			dialog.addHiddenCancelButton(new Runnable() {
				@Override
				public void run() {
					if (soundStream[0] != null)
						soundStream[0].stop();
				}
			});
			
			for (int i=0; i<actions.size(); i++) {
				final Action action = actions.get(i);
				final Dialog dialog2 = dialog;
				// Each action button runs its action and then hides the dialog.
				dialog.addButton(action.getIcon(), "", new Runnable() {
					
					@Override
					public void run() {
						action.onClick();
						dialog2.setVisible(false);
					}
				}, false);
			}
			
			for (int i=0; i<cityInfos.size(); i++) {
				final CityInfo info = cityInfos.get(i);
				dialog.addButton(info.getIcon(), translator.translate(info.getTitleId()), new Runnable() {
					
					@Override
					public void run() {
						infoTrigger.set(info);
					}
				}, false);
			}
			IntList indices = new IntList();
			// Only visible influences with a positive sum count here. For example, sums of 3 and 5
			// give two indices and the picker button, while 3 and -2 give one index.
			for (int i=0; i<influences.length; i++) {
				if (!InfluenceType.cachedValues()[i].isHidden() && influences[i] > 0)
					indices.add(i);
			}
			if (indices.size == 1) {
				final InfluenceType influence = InfluenceType.cachedValues()[indices.data[0]];
				
				// With a single influence, its tool is applied right away and the button is only a
				// label: it draws its children without a button background and ignores clicks.
				city.applyComponent(new ToolResolver(city).resolve(influence));
				
				new IconButton(influence.iconId, translator.translate(influence.nameId), 0, 0, 0, dialog.lineControl.firstPart.getHeight(), dialog.lineControl.firstPart) {
					
					@Override
					public void draw(int xc, int yc) {
						drawChildren(xc, yc);
					}
					
					@Override
					protected void onClick() {
					}
				};
			} else if (indices.size > 1) {
				final Dialog dialog2 = dialog;
				
				new IconButton(Resources.ICON_INFO, translator.translate(R.string.buildinginfo_influences), 0, 0, 0, dialog.lineControl.firstPart.getHeight(), dialog.lineControl.firstPart) {
					
					@Override
					protected void onClick() {
						super.onClick();
						dialog2.clearButtons();
						dialog2.contentPane.removeAllChildren();
						
						List<Selectable> selectables = new ArrayList<Selectable>();
						for (InfluenceType influence : InfluenceType.cachedValues()) {
							final int value = influences[influence.ordinal()];
							// The picker lists every visible nonzero sum, so negative values
							// appear here with their value in the title, though they did not count
							// above.
							if (value != 0 && !influence.isHidden()) {
								final InfluenceType type = influence;
								
								Selectable s = new SelectableInfluence(city, influence) {
									
									@Override
									public void build(Panel panel) {
										// Building this entry applies that influence's tool and
										// then hides and shows the dialog again.
										super.build(panel);
										city.applyComponent(new ToolResolver(city).resolve(type));
										dialog2.setVisible(false);
										
										dialog2.setVisible(true);
									}
									
									@Override
									public String getTitle() {
										return super.getTitle() + " (" + value + ")";
									}
								};
								selectables.add(s);
								s.setOnSelect(new Runnable() {
									
									@Override
									public void run() {
										dialog2.setVisible(false);
									}
								}); 
							}
						}
						
						Selector selector = new Selector(translator.translate(R.string.buildinginfo_influences), dialog2.contentPane, selectables);
						dialog2.abuseFor(selector);
						dialog2.addHiddenCancelButton();
					}
				};
			}
			
			// finish runs last, after all standard buttons exist, so providers can add controls to
			// the dialog's line and content.
			for (int i=0; i<active.size(); i++)
				active.get(i).finish(dialog, gameContext, stageSetter);
		}
		
		return dialog;
	}
	
}
