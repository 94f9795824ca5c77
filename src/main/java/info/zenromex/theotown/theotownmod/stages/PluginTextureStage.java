/*
 * Shows the region of the world texture that holds plugin bitmaps as a draggable view. enter()
 * cuts a 1024 by 2048 frame at (3072, 2048) from the world texture. A full-screen panel then draws
 * a dim rectangle for each bitmap PluginHelper reports, then the texture, then each bitmap's file
 * name. All of these are shifted by a pan offset that the panel's update step accumulates from
 * tp's speeds.
 */
package info.zenromex.theotown.theotownmod.stages;

import info.zenromex.theotown.theotownmod.draftloader.PluginHelper;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;

import java.io.File;
import java.util.Map;

public final class PluginTextureStage extends BaseStage {
	Image image;
	
	public PluginTextureStage(Stapel2DGameContext context) {
		super(context);
	}
	
	@Override
	public final void enter() {
		super.enter();
		
		image = new Image(Resources.TEXTURE_WORLD);
		image.addFrame(3*1024, 2*1024, 1024, 2*1024);
		
		new Panel(0, 0, gui.getClientWidth(), gui.getClientHeight(), gui) {
			private int offsetX;
			private int offsetY;
			
			@Override
			public final void draw(int dx, int dy) {
				Engine e = skin.engine;
				e.setColor(Colors.BLACK);
				e.setTransparency(60);
				e.drawImage(Resources.IMAGE_WORLD, offsetX, offsetY, 1024, 2*1024, Resources.FRAME_RECT);
				
				e.setTransparency(180);
				// Each value holds x, y, width and height in whole-texture pixels, and subtracting
				// the frame origin maps them into the frame. A bitmap at (3100, 2100) is outlined
				// at the offset plus (28, 52).
				for (Map.Entry<String, int[]> bitmap : PluginHelper.getAddedBitmaps().entrySet()) {
					int x = bitmap.getValue()[0] - 3*1024;
					int y = bitmap.getValue()[1] - 2*1024;
					int width = bitmap.getValue()[2];
					int height = bitmap.getValue()[3];
					drawNinePatch(offsetX + x, offsetY + y, width, height, skin.npRect);
				}
				
				e.setColor(Colors.WHITE);
				e.setTransparency(255);
				e.drawImage(image, offsetX, offsetY, 0);
				
				// Names are drawn after the texture so they stay on top, at half scale. The scale
				// is reset to 1 afterwards so later drawing is unaffected.
				e.setScale(0.5f, 0.5f);
				for (Map.Entry<String, int[]> bitmap : PluginHelper.getAddedBitmaps().entrySet()) {
					int x = bitmap.getValue()[0] - 3*1024;
					int y = bitmap.getValue()[1] - 2*1024;
					e.drawText(skin.fontSmall, new File(bitmap.getKey()).getName(), offsetX + 1 + x, offsetY + 1 + y);
				}
				e.setScale(1, 1);
			}
			
			@Override
			protected final void onUpdate() {
				super.onUpdate();
				
				if (tp != null) {
					offsetX += Math.round(tp.getXSpeed()  * skin.engine.getWidthRatio());
					offsetY += Math.round(tp.getYSpeed() * skin.engine.getHeightRatio());
				}
			}
		};
	}
	
	@Override
	public final void onUpdate() {
		drawBackground();
	}
}
