/*
 * Keeps every user option and a few game counters in static fields, and copies them to and from
 * one private SharedPreferences file. load() first sets the defaults, calls reset(), then reads
 * each key with the current field value as fallback, so a key that was never written keeps its
 * default. save() writes the same keys back; load() and save() must use identical key strings and
 * types, or values silently fall back to defaults. load() also calls save() on the first load in a
 * process and whenever the stored first-start flag is still set.
 */
package info.zenromex.theotown.theotownmod.resources;

import android.content.Context;
import android.content.SharedPreferences;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.MapSize;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is static, so every part of the program sees the same values; nothing here is
 * synchronized.
 */
public class Settings
{
	/**
	 * Persisted under the key "display resolution2"; reset() sets it to 0.
	 */
	public static int displayResolution;
	
	public static boolean isFirstStart;
	public static boolean transparencyInBuildMode;
	public static boolean gridInBuildMode;
	public static boolean drawCars;
	public static boolean doubleCarDrawing;
	public static boolean drawWaterSparkle;
	public static boolean drawSmoke;
	public static boolean drawMapEdges;
	public static boolean showAds;
	public static boolean areaZoneTool;
	public static boolean music;
	/**
	 * Stored as a plain int under "shader"; reset() sets it to 0.
	 */
	public static int shader;
	/**
	 * Persisted as the enum constant's name, so renaming a ShaderConfig constant makes load() fail
	 * on values stored under the old name.
	 */
	public static ShaderConfig shaderConfig;
	/**
	 * reset() never touches this field, so load() falls back to whatever is in memory, which is
	 * false on a fresh process.
	 */
	public static boolean premium = false;
	public static boolean reversedBuildTool;
	public static boolean showMinimap;
	public static boolean showRCI;
	public static boolean energySaving;
	public static boolean showInfluencePreview;
	public static boolean energySavingPlus;
	/**
	 * Persisted by enum name like shaderConfig; reset() sets LANDSCAPE.
	 */
	public static Orientation screenOrientation;
	public static boolean debugMode;
	public static boolean maxZoomOut;
	public static boolean weather;
	public static boolean experimentalFeatures;
	public static boolean leftSideTraffic; // default: false

	/**
	 * Version code recorded when settings were first saved; load() falls back to the running
	 * version, and save() writes back the loaded value, so it keeps the earliest one.
	 */
	public static int firstVersion;
	/**
	 * After load() this holds the version code that last called save(); save() itself writes the
	 * running version, not this field.
	 */
	public static int lastVersion;

	/**
	 * The master flag and each single disaster flag are stored under separate keys, and reset()
	 * sets all of them to true.
	 */
	public static boolean catastrophes;
	public static boolean disasterFire;
	public static boolean disasterMeteorite;
	public static boolean disasterEarthquake;
	public static boolean disasterIllness;
	public static boolean disasterFlooding;
	public static boolean disasterGodzilla;
	public static boolean disasterNuke;
	public static boolean disasterTornado;

	public static boolean relaxedLineTool;
	public static boolean useLowColorDepth;
	/**
	 * Stored as an int under "winter2"; reset() sets it to 0.
	 */
	public static int winter;
	public static boolean autoUntouchable;
	public static boolean autoRestoreSampleMaps;
	/**
	 * Read and written under the key "chrash on texture load", which must stay spelled exactly so
	 * in both methods.
	 */
	public static boolean crashedWhileLoadingTexture;
	public static boolean autoRoadForZones;
	public static boolean lod;
	public static boolean fancyBackground;
	public static boolean soundUI;
	public static boolean soundGame;
	public static boolean soundWeather;
	public static boolean lowResMapScreenshot;
	public static boolean showNoMemAccessDialog;
	public static boolean rightSidebar;
	public static boolean topStatusbar;
	public static boolean leftMinimap;
	public static boolean useBlur;
	/**
	 * reset() sets an empty string, which is also what gets saved if it is never changed.
	 */
	public static String author;
	public static boolean trees;
	public static boolean decos;

	public static boolean hideRankFeature;
	public static boolean hideMoneyFeature;

	public static boolean saveMinimap;
	public static boolean autoSave;
	public static String missingChars;

