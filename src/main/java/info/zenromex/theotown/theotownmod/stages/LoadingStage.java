/*
 * Runs the game's one-time startup as a stage. prepare checks the GPU texture limits, loads
 * settings, builds one large world texture from bitmap tiles, generates fonts into it and
 * registers UI frames, nine-patches, icons and sprite strips as indices into that texture. It then
 * loads content, music, sounds, shaders and topics, uploads the texture and pops the stage stack.
 * Results go into static fields of Resources and other singletons, so later stages read them from
 * there. Frame registration depends on the offset and scale currently set on the world image, so
 * the order of those calls matters. A saved crash flag around the upload lets a later launch fall
 * back to low colour depth.
 */
package info.zenromex.theotown.theotownmod.stages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.InAppHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draftloader.ContentLoader;
import info.zenromex.theotown.theotownmod.draftloader.Generator;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Constants;
import info.zenromex.theotown.theotownmod.resources.Contents;
import info.zenromex.theotown.theotownmod.resources.Features;
import info.zenromex.theotown.theotownmod.resources.MusicBox;
import info.zenromex.theotown.theotownmod.resources.OrientationManager;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SampleCityStore;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.ShaderRepository;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.resources.TaskManager;
import info.zenromex.theotown.theotownmod.resources.TopicManager;
import info.zenromex.theotown.theotownmod.resources.WinterManager;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.AbstractBitmapTextureSource;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Texture;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.TiledTextureSource;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;
import info.zenromex.theotown.theotownmod.ui.TextField;
import info.zenromex.theotown.theotownmod.util.CharCollector;
import info.zenromex.theotown.theotownmod.util.Files;
import info.zenromex.theotown.theotownmod.util.FontGenerator;
import info.zenromex.theotown.theotownmod.util.UnpackedInputStream;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A stage that does all its work in prepare. enter, leave and drop are empty. update only clears
 * the screen and forwards to the stack while stages remain.
 */
public final class LoadingStage extends Stage {

    /**
     * Game context used for resource streams, the Android context, translation and the engine. It
     * is set once by the constructor and read by prepare, getBitmap and the dialog callback.
     */
    Stapel2DGameContext context;

    public LoadingStage(Stapel2DGameContext context) {
        super();

        this.context = context;
    }

    /**
     * Only sets the two setting flags. The texture itself is converted by setColorDepth at the
     * call sites. It is called when the previous launch left the crash flag set and again when the
     * first upload attempt throws.
     */
    private static void enableLowColorDepthMode() {
        Settings.useLowColorDepth = true;
        Settings.useBlur = false;
    }

    /**
     * Returns a lazy source for one tile of the world texture. The resource is opened and decoded
     * only when getBitmap is called, not when prepare builds the tile list, so creating the ten
     * sources decodes nothing.
     */
    private AbstractBitmapTextureSource getBitmap(final int id) {
        return new AbstractBitmapTextureSource() {
            @Override
            public Bitmap getBitmap() {
                // The finally block closes the stream whether decoding succeeds or throws.
                // BitmapFactory returns null rather than throwing when the data cannot be decoded,
                // and that null is passed on to the caller.
                UnpackedInputStream input = new UnpackedInputStream(context.openStream(id));
                try {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    Files.closeQuietly(input);
                }
            }

            @Override
            protected int getWidth() {
                // A fixed size, reported without decoding. It matches the 1024-pixel grid on which
                // prepare places every tile, and the same value is used for the height below.
                return 1024;
            }

            @Override
            protected int getHeight() {
                return 1024;
            }
        };
    }

    /**
     * Builds three fonts (small, default and big) into the world texture from the characters the
     * game needs. Each font is placed after the previous one by advancing an offset by that font's
     * actualHeight. It must run after Resources.TEXTURE_WORLD and Resources.skin exist, as prepare
     * arranges, because it reads the texture size and writes the fonts into the skin.
     */
    private void loadFonts(TiledTextureSource texture) {
        // The base character set, collected from the context by CharCollector. Characters saved as
        // missing from an earlier run are appended to it below.
        String requiredChars = CharCollector.collect(context);
        Skin skin = Resources.skin;

        // Example: requiredChars "abc" and saved missingChars "cd". 'c' is already present and is
        // dropped, so missingChars becomes "d", it is logged, and requiredChars becomes "abcd".
        // When every saved character is already present, nothing is logged and requiredChars is
        // unchanged.
        if (!Settings.missingChars.isEmpty()) {
            // A local copy is needed because the setting is cleared next and then rebuilt from
            // this copy.
            String missingChars = Settings.missingChars;
            // Reset for next try
            Settings.missingChars = "";

            for (int i = 0; i < missingChars.length(); i++) {
                char c = missingChars.charAt(i);
                // Keeps only characters not yet in the required set, so nothing already covered is
                // appended twice.
                if (requiredChars.indexOf(c) < 0) {
                    Settings.missingChars += Character.toString(c);
                }
            }
            // Logged only when something remains after filtering, so a fully covered retry sends
            // no analytics event.
            if (!Settings.missingChars.isEmpty()) {
                Analytics.instance.logEvent("Font loader", "Missing chars: " + Settings.missingChars, "");
            }
            requiredChars += Settings.missingChars;
        }

        // One generator is reused for all three sizes. Scale and target texture are set once;
        // size, offset and style change between the generateFont calls.
        FontGenerator gen = new FontGenerator("sans-serif-light", requiredChars);

        // The fonts are laid out against the full world texture dimensions, not a single tile.
        int texWidth = Resources.TEXTURE_WORLD.width;
        int texHeight = Resources.TEXTURE_WORLD.height;

        // This half scale is set once and therefore applies to all three fonts.
        gen.scaleX = 0.5f;
        gen.scaleY = 0.5f;
        gen.texture = Resources.TEXTURE_WORLD;
        gen.size = 18;
        // The small font starts at offset 0 and uses style 1. The default and big fonts use style
        // 0, which is set before the default font and left unchanged for the big one.
        gen.setOffset(0);
        gen.style = 1;
        skin.fontSmall = gen.generateFont(texture, texWidth, texHeight);
        // Each font starts at the sum of the heights of the fonts before it. Example: if small
        // reports actualHeight 30 and default 40, default starts at 30 and big at 70, and the
        // logged offset is 70 plus big's height.
        int offset = gen.actualHeight;

        gen.size = 24;
        gen.setOffset(offset);
        gen.style = 0;
        skin.fontDefault = gen.generateFont(texture, texWidth, texHeight);
        offset += gen.actualHeight;

        gen.size = 36;
        gen.setOffset(offset);
        skin.fontBig = gen.generateFont(texture, texWidth, texHeight);
        offset += gen.actualHeight;

        // Diagnostic only. The x, y and width are fixed values and the height is the accumulated
        // offset. x 2049 with width 1022 falls inside the column from 2048 to 3071 that prepare
        // leaves without a bitmap tile.
        Log.i(getClass().getSimpleName(),
                String.format(
                        "Font coverage: (%d, %d, %d, %d) by %d chars",
                        2049, 0, 1022, offset,
                        requiredChars.length()));
    }

    /**
     * Copies the raw resource to the file only when no file exists there yet, so an existing file
     * is never overwritten.
     */
    private void replaceWithIfNew(File file, int id) {
        if (!file.exists()) {
            Files.copyFile(id, file, context.context.getResources());
        }
    }

    @Override
    public void prepare() {
        // A one-element array receives the glGetIntegerv result. It is reused for both queries, so
        // the first value is copied out before the second call overwrites it. Both calls read from
        // the current OpenGL ES context.
        int[] maxTextureSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        Constants.MAX_TEXTURE_SIZE = maxTextureSize[0];

        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, maxTextureSize, 0);
        Constants.MAX_TEXTURE_UNITS = maxTextureSize[0];

        Log.i(getClass().getSimpleName(), String.format("Max texture size on this system is %dx%d", Constants.MAX_TEXTURE_SIZE, Constants.MAX_TEXTURE_SIZE));
        Log.i(getClass().getSimpleName(), String.format("Max number of texture units is %d", Constants.MAX_TEXTURE_UNITS));
        Analytics analytics = Analytics.instance;
        // The user property is set only when that analytics member is present. The logEvent call
        // below is made regardless.
        if (analytics.fb != null) {
            analytics.fb.setUserProperty("maxTextureSize", String.valueOf(Constants.MAX_TEXTURE_SIZE));
        }

