/*
 * Shared color constants and a light-style blend of two colors. Every constant is a mutable Color
 * instance, and TEMP is a scratch object that the three-argument interpolateLight writes into and
 * returns.
 */
package info.zenromex.theotown.theotownmod.resources;

import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

public final class Colors {
    public static final Color BLACK = new Color(0, 0, 0);
    public static final Color WHITE = new Color(255, 255, 255);
    public static final Color RED = new Color(255, 0, 0);
    public static final Color GREEN = new Color(0, 255, 0);
    public static final Color BLUE = new Color(0, 0, 255);
    public static final Color YELLOW = new Color(255, 255, 0);
    public static final Color MAGENTA = new Color(255, 0, 255);
    public static final Color CYAN = new Color(0, 255, 255);
    public static final Color GRAY = new Color(140, 140, 140);
    public static final Color ORANGE = new Color(200, 200, 0);

    public static final Color DARK_GREY = new Color(70, 70, 70);
    public static final Color LIGHT_GRAY = new Color(200, 200, 200);
    public static final Color DARK_RED = new Color(100, 0, 0);
    public static final Color DARK_GREEN = new Color(0, 100, 0);
    public static final Color DARK_BLUE = new Color(0, 0, 100);
    public static final Color DARK_YELLOW = new Color(100, 100, 0);
    public static final Color DARK_ORANGE = new Color(100, 100, 0);

    public static final Color MARINE_BLUE = new Color(0, 131, 183);
    public static final Color MARINE_BLUE_LIGHT = new Color(242, 251, 255);
    public static final Color PURPLE = new Color(200, 80, 200);
    public static final Color TURQUOISE = new Color(64, 224, 208);

    public static final Color LIGHT_ORANGE = new Color(255, 204, 178);
    public static final Color LIGHT_BLUE = new Color(178, 204, 255);
    public static final Color LIGHT_GREEN = new Color(178, 255, 204);

    /**
     * Scratch output shared by every caller of the three-argument interpolateLight; each such call
     * overwrites the returned value, so copy it before keeping it.
     */
    public static final Color TEMP = new Color(0, 0, 0);

    public static Color interpolateLight(float progress, Color a, Color b) {
        return interpolateLight(TEMP, progress, a, b);
    }

    public static Color interpolateLight(Color out, float progress, Color a, Color b) {
        // The weights form a tent shape: a keeps full weight up to progress 0.5 and fades to 0 at
        // 1, while b grows from 0 to full weight at 0.5. At 0.5 both weigh 1 and channels add, so
        // RED with BLUE gives (255, 0, 255). At 0.25, RED to BLUE gives (255, 0, 128), since 127.5
        // rounds up. Sums can pass 255 (WHITE with WHITE gives 510) and reach setTo as they are.
        float aProgress = Math.min(1f, 2f - progress * 2f);
        float bProgress = Math.min(1f, progress * 2f);
        out.setTo(
                Math.round(a.r * aProgress + b.r * bProgress),
                Math.round(a.g * aProgress + b.g * bProgress),
                Math.round(a.b * aProgress + b.b * bProgress),
                Math.round(a.a * aProgress + b.a * bProgress)
        );
        // Returns out itself, so a caller can pass its own Color to avoid the shared TEMP.
        return out;
    }
}
