/*
 * Builds a scrollable list of features when the stage is entered, grouped as consumables first,
 * then locked, then unlocked, with a separator between groups. Each row hands its click to a
 * hidden diamond-spending button, whose action buys the feature and then refreshes the stage, so
 * enter runs again and rebuilds the whole list. Before refreshing, the list's selected index and
 * scroll offset are saved in fields, and enter restores them so the view stays where the user left
 * it. An optional feature given to the constructor is scrolled into view once and then cleared.
 */
package info.zenromex.theotown.theotownmod.stages;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.ui.Page;
import info.zenromex.theotown.theotownmod.ui.Selectable;
import info.zenromex.theotown.theotownmod.ui.Selector;
import info.zenromex.theotown.theotownmod.ui.SpendDiamondsButton;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableFeature;
import info.zenromex.theotown.theotownmod.ui.selectable.Separator;

import java.util.ArrayList;
import java.util.List;

public final class FeaturesStage extends BaseStage {
    Selector selector;
    /**
     * A value of -1 means nothing is saved; enter restores the list position only when this is
     * zero or more, which happens only after a purchase has triggered a refresh.
     */
    int selectedIndex = -1;
    float shiftY;
    /**
     * The feature to bring into view on the first enter. It is set to null after use, so later
     * refreshes use the saved position instead.
     */
    private FeatureDraft focus;

    public FeaturesStage(Stapel2DGameContext context) {
        this(context, null);
    }

    public FeaturesStage(Stapel2DGameContext context, FeatureDraft focus) {
        super(context);
        this.focus = focus;
    }

    /**
     * The row label is taken from the spend button's text, so the price shown on the row matches
     * what the button charges.
     */
    private Selectable getSelectable(final FeatureDraft feature, Panel panelContent) {
        final SpendDiamondsButton spendButton = new SpendDiamondsButton(panelContent, context, new Runnable() {
            @Override
            public void run() {
                // These are saved before the refresh because refreshCurrentStage re-enters the
                // stage and replaces the selector, which would lose the current selection and
                // scroll.
                selectedIndex = selector.listBox.selectedItem;
                shiftY = selector.listBox.shiftY;
                GameHandler.getInstance().buyFeature(feature);
                stack.refreshCurrentStage();
            }
        }, feature.priceDiamonds);
        spendButton.setVisible(false); // Hidden; only used for its label and click action
        // The button is updated once so its text is set before getText reads it for the row label.
        spendButton.onUpdate();
        final Selectable selectable = new SelectableFeature(context, feature, spendButton.getText());
        selectable.setOnSelect(new Runnable() {
            @Override
            public void run() {
                // Selecting the row runs the same purchase path as pressing the button.
                spendButton.click();
            }
        });
        return selectable;
    }

    @Override
    public void enter() {
        super.enter();

        Page page = new Page(context, context.translate(R.string.features_title), Resources.ICON_FEATURES, gui);

        List<FeatureDraft> availableForMoney = new ArrayList<FeatureDraft>();
        List<FeatureDraft> unlocked = new ArrayList<FeatureDraft>();
        List<FeatureDraft> locked = new ArrayList<FeatureDraft>();
        List<Selectable> selectables = new ArrayList<Selectable>();
        Selectable focusedSelectable = null;

        // Divide the features into 3 categories
        for (FeatureDraft feature : Drafts.FEATURES) {
            // Features bound to a city, and features with a nonzero diamonds value, are left out
            // of this list.
            if (feature.cityBound || feature.diamonds != 0)
                continue;
            // Consumable is checked before the unlock state, so a consumable feature always lands
            // in the first group, whether it is unlocked or not.
            if (feature.consumable)
                availableForMoney.add(feature);
            else if (feature.isUnlocked())
                unlocked.add(feature);
            else
                locked.add(feature);
        }

        for (FeatureDraft feature : availableForMoney) {
            Selectable selectable = getSelectable(feature, page.panelContent);
            selectables.add(selectable);
            if (feature == focus)
                focusedSelectable = selectable;
        }
        // Separators are added even when a group is empty, so the list always holds exactly two of
        // them.
        selectables.add(new Separator());

        for (FeatureDraft feature : locked) {
            Selectable selectable = getSelectable(feature, page.panelContent);
            selectables.add(selectable);
            if (feature == focus)
                focusedSelectable = selectable;
        }
        selectables.add(new Separator());

        for (FeatureDraft feature : unlocked) {
            Selectable selectable = getSelectable(feature, page.panelContent);
            selectables.add(selectable);
            if (feature == focus)
                focusedSelectable = selectable;
        }

        selector = new Selector(null, page.panelContent, selectables, true);

        if (focusedSelectable != null) {
            // Because focus is cleared here, a refresh after a purchase skips this block and
            // relies on the saved index below.
            selector.focus(focusedSelectable);
            focus = null;
        }

        page.addButton(Resources.ICON_BACKWARD, context.translate(R.string.control_back), true, false, new Runnable() {
            @Override
            public void run() {
                stack.pop();
            }
        });

        // On a fresh entry selectedIndex is still -1, so this runs only on re-entry after a
        // purchase. The scroll offset is written directly, and then the selector is rebuilt.
        if (selectedIndex >= 0) {
            selector.listBox.selectItemIndex(selectedIndex);
            selector.listBox.shiftY = shiftY;
            selector.rebuild();
        }
    }

    @Override
    public void onUpdate() {
        // Only the background is drawn here; the page and list are built once in enter.
        drawBackground();
    }

}
