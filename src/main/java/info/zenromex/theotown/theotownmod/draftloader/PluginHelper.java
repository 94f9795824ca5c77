/*
 * Static helpers used while loading plugin files: placing plugin images into the world texture,
 * loading sounds relative to the plugin path, and recording load errors. PATH and FILE describe
 * the plugin being loaded; addBitmapFrame and loadSound build paths from PATH, and reportError
 * acts only when both are set. Placed images are cached by full path in addedBitmaps and their
 * rectangles are kept in occupiedSpaces, which afterLoading clears while the cache stays.
 */
package info.zenromex.theotown.theotownmod.draftloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.AbstractBitmapTextureSource;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.TiledTextureSource;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class PluginHelper {
    public static String FILE;
    public static String PATH;
    /**
     * Maps a full file path to {x, y, width, height} in world texture coordinates.
     */
    private static Map<String, int[]> addedBitmaps;
    private static String error;
    /**
     * Flat list of x, y, width, height quadruples in plugin-area coordinates, without the 3072 and
     * 2048 offsets.
     */
    private static IntList occupiedSpaces;

    /**
     * Returns the cached spot for a file already added. Otherwise it decodes the file only to
     * learn its size, finds a free spot, and registers a source that decodes the file again
     * whenever its bitmap is requested.
     */
    public static int[] addBitmapFrame(final String file) {
        final String filePath = PATH + "/" + file;

        if (addedBitmaps.containsKey(filePath)) {
            return addedBitmaps.get(filePath);
        }

        Bitmap bm = BitmapFactory.decodeFile(filePath);
        if (bm == null)
            throw new IllegalArgumentException("May not find image " + filePath);

        TiledTextureSource source = (TiledTextureSource) Resources.IMAGE_WORLD.texture.source;

        int width = bm.getWidth();
        int height = bm.getHeight();

        int bmpX = 0;
        int bmpY = 0;

        // Search a free spot in the 1024x2048 plugin area of the world texture
        {
            boolean colliding = true;
            // First-fit search starting at 0,0. On an overlap, x jumps past the hit rectangle;
            // when the image no longer fits in the 1024 width, x resets to 0 one pixel lower.
            // Example: after a 100x50 image at 0,0, a 200x50 image moves to x 100 and is placed
            // there.
            while (colliding && bmpY + height <= 2048 && bmpX + width <= 1024) {
                colliding = false;
                for (int i = 0; i < occupiedSpaces.size; i += 4) {
                    int x = occupiedSpaces.data[i];
                    int y = occupiedSpaces.data[i + 1];
                    int w = occupiedSpaces.data[i + 2];
                    int h = occupiedSpaces.data[i + 3];

                    if (!(bmpX + width < x || bmpX >= x + w || bmpY + height < y || bmpY >= y + h)) {
                        colliding = true;

                        bmpX = x + w;
                        if (bmpX + width > 1024) {
                            bmpX = 0;
                            ++bmpY;
                        }

                        break;
                    }
                }
            }
            // Still colliding means the search left the area. This includes an image wider than
            // 1024 or taller than 2048, for which the loop never runs.
            if (colliding) {
                throw new IllegalArgumentException("Cannot fit bmp " + file + " of size " + width + "x" + height + " into world texture (maybe too much plugins?)");
            }
        }

        source.addSource(new AbstractBitmapTextureSource() {
            @Override
            public final Bitmap getBitmap() {
                return BitmapFactory.decodeFile(filePath);
            }
        }, bmpX + 3072, bmpY + 2048);

        int[] spot = new int[]{bmpX + 3072, bmpY + 2048, width, height};
        occupiedSpaces.add(bmpX);
        occupiedSpaces.add(bmpY);
        occupiedSpaces.add(width);
        occupiedSpaces.add(height);

        bm.recycle();

        addedBitmaps.put(filePath, spot);

        Log.i("PluginHelper", "Place bitmap " + filePath + "@" + spot[0] + "|" + spot[1]);

        return spot;
    }

    public static void afterLoading() {
        occupiedSpaces.size = 0;
    }

    public static boolean errorOccured() {
        return error != null;
    }

    public static Map<String, int[]> getAddedBitmaps() {
        return addedBitmaps;
    }

    public static String getErrorMessage() {
        return error;
    }

    public static boolean isPlugin() {
        return FILE != null;
    }

    public static int loadSound(String file) {
        String filePath = PATH + "/" + file;
        return SoundPlayer.instance.loadSound(0, filePath);
    }

    /**
     * Acts only while a plugin is loading (PATH and FILE set). It stores the message for
     * getErrorMessage and overwrites error.log in the plugin directory. It returns true even if
     * writing fails, and false outside a plugin.
     */
    public static boolean reportError(Exception e) {
        if (PATH != null && FILE != null) {
            File errorFile = new File(Resources.getPluginDir().getPath() + "/error.log");
            try {
                error = "In " + FILE + ":\n\n" + e.toString();
                try (BufferedWriter buf = new BufferedWriter(new FileWriter(errorFile))) {
                    buf.write(error);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return true;
        }
        return false;
    }

    static {
        addedBitmaps = new HashMap<>();
        occupiedSpaces = new IntList();
    }
}
