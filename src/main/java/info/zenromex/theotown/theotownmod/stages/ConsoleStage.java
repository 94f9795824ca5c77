/*
 * Runs a developer console: a text field and a play button feed commands to process(), and a
 * scrolling transcript shows each input and its result. Input is echoed with a "> " prefix, then
 * process() wraps it into a JSON object and picks a branch by key. The branches can create, list
 * or remove regions, open the plugin texture view, or set the city's tutorial stage. Every reply,
 * including the message of any thrown exception, comes back through the Setter callback, which
 * appends it to the transcript. The transcript is kept in a field, so it survives while this stage
 * object lives and enter() rebuilds the frame from it.
 */
package info.zenromex.theotown.theotownmod.stages;

import android.util.Log;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.cityfile.MapDirectory;
import info.zenromex.theotown.theotownmod.cityfile.RegionInformation;
import info.zenromex.theotown.theotownmod.creation.CityCreator;
import info.zenromex.theotown.theotownmod.creation.RegionCreator;
import info.zenromex.theotown.theotownmod.creation.RegionProgressLogger;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.PreviewCreator;
import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ElementLine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.ui.Page;
import info.zenromex.theotown.theotownmod.ui.ScrollableTextFrame;
import info.zenromex.theotown.theotownmod.ui.TextField;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConsoleStage extends BaseStage {

	/**
	 * Whole transcript; every output is appended here, and the frame text is replaced with it.
	 */
	private String text = "Welcome to the developer console of TheoTown\nEnter help for more information\n\n";
	private ScrollableTextFrame textFrame;
	TextField textField;
	private String lastInput = "";
	private City city;

	public ConsoleStage(Stapel2DGameContext context, City city) {
		super(context);
		this.city = city;
	}

	@Override
	public void enter() {
		super.enter();

		Page page = new Page(context, "CONSOLE", Resources.ICON_WIZARD, gui);
		
		Panel content = page.panelContent;
		textFrame = new ScrollableTextFrame(this.text, 0, 0, content.getClientWidth(), content.getClientHeight(), content);
		textFrame.setFont(Resources.skin.fontSmall);
		
		Button cmdBack = page.addButton(Resources.ICON_BACKWARD, context.translate(R.string.about_cmdback), true, false, new Runnable() {
			public void run() {
				stack.pop();
			}
		});
		
		Button cmdPlay = page.addButton(Resources.ICON_PLAY, "", false, false, new Runnable() {
			public void run() {
				String s = textField.text;
				// Empty input does nothing; otherwise the command is echoed before processing so
				// it appears above its output.
				if (!s.isEmpty()) {
					text = text + "> " + s + "\n";
					textFrame.setText(text);

					// Each result is appended as its own line and the frame is updated at once.
					process(s, new Setter<String>() {
						@Override
						public void set(String r) {
							text = text + r + "\n";
							textFrame.setText(text);
						}
					});
				}
			}
		});
		cmdPlay.marked = true;
		
		ElementLine controlLine = page.lineControl;
		// Fills the control line between the back and play buttons with 2 px gaps on each side: x
		// = back width + 2, and width = line width − both button widths − 4.
		textField = new TextField(cmdBack.getWidth() + 2, 0, controlLine.getClientWidth() - cmdBack.getWidth() - cmdPlay.getWidth() - 4, controlLine.getClientHeight(), page.lineControl);
	}

	@Override
	public void onUpdate() {
		drawBackground();
	}

	public void process(String s, Setter<String> output) {
		try {
			
			// Accept simple command like hello as hello:{} 
			if (!s.contains(":")) {
				// A bare word such as lr becomes lr:{}, so every input has a key and a value.
				s = s + ":{}";
			}

			// For a convenient typing. We wrap the whole string with {} brackets
			s = "{" + s + "}";

			// Replace non-breaking whitespace by normal whitespace
			s = s.replace((char) 160, ' ');
			
			// Invalid JSON throws here and ends in the catch, which prints the parser's message.
			// Keys are tested in a fixed order, so if several are given, the first one matched
			// wins.
			JSONObject command = new JSONObject(s);
			if (command.has("hello")) {
				output.set("42");
			} else if (command.has("pt")) {
				output.set("Show plugin texture usage");
				stack.push(new PluginTextureStage(context));
			} else if (command.has("help")) {
				output.set("  Create a new region:\n" + 
						"cr:{name:\"Region name\",seed:\"42\",size:4,maps:[0,0,4]}\n" +
						"  List all regions with directory:\n" +
						"lr\n" + 
						"  Remove region:\n" + 
						"rr:\"directoy name\"\n" +
						"  Show plugin texture usage:\n" +
						"pt");
			} else if (command.has("cr")) {
				// Create a new region
				JSONObject crObj = command.getJSONObject("cr");
				// name, seed, size and maps are required, and getters throw if any is missing.
				// tiles defaults to 64, and trees and decos default to true.
				String name = crObj.getString("name");
				int tileSize = crObj.optInt("tiles", 64);
				String seed = crObj.getString("seed");
				boolean trees = crObj.optBoolean("trees", true);
				boolean decos = crObj.optBoolean("decos", true);
				int cityCount = crObj.getInt("size");
				JSONArray maps = crObj.getJSONArray("maps");
				
				// Region creator
				MapDirectory mapDirectory = MapDirectory.getNewRegion(name, context);
				RegionCreator regionCreator = new RegionCreator(mapDirectory, context, tileSize, seed, trees, decos, GameMode.EASY);
				
				regionCreator.beginCreation(cityCount);
				// maps is read as triples of x, y and size, and any 1 or 2 leftover numbers are
				// skipped. For example, [0,0,4] creates one map at 0,0 of size 4, with each value
				// scaled by tilesPerUnit.
				for (int i = 0; i + 2 < maps.length(); i += 3) {
					int x = maps.getInt(i);
					int y = maps.getInt(i + 1);
					int size = maps.getInt(i + 2);
					Log.i("RegionCreator", "Generate map at " + x + "|" + y + " of size " + size);
					City newCity = regionCreator.cityCreator.create("", regionCreator.template, x * regionCreator.tilesPerUnit,
							y * regionCreator.tilesPerUnit, size * regionCreator.tilesPerUnit, regionCreator.gameMode);
					CityCreator.prepareCity(newCity, new RegionProgressLogger(regionCreator), regionCreator.decos);
					// Each map is saved to a file named after its x_y position, after its mini
					// preview has been generated.
					CityKeeper keeper = new CityKeeper(regionCreator.mapDirectory.findFileForNewCity(x + "_" + y), regionCreator.context);
					keeper.setCity(newCity);
					PreviewCreator.generateMiniPreview(keeper);
					keeper.save();
				}
				// Creation is closed only after all maps are saved, and then the region's display
				// name is written into its information.
				regionCreator.endCreation();
				
				RegionInformation regionInfo = mapDirectory.getRegionInformation();
				regionInfo.name = name;
				mapDirectory.saveRegionInformation(regionInfo);
				
				output.set("Region " + name + " successfully created. You have to restart to see any effect.");
			} else if (command.has("lr")) {
				List<String> regionDirs = MapDirectory.collectRegions();
				
				String out = "";
				
				for (int i = 0; i < regionDirs.size(); i++) {
					String dir = regionDirs.get(i);
					MapDirectory mapDirectory = MapDirectory.getRegion(dir, context, -1);
					RegionInformation regionInfo = mapDirectory.getRegionInformation();
					// One line per region directory in the form "dir - name", formatted with an
					// English locale; with no regions the output is empty.
					out += String.format(Locale.ENGLISH, "%s - %s\n", dir, regionInfo.name);
				}
				
				output.set(out);
			} else if (command.has("rr")) {
				List<String> regionDirs = MapDirectory.collectRegions();
				// The value must be a string; only directories that collectRegions returns are
				// removed.
				String dir = command.getString("rr");

				if (!regionDirs.contains(dir)) {
					output.set("Couldn't find a region directory named " + dir);
				} else {
					MapDirectory mapDirectory = MapDirectory.getRegion(dir, context, -1);
					RegionInformation regionInfo = mapDirectory.getRegionInformation();
					// The name is read before deletion so it can still be reported afterwards.
					String regionName = regionInfo.name; 
					// The directory's contents are deleted first, then the directory itself.
					mapDirectory.deleteAnything();
					mapDirectory.dir.delete();
					output.set(String.format(Locale.ENGLISH, "Removed region %s - %s", dir, regionName));
				}
			} else if (command.has("settut")) {
				// Writes the given text straight into the city's information as its tutorial
				// stage.
				city.cityInfo.tutorialStage = command.getString("settut");
				output.set("Set tutorial stage to " + command.getString("settut"));
			} else {
				output.set("I don't get you");
			}
		} catch (Exception e) {
			// Any failure, including JSON and file errors, ends processing and shows only the
			// exception's localized message.
			output.set(e.getLocalizedMessage());
		}
	}
}
