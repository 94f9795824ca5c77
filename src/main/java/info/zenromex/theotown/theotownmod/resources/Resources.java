/*
 * Serves as a global registry of static, mutable handles shared across the program: a GUI skin, a
 * world image and texture, a default blitting shader, one Random, and many int ids grouped by
 * prefix for frames, icons, sounds, people, logos and NP entries. No code here assigns any of
 * them, so each holds its Java default (null, false or 0) until something sets it, and every
 * reader must run after that setup. The three static methods prepare folders on external storage:
 * a .nomedia marker in a given directory, the plugin folder and the screenshot folder.
 */
package info.zenromex.theotown.theotownmod.resources;

import android.os.Environment;
import android.util.Log;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Shader;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Texture;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Skin;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public final class Resources {
	/**
	 * Mutable global switch that reads false until it is assigned; any code that branches on it
	 * sees the value current at that moment, not one fixed at startup.
	 */
	public static boolean SINGLE_TEXTURE_MODE;

	/**
	 * These four object handles start as null, so touching one before it has been set gives a
	 * NullPointerException rather than a drawing error.
	 */
	public static Skin skin;
	public static Image IMAGE_WORLD;
	public static Texture TEXTURE_WORLD;
	public static Shader SHADER_BLITTING_DEFAULT;

	/**
	 * One generator created when the class loads and shared by every caller; java.util.Random is
	 * safe to call from several threads, though they then share a single sequence.
	 */
	public static final Random RND = new Random();

    /**
     * Frame ids, like all the int ids below, default to 0, so an id that was never assigned cannot
     * be told apart from a real id 0.
     */
    public static int FRAME_TOOLMARK;
    public static int FRAME_REGION_BORDER;
    public static int FRAME_CONSTRUCTION_TILE;
    public static int FRAME_REMOVE_TILE;
    public static int FRAME_PEOPLE;
    public static int FRAME_ZONE_EMPTY;
    public static int FRAME_ZONE_DEATH;
    public static int FRAME_ZONE_GARBAGE;
    public static int FRAME_ZONE_UNHAPPY;
    public static int FRAME_ZONE_NO_ROAD;
    public static int FRAME_ZONE_OVERLOADED;
    public static int FRAME_ZONE_ILLNESS;
    public static int FRAME_ZONE_CRIME_RIOT;
    public static int FRAME_ZONE_CRIME_GRAFFITI;
    public static int FRAME_ZONE_CRIME_BURGLARY;
    public static int FRAME_ZONE_CRIME_MURDER;
    public static int FRAME_ZONE_NO_WATER;
    public static int FRAME_ZONE_NO_ENERGY;
    public static int FRAME_ZONE_NO_COAL;
    public static int FRAME_DESTROYED_ZONE;
    public static int FRAME_RESIDENTIAL_ZONE;
    public static int FRAME_RESIDENTIAL_LVL2_ZONE;
    public static int FRAME_COMMERCIAL_ZONE;
    public static int FRAME_COMMERCIAL_LVL2_ZONE;
    public static int FRAME_INDUSTRIAL_ZONE;
    public static int FRAME_INDUSTRIAL_LVL2_ZONE;
    public static int FRAME_FARM_ZONE;
    public static int FRAME_HARBOR_ZONE;
    public static int FRAME_MILITARY_ZONE;
    public static int FRAME_OTHER_ZONE;
    public static int FRAME_HALO;
    public static int FRAME_LOCATE_POLICE_ALERT;
    public static int FRAME_LOCATE_SWAT_ALERT;
    public static int FRAME_LOCATE_FIRE_ALERT;
    public static int FRAME_LOCATE_MEDIC_ALERT;
    public static int FRAME_CAUSTICS1;
    public static int FRAME_RAIN;
    public static int FRAME_BLANK_TILE;
    public static int FRAME_RECT;
    public static int FRAME_GRADIENT_Y;
    public static int FRAME_GRADIENT_X;
    public static int FRAME_SHOPITEM_BACKGROUND;

    public static int FRAME_CLOSE_BUTTON;
    public static int FRAME_CHECKBOX_ON;
    public static int FRAME_CHECKBOX_OFF;

    public static int FRAME_LOGO_THEOTOWN;
    public static int FRAME_LOGO_ZENROMEX_SMALL;
    /**
     * FRAMES_DESTRUCTION and FRAMES_DESTRUCTION_COUNT are kept as a pair of plain ints; nothing
     * here ties them together, so whoever sets one must keep the other consistent.
     */
    public static int FRAMES_DESTRUCTION;
    public static int FRAMES_DESTRUCTION_COUNT;

    /**
     * Icon ids, set elsewhere at runtime; the blank lines below only group related icons, and the
     * grouping has no effect on the values.
     */
    public static int ICON_OK;
    public static int ICON_CANCEL;
    public static int ICON_MENU;
    public static int ICON_CAMERA;
    public static int ICON_CLOCK;
    public static int ICON_TURN_LEFT;
    public static int ICON_TURN_RIGHT;
    public static int ICON_PREVIOUS;
    public static int ICON_NEXT;
    public static int ICON_REMOVE_ANY;
    public static int ICON_REMOVE_UNDER;
    public static int ICON_REMOVE_ZONE;
    public static int ICON_PIPE;
    public static int ICON_POLLUTION;
    public static int ICON_UNTOUCHABLE;
    public static int ICON_DIAMOND;
    public static int ICON_DIAMOND_SMALL;
    public static int ICON_BUILD;
    public static int ICON_MAP_SCREENSHOT;
    public static int ICON_TREE;
    public static int ICON_INFO;
    public static int ICON_PAUSE;
    public static int ICON_PLAY;
    public static int ICON_PLAYSLOW;
    public static int ICON_PLAYFAST;
    public static int ICON_PLAYFASTFAST;
    public static int ICON_MONEY;
    public static int ICON_HAPPINESS;
    public static int ICON_ENERGY;
    public static int ICON_NOISE;
    public static int ICON_INHABITANTS;
    public static int ICON_RANK;
    public static int ICON_RED_BUTTON;
    public static int ICON_DEBUGINFO;
    public static int ICON_SETTINGS;
    public static int ICON_AWARD;
    public static int ICON_CENTER;
    public static int ICON_BIG_MAP;
    public static int ICON_MIDDLE_MAP;
    public static int ICON_SMALL_MAP;
    public static int ICON_HUGE_MAP;
    public static int ICON_GAMEMODE_SANDBOX;
    public static int ICON_GAMEMODE_EASY;
    public static int ICON_GAMEMODE_MIDDLE;
    public static int ICON_GAMEMODE_HARD;
    public static int ICON_LEVEL;
    public static int ICON_CLOSE;
    public static int ICON_PLUS;
    public static int ICON_MINUS;
    public static int ICON_LOAD;
    public static int ICON_TRASH;
    public static int ICON_FEATURES;
    public static int ICON_EDUCATION_LOW;
    public static int ICON_EDUCATION_HIGH;
    public static int ICON_PUBLICTRANSPORT;
    public static int ICON_EDIT;
    public static int ICON_ROCKETAIMTOOL;
    public static int ICON_SAVE;
    public static int ICON_COPY;
    public static int ICON_SAVE_AND_CLOSE;
    public static int ICON_LOAD_PAYBACK;
    public static int ICON_LOAN;
    public static int ICON_LOAN_TAKE;
    public static int ICON_REMOVE_PIPE;
    public static int ICON_DENSITY;
    public static int ICON_AUTOROAD;
    public static int ICON_ROAD_SMALL;
    public static int ICON_ROADAUTOJOIN;
    public static int ICON_SINGLELANE;
    public static int ICON_ALERT;
    public static int ICON_SIGN;
    public static int ICON_LOCATE;
    public static int ICON_CALL_POLICE;
    public static int ICON_CALL_MEDIC;
    public static int ICON_CALL_FIREDEPARTMENT;
    public static int ICON_UNLOCK;
    public static int ICON_UPGRADE;
    public static int ICON_RANDOM;
    public static int ICON_FORWARD;
    public static int ICON_BACKWARD;
    public static int ICON_REMOVE;
    public static int ICON_LOCKED;
    public static int ICON_PLAY_AD_VIDEO;
    public static int ICON_RESET;
    public static int ICON_LEADERBOARDS;
    public static int ICON_ACHIEVEMENTS;
    public static int ICON_RATING;
    public static int ICON_CATASTROPHES;
    public static int ICON_DISASTER_FLOODING;
    public static int ICON_DISASTER_FIRE;
    public static int ICON_DISASTER_EARTHQUAKE;
    public static int ICON_DISASTER_TORNADO;
    public static int ICON_DISASTER_METEOR;
    public static int ICON_DISASTER_RIOT;
    public static int ICON_DISASTER_UFO;
    public static int ICON_DISASTER_GODZILLA;
    public static int ICON_DISASTER_ILLNESS;
    public static int ICON_DISASTER_NUKE;
    public static int ICON_EYE;
    public static int ICON_MUSIC;
    public static int ICON_WEATHER_RAINY;
    public static int ICON_WEATHER_SUNNY;
    public static int ICON_WEATHER_LIGHTING;

    public static int ICON_ROAD_GROUND;
    public static int ICON_ROAD_UP;
    public static int ICON_ROAD_DOWN;
    public static int ICON_ROAD_BRIDGE;
    public static int ICON_ROAD_AIR;

    public static int ICON_ROAD;
    public static int ICON_MAP;
    public static int ICON_WASTE_DISPOSAL;
    public static int ICON_WATER;
    public static int ICON_EDUCATION;
    public static int ICON_TRANSPORT;
    public static int ICON_BUS_STOP;
    public static int ICON_TRAFFIC_LIGHTS_ON;
    public static int ICON_TRAFFIC_LIGHTS_OFF;
    public static int ICON_HARBOR;
    public static int ICON_AIRPORT;
    public static int ICON_MEDIC;
    public static int ICON_FIREDEPARTMENT;
    public static int ICON_POLICE;
    public static int ICON_PARK;
    public static int ICON_SPORTS;
    public static int ICON_PUBLIC;
    public static int ICON_RELIGION;
    public static int ICON_MILITARY;
    public static int ICON_FARM;
    public static int ICON_WIZARD;

    public static int ICON_CITY;
    public static int ICON_LAND;
    public static int ICON_REGION;
    public static int ICON_TERRAIN;
    public static int ICON_DECORATION;
    public static int ICON_STATISTICS;

    public static int ICON_RESIDENTIAL;
    public static int ICON_RESIDENTIAL_LVL2;
    public static int ICON_COMMERCIAL;
    public static int ICON_COMMERCIAL_LVL2;
    public static int ICON_INDUSTRIAL;
    public static int ICON_INDUSTRIAL_LVL2;
    public static int ICON_NEIGHBORHOOD_COMMERCIAL;
    public static int ICON_ZONES;

    public static int ICON_WIRE;

    public static int ICON_RIVER;

    /**
     * Sound ids follow the same rule as the other ids: 0 until assigned.
     */
    public static int SOUND_BUILD;
    public static int SOUND_BUILD_LAND;
    public static int SOUND_BUILD_WATER;
    public static int SOUND_MONEY;
    public static int SOUND_CLICK;
    public static int SOUND_NOTIFICATION;
    public static int SOUND_POWER;
    public static int SOUND_SPORT;
    public static int SOUND_DESTROY;
    public static int SOUND_PARK;
    public static int SOUND_NEWRANK;
    public static int SOUND_FIRE;
    public static int SOUND_DEMO;
    public static int SOUND_MEDIC;
    public static int SOUND_POLICE;
    public static int SOUND_SCHOOL;
    public static int SOUND_FIREDEPARTMENT;
    public static int SOUND_ROAD;
    public static int SOUND_WIND;
    public static int SOUND_RAIN;
    public static int SOUND_EARTHQUAKE;
    public static int SOUND_COMMERCIAL;
    public static int SOUND_RESIDENTIAL;
    public static int SOUND_INDUSTRIAL;
    public static int SOUND_CAR_FIRE;
    public static int SOUND_CAR_MEDIC;
    public static int SOUND_CAR_POLICE;
    public static int SOUND_METEORITE_FLY;
    public static int SOUND_METEORITE_IMPACT;
    public static int SOUND_RIOT;
    public static int SOUND_THUNDER;

    /**
     * People ids; the entry marked below stays declared so the surrounding names keep their place,
     * but it should not be read.
     */
    public static int PEOPLE_NONE;
    public static int PEOPLE_WORKER;
    public static int PEOPLE_ROADWORKER;
    public static int PEOPLE_MECHANIC;
    public static int PEOPLE_OFFICEWORKER;
    public static int PEOPLE_MANAGER;
    public static int PEOPLE_RANGER;
    public static int PEOPLE_MINER;
    public static int PEOPLE_FIREFIGHTER0;
    public static int PEOPLE_FIREFIGHTER1;
    public static int PEOPLE_MEDIC;
    public static int PEOPLE_OFFICER;
    public static int PEOPLE_SWAT;
    public static int PEOPLE_SOLDIER;
    public static int PEOPLE_TEACHER0;
    public static int PEOPLE_TEACHER1;
    public static int PEOPLE_PRIEST;
    public static int PEOPLE_LAYWER;
    public static int PEOPLE_JUDGE;
    public static int PEOPLE_MUSICIAN;
    public static int PEOPLE_GRANDMA_DONT_USE; // DO NOT USE
    public static int PEOPLE_PROSTITUTE;
    public static int PEOPLE_WORKMAN;
    public static int PEOPLE_GENERAL;
    public static int PEOPLE_SERVANT;
    public static int PEOPLE_WIZARD;
    public static int PEOPLE_GARBAGE_COLLECTOR;
    public static int PEOPLE_MAYOR;

    /**
     * Logo ids, also plain ints that read 0 until assigned.
     */
    public static int LOGO_MAXIME;
    public static int LOGO_LUCAS;
    public static int LOGO_THEO;
    public static int LOGO_DANIIL;
    public static int LOGO_Bearbear65;
    public static int LOGO_FACEBOOK;
    public static int LOGO_ZENROMEX;
    public static int LOGO_TWITTER;
    public static int LOGO_RONNIE;
    public static int LOGO_STAPEL2D;
    public static int LOGO_DUSKO;
    public static int LOGO_AZULA;
    public static int LOGO_HERNAN;
    public static int LOGO_HAKANUCKUS;
    public static int LOGO_BLAZE;
    public static int LOGO_PHOENIX;
    public static int LOGO_LOBBY;

    /**
     * NP ids, left with their names as given; like every id above they read 0 until set.
     */
    public static int NP_TOOLSELECTOR_TOP;
    public static int NP_TOOLSELECTOR_BOTTOM;
    public static int NP_TOOLSELECTOR_LEFT;
    public static int NP_TOOLSELECTOR_RIGHT;
    public static int NP_UI_PAUSE;
    public static int NP_STATUSBAR;
    public static int NP_STATUSBAR_BUTTON;
    public static int NP_TUTORIAL_MARK;
    public static int NP_TUTORIAL_UNMARK;
    public static int NP_NOTIFICATION_BAR;
    public static int NP_NOTIFICATION_BAR_BUTTON;
    public static int NP_GROUPBOX;
    public static int NP_SIDEBAR;
    public static int NP_PANEL_FRAMED;

	/**
	 * Returns true when a .nomedia file already exists in the directory or was just created, and
	 * false when creation reports false or throws. On Android this marker file tells the media
	 * scanner to skip the folder. The directory itself is not created here, so for a missing
	 * directory createNewFile throws IOException and the result is false; a null directory throws
	 * NullPointerException on the first line.
	 */
	public static boolean createNoMediaFile(File directory){
		boolean success = false;
		// Joins with a literal "/" instead of File.separator; on Android both are "/". For a
		// directory dir this gives dir/.nomedia.
		File noMediaFile = new File(directory.getAbsolutePath() + "/.nomedia");
		
		// An existing file is accepted as it is, with no check that it really is a file and not a
		// folder.
		if(!noMediaFile.exists()){
			try {
				success = noMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			success = true;
		}
		return success;
	}
	
	/**
	 * Builds the path external storage root, then TheoTown, then plugins, and creates any missing
	 * levels.
	 */
	public static File getPluginDir(){
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator
        		+ "TheoTown" + File.separator + "plugins");
        // The boolean from mkdirs is ignored: it is false both when the folder already exists and
        // when creation fails, so the returned File may not exist and callers must check before
        // writing.
        mediaStorageDir.mkdirs();
        
        return mediaStorageDir;
    }
	
    /**
     * Places the folder TheoTown inside the shared public Pictures directory, so saved images land
     * where gallery apps look.
     */
    public static File getScreenshotDir(){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "TheoTown");
        // mkdirs also returns false when the folder already exists, so this log line appears on
        // every call after the first successful one; that is why the message hedges with "may not"
        // and the File is returned either way.
        if (!mediaStorageDir.mkdirs()) {
            Log.e("ScreenshotDir", "Directory may not be created.");
        }
        
        return mediaStorageDir;
    }
}