        // Sizes are converted from bytes to megabytes by integer division, so 268435456 bytes logs
        // as 256MB.
        Log.i(getClass().getSimpleName(), "Max heap size is " + (Runtime.getRuntime().maxMemory() / 1024L / 1024L) + "MB");
        Log.i(getClass().getSimpleName(), "Engine consumes " + (context.engine.getMemoryConsumption() / 1024L / 1024L) + "MB");

        Analytics.instance.logEvent("Max texture size", "Size: " + Constants.MAX_TEXTURE_SIZE, "Units: " + Constants.MAX_TEXTURE_UNITS);

        // Hard requirements. Below 2048 nothing loads. From 2048 to 4095 the four-page layout is
        // used, which needs at least 4 texture units. Example: 2048 with 8 units passes, 2048 with
        // 2 units throws, and 4096 passes with any unit count.
        if (Constants.MAX_TEXTURE_SIZE < 2048) {
            throw new RuntimeException("Texture size " + Constants.MAX_TEXTURE_SIZE + " is too small for TT!");
        }
        if (Constants.MAX_TEXTURE_SIZE < 4096 &&  Constants.MAX_TEXTURE_UNITS < 4) {
            throw new RuntimeException("Texture unit count " + Constants.MAX_TEXTURE_UNITS + " is too small for TT in not single mode!");
        }

        // Load settings first (some properties are required to load the textures)
        Settings.load(context.context);
        OrientationManager.getInstance().apply();

        // Load task manager
        TaskManager.getInstance().init(context.context);
        Features.getInstance().init(context.context);

        // Load textures
        Resources.SINGLE_TEXTURE_MODE = Constants.MAX_TEXTURE_SIZE >= 4096;

        TiledTextureSource texture;
        // At 4096 or more, one 4096x4096 page holds the layout. Otherwise four 2048x2048 pages are
        // used, which give the same total area: 4 × 2048² = 4096².
        if (Resources.SINGLE_TEXTURE_MODE) {
            texture = new TiledTextureSource(4096, 4096, 1);
        } else {
            texture = new TiledTextureSource(2048, 2048, 4);
        }

        context.context.getResources();
        // Ten tiles are placed at 1024-pixel steps. The columns at x 0 and 1024 are filled down to
        // y 3072, and the column at x 3072 is filled only at y 0 and 1024. The column at x 2048
        // gets no tile. The numeric ids are passed straight to context.openStream.
        texture.addSource(getBitmap(2131165307), 0, 0);
        texture.addSource(getBitmap(2131165311), 1024, 0);
        texture.addSource(getBitmap(2131165308), 0, 1024);
        texture.addSource(getBitmap(2131165312), 1024, 1024);
        texture.addSource(getBitmap(2131165313), 1024, 2048);
        texture.addSource(getBitmap(2131165315), 3072, 0);
        texture.addSource(getBitmap(2131165316), 3072, 1024);
        texture.addSource(getBitmap(2131165314), 1024, 3072);
        texture.addSource(getBitmap(2131165309), 0, 2048);
        texture.addSource(getBitmap(2131165310), 0, 3072);

        // The texture only wraps the tiled source at this point. Upload happens later in
        // engine.loadTexture, after every frame is registered.
        Resources.TEXTURE_WORLD = new Texture(texture);
        Resources.IMAGE_WORLD = new Image(Resources.TEXTURE_WORLD);

        // A zero-sized frame is added before any other, so every frame registered later gets an
        // index after it.
        Resources.IMAGE_WORLD.addFrame(0, 0, 0, 0);

        // The skin must exist before loadFonts, which writes fontSmall, fontDefault and fontBig
        // into Resources.skin.
        Resources.skin = new Skin();
        Resources.skin.img = Resources.IMAGE_WORLD;

        // Fonts are generated before any nine-patch or icon is registered.
        loadFonts(texture);

        // Derive skin from image
        {
            Image img = Resources.IMAGE_WORLD;
            Skin skin = Resources.skin;
            skin.colorFontDefault = Colors.BLACK;
            skin.colorDefault = Colors.WHITE;

            // Offset and scale stay set on the image and affect every nine-patch added until they
            // are changed. The skin parts use offset 3072 at half scale, npRect alone uses scale
            // 1, and the offset is reset to 0 so the next block starts from a known state.
            img.setOffset(3072);
            img.setScale(0.5f, 0.5f);

            // Skin nine-patches sit on a 30-pixel grid (x 0, 30, 60, 90 and up to 270, y 0, 30 or
            // 60). npWindow uses a 20-pixel border size where the others use 10.
            skin.npPanel = img.addNinePatch(0, 0, 10, 10);
            skin.npButtonDefault = img.addNinePatch(30, 0, 10, 10);
            skin.npButtonDown = img.addNinePatch(60, 0, 10, 10);
            skin.npButtonMarked = img.addNinePatch(60, 30, 10, 10);
            skin.npWindow = img.addNinePatch(90, 0, 20, 20);

            skin.npWhiteSpace = img.addNinePatch(180, 0, 10, 10);
            skin.npListItemDefault = img.addNinePatch(210, 0, 10, 10);
            skin.npListItemSelected = img.addNinePatch(240, 0, 10, 10);
            skin.npListBox = img.addNinePatch(270, 0, 10, 10);
            skin.npProgressBar = img.addNinePatch(180, 60, 10, 10);
            skin.npProgressBarFilled = img.addNinePatch(210, 60, 10, 10);
            img.setScale(1, 1);
            skin.npRect = img.addNinePatch(40, 30, 3, 3);
            img.setOffset(0);
        }

        // The same offset 3072 and half scale are set again for the remaining nine-patches and
        // frames from that region. The reset at the end of the block above makes this explicit
        // setting necessary.
        Resources.IMAGE_WORLD.setOffset(3072);
        Resources.IMAGE_WORLD.setScale(0.5f, 0.5f);
        Resources.NP_GROUPBOX = Resources.IMAGE_WORLD.addNinePatch(150, 0, 10, 10);
        Resources.NP_UI_PAUSE = Resources.IMAGE_WORLD.addNinePatch(150, 30, 10, 10);
        Resources.NP_SIDEBAR = Resources.IMAGE_WORLD.addNinePatch(180, 30, 10, 10);
        Resources.NP_STATUSBAR = Resources.IMAGE_WORLD.addNinePatch(210, 30, 10, 10);
        Resources.NP_TOOLSELECTOR_RIGHT = Resources.IMAGE_WORLD.addNinePatch(300, 0, 10, 10);
        Resources.NP_TOOLSELECTOR_BOTTOM = Resources.IMAGE_WORLD.addNinePatch(330, 0, 10, 10);
        Resources.NP_TOOLSELECTOR_LEFT = Resources.IMAGE_WORLD.addNinePatch(120, 60, 10, 10);
        Resources.NP_TOOLSELECTOR_TOP = Resources.IMAGE_WORLD.addNinePatch(150, 60, 10, 10);
        Resources.NP_PANEL_FRAMED = Resources.IMAGE_WORLD.addNinePatch(300, 30, 10, 10);
        Resources.NP_STATUSBAR_BUTTON = Resources.IMAGE_WORLD.addNinePatch(330, 30, 10, 10);
        Resources.NP_NOTIFICATION_BAR = Resources.IMAGE_WORLD.addNinePatch(0, 90, 24, 24);
        Resources.NP_NOTIFICATION_BAR_BUTTON = Resources.IMAGE_WORLD.addNinePatch(30, 60, 10, 10);
        Resources.NP_TUTORIAL_MARK = Resources.IMAGE_WORLD.addNinePatch(60, 60, 10, 10);
        Resources.NP_TUTORIAL_UNMARK = Resources.IMAGE_WORLD.addNinePatch(90, 60, 10, 10);

