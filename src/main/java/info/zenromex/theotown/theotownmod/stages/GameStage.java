/*
 * Runs the main play screen for one city loaded through a CityKeeper. prepare() fetches the city,
 * installs a default tool whose click listener logs the tapped tile and opens a tile info dialog,
 * adds a date listener, and builds or resumes the shared tutorial. enter() then builds the GUI
 * through a group of builders, or reapplies a cached GUI when the screen size is unchanged. Each
 * onUpdate() turns touches and keys into panning and zooming, draws and updates the city, and runs
 * the post processors the builders registered. Every save here comes from getSaveThread: leave()
 * starts it directly, save, saveForScreenshot and leaveStage wrap it in a waiting stage, and
 * visitStage registers it as a leave-app hook; the citySaved flag, held for a few updates after
 * each request, stops leave() from starting another.
 */
package info.zenromex.theotown.theotownmod.stages;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultDate;
import info.zenromex.theotown.theotownmod.components.DefaultPeople;
import info.zenromex.theotown.theotownmod.components.DefaultSoundManager;
import info.zenromex.theotown.theotownmod.components.coverage.CoverageAspect;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.components.management.attribute.Attribute;
import info.zenromex.theotown.theotownmod.components.management.attribute.AttributeFactory;
import info.zenromex.theotown.theotownmod.components.management.attribute.ConcreteAttributeContainer;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.PreviewCreator;
import info.zenromex.theotown.theotownmod.map.Tile;
import info.zenromex.theotown.theotownmod.map.TileLogger;
import info.zenromex.theotown.theotownmod.map.components.Budget;
import info.zenromex.theotown.theotownmod.map.components.BuildMask;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Date;
import info.zenromex.theotown.theotownmod.map.components.DateListener;
import info.zenromex.theotown.theotownmod.map.components.Influence;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.components.Management;
import info.zenromex.theotown.theotownmod.map.components.NotificationAction;
import info.zenromex.theotown.theotownmod.map.components.Notificator;
import info.zenromex.theotown.theotownmod.map.components.People;
import info.zenromex.theotown.theotownmod.map.components.Requirement;
import info.zenromex.theotown.theotownmod.map.components.SoundManager;
import info.zenromex.theotown.theotownmod.map.components.Tool;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.BusStop;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.map.objects.Tree;
import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.MusicBox;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stages.builder.BorderBuilder;
import info.zenromex.theotown.theotownmod.stages.builder.DebugLayerBuilder;
import info.zenromex.theotown.theotownmod.stages.builder.DialogBuilder;
import info.zenromex.theotown.theotownmod.stages.builder.MinimapBuilder;
import info.zenromex.theotown.theotownmod.stages.builder.NotificationBarBuilder;
import info.zenromex.theotown.theotownmod.stages.builder.OverlayBuilder;
import info.zenromex.theotown.theotownmod.stages.builder.ScreenshotProcessorBuilder;
import info.zenromex.theotown.theotownmod.stages.builder.SideBarBuilder;
import info.zenromex.theotown.theotownmod.stages.builder.StatusBarBuilder;
import info.zenromex.theotown.theotownmod.stages.builder.TaskBuilder;
import info.zenromex.theotown.theotownmod.stages.cityinfo.CityInfo;
import info.zenromex.theotown.theotownmod.stages.tiledialog.TileInfoDialogBuilder;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.GUICache;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.touch.TouchPoint;
import info.zenromex.theotown.theotownmod.stapel2d.util.BuilderGroup;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.stapel2d.util.ScreenRect;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.tools.DefaultTool;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;
import info.zenromex.theotown.theotownmod.tutorial.NextStage;
import info.zenromex.theotown.theotownmod.tutorial.Start03SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build00SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build01SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build01SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Build02SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build02SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Build03SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build03Update;
import info.zenromex.theotown.theotownmod.tutorial.Build03SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Build030SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Start00SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build04SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build04Update;
import info.zenromex.theotown.theotownmod.tutorial.Build04SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Build05SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build05SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Build06SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build06Update;
import info.zenromex.theotown.theotownmod.tutorial.Build06SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Build07SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build08SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Start00Update;
import info.zenromex.theotown.theotownmod.tutorial.Build08SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Build09SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build09Update;
import info.zenromex.theotown.theotownmod.tutorial.Build09SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Build10SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build10SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Build12SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build13SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build14SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build15SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Start00Ok;
import info.zenromex.theotown.theotownmod.tutorial.Build15SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Build16SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build16SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Build17SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build17SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Build18SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build19SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build20SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build21SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build22SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Start00Cancel;
import info.zenromex.theotown.theotownmod.tutorial.Build23SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build24SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build25SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build26SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build26Update;
import info.zenromex.theotown.theotownmod.tutorial.Build27SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build27Update;
import info.zenromex.theotown.theotownmod.tutorial.Build28SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build28Update;
import info.zenromex.theotown.theotownmod.tutorial.Build29SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Start01SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build30SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build31SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build32SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build32SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Build33SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build33SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Build34SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build35SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build36SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Build37SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Start01Update;
import info.zenromex.theotown.theotownmod.tutorial.Build37SetDown;
import info.zenromex.theotown.theotownmod.tutorial.Present00SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Present01SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Start02SetUp;
import info.zenromex.theotown.theotownmod.tutorial.Start02Update;
import info.zenromex.theotown.theotownmod.tutorial.TutorialBuildMask;
import info.zenromex.theotown.theotownmod.ui.DebugLayer;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.Minimap;
import info.zenromex.theotown.theotownmod.ui.TouchPane;
import info.zenromex.theotown.theotownmod.ui.selectable.SelectableDraft;
import info.zenromex.theotown.theotownmod.util.ScreenshotProcessor;
import info.zenromex.theotown.theotownmod.util.StopWatch;
import info.zenromex.theotown.theotownmod.util.TimeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Main stage after opening city
 */
public final class GameStage extends BaseStage {

    /**
     * Set from cityKeeper in both prepare() and enter(); the rest of the class reaches the city's
     * parts through its components array, casting each slot to the type it expects.
     */
    public City city;
    /**
     * Date component of the city, set in prepare(), where its speed is normalized; its time is
     * flushed on every enter() and on updates while a dialog is open.
     */
    public DefaultDate date;

    /**
     * Flushed in turnMap and whenever onUpdate sees the city's active tool change.
     */
    public Minimap minimap;
    private Management management;