	public static boolean autoLoading;

	public static boolean autoTrafficLights;

	/**
	 * reset() clears this, but neither load() nor save() touches it, so it only lasts as long as
	 * the process.
	 */
	public static boolean hideUI;

	public static boolean shortMoney;

	public static boolean showTrafficMarkerInRoadTool;

	public static boolean smoothScrolling;

	public static boolean buildingToolOld;
	public static boolean roadAutoJoin;

	// games
	public static int gameCounter;
	/**
	 * mapSize and gameMode hold enum ordinals, so reordering MapSize or GameMode constants changes
	 * what stored numbers mean.
	 */
	public static int mapSize;
	public static int gameMode;

	private static List<Object> properties = new ArrayList<Object>();
	/**
	 * Counts load() calls in this process; only the first one increments gameCounter.
	 */
	private static int loadCounter = 0;

	public static void load(Context context)
	{
		// Mode 0 is Context.MODE_PRIVATE; save() opens the same file name, and both names must
		// match.
		SharedPreferences sharedPreferences = context.getSharedPreferences("info.zenromex.theotown.theotownmod.settings", 0);

		// These fields are not covered by reset(), so their defaults are set here before any key
		// is read.
		gameCounter = 0;
		mapSize = MapSize.MIDDLE.ordinal();
		gameMode = GameMode.EASY.ordinal();
		// Both version fields default to the running version code, so a fresh install records it
		// as first and last version.
		firstVersion = lastVersion = VersionManager.getInstance().info.versionCode;

		// Must run before the reads below, because every getX call uses the field's current value
		// as its fallback.
		reset();
		// Defaults to true when the key is missing, and save() always writes false, so only a file
		// that has never been saved reports a first start.
		isFirstStart = sharedPreferences.getBoolean("is first start", true);
		displayResolution = sharedPreferences.getInt("display resolution2", displayResolution);
		transparencyInBuildMode = sharedPreferences.getBoolean("transparency in build mode", transparencyInBuildMode);
		gridInBuildMode = sharedPreferences.getBoolean("grid in build mode", gridInBuildMode);
		drawCars = sharedPreferences.getBoolean("draw cars", drawCars);
		doubleCarDrawing = sharedPreferences.getBoolean("double car drawing", doubleCarDrawing);
		drawWaterSparkle = sharedPreferences.getBoolean("draw water sparkle", drawWaterSparkle);
		drawSmoke = sharedPreferences.getBoolean("draw smoke", drawSmoke);
		drawMapEdges = sharedPreferences.getBoolean("draw map edges", drawMapEdges);
		showAds = sharedPreferences.getBoolean("show ads", showAds);
		areaZoneTool = sharedPreferences.getBoolean("area zone tool", areaZoneTool);
		music = sharedPreferences.getBoolean("music", music);
		shader = sharedPreferences.getInt("shader", shader);
		// Enum.valueOf throws IllegalArgumentException if the stored name matches no constant.
		shaderConfig = ShaderConfig.valueOf(sharedPreferences.getString("shader config", shaderConfig.name()));
		premium = sharedPreferences.getBoolean("premium", premium);
		reversedBuildTool = sharedPreferences.getBoolean("reversed build tool", reversedBuildTool);
		showMinimap = sharedPreferences.getBoolean("show minimap", showMinimap);
		showRCI = sharedPreferences.getBoolean("show rci", showRCI);
		energySaving = sharedPreferences.getBoolean("energy saving", energySaving);
		showInfluencePreview = sharedPreferences.getBoolean("show influence preview", showInfluencePreview);
		screenOrientation = Orientation.valueOf(sharedPreferences.getString("screen orientation", screenOrientation.name()));
		debugMode = sharedPreferences.getBoolean("debug mode", debugMode);
		gameCounter = sharedPreferences.getInt("game counter", gameCounter);
		mapSize = sharedPreferences.getInt("map size", mapSize);
		gameMode = sharedPreferences.getInt("game mode", gameMode);
		maxZoomOut = sharedPreferences.getBoolean("max zoom out", maxZoomOut);
		weather = sharedPreferences.getBoolean("weather", weather);

		catastrophes = sharedPreferences.getBoolean("catastrophes", catastrophes);
		disasterFire = sharedPreferences.getBoolean("disaster fire", disasterFire);
		disasterMeteorite = sharedPreferences.getBoolean("disaster meteorite", disasterMeteorite);
		disasterEarthquake = sharedPreferences.getBoolean("disaster earthquake", disasterEarthquake);
		disasterIllness = sharedPreferences.getBoolean("disaster illness", disasterIllness);
		disasterFlooding = sharedPreferences.getBoolean("disaster flooding", disasterFlooding);
		disasterGodzilla = sharedPreferences.getBoolean("disaster godzilla", disasterGodzilla);
		disasterNuke = sharedPreferences.getBoolean("disaster nuke", disasterNuke);
		disasterTornado = sharedPreferences.getBoolean("disaster tornado", disasterTornado);
		// On an upgrade from version 100 to 110 this reads 100, and lastVersion also reads 100
		// until save() writes 110.
		firstVersion = sharedPreferences.getInt("first version", firstVersion);
		lastVersion = sharedPreferences.getInt("last version", lastVersion);

		soundUI = sharedPreferences.getBoolean("sound ui", soundUI);
		soundGame = sharedPreferences.getBoolean("sound game", soundGame);
		soundWeather = sharedPreferences.getBoolean("sound weather", soundWeather);
		fancyBackground = sharedPreferences.getBoolean("fancy background", fancyBackground);
		autoRoadForZones = sharedPreferences.getBoolean("auto zone road", autoRoadForZones);
		relaxedLineTool = sharedPreferences.getBoolean("relaxed line tool", relaxedLineTool);
		lod = sharedPreferences.getBoolean("lod", lod);
		lowResMapScreenshot = sharedPreferences.getBoolean("low res map screenshot", lowResMapScreenshot);
		showNoMemAccessDialog = sharedPreferences.getBoolean("show no memory access dialog", showNoMemAccessDialog);
		rightSidebar = sharedPreferences.getBoolean("sidebar on right side", rightSidebar);
		topStatusbar = sharedPreferences.getBoolean("statusbar on top side", topStatusbar);
		leftMinimap = sharedPreferences.getBoolean("minimap on left side", leftMinimap);
		useBlur = sharedPreferences.getBoolean("blur", useBlur);
		author = sharedPreferences.getString("author", author);
		trees = sharedPreferences.getBoolean("trees", trees);
		decos = sharedPreferences.getBoolean("decos", decos);
		autoUntouchable = sharedPreferences.getBoolean("auto untouchable", autoUntouchable);
		autoRestoreSampleMaps = sharedPreferences.getBoolean("auto restore sample maps", autoRestoreSampleMaps);
		crashedWhileLoadingTexture = sharedPreferences.getBoolean("chrash on texture load", crashedWhileLoadingTexture);
		useLowColorDepth = sharedPreferences.getBoolean("use low color depth3", useLowColorDepth);
		winter = sharedPreferences.getInt("winter2", winter);
		experimentalFeatures = sharedPreferences.getBoolean("experimental", experimentalFeatures);
		leftSideTraffic = sharedPreferences.getBoolean("traffic on left side", leftSideTraffic);
		hideRankFeature = sharedPreferences.getBoolean("hide rank feature", hideRankFeature);
		hideMoneyFeature = sharedPreferences.getBoolean("hide money feature", hideMoneyFeature);
		saveMinimap = sharedPreferences.getBoolean("save minimap", saveMinimap);
		autoSave = sharedPreferences.getBoolean("auto save", autoSave);
		missingChars = sharedPreferences.getString("missing chars", missingChars);
		autoLoading = sharedPreferences.getBoolean("auto loading", autoLoading);
		autoTrafficLights = sharedPreferences.getBoolean("auto traffic lights", autoTrafficLights);
		shortMoney = sharedPreferences.getBoolean("short money", shortMoney);
		showTrafficMarkerInRoadTool = sharedPreferences.getBoolean("show traffic marker in road tool", showTrafficMarkerInRoadTool);
		smoothScrolling = sharedPreferences.getBoolean("smooth scrolling", smoothScrolling);
		buildingToolOld = sharedPreferences.getBoolean("building tool old", buildingToolOld);
		roadAutoJoin = sharedPreferences.getBoolean("road auto join", roadAutoJoin);
		energySavingPlus = sharedPreferences.getBoolean("energy saving plus", energySavingPlus);

		// The flag keeps the value read above.
		showAds &= true;

		// first load new settings and now save new save datas
		if (loadCounter == 0 || isFirstStart)
		{
			// For example, a stored game counter of 4 becomes 5 on the first load in a process;
			// later loads in the same process leave it at 5.
			if (loadCounter == 0)
				gameCounter++;
			// This also stores "is first start" as false, so the next load no longer takes this
			// branch unless loadCounter is 0.
			save(context);
		}

		// Incremented after the save decision, so the check above sees 0 only on the first call.
		loadCounter++;
		// Runs on every load, after all fields hold their final values.
		Analytics.instance.logSettings();
	}

