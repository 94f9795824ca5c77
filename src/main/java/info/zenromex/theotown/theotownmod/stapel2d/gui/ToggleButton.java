/*
 * Keeps its pressed state in down, which each click flips, while over marks a touch in progress.
 * During drawing, down is set to the XOR of both for the call, so a held touch shows the opposite
 * state.
 */
package info.zenromex.theotown.theotownmod.stapel2d.gui;

public class ToggleButton extends Button
{
	protected boolean over;
	
	public ToggleButton(int x, int y, int width, int height, Gadget parent)
	{
		super(x, y, width, height, parent);
		over = false;
	}
	
	@Override
	public void draw(int offX, int offY)
	{
		boolean touchdown = down;
		down = isPressed() ^ over;
		super.draw(offX, offY);
		down = touchdown;
	}
	
	@Override
	public boolean isPressed()
	{
		return down;
	}
	
	@Override
	public void onClick()
	{
		super.onClick();
		setPressed(!isPressed());
	}
	
	@Override
	public final void onPress()
	{
		over = true;
	};
	
	@Override
	public final void onRelease()
	{
		over = false;
	};
	
	@Override
	public void reset()
	{
		setPressed(false);
		super.reset();
	}
	
	public void setPressed(boolean pressed)
	{
		this.down = pressed;
	}
}
