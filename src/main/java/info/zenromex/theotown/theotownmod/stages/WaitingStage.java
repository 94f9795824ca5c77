/*
 * Shows a loading screen while a worker thread runs. enter builds the logo, an animated label, two
 * progress bars, a random topic and the version, and starts the worker once. enter and onUpdate
 * then poll the thread and, once it has ended, mark the stage done, pop it and run finished. The
 * bars read progress from the supplied getter on each update. If the stage is dropped before the
 * worker ends, drop waits for the thread and then runs the optional aborted callback.
 */
package info.zenromex.theotown.theotownmod.stages;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.TopicManager;
import info.zenromex.theotown.theotownmod.resources.VersionManager;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Icon;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.ui.AdBar;
import info.zenromex.theotown.theotownmod.ui.ProgressBar;
import info.zenromex.theotown.theotownmod.ui.ShadowedLabel;

public class WaitingStage extends BaseStage {
	
	protected Runnable finished, aborted;
	protected Thread worker;
	protected int icon;
	Getter<Float> progress;
	
	protected String[] text;
	protected boolean started;
	protected boolean done;
	
	public WaitingStage(Stapel2DGameContext context, String text, Thread task, Runnable finished, Getter<Float> progress) {
		super(context);
		this.icon = Resources.FRAME_LOGO_THEOTOWN;
		// Four variants with zero to three dots; the label switches variant each second, cycling
		// every four seconds.
		this.text = new String[] {text, text + ".", text + "..", text + "..."};
		this.worker = task;
		this.finished = finished;
		this.progress = progress;
	}
	
	@Override
	public void enter() {
		super.enter();
		
		AdBar banner = new AdBar(context, gui);
		int w = gui.getWidth();
		// The layout height excludes the ad banner, so everything is centered in the area above
		// it.
		int h = gui.getHeight() - banner.getHeight();
		
		Icon logo = new Icon(icon, 0, w, h / 2, gui);
		logo.setAlignment(0.5f, 1);
		Image font = Resources.skin.fontBig;
		final float textWidth = font.getWidth(text[0]);
		// x is centered on the width of the dot-free text and stays fixed, so the dots grow to the
		// right without shifting the text.
		Label label = new ShadowedLabel("", Math.round(w - textWidth) / 2, h / 2 + 16, 0, 0, gui) {
			@Override
			public String getText() {
				int index = (int)(SystemClock.uptimeMillis() / 1000 % WaitingStage.this.text.length);
				return WaitingStage.this.text[index];
			}
		};
		label.setFont(font);
		label.setColor(Colors.WHITE);
		// This black bar, one pixel right and down, is created first as a shadow under the white
		// bar; both read the same getter.
		new ProgressBar(w / 2 - 50 + 1, h / 2 + 32 + 1, gui) {
			@Override
			protected void onUpdate() {
				super.onUpdate();
				this.progress = WaitingStage.this.progress.get();
			}
		}.color = Colors.BLACK;
		new ProgressBar(w / 2 - 50, h / 2 + 32, gui) {
			@Override
			protected void onUpdate() {
				super.onUpdate();
				this.progress = WaitingStage.this.progress.get();
			}
		}.color = Colors.WHITE;
		
		TopicManager.getInstance().pickRandomTopic();
		Label topicLabel = new ShadowedLabel(context.translate(TopicManager.getInstance().getTopicId()), 0, h / 2 + 32 + 20, gui.getWidth(), 0, gui);
		topicLabel.setAlignment(0.5f, 0.5f);
		topicLabel.setColor(Colors.YELLOW);
		
		Label versionLabel = new ShadowedLabel(VersionManager.getInstance().info.versionName + " (" + VersionManager.getInstance().info.versionCode + ")", 0, gui.getClientHeight(), 0, 0, gui);
		versionLabel.setFont(gui.getSkin().fontSmall);
		versionLabel.setAlignment(0, 1);
		versionLabel.setColor(Colors.WHITE);
		
		drawBackground();
		
		// started guards Thread.start, which throws if called twice, should enter run again.
		if (!started) {
			worker.start();
			started = true;
		}
		// Checked right away too, so a worker that has already finished closes the stage without
		// waiting for an update.
		if (!worker.isAlive()) {
			done = true;
			stack.pop();
			finished.run();
		}
	}
	
	@Override
	public void onUpdate() {
		drawBackground();
		if (!worker.isAlive()) {
			done = true;
			stack.pop();
			finished.run();
		}
	}
	
	public void setAborted(Runnable aborted) {
		this.aborted = aborted;
	}
	
	@Override
	public boolean allowTracking() {
		return false;
	}
	
	@Override
	public void drop() {
		super.drop();
		
		// done is set only on normal completion, so this branch runs when the stage is dropped
		// before the worker finished; join blocks until the worker ends.
		if (!done) {
			try {
				worker.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (aborted != null) {
				aborted.run();
			}
		}
	}
	
	@Override
	public String toString() {
		return "WaitingStage";
	}
}