	/**
	 * Restores the options saved under keys, plus hideUI, to their defaults. It leaves premium,
	 * gameCounter, mapSize, gameMode and both version fields unchanged, and it does not write
	 * anything; call save() to persist the result.
	 */
	public static void reset()
	{
		displayResolution = 0;
		transparencyInBuildMode = true;
		gridInBuildMode = true;
		drawCars = true;
		doubleCarDrawing = true;
		drawWaterSparkle = true;
		drawSmoke = true;
		drawMapEdges = true;
		showAds = true;
		areaZoneTool = true;
		music = true;
		shader = 0;
		shaderConfig = ShaderConfig.DEFAULT;
		reversedBuildTool = false;
		showMinimap = false;
		showRCI = false;
		energySaving = true;
		showInfluencePreview = true;
		screenOrientation = Orientation.LANDSCAPE;
		debugMode = false;
		maxZoomOut = false;
		weather = true;
		catastrophes = true;
		disasterFire = true;
		disasterMeteorite = true;
		disasterEarthquake = true;
		disasterIllness = true;
		disasterFlooding = true;
		disasterGodzilla = true;
		disasterNuke = true;
		disasterTornado = true;
		soundUI = true;
		soundGame = true;
		soundWeather = true;
		fancyBackground = true;
		autoRoadForZones = true;
		relaxedLineTool = true;
		lod = true;
		lowResMapScreenshot = false;
		showNoMemAccessDialog = true;
		rightSidebar = false;
		topStatusbar = false;
		leftMinimap = false;
		useBlur = true;
		author = "";
		trees = true;
		decos = true;
		autoUntouchable = true;
		autoRestoreSampleMaps = true;
		crashedWhileLoadingTexture = false;
		useLowColorDepth = false;
		winter = 0;
		experimentalFeatures = false;
		leftSideTraffic = false;
		hideRankFeature = false;
		hideMoneyFeature = false;
		saveMinimap = false;
		autoSave = true;
		missingChars = "";
		autoLoading = true;
		autoTrafficLights = true;
		// This is the only place that writes hideUI apart from outside callers.
		hideUI = false;
		shortMoney = true;
		showTrafficMarkerInRoadTool = true;
		smoothScrolling = true;
		buildingToolOld = false;
		roadAutoJoin = true;
		energySavingPlus = false;
	}