    /**
     * Recreated on every enter() and freed in leave(); onUpdate reads its active touch points and
     * uses its width and height for the edge scroll zones.
     */
    private TouchPane touchPane;
    /**
     * Taken from component slot 15 in prepare(); paused in leave() and resumed at the end of both
     * enter() paths.
     */
    private SoundManager soundManager;
    /**
     * Snapshot of the GUI taken in leave(); enter() reuses it only while it is still valid and
     * matches the screen size, then sets it to null so it is applied at most once.
     */
    private GUICache guiCache;

    /**
     * Save thread that visitStage registers as a leave-app hook while another stage is on top;
     * enter() unregisters it and clears the field when this stage is entered again.
     */
    private Thread saveHook;

    /**
     * Tool seen on the previous update; a different instance makes onUpdate flush the minimap.
     */
    private Tool lastTool;

    /**
     * Holds the city, its file and its backup; saving, backup storage and restore, and clearing
     * the city all go through it.
     */
    public CityKeeper cityKeeper;

    public GameStage(Stapel2DGameContext context, CityKeeper cityKeeper) {
        // The list is created here, before prepare() or enter(), so the builders can add to it;
        // drop() only clears it and keeps the same list object.
        super(context);
        this.cityKeeper = cityKeeper;

        postProcessors = new ArrayList<>();
    }

    /**
     * Asks whether the changes should be kept if auto save is off and a backup exists, otherwise saves and leaves.
     */
    public static void closeCity(GameStage stage) {
        // The player only gets a choice when auto save is off and a backup exists; Discard then
        // runs leaveStage(false), which restores the backup and disposes the city, and Save runs
        // leaveStage(true), the same path as the else branch.
        if (!Settings.autoSave && stage.cityKeeper.hasBackupFile()) {
            Dialog dialog = new Dialog(Resources.ICON_SAVE_AND_CLOSE, stage.context.translate(R.string.dialog_closecity_title),
                    stage.context.translate(R.string.dialog_closecity_text), stage.gui);
            // The cancel button is added but hidden, so only the discard and save buttons are
            // visible.
            dialog.addCancelButton(0, "CANCEL").setVisible(false);
            dialog.addButton(Resources.ICON_TRASH, stage.context.translate(R.string.dialog_closecity_cmddontsave),
                    new DiscardCityRunnable(stage), false);
            dialog.addButton(Resources.ICON_SAVE, stage.context.translate(R.string.dialog_closecity_cmdsave),
                    new SaveCityRunnable(stage), false).marked = true;
            stage.showDialog(dialog);
        } else {
            stage.leaveStage(true);
        }
    }

    /**
     * One instance is created per GUI build in enter() and passed to every builder; it forwards
     * the stage's engine, GUI, context, dialogs and stage visits, and its public fields hold the
     * panels, screenshot processors and debug layer.
     */
    public final class GameStageContext {

        /**
         * Both names refer to the same outer GameStage instance.
         */
        public final GameStage stage = GameStage.this, gameStage = GameStage.this;

        public ScreenshotProcessor screenshot, mapScreenshot;
        public Dialog dialogScreenshot;

        public Panel areaPanel;
        public DebugLayer debugLayer;
        public Panel minimapPanel;

        /**
         * areaPanel spans the whole client area, draws nothing and starts hidden.
         */
        GameStageContext() {
            areaPanel = new Panel(0, 0, gui.getClientWidth(), gui.getClientHeight(), gui) {
                @Override
                public void draw(int x, int y) {

                }
            };
            areaPanel.setVisible(false);
        }

        /**
         * Runnables added here run in insertion order on every onUpdate(), after city.update(),
         * until drop() clears the list.
         */
        public void addPostProcessor(Runnable runnable) {
            postProcessors.add(runnable);
        }

        public Engine getEngine() {
            return GameStage.this.engine;
        }

        public Master getGUI() {
            return GameStage.this.gui;
        }

        public Stapel2DGameContext getGameContext() {
            return GameStage.this.context;
        }

        public void showDialog(Dialog dialog) {
            GameStage.this.showDialog(dialog);
        }

        public void visitStage(Stage stage) {
            GameStage.this.visitStage(stage);
        }

        /**
         * Rotates the map while keeping the tile under the screen centre in the middle. The centre
         * is turned into iso coordinates, mapped back to unrotated coordinates, the rotation is
         * changed by the given amount, and the same unrotated point is mapped forward again;
         * without this round trip the view would keep the old rotated coordinates, which point at
         * a different tile after rotation.
         */
        public void turnMap(int dr) {
            int midX = city.iso.absToIsoX(gui.getWidth() / 2, gui.getHeight() / 2);
            int midY = city.iso.absToIsoY(gui.getWidth() / 2, gui.getHeight() / 2);

            int ox = city.rotatedToOriginalX(midX, midY);
            int oy = city.rotatedToOriginalY(midX, midY);

            city.setRotation(city.rotation + dr);

            midX = city.originalToRotatedX(ox, oy);
            midY = city.originalToRotatedY(ox, oy);
            city.setViewTo(midX, midY);
            minimap.flush();
        }

        /**
         * Raises citySaved, then pushes a SaveWaitingStage around a save thread that also writes a
         * backup and a mini preview; the empty runnable sits where leaveStage passes its failure
         * handler, so nothing is restored here if saving fails.
         */
        public void save() {
            citySaved = true;
            SaveWaitingStage stage = new SaveWaitingStage(context, getSaveThread(true, true), new Runnable() {
                @Override
                public void run() {

                }
            }, cityKeeper);
            stage.ownBackgroundCity = city;
            stack.push(stage);
        }

        /**
         * Saves with no backup and no mini preview; whenSaved is passed both as the completion
         * runnable and, through setAborted, as the aborted runnable, so the caller gets the same
         * callback either way.
         */
        public void saveForScreenshot(final Runnable whenSaved) {
            citySaved = true;
            WaitingStage stage = new WaitingStage(context, context.translate(R.string.waiting_screenshot), getSaveThread(false, false), whenSaved, new Getter<Float>() {
                @Override
                public Float get() {
                    // The keeper's progress is halved: 0.6 is reported as 0.3 and 1.0 as 0.5.
                    return cityKeeper.progress.get().floatValue() * 0.5f;
                }
            });
            stage.setAborted(whenSaved);
            stage.ownBackgroundCity = city;
            stack.push(stage);
        }

        /**
         * Goes through visitStage, so a leave-app save hook is registered and citySaved is raised
         * as for any other stage visit.
         */
        public void visitCityInfo(CityInfo cityInfo) {
            CityInfoStage stage = new CityInfoStage(city, context);
            stage.selectCityInfo(cityInfo);
            stage.ownBackgroundCity = city;
            visitStage(stage);
        }

    }

    /**
     * Filled through GameStageContext.addPostProcessor and run once per onUpdate, in insertion
     * order.
     */
    List<Runnable> postProcessors;

