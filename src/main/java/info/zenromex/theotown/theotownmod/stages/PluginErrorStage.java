/*
 * Shows the current plugin error message on a full-screen page. enter() lays out a big title, a
 * scrollable text of PluginHelper's message and a bottom cancel button, and also logs the message
 * to analytics. prepare() removes the stage when no plugin error is recorded. Both the cancel
 * button and the back action clear the whole stage stack.
 */
package info.zenromex.theotown.theotownmod.stages;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draftloader.PluginHelper;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ElementLine;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Label;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.ui.ScrollableTextFrame;

public final class PluginErrorStage extends BaseStage {
	public PluginErrorStage(Stapel2DGameContext context) {
		super(context);
	}
	
	public final void enter() {
		super.enter();
		Panel panel = new Panel(0, 0, gui.getClientWidth(), gui.getClientHeight(), gui);
		panel.setPadding(2);
		
		Label label = new Label("Plugin Error", 0, 0, 0, 20, panel);
		label.setFont(Resources.skin.fontBig);
		
		String message = PluginHelper.getErrorMessage();
		Analytics.instance.logEvent("Plugin Error", "Report", message);
		// The frame starts below the 20 px title and is 50 px shorter than the panel. For a 300 px
		// panel it spans 20 to 270, which meets the 30 px button line exactly.
		ScrollableTextFrame textFrame = new ScrollableTextFrame(message, 0, 20, panel.getClientWidth(), panel.getClientHeight() - 50, panel);
		textFrame.setFont(Resources.skin.fontSmall);
		
		final ElementLine line = new ElementLine(0, 0, panel.getClientHeight() - 30, panel.getClientWidth(), 30, panel);
		
		new IconButton(Resources.ICON_CANCEL, context.translate(R.string.control_cancel), 0, 0, 0, 30, line.thirdPart) {
			protected final void onClick() {
				super.onClick();
				stack.popAll();
			}
		};
	}
	
	public final void onBack() {
		stack.popAll();
	}
	
	@Override
	public final void onUpdate() {
		
	}
	
	public final void prepare() {
		super.prepare();
		if (!PluginHelper.errorOccured())
			stack.pop();
	}
}
