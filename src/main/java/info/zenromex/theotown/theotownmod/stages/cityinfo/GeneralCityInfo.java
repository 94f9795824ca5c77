/*
 * Fills the general city-info list with the city's name, author, optional seed, game mode,
 * population per group and a final population figure, appending rows to the list box that the base
 * build creates. The name and author rows open rename dialogs: a filter decides which input can be
 * confirmed, and the OK handler writes into the City and then invalidates all GUI caches. When the
 * mode has game logic and finite money, the mode row opens a cached dialog that converts the city
 * to sandbox and pops the game stack. Otherwise the mode is a plain row. The population rows are
 * formatted once, at build time.
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import com.android.internal.util.Predicate;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.People;
import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.GUICache;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.stapel2d.util.StaticGetter;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.RenameDialogBuilder;

public final class GeneralCityInfo extends ListBasedCityInfo {

    /**
     * Created on the first click of the mode row and reused on later clicks, so repeated clicks
     * show the same dialog instance instead of building a new one.
     */
    Dialog sandboxDialog;

    @Override
    public void build(final City city, final Gadget parent,
                      final Stapel2DGameContext context,
                      final GameStack gameStack) {
        // Must run first, because the base build creates the listBox that every add call below
        // appends to. Until it runs, that field is still null.
        super.build(city, parent, context, gameStack);

        CityComponent[] comps = city.components;
        // index of the People component
        People peopleComp = (People) city.components[9];

        // The row text comes from a Getter that is read at draw time, so after a rename the row
        // shows the new name without the page being rebuilt.
        addClickableItem(new Getter<String>() {

            @Override
            public String get() {
                return String.format(context.translate(R.string.ci_general_cityname), new Object[]{city.name});
            }
        }, null, Colors.BLACK, Resources.ICON_EDIT, new Runnable() {

            @Override
            public void run() {
                // The dialog is parented to the outermost gadget above the parent, cast to Master,
                // rather than to the list.
                RenameDialogBuilder builder = new RenameDialogBuilder((Master) parent.getAbsoluteParent(),
                        context);
                // Whether a name may be confirmed is decided entirely by
                // CityKeeper.isCityNameValid.
                builder.filter = new Predicate<String>() {
                    @Override
                    public boolean apply(String object) {
                        return CityKeeper.isCityNameValid(object);
                    }
                };
                builder.onOk = new RenameDialogBuilder.Consumer() {
                    @Override
                    public void accept(Object text) {
                        city.name = (String) text;
                        // Cached GUI content is discarded after the name changes, so anything
                        // rendered from the old name is produced again.
                        GUICache.invalidateAllCaches();
                    }
                };
                builder.build(Resources.ICON_CITY,
                        context.translate(R.string.dialog_renamecity_title),
                        context.translate(R.string.dialog_renamecity_text), city.name)
                        .setVisible(true);
            }
        });
        addClickableItem(new Getter<String>() {

            @Override
            public String get() {
                return String.format(context.translate(R.string.ci_general_authorname), new Object[]{city.author});
            }
        }, null, Colors.BLACK, Resources.ICON_EDIT, new Runnable() {

            @Override
            public void run() {
                RenameDialogBuilder builder = new RenameDialogBuilder((Master) parent.getAbsoluteParent(),
                        context);
                builder.filter = new Predicate<String>() {
                    @Override
                    public boolean apply(String object) {
                        // An author is accepted if it has at least three characters after
                        // trimming. For example, "  Al " trims to "Al" (2 characters) and is
                        // refused, while "Ann" passes.
                        return object.trim().length() >= 3;
                    }
                };
                builder.onOk = new RenameDialogBuilder.Consumer() {
                    @Override
                    public void accept(Object text) {
                        city.author = (String) text;
                        GUICache.invalidateAllCaches();
                    }
                };
                builder.build(Resources.PEOPLE_MAYOR,
                        context.translate(R.string.dialog_renameauthor_title),
                        context.translate(R.string.dialog_renameauthor_text), city.author.isEmpty() ? ""
                                : city.author).setVisible(true);
            }
        });
        // A seed row is added only when the city has a seed. A null seed adds no row at all.
        if (city.seed != null) {
            addItem(String.format(context.translate(R.string.ci_general_seed), new Object[]{city.seed}));
        }
        final GameMode mode = city.mode;
        // The label and the localized mode name, joined by one space. This text is used either as
        // the clickable row or as a plain row.
        final String gameModeString = context.translate(R.string.createcity_gamemode) + " "
                + context.translate(city.mode.localizationId);
        // Only modes that have game logic and limited money get the convert-to-sandbox action. A
        // mode without game logic, or one with infinite money, is shown as plain text.
        if (mode.hasGameLogic() && !mode.infinityMoney) {
            // The StaticGetter is given the text once at build time, unlike the name and author
            // rows, which re-read the City on every draw.
            addClickableItem(new StaticGetter<String>(gameModeString), null,
                    null, Resources.ICON_WIZARD,
                    new Runnable() {
                        @Override
                        public void run() {
                            if (sandboxDialog == null) {
                                // The dialog texts are translated through the city's own
                                // translator, not through the context used for the list rows.
                                Translator translator = city.translator;
                                sandboxDialog = new Dialog(Resources.FRAME_ZONE_OVERLOADED,
                                        translator.translate(R.string.dialog_tosandbox_title),
                                        translator.translate(R.string.dialog_tosandbox_text),
                                        (Master) parent.getAbsoluteParent());
                                sandboxDialog.addCancelButton(Resources.ICON_CANCEL,
                                        translator.translate(R.string.control_cancel)).marked = true;
                                sandboxDialog.addButton(Resources.ICON_WIZARD,
                                        translator.translate(R.string.dialog_tosandbox_cmdconvert),
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // The new mode is set on the City before the current
                                                // stage is popped off the game stack. As a result,
                                                // the change stays on the city after this page is
                                                // gone.
                                                city.mode = GameMode.SANDBOX;
                                                gameStack.pop();
                                            }
                                        }, false);
                            }

                            // Runs on every click, whether or not the dialog was just created.
                            sandboxDialog.setVisible(true);
                        }
                    });
        } else {
            addItem(gameModeString);
        }
        // An empty label with empty content acts as a blank spacer row between the general rows
        // and the population block.
        addItem("", "");
        // Counts for groups 0, 1 and 2 from the People component. Each count is formatted into a
        // fixed string now and does not refresh while the page is open.
        addItem(String.format(context.translate(R.string.ci_general_population0), new Object[]{peopleComp.getPeople(0)}));
        addItem(String.format(context.translate(R.string.ci_general_population1), new Object[]{peopleComp.getPeople(1)}));
        addItem(String.format(context.translate(R.string.ci_general_population2), new Object[]{peopleComp.getPeople(2)}));
        addSeparator();
        // The no-argument getPeople() result is shown below the separator, set apart from the
        // three group rows.
        addItem(String.format(context.translate(R.string.ci_general_population), new Object[]{peopleComp.getPeople()}));
    }

    @Override
    public String toString() {
        return "General";
    }

    /**
     * The icon and the title id are fixed resource ids for this page.
     */
    @Override
    public int getIcon() {
        return Resources.ICON_CITY;
    }

    @Override
    public int getTitleId() {
        return R.string.ci_info_title;
    }
}