        // These frames are still registered with offset 3072 and half scale. The icons after the
        // reset below are not.
        Resources.FRAME_CHECKBOX_OFF = Resources.IMAGE_WORLD.addFrame(240, 30, 30, 30);
        Resources.FRAME_CHECKBOX_ON = Resources.IMAGE_WORLD.addFrame(270, 30, 30, 30);
        Resources.FRAME_RECT = Resources.IMAGE_WORLD.addFrame(53, 31, 6, 6);
        Resources.FRAME_LOGO_THEOTOWN = Resources.IMAGE_WORLD.addFrame(0, 928, 384, 96);
        Resources.FRAME_CLOSE_BUTTON = Resources.IMAGE_WORLD.addFrame(240, 60, 52, 52);
        Resources.FRAME_HALO = Resources.IMAGE_WORLD.addFrame(293, 61, 50, 50, 12, 12);
        Resources.FRAME_SHOPITEM_BACKGROUND = Resources.IMAGE_WORLD.addFrame(368, 0, 272, 160);
        Resources.FRAME_GRADIENT_Y = Resources.IMAGE_WORLD.addFrame(0, 30, 20, 20);
        Resources.FRAME_GRADIENT_X = Resources.IMAGE_WORLD.addFrame(20, 30, 20, 20);
        Resources.ICON_ROCKETAIMTOOL = Resources.IMAGE_WORLD.addFrame(52, 162, 52, 52);
        Resources.ICON_INHABITANTS = Resources.IMAGE_WORLD.addFrame(104, 162, 52, 52);

        // Back to offset 0 and scale 1 for the 26x26 icons. They lie on a 26-pixel grid, e.g. x 0,
        // 26, 52 and y 527, 553, 579, so each step of 26 is the next cell.
        Resources.IMAGE_WORLD.setScale(1.0f, 1.0f);
        Resources.IMAGE_WORLD.setOffset(0);

        Resources.ICON_BUILD = Resources.IMAGE_WORLD.addFrame(0, 527, 26, 26);
        Resources.ICON_RESIDENTIAL = Resources.IMAGE_WORLD.addFrame(0, 553, 26, 26);
        Resources.ICON_COMMERCIAL = Resources.IMAGE_WORLD.addFrame(0, 579, 26, 26);
        Resources.ICON_INDUSTRIAL = Resources.IMAGE_WORLD.addFrame(0, 605, 26, 26);
        Resources.ICON_RESIDENTIAL_LVL2 = Resources.IMAGE_WORLD.addFrame(416, 787, 26, 26);
        Resources.ICON_COMMERCIAL_LVL2 = Resources.IMAGE_WORLD.addFrame(338, 813, 26, 26);
        Resources.ICON_INDUSTRIAL_LVL2 = Resources.IMAGE_WORLD.addFrame(364, 813, 26, 26);
        Resources.ICON_FARM = Resources.IMAGE_WORLD.addFrame(390, 813, 26, 26);
        Resources.ICON_HARBOR = Resources.IMAGE_WORLD.addFrame(416, 813, 26, 26);

        Resources.ICON_OK = Resources.IMAGE_WORLD.addFrame(26, 553, 26, 26);
        Resources.ICON_CANCEL = Resources.IMAGE_WORLD.addFrame(26, 579, 26, 26);
        Resources.ICON_REMOVE = Resources.IMAGE_WORLD.addFrame(26, 605, 26, 26);
        Resources.ICON_ROAD = Resources.IMAGE_WORLD.addFrame(52, 553, 26, 26);
        Resources.ICON_ROAD_SMALL = Resources.IMAGE_WORLD.addFrame(52, 579, 26, 26);
        Resources.ICON_PARK = Resources.IMAGE_WORLD.addFrame(52, 605, 26, 26);
        Resources.ICON_PUBLIC = Resources.IMAGE_WORLD.addFrame(78, 553, 26, 26);
        Resources.ICON_LOAD = Resources.IMAGE_WORLD.addFrame(78, 579, 26, 26);
        Resources.ICON_SAVE = Resources.IMAGE_WORLD.addFrame(78, 605, 26, 26);
        Resources.ICON_MAP = Resources.IMAGE_WORLD.addFrame(104, 553, 26, 26);
        Resources.ICON_PAUSE = Resources.IMAGE_WORLD.addFrame(104, 579, 26, 26);
        Resources.ICON_PLAY = Resources.IMAGE_WORLD.addFrame(104, 605, 26, 26);
        Resources.ICON_PLAYFAST = Resources.IMAGE_WORLD.addFrame(0, 631, 26, 26);
        Resources.ICON_CLOSE = Resources.IMAGE_WORLD.addFrame(26, 631, 26, 26);

        Resources.ICON_TRANSPORT = Resources.IMAGE_WORLD.addFrame(52, 631, 26, 26);
        Resources.ICON_SETTINGS = Resources.IMAGE_WORLD.addFrame(78, 631, 26, 26);
        Resources.ICON_MENU = Resources.IMAGE_WORLD.addFrame(104, 631, 26, 26);

        Resources.ICON_FORWARD = Resources.IMAGE_WORLD.addFrame(0, 657, 26, 26);
        Resources.ICON_BACKWARD = Resources.IMAGE_WORLD.addFrame(26, 657, 26, 26);
        Resources.ICON_RESET = Resources.IMAGE_WORLD.addFrame(52, 657, 26, 26);
        Resources.ICON_RANDOM = Resources.IMAGE_WORLD.addFrame(78, 657, 26, 26);
        // The one 32x32 icon in this run, at the same offset 0 and scale 1 as its 26x26
        // neighbours.
        Resources.ICON_WIZARD = Resources.IMAGE_WORLD.addFrame(288, 736, 32, 32);
        Resources.ICON_WATER = Resources.IMAGE_WORLD.addFrame(104, 657, 26, 26);
        
        Resources.ICON_ENERGY = Resources.IMAGE_WORLD.addFrame(130, 553, 26, 26);
        Resources.ICON_MEDIC = Resources.IMAGE_WORLD.addFrame(130, 579, 26, 26);
        Resources.ICON_POLICE = Resources.IMAGE_WORLD.addFrame(130, 605, 26, 26);
        Resources.ICON_FIREDEPARTMENT = Resources.IMAGE_WORLD.addFrame(130, 631, 26, 26);
        Resources.ICON_EDUCATION = Resources.IMAGE_WORLD.addFrame(130, 657, 26, 26);
        
        Resources.ICON_ZONES = Resources.IMAGE_WORLD.addFrame(156, 553, 26, 26);
        Resources.ICON_CAMERA = Resources.IMAGE_WORLD.addFrame(156, 579, 26, 26);
        Resources.ICON_TRASH = Resources.IMAGE_WORLD.addFrame(156, 605, 26, 26);
        Resources.ICON_DEBUGINFO = Resources.IMAGE_WORLD.addFrame(156, 631, 26, 26);
        Resources.ICON_AWARD = Resources.IMAGE_WORLD.addFrame(156, 657, 26, 26);
        
        Resources.ICON_MUSIC = Resources.IMAGE_WORLD.addFrame(0, 683, 26, 26);
        Resources.ICON_CITY = Resources.IMAGE_WORLD.addFrame(26, 683, 26, 26);
        Resources.ICON_MONEY = Resources.IMAGE_WORLD.addFrame(52, 683, 26, 26);
        Resources.ICON_INFO = Resources.IMAGE_WORLD.addFrame(78, 683, 26, 26);
        Resources.ICON_PLAYFASTFAST = Resources.IMAGE_WORLD.addFrame(104, 683, 26, 26);
        Resources.ICON_LOCATE = Resources.IMAGE_WORLD.addFrame(130, 683, 26, 26);
        Resources.ICON_TERRAIN = Resources.IMAGE_WORLD.addFrame(156, 683, 26, 26);

