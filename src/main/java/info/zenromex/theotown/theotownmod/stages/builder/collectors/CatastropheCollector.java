/*
 * Supplies the catastrophes tab, listing eight disasters as entries that cost nothing and, when
 * selected, put the city into a placing tool for the chosen disaster class. Each entry is a
 * private inner type that translates its title, description and command text once at construction.
 * It also registers its title id with ToolResolver for its disaster class. The linked draft is
 * found by turning the disaster class name into a "$disaster_" key.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.disaster.EarthQuakeDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.FireDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.FloodingDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.MeteoriteDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.NukeDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.RiotDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.TornadoDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.UfoDisaster;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;
import info.zenromex.theotown.theotownmod.tools.DisasterTypeTool;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableDraft;

import java.util.List;
import java.util.Locale;

public final class CatastropheCollector extends SelectableCollector{

	public CatastropheCollector(City city) {
		super(city);
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titlecatastrophes;
	}

	@Override
	public int getIconId() {
		return Resources.ICON_CATASTROPHES;
	}

	@Override
	public boolean isVisible() {
		// Visibility follows the first fire brigade draft, the same condition the fire department
		// tab uses.
		return Drafts.FIREBRIGADE.get(0).isUnlocked();
	}

	@Override
	public void collect(List<Selectable> list) {
		Translator tr = city.translator;
		// Each entry takes an icon, string ids for title, text and command text, and the disaster
		// class the tool will use; the order of these calls is the display order.
		list.add(new DisasterSelectableDummy(city, Resources.ICON_DISASTER_FIRE, R.string.disaster_fire_title, R.string.disaster_fire_text, R.string.disaster_fire_cmdtext, FireDisaster.class));
		list.add(new DisasterSelectableDummy(city, Resources.ICON_DISASTER_METEOR, R.string.disaster_meteorite_title, R.string.disaster_meteorite_text, R.string.disaster_meteorite_cmdtext, MeteoriteDisaster.class));
		list.add(new DisasterSelectableDummy(city, Resources.ICON_DISASTER_EARTHQUAKE, R.string.disaster_earthquake_title, R.string.disaster_earthquake_text, R.string.disaster_earthquake_cmdtext, EarthQuakeDisaster.class));
		list.add(new DisasterSelectableDummy(city, Resources.ICON_DISASTER_TORNADO, R.string.disaster_tornado_title, R.string.disaster_tornado_text, R.string.disaster_tornado_cmdtext, TornadoDisaster.class));
		list.add(new DisasterSelectableDummy(city, Resources.ICON_DISASTER_NUKE, R.string.disaster_nuke_title, R.string.disaster_nuke_text, R.string.disaster_nuke_cmdtext, NukeDisaster.class));
		list.add(new DisasterSelectableDummy(city, Resources.ICON_DISASTER_FLOODING, R.string.disaster_flooding_title, R.string.disaster_flooding_text, R.string.disaster_flooding_cmdtext, FloodingDisaster.class));
		list.add(new DisasterSelectableDummy(city, Resources.ICON_DISASTER_RIOT, R.string.disaster_riot_title, R.string.disaster_riot_text, R.string.disaster_riot_cmdtext, RiotDisaster.class));
		list.add(new DisasterSelectableDummy(city, Resources.ICON_DISASTER_UFO, R.string.disaster_ufo_title, R.string.disaster_ufo_text, R.string.disaster_ufo_cmdtext, UfoDisaster.class));
	}
	
	/**
	 * Selectable entry for one disaster type; it wraps a disaster class rather than a building
	 * draft.
	 */
	private final class DisasterSelectableDummy extends SelectableDraft {
		
		private int icon;
		private String title, cmdText, text;
		private Class<? extends Disaster> disasterType;
		
		public DisasterSelectableDummy(City city, int icon, int titleId, int textId, int cmdTextId, Class<? extends Disaster> disasterType) {
			super(city);
			this.icon = icon;
			title = city.translator.translate(titleId);
			cmdText = city.translator.translate(cmdTextId);
			text = city.translator.translate(textId);
			this.disasterType = disasterType;
			// Creating an entry records the title id for this disaster class in ToolResolver, so
			// every collect call repeats this side effect.
			ToolResolver.setDisasterNameId(disasterType, titleId);
		}
		
		@Override
		public int getPrice() {
			// Triggering a disaster is free.
			return 0;
		}

		@Override
		protected int getPreviewFrame() {
			return icon;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public String getText() {
			return text;
		}

		@Override
		public String getSelectText() {
			return cmdText;
		}

		@Override
		public int getSelectIcon() {
			return Resources.ICON_LOCATE;
		}

		@Override
		public Draft getDraft() {
			// Derives the draft key from the class name. FireDisaster becomes "firedisaster", and
			// cutting at the last "disaster" leaves "fire", giving "$disaster_fire";
			// EarthQuakeDisaster gives "$disaster_earthquake". A class name without "disaster"
			// makes lastIndexOf return -1, and substring then throws.
			String name = disasterType.getSimpleName().toLowerCase(Locale.ENGLISH);
			name = name.substring(0, name.lastIndexOf("disaster"));
			return Drafts.ALL.get("$disaster_" + name);
		}
		
		@Override
		public void select(){
			// The base selection runs first, then the disaster tool for this entry's class is
			// applied to the city with a fresh resolver.
			super.select();
			ToolResolver resolver = new ToolResolver(city);
			city.applyComponent(new DisasterTypeTool(resolver, disasterType));
		}
		
	}

}
