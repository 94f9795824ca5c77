/*
 * Runs a single tutorial as an ordered list of stages shown over a city view. Stages are
 * registered with addStage, and setStageUp then tears down the previous stage and builds the one
 * at currentStage. Building a stage applies the tutorial build mask, stores the stage id in the
 * city info, shows a notification bar and attaches a gadget whose per-frame update eases the
 * camera and runs the stage's update hook. The visibility and mark masks are static state shared
 * with callers of isVisible and isMarked.
 */
package info.zenromex.theotown.theotownmod.tutorial;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.components.DefaultDate;
import info.zenromex.theotown.theotownmod.components.DefaultPeople;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.BuildMask;
import info.zenromex.theotown.theotownmod.map.components.NotificationAction;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.ui.NotificationBar;

import java.util.ArrayList;
import java.util.List;

public final class Tutorial {
    /**
     * Declared before the flag constants so it already holds 1 when their static initializers call
     * alloc.
     */
    private static int nextAllocId = 1;
    private static Tutorial instance;

    /**
     * Hands out successive powers of two: 1, 2, 4 and so on. After the 32nd id, which is 1 << 31,
     * the shift wraps the counter to 0, so a 33rd call throws.
     */
    private static int alloc() {
        if (nextAllocId == 0)
            throw new IllegalStateException("Out of ids!");
        int allocId = nextAllocId;
        nextAllocId <<= 1;
        return allocId;
    }

    /**
     * Each flag gets its own bit in declaration order, so FLAG_DATE is 1 and FLAG_NAME is 2.
     * FLAG_FEATURES, the eighteenth, is 1 << 17, which is 131072. Reordering these lines changes
     * every value.
     */
    public static final int FLAG_DATE = alloc();
    public static final int FLAG_NAME = alloc();
    public static final int FLAG_RATING = alloc();
    public static final int FLAG_MONEY = alloc();
    public static final int FLAG_DIAMONDS = alloc();

    public static final int FLAG_MAP = alloc();
    public static final int FLAG_REGION = alloc();
    public static final int FLAG_RANK = alloc();
    public static final int FLAG_PRESENT = alloc();

    public static final int FLAG_REMOVE = alloc();
    public static final int FLAG_VIEW = alloc();
    public static final int FLAG_ALERT = alloc();
    public static final int FLAG_DEMAND = alloc();

    public static final int FLAG_BUILD = alloc();
    public static final int FLAG_NOTIFICATION = alloc();
    public static final int FLAG_CATASTROPHE = alloc();
    public static final int FLAG_IDLE_CASH = alloc();

    public static final int FLAG_FEATURES = alloc();

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static Tutorial getInstance() {
        if (instance == null) {
            instance = new Tutorial();
        }
        return instance;
    }

    public boolean active;

    /**
     * Index into stages of the stage to show. setStageUp ends the tutorial once this reaches
     * stages.size().
     */
    public int currentStage;
    /**
     * currentIcon and currentShowMask are copied into each stage when addStage runs, so they must
     * be set before the stages that should use them are added.
     */
    public int currentIcon;
    public int currentShowMask;
    public List<Stage> stages = new ArrayList<Stage>();
    public Stage activeStage;

    public BuildMask originalBuildMask;
    public Stapel2DGameContext context;
    public GameStack gameStack;

    public City city;
    Master gui;
    public DefaultDate date;
    public DefaultPeople people;
    public DefaultManagement management;

    private Gadget parent;
    private Gadget gadget;

    private NotificationBar notificationBar;

    /**
     * All bits set means every flag counts as visible while no stage narrows it. A zero markMask
     * means nothing is marked.
     */
    private static int visibleMask = 0xffffffff;
    private static int markMask = 0;

    private long lastStageChange;

    public final class Stage {
        public String id;
        public boolean saveable = true;
        int icon;
        String text;
        List<NotificationAction> actions;
        Runnable setUp;
        Runnable setDown;
        Runnable update;
        int showMask;

        private Stage() {
        }
    }

    public static void hideAll() {
        visibleMask = 0;
        markMask = 0;
    }

    public static boolean isMarked(int flag) {
        return (markMask & flag) != 0;
    }

    public static boolean isVisible(int flag) {
        return (visibleMask & flag) != 0;
    }

    /**
     * Sets the bits in both masks, so a marked flag is also visible.
     */
    public static void mark(int visibility) {
        visibleMask |= visibility;
        markMask |= visibility;
    }

