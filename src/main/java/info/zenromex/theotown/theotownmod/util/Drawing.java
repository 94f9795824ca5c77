/*
 * Static helpers that use the engine to draw crossfades, animated arrows and halos, ring sectors
 * and thin lines. Shapes are textured triangles that sample the world texture's FRAME_RECT region,
 * whose UV coordinates are fetched lazily into a shared array. Methods that change alpha, color,
 * scale or blending reset them before returning.
 */
package info.zenromex.theotown.theotownmod.util;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;

public final class Drawing
{
	private static float[] coords;
	
	public static void draw(Image img, float x, float y, int frameA, int frameB, float progress, Engine e)
	{
		// Smoothstep 3p² - 2p³ eases the crossfade, and transModulator then lifts both weights.
		// For example, progress 0.5 gives x1 0.5 and draws both frames at 75% of the current
		// alpha.
		float x1 = (-2 * progress*progress*progress + 3 * progress*progress);
			
		float ai = transModulator(x1);
		float bi = transModulator(1-x1);
		
		int odal = e.alpha;
		
		int aal = Math.round(odal * ai);
		int bal = Math.round(odal * bi);
					
		e.setTransparency(aal);
		e.drawImage(img, x, y, frameA);
		
		e.setTransparency(bal);
		e.drawImage(img, x, y, frameB);
		
		e.setTransparency(odal);
	}
	
	public static void drawArrow(int offsetX, int offsetY, Gadget g, int direction)
	{
		Engine e = g.getSkin().engine;
		
		// Offset oscillates between -2 and 2 pixels with a one-second period, bobbing the arrow
		// along its direction.
		float r = 2 * (float)Math.sin(2*Math.PI*(SystemClock.uptimeMillis() % 1000)/1000);
		
		// MX, MY describe the direction vector of the arrow
		int mx = 0;
		int my = 0;
	
		// Directions 0 to 3 give (mx, my) of (0,1), (-1,0), (0,-1) and (1,0). Any other value
		// leaves (0,0).
		switch (direction)
		{
		case 0:
			mx = 0;
			my = 1;
			break;
		case 1:
			mx = -1;
			my = 0;
			break;
		case 2:
			mx = 0;
			my = -1;
			break;
		case 3:
			mx = 1;
			my = 0;
			break;
		}
		int ngmx = -mx;
		int ngmy = -my;
		
		// Mittelpunkt
		float mpx = g.getX() + offsetX + (1-mx)*g.getWidth()/2 + r*mx;
		float	mpy = g.getY() + offsetY + (1-my)*g.getHeight()/2 + r*my;
		
		// Höhe
		int	th = 10;
		// Höhe der Umrandung
		int	oth = th + 1;
		
		// Dreieckseite
		float	ds	= (float)Math.sqrt(2);
		
		int	oc = e.r;
		int	og = e.g;
		int	ob = e.b;
		// Outline
		e.setColor(0, 0, 0);
		
		// The black outline goes first, one pixel taller and pushed √2 past the tip, then the fill
		// is drawn on top in the saved color.
		drawTriangle(mpx+mx*ds, mpy+my*ds, mpx+my*(oth+ds)-mx*oth, mpy+ngmx*(oth+ds)-my*oth, mpx-my*(oth+ds)-mx*oth, mpy-ngmx*(oth+ds)-my*oth, e);
		
		e.setColor(oc, og, ob);
		drawTriangle(mpx, mpy, mpx+ngmx*th+ngmy*th, mpy+ngmy*th+mx*th, mpx+ngmx*th-ngmy*th, mpy+ngmy*th-mx*th, e);
	}
	
	public static void drawCircle(float centerX, float centerY, float minRadius, float maxRadius, float startAngle, float endAngle, Engine e)
	{
		// Circle consists of triangles
		int tc = 20;
		// Twenty equal steps in radians. The loop visits 21 angles, so the end angle is included,
		// and each angle after the first closes a quad of two triangles between the inner and
		// outer radius.
		float stepAngle = (endAngle-startAngle)/tc;
		float minLastX = 0, minLastY = 0, maxLastX = 0, maxLastY = 0;
		for (int t = 0; t <= tc; t++)
		{
			float angle = startAngle + t * stepAngle;
			float posCos = (float)Math.cos(angle);
			float posSin = (float)Math.sin(angle);
			float maxPosX = centerX + maxRadius * posCos;
			float maxPosY = centerY + maxRadius * posSin;
			float minPosX = centerX + minRadius * posCos;
			float minPosY = centerY + minRadius * posSin;
			
			if (t > 0)
			{
				drawTriangle(maxLastX, maxLastY, minLastX, minLastY, maxPosX, maxPosY, e);
				drawTriangle(minLastX, minLastY, maxPosX, maxPosY, minPosX, minPosY, e);
			}
			
			minLastX = minPosX;
			minLastY = minPosY;
			maxLastX = maxPosX;
			maxLastY = maxPosY;
		}
	}
	
	public static void drawHalo(int x, int y, Engine e)
	{
		// The halo makes one full turn every eight seconds. The second copy is mirrored and spun
		// the other way.
		float r = (float)(SystemClock.uptimeMillis() % 8000) / 8000 * 2 * (float)Math.PI;
				e.setAdditive(255);
				
				e.drawImageRotated(Resources.IMAGE_WORLD, x, y, Resources.FRAME_HALO, r);
				e.setScale(-1, 1);
				e.drawImageRotated(Resources.IMAGE_WORLD, x, y, Resources.FRAME_HALO, -r);
				e.setScale(1, 1);
				e.setAdditive(0);
	}
	
	public static void drawLine(float x0, float y0, float x1, float y1, Engine e)
	{
		if (coords == null)
			coords = Resources.IMAGE_WORLD.getUVCoords(Resources.FRAME_RECT);
		
		float dx = x1 - x0;
		float dy = y1 - y0;
		// Doppelte Länge der Linie
		float s = (float)Math.sqrt(dx*dx + dy*dy) * 2;
		// Faktor für den Abstand senkrecht zum Vektor
		float r = 1f;
		// Because s is twice the length, (a, b) is the perpendicular of length 0.5, so with r at 1
		// the quad is about 1 pixel wide.
		float a = dy / s;
		float b = -dx / s;
		
		// Triangle 0
		e.drawTextureTriangle(Resources.TEXTURE_WORLD,
				x1+a*r, y1+b*r,
				x1-a*r, y1-b*r,
				x0+a*r, y0+b*r,
				coords[2], coords[1], coords[2], coords[3],
				coords[0], coords[1]);
		// Triangle 1
		e.drawTextureTriangle(Resources.TEXTURE_WORLD,
				x1-a*r, y1-b*r,
				x0-a*r, y0-b*r,
				x0+a*r, y0+b*r,
				coords[2], coords[3], coords[0], coords[3],
				coords[0], coords[1]);
	}
	
	private static void drawTriangle(float x0, float y0, float x1, float y1, float x2, float y2, Engine e)
	{
		if (coords == null)
			coords = Resources.IMAGE_WORLD.getUVCoords(Resources.FRAME_RECT);
		
		e.drawTextureTriangle(Resources.TEXTURE_WORLD, x0,y0,	x1,y1,	x2,y2,
				coords[0], coords[1],
				coords[2], coords[3],
				coords[2], coords[1]);
	}
	private static float transModulator(float f)
	{
			// Maps 0 to 0 and 1 to 1 with slope 2 at 0, so weights rise quickly and then level
			// off.
			return -f*f + 2*f;
	}
}