        Resources.ICON_LAND = Resources.IMAGE_WORLD.addFrame(0, 709, 26, 26);
        Resources.ICON_RIVER = Resources.IMAGE_WORLD.addFrame(26, 709, 26, 26);
        Resources.ICON_TREE = Resources.IMAGE_WORLD.addFrame(52, 709, 26, 26);
        Resources.ICON_TURN_RIGHT = Resources.IMAGE_WORLD.addFrame(78, 709, 26, 26);
        Resources.ICON_TURN_LEFT = Resources.IMAGE_WORLD.addFrame(104, 709, 26, 26);
        Resources.ICON_UPGRADE = Resources.IMAGE_WORLD.addFrame(156, 709, 26, 26);
        Resources.ICON_SPORTS = Resources.IMAGE_WORLD.addFrame(182, 709, 26, 26);
        
        Resources.ICON_ALERT = Resources.IMAGE_WORLD.addFrame(182, 683, 26, 26);
        Resources.ICON_CALL_FIREDEPARTMENT = Resources.IMAGE_WORLD.addFrame(182, 657, 26, 26);
        Resources.ICON_CALL_MEDIC = Resources.IMAGE_WORLD.addFrame(312, 794, 26, 26);
        Resources.ICON_CALL_POLICE = Resources.IMAGE_WORLD.addFrame(208, 820, 26, 26);
        Resources.ICON_SMALL_MAP = Resources.IMAGE_WORLD.addFrame(182, 631, 26, 26);
        Resources.ICON_MIDDLE_MAP = Resources.IMAGE_WORLD.addFrame(208, 631, 26, 26);
        Resources.ICON_BIG_MAP = Resources.IMAGE_WORLD.addFrame(208, 657, 26, 26);
        Resources.ICON_HUGE_MAP = Resources.IMAGE_WORLD.addFrame(208, 683, 26, 26);

        Resources.ICON_GAMEMODE_EASY = Resources.IMAGE_WORLD.addFrame(208, 709, 26, 26);
        Resources.ICON_GAMEMODE_MIDDLE = Resources.IMAGE_WORLD.addFrame(234, 709, 26, 26);
        Resources.ICON_GAMEMODE_HARD = Resources.IMAGE_WORLD.addFrame(260, 709, 26, 26);
        Resources.ICON_GAMEMODE_SANDBOX = Resources.IMAGE_WORLD.addFrame(286, 709, 26, 26);
        Resources.ICON_RELIGION = Resources.IMAGE_WORLD.addFrame(312, 709, 26, 26);

        Resources.ICON_CATASTROPHES = Resources.IMAGE_WORLD.addFrame(364, 709, 26, 26);
        Resources.ICON_DISASTER_FIRE = Resources.IMAGE_WORLD.addFrame(390, 709, 26, 26);
        Resources.ICON_DISASTER_METEOR = Resources.IMAGE_WORLD.addFrame(416, 709, 26, 26);
        Resources.ICON_DISASTER_EARTHQUAKE = Resources.IMAGE_WORLD.addFrame(338, 735, 26, 26);
        Resources.ICON_DISASTER_ILLNESS = Resources.IMAGE_WORLD.addFrame(364, 735, 26, 26);
        Resources.ICON_DISASTER_FLOODING = Resources.IMAGE_WORLD.addFrame(390, 735, 26, 26);
        Resources.ICON_DISASTER_GODZILLA = Resources.IMAGE_WORLD.addFrame(416, 735, 26, 26);
        Resources.ICON_DISASTER_NUKE = Resources.IMAGE_WORLD.addFrame(390, 787, 26, 26);
        Resources.ICON_DISASTER_TORNADO = Resources.IMAGE_WORLD.addFrame(338, 839, 26, 26);
        Resources.ICON_DISASTER_RIOT = Resources.IMAGE_WORLD.addFrame(234, 820, 26, 26);
        Resources.ICON_DISASTER_UFO = Resources.IMAGE_WORLD.addFrame(182, 605, 26, 26);

        Resources.ICON_NOISE = Resources.IMAGE_WORLD.addFrame(338, 761, 26, 26);
        Resources.ICON_POLLUTION = Resources.IMAGE_WORLD.addFrame(364, 761, 26, 26);
        Resources.ICON_PUBLICTRANSPORT = Resources.IMAGE_WORLD.addFrame(390, 761, 26, 26);
        Resources.ICON_LOAN = Resources.IMAGE_WORLD.addFrame(416, 761, 26, 26);
        Resources.ICON_LOAN_TAKE = Resources.IMAGE_WORLD.addFrame(338, 787, 26, 26);
        Resources.ICON_LOAD_PAYBACK = Resources.IMAGE_WORLD.addFrame(364, 787, 26, 26);

        Resources.ICON_UNTOUCHABLE = Resources.IMAGE_WORLD.addFrame(364, 839, 26, 26);
        Resources.ICON_LOCKED = Resources.IMAGE_WORLD.addFrame(390, 839, 26, 26);
        Resources.ICON_RATING = Resources.IMAGE_WORLD.addFrame(416, 839, 26, 26);

        Resources.ICON_EDUCATION_LOW = Resources.IMAGE_WORLD.addFrame(208, 768, 26, 26);
        Resources.ICON_EDUCATION_HIGH = Resources.IMAGE_WORLD.addFrame(234, 768, 26, 26);
        Resources.ICON_DENSITY = Resources.IMAGE_WORLD.addFrame(260, 768, 26, 26);
        Resources.ICON_HAPPINESS = Resources.IMAGE_WORLD.addFrame(286, 768, 26, 26);
        Resources.ICON_LEVEL = Resources.IMAGE_WORLD.addFrame(312, 768, 26, 26);

        Resources.ICON_MAP_SCREENSHOT = Resources.IMAGE_WORLD.addFrame(208, 794, 26, 26);
        Resources.ICON_SAVE_AND_CLOSE = Resources.IMAGE_WORLD.addFrame(234, 794, 26, 26);
        Resources.ICON_PREVIOUS = Resources.IMAGE_WORLD.addFrame(260, 794, 26, 26);
        Resources.ICON_NEXT = Resources.IMAGE_WORLD.addFrame(286, 794, 26, 26);
        Resources.ICON_EDIT = Resources.IMAGE_WORLD.addFrame(260, 820, 26, 26);

        Resources.ICON_COPY = Resources.IMAGE_WORLD.addFrame(26, 527, 26, 26);
        Resources.ICON_TRAFFIC_LIGHTS_ON = Resources.IMAGE_WORLD.addFrame(52, 527, 26, 26);
        Resources.ICON_TRAFFIC_LIGHTS_OFF = Resources.IMAGE_WORLD.addFrame(78, 527, 26, 26);
        Resources.ICON_WASTE_DISPOSAL = Resources.IMAGE_WORLD.addFrame(104, 527, 26, 26);
        Resources.ICON_DECORATION = Resources.IMAGE_WORLD.addFrame(130, 527, 26, 26);
        Resources.ICON_MILITARY = Resources.IMAGE_WORLD.addFrame(156, 527, 26, 26);
        Resources.ICON_RANK = Resources.IMAGE_WORLD.addFrame(182, 527, 26, 26);
        Resources.ICON_AUTOROAD = Resources.IMAGE_WORLD.addFrame(208, 527, 26, 26);

        Resources.ICON_PLUS = Resources.IMAGE_WORLD.addFrame(182, 553, 26, 26);
        Resources.ICON_MINUS = Resources.IMAGE_WORLD.addFrame(208, 553, 26, 26);

        Resources.ICON_FEATURES = Resources.IMAGE_WORLD.addFrame(182, 579, 26, 26);
        Resources.ICON_AIRPORT = Resources.IMAGE_WORLD.addFrame(208, 579, 26, 26);
        Resources.ICON_ROAD_GROUND = Resources.IMAGE_WORLD.addFrame(234, 683, 26, 26);
        Resources.ICON_ROAD_BRIDGE = Resources.IMAGE_WORLD.addFrame(260, 683, 26, 26);
        Resources.ICON_ROAD_AIR = Resources.IMAGE_WORLD.addFrame(286, 683, 26, 26);
        Resources.ICON_ROAD_UP = Resources.IMAGE_WORLD.addFrame(312, 683, 26, 26);
        Resources.ICON_ROAD_DOWN = Resources.IMAGE_WORLD.addFrame(338, 683, 26, 26);