    /**
     * Returns early when nothing changed. While inactive, the new gui and parent are not stored at
     * all. While active, the current stage is torn down and rebuilt under the new ones.
     */
    public final void setGUI(Master gui, Gadget parent) {
        if (gui == this.gui && parent == this.parent)
            return;
        if (active) {
            setStageDown();
            this.gui = gui;
            this.parent = parent;
            setStageUp();
        }
    }

    public final Stage addStage(String id, String text, Runnable setUp, Runnable update, Runnable setDown,
            List<NotificationAction> actions) {
        Stage stage = new Stage();
        stage.id = id;
        stage.icon = currentIcon;
        stage.text = text;
        stage.setUp = setUp;
        stage.update = update;
        stage.setDown = setDown;
        stage.actions = actions;
        stage.showMask = currentShowMask;
        stages.add(stage);
        return stage;
    }

    /**
     * Needs parent, gadget, gui and city set whenever a stage is active. The stage's setDown hook
     * runs after the original build mask is restored and the bar is freed.
     */
    public final void setStageDown() {
        if (activeStage == null)
            return;
        city.applyComponent(originalBuildMask);
        if (notificationBar != null) {
            notificationBar.free();
            notificationBar = null;
        }
        if (activeStage.setDown != null) {
            activeStage.setDown.run();
        }
        activeStage = null;
        parent.removeChild(gadget);
        gadget.free();
        visibleMask = 0xffffffff;
        markMask = 0;
        gui.setFilter(null);
    }

    public final void setStageUp() {
        setStageDown();
        // Past the last stage, or after deactivation, the tutorial ends: the stage id saved in the
        // city is cleared and every reference is dropped. The completion event is logged only if
        // the tutorial was still active.
        if (currentStage >= stages.size() || !active) {
            if (active)
                Analytics.instance.logEvent("Tutorial", "Completed", "");
            active = false;
            if (city != null) {
                city.cityInfo.tutorialStage = null;
            }
            city = null;
            gui = null;
            parent = null;
            activeStage = null;
            gameStack = null;
            context = null;
            return;
        }
        // Clears constraints left by the previous stage so its setUp hook starts from an
        // unrestricted tutorial mask.
        tutorialBuildMask.places = null;
        tutorialBuildMask.clickablePlaces = null;
        tutorialBuildMask.condition = null;
        tutorialBuildMask.onConditionFulfilled = null;
        city.applyComponent(tutorialBuildMask);

        activeStage = stages.get(currentStage);
        if (activeStage.saveable) {
            city.cityInfo.tutorialStage = activeStage.id;
        }
        // markMask stays 0 here because setStageDown reset it just before.
        visibleMask = activeStage.showMask;
        // Starts the one-second camera easing window. focusActive is cleared so only the new
        // stage's setUp hook can turn it on.
        lastStageChange = SystemClock.uptimeMillis();
        focusActive = false;
        gui.setFilter(null);
        if (activeStage.setUp != null) {
            activeStage.setUp.run();
        }
        if (activeStage.text != null) {
            notificationBar = new NotificationBar(parent);
            notificationBar.icon = activeStage.icon;
            notificationBar.text = activeStage.text;
            notificationBar.actions = activeStage.actions;
            notificationBar.build();
        }
        // Zero-sized and draws nothing. It exists so onUpdate runs each frame while the stage is
        // attached.
        gadget = new Gadget(0, 0, 0, 0, parent) {

            @Override
            public void draw(int x, int y) {
            }

            @Override
            protected void onUpdate() {
                // Move the camera smoothly towards the focus point during the first second of a stage
                if (focusActive) {
                    // Current view centre converted to iso coordinates.
                    float focX = city.iso.absToIsoX(city.iso.view.width / 2, city.iso.view.height / 2);
                    float focY = city.iso.absToIsoY(city.iso.view.width / 2, city.iso.view.height / 2);
                    if ((SystemClock.uptimeMillis() - lastStageChange) / 1000f >= 1f) {
                        focusActive = false;
                    }
                    // Moves 20% of the remaining distance per update. For example, a centre at 10
                    // and a focus at 20 gives 12. The update that crosses one second still applies
                    // this step once.
                    city.focus(focX + (focusX - focX) * 0.2f, focY + (focusY - focY) * 0.2f, focusScale);
                }
                if (activeStage != null && activeStage.update != null) {
                    activeStage.update.run();
                }
            }
        };
    }

    public TutorialBuildMask tutorialBuildMask;

    /**
     * Camera target read by the gadget while focusActive is true.
     */
    float focusX, focusY;
    float focusScale;
    boolean focusActive = false;

    float user_x, user_y, user_z;
    Building user_building;
}
