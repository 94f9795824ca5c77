/*
 * Icon button that, when clicked, passes a VideoAdStage to stageVisitor and then runs the optional
 * onClick. The stage is created once in the constructor with onComplete, so every click passes the
 * same stage instance.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stages.VideoAdStage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;

public final class PlayVideoAdButton extends IconButton {

	private VideoAdStage videoAdStage;
	private Setter<Stage> stageVisitor;
	private Runnable onClick;

	public PlayVideoAdButton(String caption, Gadget parent, Runnable onClick, Setter<Boolean> onComplete, Setter<Stage> stageVisitor) {
		// The button is created with a width of 0 and a height of 30.
		super(Resources.ICON_PLAY_AD_VIDEO, caption, 0, 0, 0, 30, parent);

		videoAdStage = new VideoAdStage(onComplete);
		this.stageVisitor = stageVisitor;
		this.onClick = onClick;
	}

	@Override
	protected final void onClick() {
		super.onClick();

		stageVisitor.set(videoAdStage);

		// onClick may be null; the stage is handed over either way.
		if (onClick != null)
			onClick.run();
	}
}