        Resources.ICON_STATISTICS = Resources.IMAGE_WORLD.addFrame(208, 605, 26, 26);
        Resources.ICON_RED_BUTTON = Resources.IMAGE_WORLD.addFrame(364, 683, 26, 26);
        Resources.ICON_DIAMOND = Resources.IMAGE_WORLD.addFrame(390, 683, 26, 26);
        // ICON_DIAMOND_SMALL uses the same source rectangle as ICON_DIAMOND, registered a second
        // time at half scale. Scale is restored to 1 right after, so the icons that follow are
        // unaffected.
        Resources.IMAGE_WORLD.setScale(0.5f, 0.5f);
        Resources.ICON_DIAMOND_SMALL = Resources.IMAGE_WORLD.addFrame(390, 683, 26, 26);
        Resources.IMAGE_WORLD.setScale(1.0f, 1.0f);
        Resources.ICON_PLAY_AD_VIDEO = Resources.IMAGE_WORLD.addFrame(416, 683, 26, 26);
        Resources.ICON_REGION = Resources.IMAGE_WORLD.addFrame(234, 657, 26, 26);
        Resources.ICON_UNLOCK = Resources.IMAGE_WORLD.addFrame(260, 657, 26, 26);
        Resources.ICON_CLOCK = Resources.IMAGE_WORLD.addFrame(286, 657, 26, 26);

        Resources.ICON_REMOVE_UNDER = Resources.IMAGE_WORLD.addFrame(312, 657, 26, 26);
        Resources.ICON_SIGN = Resources.IMAGE_WORLD.addFrame(338, 657, 26, 26);
        Resources.ICON_PLAYSLOW = Resources.IMAGE_WORLD.addFrame(364, 657, 26, 26);
        Resources.ICON_SINGLELANE = Resources.IMAGE_WORLD.addFrame(390, 657, 26, 26);

        Resources.ICON_NEIGHBORHOOD_COMMERCIAL = Resources.IMAGE_WORLD.addFrame(416, 657, 26, 26);
        Resources.ICON_ROADAUTOJOIN = Resources.IMAGE_WORLD.addFrame(234, 631, 26, 26);

        Resources.ICON_WEATHER_SUNNY = Resources.IMAGE_WORLD.addFrame(260, 631, 26, 26);
        Resources.ICON_WEATHER_RAINY = Resources.IMAGE_WORLD.addFrame(286, 631, 26, 26);
        Resources.ICON_WEATHER_LIGHTING = Resources.IMAGE_WORLD.addFrame(312, 631, 26, 26);

        Resources.ICON_CENTER = Resources.IMAGE_WORLD.addFrame(338, 631, 26, 26);

        // Quarter scale for the two 64x64 frames only. It is reset to 1 before the 64x32 tool
        // icons.
        Resources.IMAGE_WORLD.setScale(0.25f, 0.25f);

        Resources.ICON_ACHIEVEMENTS = Resources.IMAGE_WORLD.addFrame(320, 960, 64, 64);
        Resources.ICON_LEADERBOARDS = Resources.IMAGE_WORLD.addFrame(320, 896, 64, 64);

        Resources.IMAGE_WORLD.setScale(1, 1);

        Resources.ICON_BUS_STOP = Resources.IMAGE_WORLD.addFrame(448, 688, 64, 32);
        Resources.ICON_PIPE = Resources.IMAGE_WORLD.addFrame(448, 720, 64, 32);
        Resources.ICON_WIRE = Resources.IMAGE_WORLD.addFrame(448, 752, 64, 32);
        Resources.ICON_REMOVE_ANY = Resources.IMAGE_WORLD.addFrame(448, 784, 64, 32);
        Resources.ICON_REMOVE_PIPE = Resources.IMAGE_WORLD.addFrame(448, 816, 64, 32);
        Resources.ICON_REMOVE_ZONE = Resources.IMAGE_WORLD.addFrame(448, 848, 62, 32);

        // ICON_EYE is set here from the offset-3072 region at quarter scale and then assigned
        // again at offset 0 and scale 1 below. Only the second frame index remains in the field.
        Resources.IMAGE_WORLD.setOffset(3072);
        Resources.IMAGE_WORLD.setScale(0.25f, 0.25f);

        Resources.ICON_EYE = Resources.IMAGE_WORLD.addFrame(0, 162, 52, 52);

        Resources.IMAGE_WORLD.setOffset(0);
        Resources.IMAGE_WORLD.setScale(1, 1);

        Resources.ICON_EYE = Resources.IMAGE_WORLD.addFrame(130, 683, 26, 26);

        // Zone tiles are 32x16 cells on a 32-pixel grid in rows 0 and 16. All of them pass the
        // same trailing 0 and 8.
        Resources.FRAME_RESIDENTIAL_ZONE = Resources.IMAGE_WORLD.addFrame(320, 0, 32, 16, 0, 8);
        Resources.FRAME_COMMERCIAL_ZONE = Resources.IMAGE_WORLD.addFrame(352, 0, 32, 16, 0, 8);
        Resources.FRAME_INDUSTRIAL_ZONE = Resources.IMAGE_WORLD.addFrame(384, 0, 32, 16, 0, 8);

        Resources.FRAME_RESIDENTIAL_LVL2_ZONE = Resources.IMAGE_WORLD.addFrame(320, 16, 32, 16, 0, 8);
        Resources.FRAME_COMMERCIAL_LVL2_ZONE = Resources.IMAGE_WORLD.addFrame(352, 16, 32, 16, 0, 8);
        Resources.FRAME_INDUSTRIAL_LVL2_ZONE = Resources.IMAGE_WORLD.addFrame(384, 16, 32, 16, 0, 8);
        Resources.FRAME_FARM_ZONE = Resources.IMAGE_WORLD.addFrame(416, 16, 32, 16, 0, 8);
        Resources.FRAME_HARBOR_ZONE = Resources.IMAGE_WORLD.addFrame(448, 16, 32, 16, 0, 8);

        Resources.FRAME_MILITARY_ZONE = Resources.IMAGE_WORLD.addFrame(384, 3099, 32, 16, 0, 8);
        Resources.FRAME_OTHER_ZONE = Resources.IMAGE_WORLD.addFrame(416, 0, 32, 16, 0, 8);
        Resources.FRAME_DESTROYED_ZONE = Resources.IMAGE_WORLD.addFrame(224, 0, 32, 16, 0, 8);
        Resources.FRAME_REMOVE_TILE = Resources.IMAGE_WORLD.addFrame(448, 0, 32, 16, 0, 8);
        Resources.FRAME_BLANK_TILE = Resources.IMAGE_WORLD.addFrame(480, 0, 32, 16, 0, 8);

        // Four 16x16 frames whose indices are not stored. If frame indices are consecutive, as the
        // use of FRAME_RAIN + 1 below assumes, they directly follow FRAME_BLANK_TILE. The last two
        // pass -16 where the first two pass 0.
        Resources.IMAGE_WORLD.addFrame(480, 16, 16, 16, 0, 8);
        Resources.IMAGE_WORLD.addFrame(496, 16, 16, 16, -16, 8);
        Resources.IMAGE_WORLD.addFrame(480, 0, 16, 16, 0, 8);
        Resources.IMAGE_WORLD.addFrame(496, 0, 16, 16, -16, 8);

        Resources.FRAME_CAUSTICS1 = Resources.IMAGE_WORLD.addFrame(0, 256, 64, 64);

        // addStrip returns a single index for a run of frames. Later code, such as the PEOPLE_
        // constants, counts from that index.
        Resources.FRAME_TOOLMARK = Resources.IMAGE_WORLD.addStrip(0, 224, 512, 32, 16, 32, 8);
        Resources.FRAME_CONSTRUCTION_TILE = Resources.IMAGE_WORLD.addStrip(512, 256, 128, 32, 32, 4, 24);

        Resources.FRAME_REGION_BORDER = Resources.IMAGE_WORLD.addFrame(352, 96, 64, 48);

