/*
 * Base remover entry. It holds the city and supplies the remove icons, the select id and the
 * translated strings. On selection it applies the general remove tool from ToolResolver.
 * SelectablePipeRemover overrides the preview, id, title, text and select to target pipes.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;

public class SelectableRemover extends DefaultSelectable {

    protected City city;

    public SelectableRemover(City city) {
        this.city = city;
    }

    @Override
    protected int getPreviewFrame() {
        return Resources.ICON_REMOVE_ANY;
    }

    /**
     * This method and getSelectText are final, so every remover subclass shares the same select
     * icon and select text.
     */
    @Override
    public final int getSelectIcon() {
        return Resources.ICON_REMOVE;
    }

    @Override
    public String getSelectId() {
        return "cmdSelectableSelect$Remove$All";
    }

    @Override
    public final String getSelectText() {
        return city.translator.translate(R.string.draftselector_cmdremove);
    }

    @Override
    public String getText() {
        return city.translator.translate(R.string.toolremove_default_text);
    }

    @Override
    public String getTitle() {
        return city.translator.translate(R.string.toolremove_default_title);
    }

    @Override
    public void select() {
        super.select();
        city.applyComponent(new ToolResolver(city).resolveRemove());
    }

}
