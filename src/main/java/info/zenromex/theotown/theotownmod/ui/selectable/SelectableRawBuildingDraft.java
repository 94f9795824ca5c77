/*
 * Builds the info text for a building draft. getText rebuilds the text field on every call by
 * appending translated lines for level, habitants, workers and size. When debug mode is on it also
 * adds raw draft values. The title comes from a SelectableZone made for the draft's zone.
 */
package info.zenromex.theotown.theotownmod.ui.selectable;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;

public final class SelectableRawBuildingDraft extends SelectableBuildingDraft {

    /**
     * Scratch buffer for getText. All addText overloads append to it, so it has to be reset before
     * each build.
     */
    protected String text;

    public SelectableRawBuildingDraft(City city, BuildingDraft draft) {
        super(city, draft);
    }

    private void addText(String title) {
        text += title + "\n";
    }

    private void addText(String title, int value) {
        addText(title, String.valueOf(value));
    }

    /**
     * Appends one line made of title, a colon and a space, the value and a newline.
     */
    private void addText(String title, String value) {
        text += title + ": " + value + "\n";
    }

    @Override
    public final String getText() {
        Translator translator = city.translator;
        // Reset here; otherwise each call would keep appending to the text from the previous call.
        text = "";
        addText(String.format(translator.translate(R.string.draftselector_building_level), draft.level));
        // The habitants and workers lines are shown only when the count is above zero.
        if (draft.habitants > 0)
            addText(String.format(translator.translate(R.string.draftselector_building_habitants), draft.habitants));
        if (draft.workers > 0)
            addText(String.format(translator.translate(R.string.draftselector_building_workers), draft.workers));
        addText(String.format(translator.translate(R.string.draftselector_building_size), draft.width, draft.height));

        if (Settings.debugMode) {
            addText("type", draft.type);
            addText("build height", draft.buildHeight);
            addText("build time", draft.buildTime);
            addText("water/power", draft.water + "/" + draft.power);
            addText("habitants/workers", draft.habitants + "/" + draft.workers);
            addText("level/density", draft.level + "/" + draft.densityLevel);
            addText("frames", draft.frames.length);
            // These are integer divisions. For example, 40 habitants and 20 workers on a 2 by 3
            // lot with buildHeight 2 give 60/6 = 10 and 60/12 = 5, shown as 10/5.
            addText("ppa/ppaph", (draft.habitants + draft.workers) / (draft.width * draft.height) + "/" + (draft.habitants + draft.workers) / (draft.width * draft.height * draft.buildHeight));

            if (Settings.debugMode) {
                addText("id", draft.id);
            }
        }
        return text;
    }

    @Override
    public final String getTitle() {
        return new SelectableZone(city, draft.zone).getTitle();
    }
}