    /**
     * Raised whenever a save is started or another stage is pushed; while it is true, leave()
     * skips its own background save. onUpdate clears it again on the 12th update after it is
     * raised.
     */
    boolean citySaved;
    /**
     * Counts updates while citySaved is true: it climbs from 0 to 11 over 11 updates, and the 12th
     * update clears the flag and resets the counter to 0.
     */
    private int saveCounter;

    @Override
    public String toString() {
        return "GameStage";
    }

    @Override
    public void enter() {
        super.enter();

        // A save hook left by visitStage is unregistered, so it does not run for as long as this
        // stage is active again.
        if (saveHook != null) {
            stack.removeLeaveAppHook(saveHook);
            saveHook = null;
        }

        MusicBox.getInstance().selectType(MusicBox.TYPE_GAME);

        // Fetched on every enter, not only in prepare(), and its view is set to the full GUI size.
        city = cityKeeper.getCity();
        city.setView(new ScreenRect(0, 0, gui.getWidth(), gui.getHeight()));

        // Create touch pane
        touchPane = new TouchPane(gui) {
            @Override
            protected void clickAt(int x, int y) {
                // A tap first resets the GUI, then passes the tap position to city.onClick.
                GameStage.this.gui.reset();
                GameStage.this.city.onClick(x, y);
            }
        };

        // These static hooks are set on every enter, so stages opened from selectable drafts use
        // this stage's context and city.
        SelectableDraft.context = context;
        SelectableDraft.stageSetter = new Setter() {
            @Override
            public void set(Object o) {
                // Stages that are not a BaseStage are still visited, just without a background
                // city.
                Stage stage = (Stage) o;
                if (stage instanceof BaseStage)
                    ((BaseStage) stage).ownBackgroundCity = city;
                visitStage(stage);
            }
        };

        // Create the GUI
        boolean createNew = true;
        // The cache is reused only if it is not invalid and was taken at the current width and
        // height; after turning a 1280x720 screen to 720x1280 it fails the check, is freed and the
        // GUI is rebuilt.
        if (guiCache != null) {
            if (!guiCache.invalid && gui.getWidth() == guiCache.targetWidth
                    && gui.getHeight() == guiCache.targetHeight) {
                createNew = false;
            }
        }
        // Reuse path: the cached GUI is applied and dropped, then the same three finishing steps
        // as the build path run, and the method returns before any builder runs.
        if (!createNew) {
            guiCache.apply(gui);
            guiCache = null;
            soundManager.resume();
            ((Notificator) city.components[4]).poll();
            date.flushTime();
            return;
        }

        // A cache that cannot be reused is freed before the GUI is rebuilt.
        if (guiCache != null) {
            guiCache.free();
            guiCache = null;
        }

        // The start and stop labels must match for the build to be timed.
        StopWatch.start("Build builders");

        // Builders are added in this order and run together by build(). They share stageContext,
        // through which they register post processors and panels.
        GameStageContext stageContext = new GameStageContext();
        BuilderGroup<GameStageContext> builderGroup = new BuilderGroup<GameStageContext>(stageContext);
        builderGroup.addBuilder(new BorderBuilder(stageContext));
        builderGroup.addBuilder(new StatusBarBuilder(stageContext));
        builderGroup.addBuilder(new MinimapBuilder(stageContext));
        builderGroup.addBuilder(new NotificationBarBuilder(stageContext));
        builderGroup.addBuilder(new SideBarBuilder(stageContext));
        builderGroup.addBuilder(new ScreenshotProcessorBuilder(stageContext));
        builderGroup.addBuilder(new OverlayBuilder(stageContext));
        builderGroup.addBuilder(new TaskBuilder(stageContext));
        builderGroup.addBuilder(new DialogBuilder(stageContext));
        builderGroup.addBuilder(new DebugLayerBuilder(stageContext));

        builderGroup.build();

        StopWatch.stop("Build builders");

        // Same finishing steps as the cache path: sound resumes, component slot 4 is polled as a
        // Notificator, and the date's time is flushed.
        soundManager.resume();
        ((Notificator) city.components[4]).poll();
        date.flushTime();
    }

    /**
     * Builds, but does not start, a thread that submits leaderboard scores, records this city as
     * the last one and saves it; callers start it, hand it to a waiting stage or register it as a
     * leave-app hook. The mini preview, when asked for, is made at once on the calling thread,
     * before the thread exists; withBackup stores a fresh backup after the save.
     */
    final Thread getSaveThread(final boolean withBackup, final boolean makeMiniPreview) {
        if (makeMiniPreview) {
            PreviewCreator.generateMiniPreview(cityKeeper);
        }

        return new Thread(new Runnable() {
            @Override
            public void run() {
                GameHandler handler = GameHandler.getInstance();

                // EASY, MIDDLE and HARD submit inhabitants (slot 9 as People) and the budget's
                // estate; SANDBOX and NOLOGIC submit inhabitants to a separate board; any other
                // mode submits neither. The year for the oldest-city board is submitted in every
                // mode.
                switch (city.mode) {
                    case EASY:
                    case MIDDLE:
                    case HARD:
                        handler.submitScore(R.string.leaderboard_most_inhabitants, ((People) city.components[9]).getPeople());
                        handler.submitScore(R.string.leaderboard_most_money, ((Budget) city.components[CityComponent.TYPE_BUDGET]).getEstate());
                        break;
                    case SANDBOX:
                    case NOLOGIC:
                        handler.submitScore(R.string.leaderboard_most_inhabitants_in_sandbox_mode,
                                ((People) city.components[9]).getPeople());
                        break;
                    default:
                        break;
                }
                handler.submitScore(R.string.leaderboard_oldest_city, ((Date) city.components[CityComponent.TYPE_DATE]).getYear());

                // The last city is recorded before cityKeeper.save(), so it is set even if the
                // save throws.
                GameHandler.getInstance().setLastCity(cityKeeper.file.getAbsolutePath(), city.name);
                cityKeeper.save();
                if (withBackup) {
                    // Move an existing backup out of the way before storing a new one
                    if (cityKeeper.backupFile != null && (!cityKeeper.backupFile.exists()
                            || cityKeeper.backupFile.renameTo(new File(cityKeeper.file.getAbsolutePath() + ".backup")))) {
                        // Reached when a backup file is known and either no longer exists or was
                        // renamed to the city path plus ".backup"; the condition short-circuits,
                        // so renameTo is tried only on an existing file, and if that rename fails
                        // the reference stays set.
                        cityKeeper.backupFile = null;
                    }
                    // Called whether or not the old backup was moved.
                    cityKeeper.storeBackupFile();
                }
            }
        });
    }

