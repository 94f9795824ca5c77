/*
 * Supplies the awards tab: a name id, an icon, and one selectable entry per award building draft,
 * shown only once the first award draft is unlocked.
 */
package info.zenromex.theotown.theotownmod.stages.builder.collectors;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableBuildingDraft;

import java.util.List;

public final class AwardCollector extends SelectableCollector{

	public AwardCollector(City city) {
		super(city);
	}

	@Override
	public int getNameId() {
		return R.string.draftselector_titleaward;
	}

	@Override
	public int getIconId() {
		return Resources.ICON_AWARD;
	}

	@Override
	public boolean isVisible() {
		// Only index 0 is checked, so Drafts.AWARDS must hold at least one draft, and the unlock
		// state of later awards does not affect visibility.
		return Drafts.AWARDS.get(0).isUnlocked();
	}

	@Override
	public void collect(List<Selectable> list) {
		for (BuildingDraft draft : Drafts.AWARDS) {
			list.add(new SelectableBuildingDraft(city, draft));
		}
	}

}