        // Status markers are 32x32 frames along y 192 at 32-pixel steps, each passing 16 and 16.
        // FRAME_ZONE_GARBAGE alone comes from a different row.
        Resources.FRAME_ZONE_NO_ROAD = Resources.IMAGE_WORLD.addFrame(0, 192, 32, 32, 16, 16);
        Resources.FRAME_ZONE_UNHAPPY = Resources.IMAGE_WORLD.addFrame(32, 192, 32, 32, 16, 16);
        Resources.FRAME_ZONE_NO_ENERGY = Resources.IMAGE_WORLD.addFrame(64, 192, 32, 32, 16, 16);
        Resources.FRAME_ZONE_EMPTY = Resources.IMAGE_WORLD.addFrame(96, 192, 32, 32, 16, 16);
        Resources.FRAME_ZONE_NO_WATER = Resources.IMAGE_WORLD.addFrame(128, 192, 32, 32, 16, 16);
        Resources.FRAME_ZONE_NO_COAL = Resources.IMAGE_WORLD.addFrame(160, 192, 32, 32, 16, 16);
        Resources.FRAME_ZONE_OVERLOADED = Resources.IMAGE_WORLD.addFrame(192, 192, 32, 32, 16, 16);
        Resources.FRAME_ZONE_CRIME_GRAFFITI = Resources.IMAGE_WORLD.addFrame(224, 192, 32, 32, 16, 16);
        Resources.FRAME_ZONE_CRIME_BURGLARY = Resources.IMAGE_WORLD.addFrame(256, 192, 32, 32, 16, 16);
        Resources.FRAME_ZONE_CRIME_MURDER = Resources.IMAGE_WORLD.addFrame(288, 192, 32, 32, 16, 16);
        Resources.FRAME_ZONE_CRIME_RIOT = Resources.IMAGE_WORLD.addFrame(320, 192, 32, 32, 16, 16);
        Resources.FRAME_ZONE_ILLNESS = Resources.IMAGE_WORLD.addFrame(352, 192, 32, 32, 16, 16);
        Resources.FRAME_ZONE_DEATH = Resources.IMAGE_WORLD.addFrame(384, 192, 32, 32, 16, 16);
        Resources.FRAME_ZONE_GARBAGE = Resources.IMAGE_WORLD.addFrame(0, 944, 32, 32, 16, 16);

        // FRAME_PEOPLE is the base index that the PEOPLE_ constants below add 0 to 18 to.
        Resources.FRAME_PEOPLE = Resources.IMAGE_WORLD.addStrip(0, 736, 320, 16, 32, 20, 0);

        Resources.FRAME_LOGO_ZENROMEX_SMALL = Resources.IMAGE_WORLD.addFrame(448, 640, 64, 48);

        // Four alert markers, 31 pixels wide at 31-pixel steps (x 0, 31, 62, 93), all with the
        // same trailing 15 and 37.
        Resources.FRAME_LOCATE_FIRE_ALERT = Resources.IMAGE_WORLD.addFrame(0, 794, 31, 41, 15, 37);
        Resources.FRAME_LOCATE_POLICE_ALERT = Resources.IMAGE_WORLD.addFrame(31, 794, 31, 41, 15, 37);
        Resources.FRAME_LOCATE_MEDIC_ALERT = Resources.IMAGE_WORLD.addFrame(62, 794, 31, 41, 15, 37);
        Resources.FRAME_LOCATE_SWAT_ALERT = Resources.IMAGE_WORLD.addFrame(93, 794, 31, 41, 15, 37);

        // The rain frame is followed by its mirror. The second call starts at x 511 with width
        // -126, covering the same 385 to 511 span reversed. It must stay immediately after
        // FRAME_RAIN, because the next lines address it as FRAME_RAIN + 1.
        Resources.FRAME_RAIN = Resources.IMAGE_WORLD.addFrame(385, 897, 126, 126);
        Resources.IMAGE_WORLD.addFrame(511, 897, -126, 126);
        // Each rain frame is paired with a winter replacement. The winter pair mirrors the same
        // way, from 1921 to 2047 and back.
        WinterManager.registerWinterFrames(Resources.FRAME_RAIN, Resources.IMAGE_WORLD.addFrame(1921, 2049, 126, 126));
        WinterManager.registerWinterFrames(Resources.FRAME_RAIN + 1, Resources.IMAGE_WORLD.addFrame(2047, 2049, -126, 126));

        // The count is set before use so the strip width follows it: 10 × 32 = 320 pixels.
        // Changing the count changes both the width and the frame count passed to addStrip.
        Resources.FRAMES_DESTRUCTION_COUNT = 10;
        Resources.FRAMES_DESTRUCTION = Resources.IMAGE_WORLD.addStrip(0, 976, Resources.FRAMES_DESTRUCTION_COUNT * 32, 32, 48, Resources.FRAMES_DESTRUCTION_COUNT, 40);

        // Credits
        Resources.LOGO_BLAZE = Resources.IMAGE_WORLD.addFrame(0, 768, 26, 26);
        Resources.LOGO_ZENROMEX = Resources.IMAGE_WORLD.addFrame(26, 768, 26, 26);
        Resources.LOGO_THEO = Resources.IMAGE_WORLD.addFrame(52, 768, 26, 26);
        Resources.LOGO_LUCAS = Resources.IMAGE_WORLD.addFrame(78, 768, 26, 26);
        Resources.LOGO_LOBBY = Resources.IMAGE_WORLD.addFrame(104, 768, 26, 26);
        Resources.LOGO_PHOENIX = Resources.IMAGE_WORLD.addFrame(130, 768, 26, 26);
        Resources.LOGO_MAXIME = Resources.IMAGE_WORLD.addFrame(156, 768, 26, 26);
        Resources.LOGO_STAPEL2D = Resources.IMAGE_WORLD.addFrame(182, 768, 26, 26);

        Resources.LOGO_AZULA  = Resources.IMAGE_WORLD.addFrame(0, 848, 26, 26);
        Resources.LOGO_HERNAN  = Resources.IMAGE_WORLD.addFrame(26, 848, 26, 26);
        Resources.LOGO_HAKANUCKUS  = Resources.IMAGE_WORLD.addFrame(52, 848, 26, 26);
        Resources.LOGO_DANIIL  = Resources.IMAGE_WORLD.addFrame(78, 848, 26, 26);
        Resources.LOGO_RONNIE  = Resources.IMAGE_WORLD.addFrame(104, 848, 26, 26);
        Resources.LOGO_Bearbear65  = Resources.IMAGE_WORLD.addFrame(130, 848, 26, 26);
        Resources.LOGO_DUSKO = Resources.IMAGE_WORLD.addFrame(156, 848, 26, 26);

        // Half scale applies only to the two 52x52 logos and is restored to 1 right after.
        Resources.IMAGE_WORLD.setScale(0.5f, 0.5f);
        Resources.LOGO_FACEBOOK = Resources.IMAGE_WORLD.addFrame(0, 874, 52, 52);
        Resources.LOGO_TWITTER = Resources.IMAGE_WORLD.addFrame(52, 874, 52, 52);
        Resources.IMAGE_WORLD.setScale(1.0f, 1.0f);

