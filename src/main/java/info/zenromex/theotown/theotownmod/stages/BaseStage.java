package info.zenromex.theotown.theotownmod.stages;

import android.os.SystemClock;
import android.view.KeyEvent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.ResolutionManager;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.util.BlurScreen;

/**
 * A stage with a GUI. Each enter builds a fresh GUI in the virtual resolution the settings ask for,
 * leave frees it. One update is one frame: input (the back key goes to onBack), onUpdate, GUI
 * drawing, flip, and then a pause that fills up the frame time.
 */
public abstract class BaseStage extends Stage {

	protected Stapel2DGameContext context;
	protected Engine engine;
	protected Master gui;

	/**
	 * The city drawn behind this stage when it was opened from a game, otherwise null.
	 */
	public City ownBackgroundCity;

	/**
	 * Time in ms the last frame took and the time the frame limiter waited after it.
	 */
	public int lastRenderTime, delimitedMS;

	/**
	 * Blurred picture of the background city, taken on the first drawBackground after enter.
	 */
	private BlurScreen blur;

	/**
	 * Must not touch the engine or the GUI: stages are created before anything is loaded.
	 */
	public BaseStage(Stapel2DGameContext context) {
		this.context = context;
	}

	@Override
	public void prepare() {

	}

	@Override
	public void enter() {
		engine = context.engine;
		Resources.skin.engine = engine;

		int factor = new ResolutionManager(context.context).getFactor(Settings.displayResolution);
		engine.setVirtualSize(engine.width / factor, engine.height / factor);

		gui = new Master(Resources.skin);
		// Every button click of this GUI makes the click sound
		gui.clickListenerList.add(new Master.ClickListener() {
			@Override
			public void onClick() {
				SoundPlayer.instance.play(Resources.SOUND_CLICK, SoundType.UI);
			}
		});

		Tracker tracker = Analytics.instance.tracker;
		if (allowTracking() && tracker != null) {
			tracker.set("&cd", toString());
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void leave() {
		gui.free();
		if (blur != null) {
			blur.release();
			blur = null;
		}
	}

	@Override
	public void drop() {

	}

	@Override
	public final void update() {
		long frameStart = SystemClock.uptimeMillis();
		context.beginFrame();
		engine.drawCounter = 0;

		gui.updateTouchInput(context.touch.getTouchUpdate());
		gui.updateKeyInput(context.key);
		if (context.key.keyHit(KeyEvent.KEYCODE_BACK)) {
			onBack();
		}
		// The input may have removed this stage, which may have freed what onUpdate draws
		if (stack.peek() != this) {
			return;
		}

		if (isDialogOpen()) {
			onUpdateWhileDialogIsOpen();
		}
		onUpdate();
		gui.draw();
		engine.flip();

		// Frames are limited to 60 per second, or 30 with energy saving plus
		int frameMS = Settings.energySavingPlus ? 33 : 16;
		lastRenderTime = (int) (SystemClock.uptimeMillis() - frameStart);
		delimitedMS = Math.max(frameMS - lastRenderTime, 0);
		if (delimitedMS > 0) {
			SystemClock.sleep(delimitedMS);
		}
	}

	/**
	 * Called once per frame, after the input and before the GUI is drawn, also while a dialog is
	 * open.
	 */
	public abstract void onUpdate();

	/**
	 * Called before onUpdate in frames in which a dialog is open.
	 */
	protected void onUpdateWhileDialogIsOpen() {

	}

	/**
	 * Called when the back key is hit. Cancels the front-most open dialog through its cancel button;
	 * without an open dialog nothing happens.
	 */
	public void onBack() {
		Dialog dialog = getOpenDialog();
		if (dialog != null && dialog.cancelButton != null) {
			dialog.cancelButton.click();
		}
	}

	/**
	 * @return True if a dialog of the GUI is visible, however it was shown.
	 */
	public boolean isDialogOpen() {
		return getOpenDialog() != null;
	}

	private Dialog getOpenDialog() {
		for (int i = gui.countChildren() - 1; i >= 0; i--) {
			Gadget child = gui.getChild(i);
			if (child instanceof Dialog && child.isVisible()) {
				return (Dialog) child;
			}
		}
		return null;
	}

	/**
	 * Shows the dialog in front of the GUI.
	 */
	public void showDialog(Dialog dialog) {
		dialog.setVisible(true);
	}

	/**
	 * Fills the screen: with the background city, drawn once and then blurred a step per frame, or
	 * else with a plain colour.
	 */
	protected void drawBackground() {
		if (ownBackgroundCity == null) {
			engine.clear(Colors.MARINE_BLUE);
			return;
		}

		if (blur == null) {
			blur = new BlurScreen(engine);
			blur.prepare();
			blur.beginFilling();
			engine.clear(Colors.BLACK);
			engine.setColor(Colors.WHITE);
			ownBackgroundCity.draw(engine);
			blur.endFilling();
		}
		blur.iterate();

		engine.clear(Colors.BLACK);
		engine.setColor(Colors.WHITE);
		engine.drawImage(blur.image, 0, 0, 0);
	}

	/**
	 * @return False to keep the entering of this stage out of the analytics.
	 */
	public boolean allowTracking() {
		return true;
	}
}
