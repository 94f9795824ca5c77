/*
 * Turns an alert into a draft-backed selectable: it holds a placeholder Draft, costs nothing,
 * always reports a requirement, and shows the locate icon with a translated label. Selecting runs
 * the base callback first and then applies the AlertTool supplied by the subclass to the city.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.AlertTool;

public abstract class SelectableAlert extends SelectableDraft {

    protected Draft draft;

    public SelectableAlert(City city) {
        super(city);
        draft = new Draft();
        // The id marks that no real draft stands behind this entry.
        draft.id = "no draft set";
    }


    @Override
    public final Draft getDraft() {
        return draft;
    }

    @Override
    public final int getPrice() {
        return 0;
    }

    @Override
    protected abstract int getPreviewFrame();

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean hasRequirement() {
        // Because this is always true, the lock state depends on isUnlocked alone.
        return true;
    }

    @Override
    public final int getSelectIcon() {
        return Resources.ICON_LOCATE;
    }

    @Override
    public final String getSelectText() {
        return city.translator.translate(R.string.draftselector_cmdalert);
    }

    @Override
    public final void select() {
        super.select();
        city.applyComponent(getAlertTool());
    }

    protected abstract AlertTool getAlertTool();
}
