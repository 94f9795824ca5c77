/*
 * Builds the main game menu as a dialog holding a vertical list box, where each row is a GroupItem
 * and each cell is an IconItem. A click on an IconItem runs its Runnable. Most actions then hide
 * the dialog, and the stage-changing ones pass a freshly built Stage to stageVisitor. A null
 * context means no city is running, so the save, screenshot, debug and hide-UI entries are left
 * out. The dialog is made visible only after every row has been added.
 */
package info.zenromex.theotown.theotownmod.ui;

import com.google.android.gms.games.Games;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stages.ConsoleStage;
import info.zenromex.theotown.theotownmod.stages.CreditsStage;
import info.zenromex.theotown.theotownmod.stages.FeaturesStage;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.SettingsStage;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListBox;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ListItem;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;
import info.zenromex.theotown.theotownmod.util.AndroidUtil;

public final class GameMenuBuilder {
    /**
     * context is null outside a running game, and every entry that touches it is guarded by a null
     * check; stageVisitor receives any new stage that an entry opens, and the caller decides what
     * to do with it.
     */
    public static void build(Master master, final GameStage.GameStageContext context, final Stapel2DGameContext gc,
                              final Setter<Stage> stageVisitor) {
        // common dialog box setup
        final Dialog dialog = new Dialog(Resources.ICON_MENU, gc.translate(R.string.menu_title), "",
                300, 220, master);
        dialog.removeControlLine();
        // The list box fills the dialog's content pane and stacks its items vertically, so each
        // GroupItem added to it becomes one row.
        final ListBox box = new ListBox(0, 0, 0, dialog.contentPane);
        box.fillParent();

        // g always points at the row currently being filled; assigning a new GroupItem and adding
        // it to the box starts the next row.
        GroupItem g = new GroupItem();
        box.addItem(g);

        // entries that need a running game
        if (context != null) {
            // The tutorial skip and save entries share one slot: while the tutorial is active the
            // save entry is replaced, not added alongside.
            if (Tutorial.getInstance().active)
                g.add(new IconItem(Resources.ICON_PLAYFAST, gc.translate(R.string.tutorial_cmdskip), new Runnable() {
                    @Override
                    public void run() {
                        Tutorial tutorial = Tutorial.getInstance();
                        // The menu may have been built while the tutorial was active and clicked
                        // after it ended, so the flag is checked again before skipping.
                        if (tutorial.active) {
                            // If no stage object is active, the logged label falls back to the raw
                            // currentStage value wrapped in "??? (...)".
                            Analytics.instance.logEvent("Tutorial", "Skip", tutorial.activeStage != null ? tutorial.activeStage.id : "??? (" + tutorial.currentStage + ")");
                            // The active flag is cleared between the stage-down and stage-up
                            // calls, so the up call runs with the tutorial already switched off.
                            tutorial.setStageDown();
                            tutorial.active = false;
                            tutorial.setStageUp();
                        }
                        dialog.setVisible(false);
                    }
                }));
            else
                g.add(new IconItem(Resources.ICON_SAVE, gc.translate(R.string.menu_save), new Runnable() {
                    @Override
                    public void run() {
                        context.save();
                        dialog.setVisible(false);
                    }
                }));
        }

        g.add(new IconItem(Resources.ICON_FEATURES, gc.translate(R.string.features_title), new Runnable() {
            @Override
            public void run() {
                // The features entry is present both in and out of a running game.
                stageVisitor.set(new FeaturesStage(gc));
                dialog.setVisible(false);
            }
        }));

        // Both screenshot entries need a running game, so they form their own row only when
        // context is set.
        if (context != null) {
            g = new GroupItem();
            box.addItem(g);
            g.add(new IconItem(Resources.ICON_CAMERA, gc.translate(R.string.menu_screenshot), new Runnable() {
                @Override
                public void run() {
                    context.screenshot.take();
                    dialog.setVisible(false);
                }
            }));

            g.add(new IconItem(Resources.ICON_MAP_SCREENSHOT, gc.translate(R.string.menu_mapscreenshot), new Runnable() {
                @Override
                public void run() {
                    context.mapScreenshot.take();
                    dialog.setVisible(false);
                }
            }));
        }

        // This row is added in every mode.
        g = new GroupItem();
        box.addItem(g);
        g.add(new IconItem(Resources.ICON_ACHIEVEMENTS, gc.translate(R.string.menu_achievements), new Runnable() {
            @Override
            public void run() {
                GameHandler handler = GameHandler.getInstance();
                // signIn is requested first; the achievements screen is opened only if a connected
                // client already exists, otherwise the click just closes the dialog.
                handler.signIn();
                if (handler.client != null && handler.client.isConnected())
                    handler.context.startActivityForResult(Games.Achievements.getAchievementsIntent(handler.client), 9003);
                dialog.setVisible(false);
            }
        }));

        g.add(new IconItem(Resources.ICON_LEADERBOARDS, gc.translate(R.string.menu_leaderboards), new Runnable() {
            @Override
            public void run() {
                GameHandler.getInstance().showLeaderboards();
                dialog.setVisible(false);
            }
        }));

        // These two entries only open an external page; unlike the others, they leave the dialog
        // open.
        g = new GroupItem();
        box.addItem(g);
        g.add(new IconItem(Resources.LOGO_FACEBOOK, "Facebook", new Runnable() {
            @Override
            public void run() {
                AndroidUtil.openUrl(gc, "https://www.facebook.com/theotowngame/");
            }
        }));
        g.add(new IconItem(Resources.LOGO_TWITTER, "Twitter", new Runnable() {
            @Override
            public void run() {
                AndroidUtil.openUrl(gc, "https://twitter.com/TheoTownGame");
            }
        }));

        // The about and settings entries each replace the current stage and are added in every
        // mode.
        g = new GroupItem();
        box.addItem(g);
        g.add(new IconItem(Resources.PEOPLE_OFFICEWORKER, gc.translate(R.string.about_title), new Runnable() {
            @Override
            public void run() {
                stageVisitor.set(new CreditsStage(gc));
                dialog.setVisible(false);
            }
        }));
        g.add(new IconItem(Resources.ICON_SETTINGS, gc.translate(R.string.settings_title), new Runnable() {
            @Override
            public void run() {
                stageVisitor.set(new SettingsStage(gc));
                dialog.setVisible(false);
            }
        }));

        // A row of in-game view toggles; the debug entry is added only when debug mode is on.
        if (context != null) {
            g = new GroupItem();
            box.addItem(g);
            if (Settings.debugMode) {
                g.add(new IconItem(Resources.ICON_DEBUGINFO, "DEBUG", new Runnable() {
                    @Override
                    public void run() {
                        context.debugLayer.setVisible(!context.debugLayer.isVisible());
                        dialog.setVisible(false);
                    }
                }));
            }
            g.add(new IconItem(Resources.ICON_EYE, gc.translate(R.string.menu_hideui), new Runnable() {
                @Override
                public void run() {
                    // Hiding the UI is done through a global settings flag, not through the game
                    // context.
                    Settings.hideUI = true;
                    dialog.setVisible(false);
                }
            }));
        }

        // The console needs both debug mode and experimental features, but not a running game; it
        // receives the city or null, and the dialog stays open after the click.
        if (Settings.debugMode && Settings.experimentalFeatures) {
            g = new GroupItem();
            box.addItem(g);
            g.add(new IconItem(Resources.ICON_WIZARD, gc.translate(R.string.menu_console), new Runnable() {
                @Override
                public void run() {
                    stageVisitor.set(new ConsoleStage(gc, context != null ? context.gameStage.city : null));
                }
            }));
        }

        dialog.addHiddenCancelButton();

        dialog.setVisible(true);
    }