        // PEOPLE_ constants are fixed offsets from FRAME_PEOPLE. They depend on the strip's frames
        // being numbered consecutively and on the order of figures in the strip. The entries from
        // the garbage collector onward get frames of their own instead of strip offsets.
        Resources.PEOPLE_MINER = Resources.FRAME_PEOPLE + 0;
        Resources.PEOPLE_WORKMAN = Resources.FRAME_PEOPLE + 1;
        Resources.PEOPLE_ROADWORKER = Resources.FRAME_PEOPLE + 2;
        Resources.PEOPLE_WORKER = Resources.FRAME_PEOPLE + 3;
        Resources.PEOPLE_MEDIC = Resources.FRAME_PEOPLE + 4;
        Resources.PEOPLE_LAYWER = Resources.FRAME_PEOPLE + 5;
        Resources.PEOPLE_MECHANIC = Resources.FRAME_PEOPLE + 6;
        Resources.PEOPLE_MANAGER = Resources.FRAME_PEOPLE + 7;
        Resources.PEOPLE_OFFICER = Resources.FRAME_PEOPLE + 8;
        Resources.PEOPLE_JUDGE = Resources.FRAME_PEOPLE + 9;
        Resources.PEOPLE_MAYOR = Resources.FRAME_PEOPLE + 10;
        Resources.PEOPLE_SERVANT = Resources.FRAME_PEOPLE + 11;
        Resources.PEOPLE_MUSICIAN = Resources.FRAME_PEOPLE + 12;
        Resources.PEOPLE_NONE = Resources.FRAME_PEOPLE + 13;
        Resources.PEOPLE_OFFICEWORKER = Resources.FRAME_PEOPLE + 14;
        Resources.PEOPLE_PROSTITUTE = Resources.FRAME_PEOPLE + 15;
        Resources.PEOPLE_GRANDMA_DONT_USE = Resources.FRAME_PEOPLE + 16;
        Resources.PEOPLE_PRIEST = Resources.FRAME_PEOPLE + 17;
        Resources.PEOPLE_WIZARD = Resources.FRAME_PEOPLE + 18;
        Resources.PEOPLE_GARBAGE_COLLECTOR = Resources.IMAGE_WORLD.addFrame(224, 944, 16, 32);
        Resources.PEOPLE_SOLDIER = Resources.IMAGE_WORLD.addFrame(240, 944, 16, 32);
        Resources.PEOPLE_GENERAL = Resources.IMAGE_WORLD.addFrame(256, 944, 16, 32);
        Resources.PEOPLE_RANGER = Resources.IMAGE_WORLD.addFrame(272, 944, 16, 32);
        Resources.PEOPLE_FIREFIGHTER0 = Resources.IMAGE_WORLD.addFrame(288, 944, 16, 32);
        Resources.PEOPLE_FIREFIGHTER1 = Resources.IMAGE_WORLD.addFrame(304, 944, 16, 32);
        // The two teacher frames are 32 wide and sit at x 124 and 172. SWAT is 16 wide at x 156,
        // between them.
        Resources.PEOPLE_TEACHER0 = Resources.IMAGE_WORLD.addFrame(124, 794, 32, 32);
        Resources.PEOPLE_TEACHER1 = Resources.IMAGE_WORLD.addFrame(172, 794, 32, 32);
        Resources.PEOPLE_SWAT = Resources.IMAGE_WORLD.addFrame(156, 794, 16, 32);

        // Sample bitmap and description
        File dir = new File(Resources.getPluginDir(), "sample");
        // The directory is created if missing. If mkdirs fails, both copies are skipped without
        // error. The second argument of replaceWithIfNew names the raw resource copied when the
        // file is absent.
        if (dir.exists() || dir.mkdirs()) {
            replaceWithIfNew(new File(dir, "sample_dsc.json"), 2131165256);
            replaceWithIfNew(new File(dir, "sample_bmp.png"), 2131165255);
        }

        // A single loader reads all content strings collected below in one loadContents call.
        ContentLoader loader = new ContentLoader();

        // Load contents
        List<String> contents = new ArrayList<String>();
        // The list order is bundled contents, then the three generated contents, then plugins.
        // analyzeContents is called only after loadContents has processed the whole list.
        Contents.addContents(contents, context);
        contents.add(Generator.generateResidentialContent());
        contents.add(Generator.generateCommercialContent());
        contents.add(Generator.generateBuildingContent());
        Contents.addPlugins(contents);

        loader.loadContents(contents);
        ContentLoader.analyzeContents();

        // Query billing items
        InAppHandler.getInstance().fetchDetails();
        // fetchDetails is called before queryItems on the same singleton instance.
        InAppHandler.getInstance().queryItems();

        // Initialize music player
        MusicBox musicBox = MusicBox.getInstance();

        // Load music box
        musicBox.addType(MusicBox.TYPE_GAME, 2131165238);
        // Sixteen tracks in total are registered, all under TYPE_GAME.
        musicBox.addType(MusicBox.TYPE_GAME, 2131165239);
        musicBox.addType(MusicBox.TYPE_GAME, 2131165240);
        musicBox.addType(MusicBox.TYPE_GAME, 2131165241);
        musicBox.addType(MusicBox.TYPE_GAME, 2131165242);
        musicBox.addType(MusicBox.TYPE_GAME, 2131165243);
        musicBox.addType(MusicBox.TYPE_GAME, 2131165244);
        musicBox.addType(MusicBox.TYPE_GAME, 2131165245);

        musicBox.addType(MusicBox.TYPE_GAME, 2131165246);
        musicBox.addType(MusicBox.TYPE_GAME, 2131165247);
        musicBox.addType(MusicBox.TYPE_GAME, 2131165248);
        musicBox.addType(MusicBox.TYPE_GAME, 2131165249);
        musicBox.addType(MusicBox.TYPE_GAME, 2131165250);
        musicBox.addType(MusicBox.TYPE_GAME, 2131165251);
        musicBox.addType(MusicBox.TYPE_GAME, 2131165252);
        musicBox.addType(MusicBox.TYPE_GAME, 2131165253);

        // Load sounds
        SoundPlayer soundPlayer = SoundPlayer.instance;

        // Each sound is loaded through the SoundPlayer singleton with a null second argument. The
        // returned value is stored in a Resources field for later use by other code.
        Resources.SOUND_CLICK = soundPlayer.loadSound(R.raw.click, null);
        Resources.SOUND_MONEY = soundPlayer.loadSound(R.raw.money, null);
        Resources.SOUND_NOTIFICATION = soundPlayer.loadSound(R.raw.notification_simple, null);
        Resources.SOUND_CAR_FIRE = soundPlayer.loadSound(R.raw.car_fire, null);
        Resources.SOUND_CAR_POLICE = soundPlayer.loadSound(R.raw.car_police, null);
        Resources.SOUND_CAR_MEDIC = soundPlayer.loadSound(R.raw.car_medic, null);
        Resources.SOUND_FIRE = soundPlayer.loadSound(R.raw.fire, null);
        Resources.SOUND_METEORITE_IMPACT = soundPlayer.loadSound(R.raw.meteorite_impact, null);
        Resources.SOUND_METEORITE_FLY = soundPlayer.loadSound(R.raw.meteorite_fly, null);
        Resources.SOUND_EARTHQUAKE = soundPlayer.loadSound(R.raw.earthquake, null);
        Resources.SOUND_DESTROY = soundPlayer.loadSound(R.raw.destroy, null);
        Resources.SOUND_BUILD = soundPlayer.loadSound(R.raw.build, null);
        Resources.SOUND_BUILD_LAND = soundPlayer.loadSound(R.raw.build_land, null);
        Resources.SOUND_BUILD_WATER = soundPlayer.loadSound(R.raw.build_water, null);
        Resources.SOUND_WIND = soundPlayer.loadSound(R.raw.wind, null);

        Resources.SOUND_RESIDENTIAL = soundPlayer.loadSound(R.raw.residential, null);
        Resources.SOUND_COMMERCIAL = soundPlayer.loadSound(R.raw.commercial, null);
        Resources.SOUND_INDUSTRIAL = soundPlayer.loadSound(R.raw.industrial, null);
        Resources.SOUND_PARK = soundPlayer.loadSound(R.raw.park, null);
        Resources.SOUND_SPORT = soundPlayer.loadSound(R.raw.sport, null);
        Resources.SOUND_FIREDEPARTMENT = soundPlayer.loadSound(R.raw.firedepartment, null);
        Resources.SOUND_POLICE = soundPlayer.loadSound(R.raw.police, null);
        Resources.SOUND_MEDIC = soundPlayer.loadSound(R.raw.medic, null);
        Resources.SOUND_POWER = soundPlayer.loadSound(R.raw.power, null);
        Resources.SOUND_DEMO = soundPlayer.loadSound(R.raw.demo, null);
        Resources.SOUND_RIOT = soundPlayer.loadSound(R.raw.riot, null);
        Resources.SOUND_ROAD = soundPlayer.loadSound(R.raw.road, null);
        Resources.SOUND_SCHOOL = soundPlayer.loadSound(R.raw.school, null);
        Resources.SOUND_NEWRANK = soundPlayer.loadSound(R.raw.newrank, null);
        Resources.SOUND_RAIN = soundPlayer.loadSound(R.raw.rain, null);
        Resources.SOUND_THUNDER = soundPlayer.loadSound(R.raw.thunder, null);

