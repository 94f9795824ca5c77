/*
 * Supplies the alert tab, whose entries are tools rather than buildings: police, fire, medic and
 * SWAT alerts plus the rocket tool, all bound to the same city. Visibility depends on those
 * entries, so it can only report true after collect has filled a list.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableFireAlert;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableMedicAlert;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectablePoliceAlert;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableRocketTool;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableSWATAlert;

import java.util.List;

public final class AlertCollector extends SelectableCollector{
	/**
	 * Holds the list handed to the latest collect call so isVisible can inspect its entries; it is
	 * null until collect runs.
	 */
	private List<Selectable> list;
	
	public AlertCollector(City city) {
		super(city);
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titlealert;
	}

	@Override
	public int getIconId() {
		return Resources.ICON_ALERT;
	}

	@Override
	public boolean isVisible() {
		// Before any collect call there is nothing to check, so the tab is hidden; after that it
		// shows as soon as one entry reports itself selectable.
		if (list != null){
			for (int i = 0; i < list.size(); i++)
				if (list.get(i).isSelectable())
					return true;
		}
		return false;
	}

	@Override
	public void collect(List<Selectable> list) {
		list.add(new SelectablePoliceAlert(city));
		list.add(new SelectableFireAlert(city));
		list.add(new SelectableMedicAlert(city));
		list.add(new SelectableSWATAlert(city));
		list.add(new SelectableRocketTool(city));
		this.list = list;
	}

}