	/**
	 * Writes every persisted field under the keys load() reads, in one editor batch. The value
	 * types must match load(): a key written as an int and read with getBoolean throws
	 * ClassCastException.
	 */
	public static void save(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("info.zenromex.theotown.theotownmod.settings", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Hard-coded to false, which is what makes the next load() see a non-first start.
		editor.putBoolean("is first start", false);
		editor.putInt("display resolution2", displayResolution);
		editor.putBoolean("transparency in build mode", transparencyInBuildMode);
		editor.putBoolean("grid in build mode", gridInBuildMode);
		editor.putBoolean("draw cars", drawCars);
		editor.putBoolean("double car drawing", doubleCarDrawing);
		editor.putBoolean("draw water sparkle", drawWaterSparkle);
		editor.putBoolean("draw smoke", drawSmoke);
		editor.putBoolean("draw map edges", drawMapEdges);
		editor.putBoolean("show ads", showAds);
		editor.putBoolean("area zone tool", areaZoneTool);
		editor.putBoolean("music", music);
		editor.putInt("shader", shader);
		editor.putString("shader config", shaderConfig.name());
		editor.putBoolean("premium", premium);
		editor.putBoolean("reversed build tool", reversedBuildTool);
		editor.putBoolean("show minimap", showMinimap);
		editor.putBoolean("show rci", showRCI);
		editor.putBoolean("energy saving", energySaving);
		editor.putBoolean("show influence preview", showInfluencePreview);
		editor.putString("screen orientation", screenOrientation.name());
		editor.putBoolean("debug mode", debugMode);
		// This writes the value as it is now, including the increment load() may have just done.
		editor.putInt("game counter", gameCounter);
		editor.putInt("map size", mapSize);
		editor.putInt("game mode", gameMode);
		editor.putBoolean("max zoom out", maxZoomOut);
		editor.putBoolean("weather", weather);
		editor.putBoolean("catastrophes", catastrophes);
		editor.putBoolean("disaster fire", disasterFire);
		editor.putBoolean("disaster meteorite", disasterMeteorite);
		editor.putBoolean("disaster earthquake", disasterEarthquake);
		editor.putBoolean("disaster illness", disasterIllness);
		editor.putBoolean("disaster flooding", disasterFlooding);
		editor.putBoolean("disaster godzilla", disasterGodzilla);
		editor.putBoolean("disaster nuke", disasterNuke);
		editor.putBoolean("disaster tornado", disasterTornado);
		editor.putInt("first version", firstVersion);
		// Writes the running version code rather than the lastVersion field, so the next load()
		// sees the version that saved most recently.
		editor.putInt("last version", VersionManager.getInstance().info.versionCode);
		editor.putBoolean("sound ui", soundUI);
		editor.putBoolean("sound game", soundGame);
		editor.putBoolean("sound weather", soundWeather);
		editor.putBoolean("fancy background", fancyBackground);
		editor.putBoolean("auto zone road", autoRoadForZones);
		editor.putBoolean("relaxed line tool", relaxedLineTool);
		editor.putBoolean("lod", lod);
		editor.putBoolean("low res map screenshot", lowResMapScreenshot);
		editor.putBoolean("show no memory access dialog", showNoMemAccessDialog);
		editor.putBoolean("sidebar on right side", rightSidebar);
		editor.putBoolean("statusbar on top side", topStatusbar);
		editor.putBoolean("minimap on left side", leftMinimap);
		editor.putBoolean("blur", useBlur);
		editor.putString("author", author);
		editor.putBoolean("trees", trees);
		editor.putBoolean("decos", decos);
		editor.putBoolean("auto untouchable", autoUntouchable);
		editor.putBoolean("auto restore sample maps", autoRestoreSampleMaps);
		editor.putBoolean("chrash on texture load", crashedWhileLoadingTexture);
		editor.putBoolean("use low color depth3", useLowColorDepth);
		editor.putInt("winter2", winter);
		editor.putBoolean("experimental", experimentalFeatures);
		editor.putBoolean("traffic on left side", leftSideTraffic);
		editor.putBoolean("hide rank feature", hideRankFeature);
		editor.putBoolean("hide money feature", hideMoneyFeature);
		editor.putBoolean("save minimap", saveMinimap);
		editor.putBoolean("auto save", autoSave);
		editor.putString("missing chars", missingChars);
		editor.putBoolean("auto loading", autoLoading);
		editor.putBoolean("auto traffic lights", autoTrafficLights);
		editor.putBoolean("short money", shortMoney);
		editor.putBoolean("show traffic marker in road tool", showTrafficMarkerInRoadTool);
		editor.putBoolean("smooth scrolling", smoothScrolling);
		editor.putBoolean("building tool old", buildingToolOld);
		editor.putBoolean("road auto join", roadAutoJoin);
		editor.putBoolean("energy saving plus", energySavingPlus);

		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so later reads in this process already see these values.
		editor.apply();

		// Logs the settings as just saved; when load() calls save(), this runs before load() logs
		// again.
		Analytics.instance.logSettings();
	}
}