    @Override
    public void leave() {
        // Order matters: the touch pane is taken out of the GUI and freed before the GUICache
        // snapshot, so the cache never holds it, and enter() always creates a new one.
        soundManager.pause();
        gui.removeChild(touchPane);
        touchPane.free();
        guiCache = new GUICache(gui);
        super.leave();

        // Background save when none was requested in the last dozen updates; the flag is raised
        // first, so another leave() in that window does not start a second thread.
        if (!citySaved) {
            citySaved = true;
            getSaveThread(false, false).start();
        }

        // Settings are written on every leave, whether or not the city is saved.
        Settings.save(context.context);
    }

    @Override
    public void drop() {
        // Marks all GUI caches invalid, so a cache kept from leave() fails the invalid check in
        // enter() and the GUI is rebuilt; the post processors registered by the old builders are
        // dropped with it.
        super.drop();
        GUICache.invalidateAllCaches();
        postProcessors.clear();
    }

    @Override
    protected void onUpdateWhileDialogIsOpen() {
        super.onUpdateWhileDialogIsOpen();
        // The date's time is flushed on these updates as well, as enter() does.
        date.flushTime();
    }

    @Override
    public void onUpdate() {
        // Handled by how many touch points are down: one primary finger pans or drives the tool,
        // two fingers pinch-zoom, and any other count ends the gesture.
        List<TouchPoint> activeTouchPoints = touchPane.activeTouchPoints;
        // Kept to tell whether the pinch below changed the scale in this frame.
        float lastDesiredCityScale = desiredCityScale;
        if (activeTouchPoints.size() == 1) {
            TouchPoint last = activeTouchPoints.get(0);
            if (last.primary) {
                // Positions and speeds are scaled by the engine's width and height ratios before
                // use.
                float x = last.x * engine.getWidthRatio();
                float y = last.y * engine.getHeightRatio();
                float xSpeed = last.getXSpeed() * engine.getWidthRatio();
                float ySpeed = last.getYSpeed() * engine.getHeightRatio();

                // Component slot 13 holds the city's active Tool.
                Tool tool = (Tool) city.components[13];
                // At the start of a drag the tool is asked once, at the first touch position,
                // whether it takes the drag; moving stays true until neither one nor two fingers
                // are down, so later frames do not ask again.
                if (!moving) {
                    movingTool = null;
                    if (tool.canMove(Math.round(x), Math.round(y))) {
                        movingTool = tool;
                    }
                    moving = true;
                }

                // If the active tool changed mid-drag, the drag falls back to panning.
                if (movingTool != tool) {
                    movingTool = null;
                }

                // When the tool consumes the move, the map only scrolls near the edges: within
                // safety pixels of an edge the momentum grows to 20 at the border. For an 800x480
                // pane safety is 120, so x = 30 gives (120 - 30) * 20 / 120 = 15, and x = 790
                // gives -(790 - 800 + 120) * 20 / 120, about -18.3.
                if (movingTool != null
                        && movingTool.move(Math.round(xSpeed), Math.round(ySpeed))) {
                    moveMomemtumX = moveMomemtumY = 0;
                    int safety = Math.min(touchPane.getWidth(), touchPane.getHeight()) / 4;
                    if (x < safety)
                        moveMomemtumX = (safety - x) * 20 / safety;
                    if (y < safety)
                        moveMomemtumY = (safety - y) * 20 / safety;
                    if (x >= touchPane.getWidth() - safety)
                        moveMomemtumX = -(x - touchPane.getWidth() + safety) * 20 / safety;
                    if (y >= touchPane.getHeight() - safety)
                        moveMomemtumY = -(y - touchPane.getHeight() + safety) * 20 / safety;
                } else {
                    // Otherwise the finger's speed becomes the pan momentum, negated when the tool
                    // asks for reversed movement.
                    if (movingTool != null) {
                        movingTool = null;
                    }
                    if (tool.reversedMovement()) {
                        xSpeed = -xSpeed;
                        ySpeed = -ySpeed;
                    }

                    moveMomemtumX = xSpeed;
                    moveMomemtumY = ySpeed;
                }
            }
        } else if (activeTouchPoints.size() == 2) {
            // Pinch: panning stops, and the target scale is multiplied by (l / nl) squared, l
            // being the current finger distance and nl the distance after the speed terms in ndx
            // and ndy; l = 100 and nl = 200 multiply desiredCityScale by 0.25.
            moveMomemtumX = moveMomemtumY = 0;
            TouchPoint point1 = activeTouchPoints.get(0);
            TouchPoint point2 = activeTouchPoints.get(1);
            float dx = (point1.x - point2.x) * engine.getWidthRatio();
            float dy = (point1.y - point2.y) * engine.getHeightRatio();
            float ndx = dx + (point2.getXSpeed() - point1.getXSpeed()) * engine.getWidthRatio();
            float ndy = dy + (point2.getYSpeed() - point1.getYSpeed()) * engine.getHeightRatio();
            float l = (float) Math.sqrt(dx * dx + dy * dy);
            float nl = (float) Math.sqrt(ndx * ndx + ndy * ndy);
            desiredCityScale *= l * l / nl / nl;

            if (lastDesiredCityScale != desiredCityScale) {
                // The applied scale snaps down to a power of two and is clamped to 0.25..4, while
                // desiredCityScale keeps the exact value for later frames: 3 gives log2 of about
                // 1.58, floor 1, scale 2; 0.3 gives floor -2, scale 0.25; 10 gives 8, clamped to
                // 4.
                float property = (float) Math.pow(2.0, (int) Math.floor(Math.log(desiredCityScale) / Math.log(2.0)));
                property = (float) Math.min(Math.max(property, 0.25), 4.0);
                city.iso.setAbsScale(property, property);
            }
        } else {
            // No finger or three or more: the drag ends and desiredCityScale is reset to the
            // applied scale, so the next pinch or key zoom starts from what is on screen.
            moving = false;
            desiredCityScale = city.iso.absScaleX;
        }

        if (Math.max(Math.abs(moveMomemtumX), Math.abs(moveMomemtumY)) > 0.01f) {
            // Momentum is divided by the current scale before being added to the shift, then the
            // city view is recentred on the iso point under the middle of the view.
            city.iso.setAbsShift(moveMomemtumX / city.iso.absScaleX + city.iso.absShiftX,
                    moveMomemtumY / city.iso.absScaleY + city.iso.absShiftY);
            city.setViewTo(city.iso.absToIsoX(city.view.width / 2f, city.view.height / 2f) - 0.5f,
                    city.iso.absToIsoY(city.view.width / 2f, city.view.height / 2f) - 0.5f);
            // Friction depends on frame time: the factor is 0.001 ^ deltaTime, so momentum drops
            // to a thousandth once the deltaTimes add up to 1; at deltaTime 1/60 the factor is
            // about 0.891.
            float fric = (float) Math.pow(0.001f, context.deltaTime);
            moveMomemtumX *= fric;
            moveMomemtumY *= fric;
        }
        // Momentum below 0.1 is zeroed, so a value between 0.01 and 0.1 moves the map for one
        // frame and is then dropped.
        if (Math.max(Math.abs(moveMomemtumX), Math.abs(moveMomemtumY)) < 0.1f) {
            moveMomemtumX = moveMomemtumY = 0;
        }
        // Without smooth scrolling nothing carries into the next frame; the move already made in
        // this frame stays.
        if (!Settings.smoothScrolling) {
            moveMomemtumX = moveMomemtumY = 0;
        }

        // + key; a key zoom is applied at once, within the same 0.25 to 4 as the pinch zoom
        if (context.key.keyHit(KeyEvent.KEYCODE_PLUS)) {
            // With no finger down desiredCityScale was just reset to the applied scale, so + from
            // 2 applies 4 and + at 4 stays at 4; unlike the pinch, the key result is not snapped
            // to a power of two.
            desiredCityScale *= 2;
            city.iso.setAbsScale(Math.min(desiredCityScale, 4f), Math.min(desiredCityScale, 4f));
        }
        // - key
        if (context.key.keyHit(KeyEvent.KEYCODE_MINUS)) {
            // Only a lower bound here: - at 0.25 stays at 0.25.
            desiredCityScale *= 0.5f;
            city.iso.setAbsScale(Math.max(desiredCityScale, 0.25f), Math.max(desiredCityScale, 0.25f));
        }

        engine.setColor(Colors.WHITE);
        // Drawing comes before city.update(), so each frame shows the state left by the previous
        // update.
        city.draw(engine);

        TimeLog.log(0);
        // The simulation advances only while the stack is in focus; drawing and the post
        // processors run regardless.
        if (stack.inFocus) {
            city.update();
        }
        TimeLog.log(1);
        for (Runnable runnable : postProcessors) {
            runnable.run();
        }

        Tool currentTool = (Tool) city.components[13];
        // Compared by reference, so any switch of tool, including back to the default, flushes the
        // minimap once.
        if (currentTool != lastTool) {
            lastTool = currentTool;
            minimap.flush();
        }

        if (citySaved) {
            if (saveCounter > 10) {
                citySaved = false;
                saveCounter = 0;
            } else
                saveCounter++;
        }

        // Checked on every update; a new rank (slot 11 read as Requirement) opens RankStage
        // through visitStage, which also registers a save hook and raises citySaved.
        if (((Requirement) city.components[11]).hasNewRank()) {
            BaseStage stage = new RankStage(context, city);
            stage.ownBackgroundCity = city;
            visitStage(stage);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        // A backup is stored on every prepare, before this session changes anything; closeCity and
        // leaveStage check for it to offer or perform a rollback.
        cityKeeper.storeBackupFile();
        city = cityKeeper.getCity();
        date = (DefaultDate) city.components[CityComponent.TYPE_DATE];
        // Only speeds 0 and 2 are kept on load; any other value, such as 1 or 3, becomes 0.
        date.speed = (date.speed == 2 || date.speed == 0) ? date.speed : 0;
        management = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
        soundManager = (DefaultSoundManager) city.components[15];
        // The zoom target starts at the city's current horizontal scale.
        desiredCityScale = city.iso.absScaleX;

        // The default tool is replaced on every prepare; its instance initializer registers the
        // click listener below.
        city.defaultTool = new DefaultTool() {
            {
                registerClickListener(new Tool.ClickListener() {
                    @Override
                    public void onClick(int x, int y, Tile tile) {
                        SoundPlayer.instance.play(Resources.SOUND_CLICK, SoundType.UI);

                        // The lines below go into one message, which is written to the Android log
                        // under the tag TileLogger and then cleared.
                        TileLogger logger = new TileLogger(city);
                        logger.addLine(String.format(Locale.ENGLISH, "Information for (%d, %d)", x, y));

                        // The tile is looked up again through the logger's city; when getTile
                        // returns null only the header line is logged.
                        Tile tile1 = logger.city.getTile(x, y);
                        if (tile1 != null) {
                            logger.addLine("zone " + tile1.zone + " (minSize: " + (int) tile1.minZoneSize + ", maxSize: " + (int) tile1.maxZoneSize + "), height: " + (int) tile1.ground.height);
                            // Only getRoad(0) is reported, with its frame taken modulo 16.
                            Road road = tile1.getRoad(0);
                            if (road != null) {
                                logger.addLine(" ");
                                logger.addLine("Road " + road.draft.id + " ["+road.frame%16+"]");

                                BusStop stop = road.busStop;
                                if (stop != null) {
                                    logger.addLine("Bus stop (usage: " + stop.getUsage() + ", waiting: " + stop.waiting + ")");
                                }
                            }
                            Tree tree = tile1.tree;
                            if (tree != null) {
                                logger.addLine(" ");
                                logger.addLine("Tree " + tree.draft.id + " ["+tree.frame+"]");
                            }
                            Building building = tile1.building;
                            if (building != null) {
                                logger.addLine(" ");
                                logger.addLine("Building " + building.draft.id + " lvl" + building.getLevel() + " " + building.draft.width + "x" + building.draft.height);
                                if (building.attributeContainer != null) {
                                    logger.addLine("Happiness: " + ((ConcreteAttributeContainer) building.attributeContainer).getHappiness());
                                }

                                logger.addLine("Density: " + building.draft.density + " in dlvl: " + building.draft.densityLevel);
                            }

                            logger.addLine(" ");
                            logger.addLine("Influences...");
                            // The same index i picks both the name and the getInfluence query,
                            // keeping each printed value next to its type.
                            for (int i = 0; i < InfluenceType.cachedValues().length; i++) {
                                float inf = ((Influence) logger.city.components[CityComponent.TYPE_INFLUENCE]).getInfluence(x, y, i);
                                logger.addLine(InfluenceType.cachedValues()[i].name() + ": " + inf);
                            }

                            logger.addLine(" ");
                            if (building != null && building.attributeContainer != null) {
                                ConcreteAttributeContainer container = (ConcreteAttributeContainer) building.attributeContainer;
                                logger.addLine("Attributes...");
                                // container.values[i] is paired with the attribute at the same
                                // index in AttributeFactory.attributes, for as many entries as
                                // countAttributes() returns.
                                for (int i = 0; i < AttributeFactory.countAttributes(); i++) {
                                    AttributeFactory.prepare();
                                    Attribute att = AttributeFactory.attributes.get(i);
                                    logger.addLine(att.getClass().getSimpleName() + ": " + container.values[i] + (att.happiness ? " (happiness)" : ""));
                                }
                            }

                            logger.addLine(" ");
                            if (building != null) {
                                // names and usedAspectAmount are indexed by the aspect value, not
                                // by the loop index.
                                for (int i = 0; i < CoverageAspect.values.length; i++) {
                                    int aspect = CoverageAspect.values[i];
                                    logger.addLine(CoverageAspect.names[aspect] + ": " + building.usedAspectAmount[aspect] + "used");
                                }
                                logger.addLine("Waste: " + building.aspects[0]);
                                logger.addLine("Bodies: " + building.aspects[1]);
                            }
                        }

                        Log.i("TileLogger", logger.message);
                        logger.message = "";


                        // Both callbacks go through visitStage, so a save hook is registered: the
                        // first opens CityInfoStage on the chosen CityInfo, the second pushes any
                        // stage it is given.
                        Dialog dialog = new TileInfoDialogBuilder(city).build(x, y, tile, GameStage.this.gui, new Setter() {
                            @Override
                            public void set(Object o) {
                                CityInfo info = (CityInfo) o;
                                CityInfoStage stage = new CityInfoStage(GameStage.this.city, GameStage.this.context);
                                stage.selectCityInfo(info);
                                stage.ownBackgroundCity = GameStage.this.city;
                                GameStage.this.visitStage(stage);
                            }
                        }, new Setter() {
                            @Override
                            public void set(Object o) {
                                Stage stage = (Stage) o;
                                GameStage.this.visitStage(stage);
                            }
                        }, GameStage.this.context);
                        if (dialog != null) {
                            dialog.setVisible(false);
                            GameStage.this.showDialog(dialog);
                        } else {
                            // When the builder returns no dialog, the default tool is applied
                            // again.
                            city.applyComponent(city.defaultTool);
                        }
                    }
                });
            }
        };
        city.applyComponent(city.defaultTool);
        // Clearing first keeps a single listener on the city even when prepare runs more than once
        // for it.
        city.dateListeners.clear();
        city.dateListeners.add(new DateListener() {
            @Override
            public void nextDay() {
                // At speed 3 each new day lowers GameHandler's fast-forward days by one, and at 0
                // or below the speed drops to 0; with 2 days left it reads 1 after the first day
                // and 0 after the second, which stops it.
                if (date.speed == 3) {
                    GameHandler handler = GameHandler.getInstance();
                    handler.setFastForwardDays(handler.fastForwardDays - 1);
                    if (handler.fastForwardDays <= 0)
                        date.speed = 0;
                }
            }
        });

        // Tutorial is a single shared instance; its context and game stack are set on every
        // prepare so it uses the current ones.
        Tutorial tutorial = Tutorial.getInstance();
        tutorial.context = context;
        tutorial.gameStack = stack;
        // The stage list is built only while it is empty, so later prepares reuse the same stages.
        if (tutorial.stages.isEmpty()) {
            // One NextStage handler and one OK action are shared by every stage below that needs
            // them.
            NextStage okHandler = new NextStage(tutorial);
            NotificationAction okAction = new NotificationAction(Resources.ICON_OK, okHandler);

            Translator tr = tutorial.context;

            // Stages are kept in the order added and the resume loop picks the first whose id
            // matches, so ids should stay unique. currentIcon and currentShowMask are changed
            // between addStage calls; |= sets one flag and &= ~ clears it, leaving the others as
            // they are.
            tutorial.currentShowMask = 0;
            tutorial.currentIcon = Resources.PEOPLE_MAYOR;

            // $start00 gets its own OK and Cancel actions instead of the shared OK.
            tutorial.addStage("$start00", tr.translate(R.string.tut_start00), new Start00SetUp(tutorial),
                    new Start00Update(tutorial), null, Arrays.asList(
                    new NotificationAction(Resources.ICON_OK, new Start00Ok(tutorial)),
                    new NotificationAction(Resources.ICON_CANCEL, new Start00Cancel(tutorial))
            ));
            tutorial.addStage("$start01", tr.translate(R.string.tut_start01), new Start01SetUp(tutorial),
                    new Start01Update(tutorial), null, Collections.singletonList(okAction));
            tutorial.addStage("$start02", tr.translate(R.string.tut_start02), new Start02SetUp(tutorial),
                    new Start02Update(tutorial), null, null);
            tutorial.addStage("$start03", tr.translate(R.string.tut_start03), new Start03SetUp(tutorial), null, null, Collections.singletonList(okAction));

            tutorial.addStage("$build00", tr.translate(R.string.tut_build00), new Build00SetUp(tutorial), null, null, Collections.singletonList(okAction));
            // FLAG_BUILD is set only for the stages added until the next &= ~FLAG_BUILD.
            tutorial.currentShowMask |= Tutorial.FLAG_BUILD;
            tutorial.addStage("$build01", tr.translate(R.string.tut_build01), new Build01SetUp(tutorial, okHandler), null,
                    new Build01SetDown(tutorial), null);
            tutorial.addStage("$build02", tr.translate(R.string.tut_build02), new Build02SetUp(tutorial, okHandler), null,
                    new Build02SetDown(tutorial), null);
            tutorial.currentShowMask &= ~Tutorial.FLAG_BUILD;
            tutorial.addStage("$build03", tr.translate(R.string.tut_build03), new Build03SetUp(tutorial),
                    new Build03Update(tutorial), new Build03SetDown(tutorial), null);
            // addStage returns the new stage, so saveable can be set on it directly.
            tutorial.addStage("$build030", tr.translate(R.string.tut_build030), new Build030SetUp(tutorial), null, null, Collections.singletonList(okAction)).saveable = false;
            tutorial.currentIcon = Resources.PEOPLE_MINER;
            tutorial.currentShowMask |= Tutorial.FLAG_BUILD;
            tutorial.addStage("$build04", tr.translate(R.string.tut_build04), new Build04SetUp(tutorial),
                    new Build04Update(tutorial), new Build04SetDown(tutorial), null);
            tutorial.addStage("$build05", tr.translate(R.string.tut_build05), new Build05SetUp(tutorial, okHandler), null,
                    new Build05SetDown(tutorial), null);
            tutorial.currentShowMask &= ~Tutorial.FLAG_BUILD;
            tutorial.addStage("$build06", tr.translate(R.string.tut_build06), new Build06SetUp(tutorial),
                    new Build06Update(tutorial), new Build06SetDown(tutorial), null);
            tutorial.currentIcon = Resources.PEOPLE_MAYOR;
            tutorial.addStage("$build07", tr.translate(R.string.tut_build07), new Build07SetUp(tutorial), null, null, Collections.singletonList(okAction)).saveable = false;
            tutorial.currentIcon = Resources.PEOPLE_MINER;
            tutorial.currentShowMask |= Tutorial.FLAG_BUILD;
            tutorial.addStage("$build08", tr.translate(R.string.tut_build08), new Build08SetUp(tutorial, okHandler), null,
                    new Build08SetDown(tutorial), null);
            tutorial.currentShowMask &= ~Tutorial.FLAG_BUILD;
            tutorial.addStage("$build09", tr.translate(R.string.tut_build09), new Build09SetUp(tutorial),
                    new Build09Update(tutorial), new Build09SetDown(tutorial), null).saveable = false;
            tutorial.currentShowMask |= Tutorial.FLAG_BUILD;
            tutorial.addStage("$build10", tr.translate(R.string.tut_build10), new Build10SetUp(tutorial, okHandler), null,
                    new Build10SetDown(tutorial), null);
            tutorial.currentShowMask &= ~Tutorial.FLAG_BUILD;
            tutorial.currentIcon = Resources.PEOPLE_MAYOR;
            // $build11 and $build110, like $end00 and $end01, have no setup, update or set-down
            // handler, only text and the OK action.
            tutorial.addStage("$build11", tr.translate(R.string.tut_build11), null, null, null, Collections.singletonList(okAction));
            tutorial.currentIcon = Resources.PEOPLE_OFFICEWORKER;
            tutorial.addStage("$build110", tr.translate(R.string.tut_build110), null, null, null, Collections.singletonList(okAction));
            tutorial.currentIcon = Resources.PEOPLE_MAYOR;
            // FLAG_DEMAND is never cleared again in this list.
            tutorial.currentShowMask|=Tutorial.FLAG_DEMAND;
            tutorial.addStage("$build12", tr.translate(R.string.tut_build12), new Build12SetUp(tutorial, okHandler), null, null, null);

            tutorial.currentIcon = Resources.PEOPLE_MANAGER;
            tutorial.addStage("$build13", tr.translate(R.string.tut_build13), new Build13SetUp(tutorial), null, null, Collections.singletonList(okAction)).saveable = false;
            tutorial.addStage("$build14", tr.translate(R.string.tut_build14), new Build14SetUp(tutorial), null, null, Collections.singletonList(okAction)).saveable = false;
            tutorial.addStage("$build15", tr.translate(R.string.tut_build15), new Build15SetUp(tutorial, okHandler), null,
                    new Build15SetDown(tutorial), null).saveable = false;

            tutorial.currentIcon = Resources.PEOPLE_MAYOR;
            tutorial.currentShowMask |= Tutorial.FLAG_BUILD;
            tutorial.addStage("$build16", tr.translate(R.string.tut_build16), new Build16SetUp(tutorial, okHandler), null,
                    new Build16SetDown(tutorial), null);
            tutorial.currentShowMask &= ~Tutorial.FLAG_BUILD;
            tutorial.currentShowMask |= Tutorial.FLAG_BUILD;
            tutorial.addStage("$build17", tr.translate(R.string.tut_build17), new Build17SetUp(tutorial, okHandler), null,
                    new Build17SetDown(tutorial), null);
            tutorial.currentShowMask &= ~Tutorial.FLAG_BUILD;

            tutorial.addStage("$build18", tr.translate(R.string.tut_build18), new Build18SetUp(tutorial), null, null, Collections.singletonList(okAction));

            tutorial.addStage("$build19", tr.translate(R.string.tut_build19), new Build19SetUp(tutorial), null, null, Collections.singletonList(okAction));

            // From here on flags are only added: MAP, NAME, RATING, DATE, MONEY, BUILD, REMOVE,
            // RANK, ALERT, VIEW and PRESENT accumulate to the end of the list.
            tutorial.currentShowMask |= Tutorial.FLAG_MAP;
            // $build20 and $build21 are added with no text.
            tutorial.addStage("$build20", null, new Build20SetUp(tutorial, okHandler), null, null, null);
            tutorial.addStage("$build21", null, new Build21SetUp(tutorial, okHandler), null, null, null);

            tutorial.currentShowMask |= Tutorial.FLAG_NAME;
            tutorial.addStage("$build22", tr.translate(R.string.tut_build22), new Build22SetUp(tutorial, okHandler), null, null, null);

            tutorial.currentIcon = Resources.ICON_WIZARD;
            tutorial.addStage("$build23", tr.translate(R.string.tut_build23), new Build23SetUp(tutorial, okHandler), null, null, null).saveable = false;

            tutorial.currentShowMask |= Tutorial.FLAG_RATING;
            tutorial.addStage("$build24", tr.translate(R.string.tut_build24), new Build24SetUp(tutorial, okHandler), null, null, null);

            tutorial.addStage("$build25", tr.translate(R.string.tut_build25), new Build25SetUp(tutorial, okHandler), null, null, null).saveable = false;

            tutorial.currentShowMask |= Tutorial.FLAG_DATE;
            tutorial.addStage("$build26", tr.translate(R.string.tut_build26), new Build26SetUp(tutorial),
                    new Build26Update(tutorial), null, null);
            tutorial.addStage("$build27", tr.translate(R.string.tut_build27), new Build27SetUp(tutorial),
                    new Build27Update(tutorial), null, null);
            tutorial.addStage("$build28", tr.translate(R.string.tut_build28), new Build28SetUp(tutorial),
                    new Build28Update(tutorial), null, null);

            tutorial.currentIcon = Resources.PEOPLE_MANAGER;
            tutorial.currentShowMask |= Tutorial.FLAG_MONEY;
            tutorial.addStage("$build29", tr.translate(R.string.tut_build29), new Build29SetUp(tutorial, okHandler), null, null, null);

            tutorial.addStage("$build30", tr.translate(R.string.tut_build30), new Build30SetUp(tutorial, okHandler), null, null, null).saveable = false;

            tutorial.addStage("$build31", tr.translate(R.string.tut_build31), new Build31SetUp(tutorial, okHandler), null, null, null).saveable = false;

            tutorial.currentIcon = Resources.PEOPLE_MAYOR;
            tutorial.currentShowMask |= Tutorial.FLAG_BUILD;
            tutorial.addStage("$build32", tr.translate(R.string.tut_build32), new Build32SetUp(tutorial, okHandler), null,
                    new Build32SetDown(tutorial), null);
            tutorial.currentShowMask |= Tutorial.FLAG_REMOVE;
            tutorial.addStage("$build33", tr.translate(R.string.tut_build33), new Build33SetUp(tutorial, okHandler), null,
                    new Build33SetDown(tutorial), null);

            tutorial.currentShowMask |= Tutorial.FLAG_RANK;
            tutorial.addStage("$build34", tr.translate(R.string.tut_build34), new Build34SetUp(tutorial, okHandler), null, null, null);

            tutorial.addStage("$build35", tr.translate(R.string.tut_build35), new Build35SetUp(tutorial, okHandler), null, null, null);

            tutorial.currentIcon = Resources.PEOPLE_FIREFIGHTER0;
            tutorial.currentShowMask |= Tutorial.FLAG_ALERT;
            tutorial.addStage("$build36", tr.translate(R.string.tut_build36), new Build36SetUp(tutorial, okHandler), null, null, null);

            tutorial.currentIcon = Resources.PEOPLE_MAYOR;
            tutorial.currentShowMask |= Tutorial.FLAG_VIEW;
            tutorial.addStage("$build37", tr.translate(R.string.tut_build37), new Build37SetUp(tutorial, okHandler), null,
                    new Build37SetDown(tutorial), null);

            tutorial.currentShowMask |= Tutorial.FLAG_PRESENT;
            tutorial.addStage("$present00", tr.translate(R.string.tut_present00), new Present00SetUp(tutorial, okHandler), null, null, null);

            tutorial.addStage("$present01", tr.translate(R.string.tut_present01), new Present01SetUp(tutorial), null, null, Collections.singletonList(okAction));

            tutorial.addStage("$end00", tr.translate(R.string.tut_end00), null, null, null, Collections.singletonList(okAction));
            tutorial.addStage("$end01", tr.translate(R.string.tut_end01), null, null, null, Collections.singletonList(okAction));
        }

        // Same instance as tutorial above.
        Tutorial activeTutorial = Tutorial.getInstance();
        // The stage of a tutorial city left before is taken down, which shows every element again.
        activeTutorial.setStageDown();
        // Active only for a city that stores a tutorial stage id.
        activeTutorial.active = city.cityInfo.tutorialStage != null;
        if (activeTutorial.active) {
            // The tutorial gets this city's date, people (slot 9), management and build mask;
            // originalBuildMask holds the city's own mask.
            activeTutorial.city = city;
            activeTutorial.date = (DefaultDate) city.components[CityComponent.TYPE_DATE];
            activeTutorial.people = (DefaultPeople) city.components[9];
            activeTutorial.management = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
            activeTutorial.originalBuildMask = (BuildMask) city.components[CityComponent.TYPE_BUILDMASK];
            // The tutorial build mask is created once and reused for later cities.
            if (activeTutorial.tutorialBuildMask == null) {
                activeTutorial.tutorialBuildMask = new TutorialBuildMask();
            }
            // Resume at the stage stored in the city, or past the end if it is unknown
            activeTutorial.currentStage = activeTutorial.stages.size();
            // A stored id such as "$build05" resumes at that stage's index; an id not in the list
            // leaves currentStage at stages.size().
            for (int i = 0; i < activeTutorial.stages.size(); i++) {
                if (activeTutorial.stages.get(i).id.equals(city.cityInfo.tutorialStage)) {
                    activeTutorial.currentStage = i;
                    break;
                }
            }
            // Only a start at index 0 is logged as the tutorial's begin event; resumed tutorials
            // are not.
            if (activeTutorial.currentStage == 0) {
                Analytics.instance.logEvent("Tutorial", "Begin", "");
            }
        }
    }

    public final void leaveStage(boolean withThread) {
        // citySaved is raised before the pop, so a leave() run during it does not start a second
        // save.
        citySaved = true;
        stack.pop();

        if (withThread) {
            // Saving: a SaveWaitingStage runs a full save with backup and mini preview;
            // whenFailed, also used when the wait is aborted, restores the backup if one exists.
            Runnable whenFailed = new Runnable() {
                @Override
                public void run() {
                    if (cityKeeper.hasBackupFile()) {
                        cityKeeper.restoreBackupFile();
                    }
                }
            };
            SaveWaitingStage stage = new SaveWaitingStage(context, getSaveThread(true, true), whenFailed, cityKeeper);
            stage.setAborted(whenFailed);
            stage.ownBackgroundCity = city;
            stack.push(stage);
        } else {
            // Discarding: the backup is restored if present, then the city is disposed and the
            // keeper's city set to null.
            if (cityKeeper.hasBackupFile()) {
                cityKeeper.restoreBackupFile();
            }
            city.dispose();
            cityKeeper.setCity(null);
        }
    }

    final void visitStage(Stage stage) {
        // A save thread is registered as a leave-app hook while the pushed stage is on top, and
        // enter() removes it on return; citySaved keeps leave() from starting another save for
        // this push.
        saveHook = getSaveThread(false, false);
        stack.addLeaveAppHook(saveHook);

        citySaved = true;
        stack.push(stage);
    }

    @Override
    public void onBack() {
        // Back first closes an open dialog, then switches from any other tool to the default tool,
        // and only with the default tool already active asks whether to leave.
        if (isDialogOpen()) {
            super.onBack();
        } else {
            if (city.defaultTool != city.components[13]) {
                city.applyComponent(city.defaultTool);
            } else {
                // moveTaskToBack(true) sends the whole task to the background without finishing
                // the activity.
                Dialog dialog = new Dialog(Resources.FRAME_PEOPLE + 8, context.translate(R.string.dialog_leave_title), context.translate(R.string.dialog_leave_text), gui);
                dialog.addButton(Resources.ICON_CLOSE, context.translate(R.string.dialog_leave_cmdleave), new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context.context).moveTaskToBack(true);
                    }
                }, false);
                dialog.addCancelButton(Resources.ICON_CANCEL, context.translate(R.string.dialog_leave_cmdcancel)).marked = true;
                dialog.setVisible(true);
            }
        }
    }

    // Moving stuff
    private float moveMomemtumX, moveMomemtumY;
    /**
     * Exact zoom target: the pinch multiplies it freely while the applied scale snaps to powers of
     * two in 0.25..4, and it is reset to the applied scale whenever neither one nor two fingers
     * are down.
     */
    private float desiredCityScale;
    /**
     * True from the first frame of a one-finger drag until neither one nor two fingers are down;
     * it makes the tool check run once per drag.
     */
    private boolean moving;
    /**
     * Tool that took the current drag, or null while the drag pans the map.
     */
    private Tool movingTool;

}
