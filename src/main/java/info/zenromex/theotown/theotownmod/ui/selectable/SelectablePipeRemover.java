/*
 * Narrows the general remover to pipes. It overrides the preview icon, the select id and the
 * translated title and text. On selection it applies ToolResolver's pipe-removal tool in place of
 * the general one.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;

public final class SelectablePipeRemover extends SelectableRemover {

    public SelectablePipeRemover(City city) {
        super(city);
    }

    @Override
    protected final int getPreviewFrame() {
        return Resources.ICON_REMOVE_PIPE;
    }

    @Override
    public final String getSelectId() {
        return "cmdSelectableSelect$Remove$Pipe";
    }

    @Override
    public final String getText() {
        return city.translator.translate(R.string.toolremove_pipe_text);
    }

    @Override
    public final String getTitle() {
        return city.translator.translate(R.string.toolremove_pipe_title);
    }

    @Override
    public final void select() {
        super.select();
        // super.select is SelectableRemover.select, which already applies the general remove tool,
        // so the pipe remover is applied after it.
        city.applyComponent(new ToolResolver(city).resolveRemovePipe());
    }

}
