/*
 * Draws a top-bar gadget with a clock icon, the city's date, and a row of game speed buttons. Each
 * button writes its speed value into the city's DefaultDate. init lays the buttons out from x = 70
 * at a 17 px pitch and adds the slow button only when that feature is unlocked. onUpdate rebuilds
 * the row once the feature unlocks. The speed 3 button opens a FastForwardDialog instead of
 * setting the speed while no fast-forward days remain.
 */
package info.zenromex.theotown.theotownmod.ui;

import info.zenromex.theotown.theotownmod.GameHandler;
import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultDate;
import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Features;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;
import info.zenromex.theotown.theotownmod.util.Drawing;

public class DateIndicator extends Button {

	City city;
	DefaultDate date;
	Stapel2DGameContext context;
	Setter<Stage> stageVisitor;
	/**
	 * The draft is fetched once here, but its unlocked state is checked again on every update.
	 */
	private FeatureDraft slowSpeedFeature;
	
	public DateIndicator(Gadget parent, City city, Stapel2DGameContext context, Setter<Stage> stageVisitor) {
		super(0, 0, 141, 20, parent);
		
		this.city = city;
		// The cast requires the date slot to hold a DefaultDate.
		this.date = (DefaultDate) city.components[CityComponent.TYPE_DATE];
		this.context = context;
		this.stageVisitor = stageVisitor;
		slowSpeedFeature = Features.getInstance().FEATURE_SLOWSPEED.get();
		
		init();
	}
	
	private void init() {
		// Clearing the children first lets init run again without duplicating buttons.
		removeAllChildren();
		
		// w counts the space past the 70 px date area. Four buttons give w = 68 and a width of
		// 141, matching the constructor; five give 85 and 158.
		int w = 0;
		new SpeedButton(w + 70, this, Resources.ICON_PAUSE, 2);
		w += 17;
		if (slowSpeedFeature.isUnlocked()) {
			new SpeedButton(w + 70, this, Resources.ICON_PLAYSLOW, 4);
			w += 17;
		}
		new SpeedButton(w + 70, this, Resources.ICON_PLAY, 0);
		w += 17;
		new SpeedButton(w + 70, this, Resources.ICON_PLAYFAST, 1);
		w += 17;
		new SpeedButton(w + 70, this, Resources.ICON_PLAYFASTFAST, 3);
		w += 17;
		
		setWidth(w + 70 + 3);
	}

	@Override
	public final void draw(int offX, int offY) {
		offX += x;
		offY += y;
		
		Image fontSmall = skin.fontSmall;
		Engine e = skin.engine;
		e.setColor(Colors.BLACK);
		e.setTransparency(150);
		e.drawImage(Resources.IMAGE_WORLD, offX + 1, offY + 1, width - 2, height - 2, Resources.FRAME_RECT);
		e.setColor(Colors.WHITE);
		e.setTransparency(255);
		
		// icon
		e.setScale(0.5f, 0.5f);
		e.drawImage(Resources.IMAGE_WORLD, offX, offY, 20, 20, 0.5f, 0.5f, Resources.ICON_CLOCK);
		e.setScale(1, 1);
		
		// date
		e.drawText(fontSmall, String.format(city.translator.translate(R.string.game_date), 
				date.day, date.month, date.year), offX + 20, offY , 50, height, 0.5f, 0.5f);
		
		e.setColor(Colors.WHITE);
		e.setTransparency(255);
		// Children add their own x and y, so they get the offsets from before this gadget's
		// position was added.
		drawChildren(offX - x, offY - y);
		
		// draw tutorial arrow
		if (Tutorial.isMarked(Tutorial.FLAG_DATE))
			Drawing.drawArrow(offX - x, offY - y, this, 0);
	}
	
	@Override
	public final boolean isVisible() {
		return Tutorial.isVisible(Tutorial.FLAG_DATE);
	}
	
	@Override
	protected final void onUpdate() {
		super.onUpdate();
		
		// Four children means the row was built without the slow button. Once it has five, this no
		// longer rebuilds.
		if (countChildren() == 4 && slowSpeedFeature.isUnlocked())
			init();
	}
	
	/**
	 * One speed choice; icon is its image and speed is the value written to date.speed.
	 */
	private final class SpeedButton extends Button {
		private int icon;
		private int speed;
		
		public SpeedButton(int x, Gadget parent, int icon, int speed) {
			super(x, 0, 20, 20, parent);
			
			this.icon = icon;
			this.speed = speed;
		}

		@Override
		public final void draw(int offX, int offY) {
			Engine e = skin.engine;
			
			offX += x;
			offY += y;
			
			// The backing frame also shows for the button of the current speed, through the
			// isPressed override below.
			if (isPressed()) {
				e.setTransparency(100);
				e.drawImage(Resources.IMAGE_WORLD, offX + 3, offY + 3, width - 6, height - 6, Resources.FRAME_RECT);
				e.setTransparency(255);
			}
			
			// icon
			e.setScale(0.5f, 0.5f);
			e.drawImage(Resources.IMAGE_WORLD, offX, offY, width, height, 0.5f, 0.5f, icon);
			e.setScale(1, 1);
			
			// fast state
			if (speed == 3 && !isPressed())
				Drawing.drawHalo(width / 2 + offX, height / 2 + offY, e);
		}
		
		@Override
		protected final boolean isPressed() {
			// The active speed keeps its button looking pressed even when it is not being touched.
			return super.isPressed() || DateIndicator.this.date.speed == speed;
		}
		
		@Override
		protected final void onClick() {
			super.onClick();
			
			// With no fast-forward days left, speed 3 opens a dialog, and date.speed is left
			// unchanged here.
			if (speed == 3 && GameHandler.getInstance().fastForwardDays <= 0)
				new FastForwardDialog(DateIndicator.this.context, DateIndicator.this.stageVisitor,
						(Master) getAbsoluteParent(), DateIndicator.this.city, speed).setVisible(true);
			else
				DateIndicator.this.date.speed = speed;
		}
	}
	
}
