/*
 * Runs one-time welcome actions on entry, each gated by a TaskManager task or a setting. It may
 * offer a choice between the classic and a smooth shader, and it may show an apology dialog
 * leading to a present for players whose first version is below 257. On a first start with no
 * diamonds it grants 50. The stage pops itself once no dialog is open: it checks once in enter and
 * again on every onUpdate, drawing the background meanwhile.
 */
package info.zenromex.theotown.theotownmod.stages;

import android.os.Build;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Constants;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.ShaderRepository;
import info.zenromex.theotown.theotownmod.resources.TaskManager;
import info.zenromex.theotown.theotownmod.resources.VersionManager;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Shader;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ElementLine;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.PresentDialog;

public final class WelcomeStage extends BaseStage {

	public WelcomeStage(Stapel2DGameContext context) {
		super(context);
	}
	
	@Override
	public void enter() {
		super.enter();
		
		TaskManager.Task shaderTask = TaskManager.getInstance().TASK_CHOSE_SHADER;
		if (!shaderTask.completed) {
			// The task is completed before anything can fail, so the offer is made at most once
			// even if the code below throws.
			shaderTask.complete();
			
			// Wähle einen Shader aus!
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Constants.MAX_TEXTURE_SIZE >= 8192) {
				// Requires Lollipop and a maximum texture size of at least 8192; any exception
				// inside, such as a missing or differently typed draft, is printed and no dialog
				// appears.
				try {
					BuildingDraft world = (BuildingDraft) Drafts.ALL.get("$res13");
					int frame = world.frames[0];
					// The smooth shader is the last one in the repository; this index is what
					// Settings.shader stores when it is chosen.
					final int smoothShaderIndex = ShaderRepository.getInstance().countShaders() - 1;
					final Shader smoothShader = ShaderRepository.loadShader(smoothShaderIndex, context);
					
					// Loads the shader, makes it active, applies the saved shader config while it
					// is active, then switches back to the default blitting shader, so previews
					// can use it without changing normal drawing.
					engine.loadShader(smoothShader);
					engine.setShader(smoothShader);
					Settings.shaderConfig.apply(smoothShader);
					engine.setShader(Resources.SHADER_BLITTING_DEFAULT);
					
					final Dialog dialog = new Dialog(Resources.PEOPLE_TEACHER1, context.translate(R.string.dialog_smooth_title), context.translate(R.string.dialog_smooth_text), 300, 200, gui);
					// Shrinks the text area by 42 pixels and moves the button row up by the same
					// 42 while growing it, making room for the 72-pixel preview buttons.
					dialog.contentPane.setHeight(dialog.contentPane.getHeight() - 42);
					dialog.contentPane.getChild(0).setHeight(dialog.contentPane.getClientHeight());
					ElementLine line = dialog.lineControl;
					line.setY(line.getY() - 42);
					line.setHeight(line.getHeight() + 42);
					
					// Erstelle Buttons

					new Button(0, 0, 72, 72, line.thirdPart) {
						// Each button previews the draft's first frame under a caption; this one
						// draws with whatever shader is currently active.
						@Override
						public void draw(int x, int y) {
							super.draw(x, y);
							Engine engine = skin.engine;
							x += this.x;
							y += this.y;
							engine.setColor(Colors.BLACK);
							engine.drawText(skin.fontSmall, context.translate(R.string.shader_default), x, y, width, height, 0.5f, 0.95f);
							engine.setColor(Colors.WHITE);
							engine.drawImage(Resources.IMAGE_WORLD, x, y, width, height, 0.5f, -1.0f, frame);
						}
						@Override
						protected void onClick() {
							super.onClick();
							Analytics.instance.logEvent("Shader selection", "Selected classic", "");
							Settings.shader = 0;
							Resources.SHADER_BLITTING_DEFAULT = null;
							dialog.setVisible(false);
						}
					};
					new Button(0, 0, 72, 72, line.thirdPart) {
						@Override
						public void draw(int x, int y) {
							super.draw(x, y);
							Engine engine = skin.engine;
							x += this.x;
							y += this.y;
							engine.setColor(Colors.BLACK);
							engine.drawText(skin.fontSmall, context.translate(R.string.shader_smooth), x, y, width, height, 0.5f, 0.95f);
							engine.setColor(Colors.WHITE);
							// Switches to the smooth shader for this preview only and restores the
							// default afterwards, so later drawing is unaffected.
							engine.setShader(smoothShader);
							engine.drawImage(Resources.IMAGE_WORLD, x, y, width, height, 0.5f, -1.1f, frame);
							engine.setShader(Resources.SHADER_BLITTING_DEFAULT);
						}
						@Override
						protected void onClick() {
							super.onClick();
							Analytics.instance.logEvent("Shader selection", "Selected smooth", "");
							Settings.shader = smoothShaderIndex;
							Resources.SHADER_BLITTING_DEFAULT = smoothShader;
							Settings.save(context.context);
							dialog.setVisible(false);
						}
					};
					
					dialog.setVisible(true);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				Analytics.instance.logEvent("Shader selection", "Not supported", "");
			}
		}
		
		int version = VersionManager.getInstance().info.versionCode;
		final TaskManager.Task rewardTask = TaskManager.getInstance().TASK_OLD_PLAYER_REWARD;
		// rewardTask is completed only inside the button's runnable, so until the player presses
		// it the dialog returns on every entry; TASK_RATE is completed at once.
		if (Settings.firstVersion < 257 && !rewardTask.completed) {
			TaskManager.getInstance().TASK_RATE.complete();
			GameHandler.getInstance().setLastCity("", "Stuckenborstel");
			Dialog dialog = new Dialog(Resources.PEOPLE_MANAGER, context.translate(R.string.welcome_sorry_title), context.translate(R.string.welcome_sorry_text), 400, 220, gui);
			dialog.addButton(Resources.ICON_OK, context.translate(R.string.control_gotit), new Runnable() {
				@Override
				public void run() {
					new PresentDialog(gui, context).setVisible(true);
					rewardTask.complete();
				}
			}, false);
			dialog.setVisible(true);
		}
		
		// Requires a balance of exactly zero, so repeated entries during the first start grant
		// nothing once diamonds exist.
		if (Settings.isFirstStart && GameHandler.getInstance().getDiamonds() == 0) {
			GameHandler.getInstance().earnDiamonds(50);
		}
		
		// Both dialogs may be open at once; the stage stays until all are closed, and then
		// onUpdate pops it.
		if (!isDialogOpen()) {
			stack.pop();
		}
	}
	
	@Override
	public void onUpdate() {
		drawBackground();
		
		// Keeps drawing the background under open dialogs until they close.
		if (!isDialogOpen()) {
			stack.pop();
		}
	}
	
	@Override
	public String toString() {
		return "WelcomeStage";
	}
	
}