    /**
     * A list cell that draws a background, an icon in a square of side height at its left and the
     * text to the right of that square, and forwards clicks to its Runnable.
     */
    private static final class IconItem extends ListItem {
        private int icon;
        private Runnable onClick;

        public IconItem(int icon, String text, Runnable onClick) {
            super(text);
            this.icon = icon;
            this.onClick = onClick;
        }

        @Override
        public void draw(boolean selected, int state, int x, int y, int width, int height, Skin skin) {
            Engine e = skin.engine;
            // draw background
            e.setColor(Colors.MARINE_BLUE);
            e.drawImage(Resources.IMAGE_WORLD, x, y, width, height - 1, Resources.FRAME_SHOPITEM_BACKGROUND);
            // draw icon
            e.setColor(Colors.WHITE);
            // The icon is centred in the left square: with height 36 its centre sits 18 px right
            // of x and 18 px below y.
            e.drawImage(Resources.IMAGE_WORLD, height / 2 + x, height / 2 + y, 0f, 0f, 0.5f, 0.5f, icon);
            // draw text
            e.setColor(Colors.WHITE);
            // The text starts just past the icon square and is vertically centred over the full
            // cell height.
            e.drawText(skin.fontDefault, text, x + height, y, 0f, height, 0f, 0.5f);
            e.setColor(Colors.WHITE);
        }

        @Override
        public int getHeight(boolean selected) {
            // Fixed at 36 px; GroupItem takes the maximum of its cells, so every row built from
            // IconItems is 36 px high.
            return 36;
        }

        @Override
        public void onClick(int x, int y) {
            super.onClick(x, y);
            onClick.run();
        }
    }
}
