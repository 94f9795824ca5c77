/*
 * Measures the display and derives a descending list of integer pixel scale factors, plus the
 * index of the factor that suits the physical screen width; getFactor then offsets from that
 * index.
 */
package info.zenromex.theotown.theotownmod.resources;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

public final class ResolutionManager {
    public DisplayMetrics metrics;

    public IntList factors;
    public int perfect;

    public ResolutionManager(Context context) {
        factors = new IntList();
        // On API 19 and later the real display size, including space taken by system bars,
        // replaces the width and height in metrics.
        if (Build.VERSION.SDK_INT >= 19) {
            metrics = context.getResources().getDisplayMetrics();
            Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point outSize = new Point();
            display.getRealSize(outSize);
            metrics.widthPixels = outSize.x;
            metrics.heightPixels = outSize.y;
        }
        else
            metrics = context.getResources().getDisplayMetrics();
        evaluateResolutions();
    }

    private void evaluateResolutions()
    {
        // Screen width in hundredths of an inch. Example: width 1920, height 1080 and xdpi 400
        // give 480. Factors 1 to 6 pass (6 leaves 320 by 180, 7 leaves 274 wide), then are
        // reversed to 6 down to 1. perfect ends at index 2, factor 4, the last one where
        // 1920/(f+0.5) is at most 480.
        int density = (int)(metrics.widthPixels * 100 / metrics.xdpi);
        for(int i=1; i < metrics.widthPixels; i++)
        {
            int x = metrics.widthPixels / i;
            int y = metrics.heightPixels / i;
            if(i > 1 && (x < 280 || y < 180))
                break;
            factors.add(i);
        }

        int size = factors.size;
        for(int i=0; i < size / 2; i++)
        {
            int b = factors.data[i];
            factors.data[i] = factors.data[size - 1 - i];
            factors.data[size - 1 - i] = b;
        }

        for(int i=0; i < factors.size; i++)
        {
            float wmcm = metrics.widthPixels / (factors.data[i] + 0.5f);
            if(wmcm <= density)
                perfect = i;
        }
    }

    public final int getFactor(int level)
    {
        // Clamps perfect plus level into the list, so in that example level 1 gives factor 3 and
        // any level of -2 or below gives 6.
        return factors.data[Math.max(Math.min(perfect + level, factors.size - 1), 0)];
    }
}
