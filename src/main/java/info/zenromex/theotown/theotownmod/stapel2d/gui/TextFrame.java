/*
 * Wraps the text into lines that fit the client width and draws them one font height apart, with
 * the block placed vertically by alignmentY against the total text height. calculateTextHeight
 * caches both the line list and the height. Any change to text, font or padding clears the cache
 * through invokeChange and rebuilds it at once, so draw uses the current lines.
 */
package info.zenromex.theotown.theotownmod.stapel2d.gui;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Zeigt einen Text in einem definierten Rechteck an. Alternativ kann auch nur die
 * optimale Grösse für ein Textfeld dieser Breite berechnet werden.
 */
public class TextFrame extends Label
{
	private List<String> lines;
	/**
	 * A value of -1 marks the cache as stale; 0 or more is a computed height.
	 */
	private int textHeight = -1;
	
	public TextFrame(String text, int x, int y, int width, int height, Gadget parent)
	{
		super(text, x, y, width, height, parent);
		calculateTextHeight();
	}
	
	private void invokeChange()
	{
		textHeight = -1;
		calculateTextHeight();
	}
	
	public final int calculateTextHeight()
	{
		if(textHeight >= 0)
			return textHeight;
		if(text == null)
			return 0;
		int height = (int) (font.getHeight(0) + 0.5f);
		int width = getClientWidth();
		List<String> tLines = new ArrayList<String>();
		String[] lines = text.split("\n");
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < lines.length; i++)
		{
			int line = 0;
			String[] words = lines[i].split(" ");
			String space = " ";
			// A single word that reaches the width, counting a 2-pixel margin, is split into
			// single characters joined with no space, so it can wrap mid-word.
			if(words.length == 1)
			{
				if(font.getWidth(words[0]) + 2f >= width)
				{
					words = lines[i].split("(?!^)");
					space = "";
				}
			}
			sb.setLength(0);
			// The last word is appended after the loop, so each paragraph adds at least one line,
			// even an empty one.
			for(int j = 0; j < words.length - 1 ; j++)
			{
				sb.append(words[j]);
				sb.append(space);
				line += font.getWidth(words[j] + space);
				// Breaks when adding the next word would reach the width. Example: width 100, a
				// line at 60 and a next word of 40 give 102 >= 100, so a new line starts.
				if(line + font.getWidth(words[j + 1]) + 2f >= width)
				{
					tLines.add(sb.toString());
					line = 0;
					sb.setLength(0);
				}
			}
			if(words.length > 0)
				sb.append(words[words.length -1]);
			tLines.add(sb.toString());
		}
		textHeight = tLines.size() * height;
		this.lines = tLines;
		return textHeight;
	}
	
	@Override
	public final void draw(int offX, int offY)
	{
		if(text != null)
		{
			int height = Math.round(font.getHeight(0));
			
			skin.engine.setColor(getColor());
			
			int top = getPaddingTop();
			int left = getPaddingLeft();
			for(int i = 0; i < lines.size(); i++)
			{
				String text = lines.get(i);
				
				// Each line gets the full client width and alignmentX; alignmentY times the spare
				// height moves the whole block. For example, client height 100, text height 60 and
				// 0.5 shift it down by 20.
				skin.engine.drawText(font, text, x + offX + left, y + offY + top + alignmentY * (getClientHeight() - textHeight), getClientWidth(), 0, alignmentX, 0);
				
				top += height;
			}
			
			skin.engine.setColor(skin.colorDefault); // Reset colour
		}
		
		drawChildren(offX, offY);
	}

	@Override
	public final void setFont(Image font)
	{
		super.setFont(font);
		invokeChange();
	}

	@Override
	public final void setPadding(int p)
	{
		super.setPadding(p);
		invokeChange();
	}

	@Override
	public final void setPadding(int px, int py)
	{
		super.setPadding(px, py);
		invokeChange();
	}

	@Override
	public final void setPadding(int l, int u, int r, int d)
	{
		super.setPadding(l, u, r, d);
		invokeChange();
	}
	
	@Override
	public final void setText(String text)
	{
		// Setting the same non-null text again skips the rebuild.
		if(this.text == null || !this.text.equals(text))
		{
			super.setText(text);
			invokeChange();
		}
	}
}