        // Shaders
        {
            // In single-texture mode four shaders are registered, all sharing the same first
            // resource with different second resources. In four-page mode only shader_default is
            // registered, with its own pair of resources.
            ShaderRepository shaderRepository = ShaderRepository.getInstance();
            if (Resources.SINGLE_TEXTURE_MODE) {
                shaderRepository.registerShader(R.string.shader_default, 2131165260, 2131165257);
                shaderRepository.registerShader(R.string.shader_fancy, 2131165260, 2131165262);
                shaderRepository.registerShader(R.string.shader_fancy2, 2131165260, 2131165261);
                shaderRepository.registerShader(R.string.shader_smooth, 2131165260, 2131165263);
            } else {
                shaderRepository.registerShader(R.string.shader_default, 2131165259, 2131165258);
            }
        }

        // Register all topics
        {
            // Topics are registered with the manager in order. The later ones are also given
            // specific days and weights through the Topic returned by addTopic.
            TopicManager topicManager = TopicManager.getInstance();
            topicManager.addTopic(R.string.topic_thanks);
            topicManager.addTopic(R.string.topic_cake);
            topicManager.addTopic(R.string.topic_panic);
            topicManager.addTopic(R.string.topic_animals);
            topicManager.addTopic(R.string.topic_users);
            topicManager.addTopic(R.string.topic_letsplay);
            topicManager.addTopic(R.string.topic_nice);
            topicManager.addTopic(R.string.topic_trolls);
            topicManager.addTopic(R.string.topic_great);
            topicManager.addTopic(R.string.topic_giveup);
            topicManager.addTopic(R.string.topic_np);
            topicManager.addTopic(R.string.topic_42);
            topicManager.addTopic(R.string.topic_fun);
            topicManager.addTopic(R.string.topic_android);
            topicManager.addTopic(R.string.topic_tryharder);
            topicManager.addTopic(R.string.topic_nature);
            topicManager.addTopic(R.string.topic_time);
            topicManager.addTopic(R.string.topic_big);
            topicManager.addTopic(R.string.topic_theons);
            topicManager.addTopic(R.string.topic_belong);
            topicManager.addTopic(R.string.topic_build);
            topicManager.addTopic(R.string.topic_cats);
            topicManager.addTopic(R.string.topic_force);
            topicManager.addTopic(R.string.topic_habitants);
            topicManager.addTopic(R.string.topic_love);
            topicManager.addTopic(R.string.topic_news);
            topicManager.addTopic(R.string.topic_page);
            topicManager.addTopic(R.string.topic_plugins);
            topicManager.addTopic(R.string.topic_relax);
            topicManager.addTopic(R.string.topic_spoon);
            topicManager.addTopic(R.string.topic_welcome);
            topicManager.addTopic(R.string.topic_wip);
            topicManager.addTopic(R.string.topic_dumbledore);

            {
                // Each braced block scopes its own topic variable. The birthday topics all get
                // weight 1000, the two multi-day topics below get 10, and the last gets
                // Float.MAX_VALUE, the largest weight set here.
                TopicManager.Topic topic = topicManager.addTopic(R.string.topic_birthday_theotown);
                topic.addDay(31, 2);
                topic.weight = 1000;
            }
            {
                TopicManager.Topic topic = topicManager.addTopic(R.string.topic_birthday_lobby);
                topic.addDay(2, 11);
                topic.weight = 1000;
            }
            {
                TopicManager.Topic topic = topicManager.addTopic(R.string.topic_birthday_theo);
                topic.addDay(26, 11);
                topic.weight = 1000;
            }
            {
                TopicManager.Topic topic = topicManager.addTopic(R.string.topic_birthday_phoenix);
                topic.addDay(31, 0);
                topic.weight = 1000;
            }
            {
                TopicManager.Topic topic = topicManager.addTopic(R.string.topic_birthday_lucasking);
                topic.addDay(31, 7);
                topic.weight = 1000;
            }

            TopicManager.Topic topic;
            topic = topicManager.addTopic(R.string.topic_christmas);
            topic.weight = 10;
            topic.addDays(25, 11, 3);

            topic = topicManager.addTopic(R.string.topic_newyear);
            topic.weight = 10;
            topic.addDays(31, 11, 2);

            topic = topicManager.addTopic(R.string.topic_fstapril);
            topic.weight = Float.MAX_VALUE;
            topic.addDay(1, 3);
        }

        // Create sample city store if not set before
        if (SampleCityStore.instance == null) {
            // The store is created only when absent, so an instance created by an earlier prepare
            // is kept.
            SampleCityStore.instance = new SampleCityStore();
        }

        // Load texture
        Engine engine = context.engine;

        // Check if it is the second try
        if (Settings.crashedWhileLoadingTexture) {
            // A true flag here was saved by an earlier launch and never cleared, meaning that
            // launch did not get past the upload and first draw below.
            enableLowColorDepthMode();
        }
        // Mark at this point to later check if a crash with this texture is happening
        Settings.crashedWhileLoadingTexture = true;
        // The flag is saved before the upload so it is already on disk if the process dies during
        // loadTexture or the first draw.
        Settings.save(context.context);

        // Low colour depth may also be on from settings saved after an earlier fallback, not only
        // from the check just above.
        if (Settings.useLowColorDepth) {
            Resources.TEXTURE_WORLD.setColorDepth();
        }

        try {
            try {
                // The inner catch handles Exception only. OutOfMemoryError is an Error, so it
                // skips the retry and goes straight to the outer handler. An Exception thrown by
                // the retry itself is not caught and leaves prepare.
                engine.loadTexture(Resources.TEXTURE_WORLD);
            } catch (Exception e) {
                // Try low color depth mode
                enableLowColorDepthMode();
                // The partly loaded texture is released before it is converted and loaded again.
                Engine.releaseTexture(Resources.TEXTURE_WORLD);
                Resources.TEXTURE_WORLD.setColorDepth();
                engine.loadTexture(Resources.TEXTURE_WORLD);
            }
        } catch (OutOfMemoryError e) {
            // All degradation efforts were in vain
            e.printStackTrace();
            // The dialog is posted to the view so it is built on that view's UI thread, where
            // AlertDialog must be shown. It cannot be cancelled, and its OK button empties the
            // stage stack.
            TextField.view.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context.context)
                            .setTitle(context.translate(R.string.oome_title))
                            .setMessage(context.translate(R.string.oome_text))
                            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // No more stages
                                    stack.popAll();
                                }
                            })
                            .setCancelable(false)
                            .setIcon(android.R.drawable.stat_sys_warning)
                            .show();
                }
            });
            // The crash flag stays saved, so the next start takes the low color depth path.
            stack.pop();
            // Returns before the flag reset, the winter setting and the final pop below. The pop
            // just above has already been made.
            return;
        }
        // The draw and flush happen before the flag is cleared, so a crash in the first draw also
        // counts as a texture crash on the next launch.
        engine.drawImage(Resources.IMAGE_WORLD, 0, 0, 0);
        engine.flush(0, 0);
        // Clearing and saving here means the flag stays true on disk only if the process died
        // between the two saves or the upload ran out of memory.
        Settings.crashedWhileLoadingTexture = false;
        Settings.save(context.context);

        // Apply the winter setting
        WinterManager.setWinter(WinterManager.shouldBeWinter(Settings.winter));

        // Pops the stage stack at the end of a successful load. It runs after the winter setting
        // is applied.
        stack.pop();
    }

    @Override
    public void drop() {

    }

    @Override
    public String toString() {
        return "LoadingStage";
    }

    @Override
    public void leave() {

    }

    @Override
    public void update() {
        // Every frame shows a plain red screen. beginFrame comes before the clear and flip after
        // it.
        context.beginFrame();
        context.engine.clear(Colors.RED);
        context.engine.flip();

        // The stack is updated only while it still holds stages. After popAll from the dialog it
        // is empty and only the red clear remains.
        if (!stack.stages.isEmpty()) {
            stack.update();
        }
    }

    @Override
    public void enter() {

    }
}
