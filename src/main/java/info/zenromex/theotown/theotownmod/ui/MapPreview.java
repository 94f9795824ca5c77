/*
 * Shows a city minimap inside a bordered box. Each call to issueMinimapRendering starts a
 * background thread that fetches the city, renders the pixels and hands them to a dynamic texture
 * source. On a later draw, the texture is uploaded and drawn. The volatile flags and the
 * renderThread identity are shared between the two threads, and only the most recently started
 * render may publish its result. Until a result arrives, a pulsing icon is drawn.
 */
package info.zenromex.theotown.theotownmod.ui;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.MapSize;
import info.zenromex.theotown.theotownmod.map.MinimapRenderer;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.DynamicTextureSource;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Texture;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.SensitiveGadget;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.tools.DefaultTool;

public final class MapPreview extends SensitiveGadget {
    private Texture minimapTexture;
    private Image minimap;
    volatile boolean doneMinimapRendering;
    volatile boolean doneUpload;
    private int border = 1;
    volatile Thread renderThread;

    private Gadget previewPanel;

    public MapPreview(int x, int width, int height, Gadget parent) {
        super(x, 0, width, height, parent);

        Master m = (Master) getAbsoluteParent();
        previewPanel = new Gadget(m) {
            @Override
            public void draw(int tx, int ty) {
                skin.engine.clear(Colors.BLACK);
            }
        };
        previewPanel.fillParent();
        previewPanel.setVisible(false);
    }

    @Override
    public void draw(int tx, int ty) {
        Engine e = skin.engine;
        e.setColor(Colors.MARINE_BLUE);
        e.drawImage(Resources.IMAGE_WORLD, x + tx, y + ty, getWidth(), getHeight(), Resources.FRAME_RECT);
        // The upload happens on the drawing side, once per finished render; doneUpload is set
        // before loading, so later frames only draw.
        if (doneMinimapRendering) {
            if (!doneUpload) {
                doneUpload = true;
                e.loadTexture(minimapTexture);
            }
            e.setColor(Colors.WHITE);
            // The minimap is drawn inset by the 1 px border on every side.
            e.drawImage(minimap, x + tx + border, y + ty + border, getWidth() - border * 2, getHeight() - border * 2, 0);
        } else {
            e.setColor(Colors.WHITE);
            e.drawImage(Resources.IMAGE_WORLD, x + tx + border, y + ty + border, getWidth() - border * 2, getHeight() - border * 2, Resources.FRAME_RECT);
            // The opacity follows a cosine over an 800 ms cycle: at 0 ms it is cos(0)·127.5 +
            // 127.5 = 255, and at 400 ms it is cos(π)·127.5 + 127.5 = 0.
            e.setTransparency(Math.round((float) Math.cos(SystemClock.uptimeMillis() % 800 / 800f * 2 * Math.PI) * 127.5f + 127.5f));
            // The 26 px icon is centred in the box.
            e.drawImage(Resources.IMAGE_WORLD, x + tx + (getWidth() - 26) / 2, y + ty + (getHeight() - 26) / 2, Resources.ICON_WIZARD);
            // Opacity is restored so that later drawing is not affected by the pulse.
            e.setTransparency(255);
        }
        skin.engine.setColor(skin.colorDefault);
    }

    @Override
    public void flush() {
        super.flush();
        // The texture is released, and a later issueMinimapRendering call creates it again.
        if (minimapTexture != null) {
            Engine.releaseTexture(minimapTexture);
            minimapTexture = null;
        }
    }

    public void issueMinimapRendering(final Getter<City> cityGetter, final MapSize mapSize) {
        // Clearing renderThread under the lock makes any render still running fail its identity
        // check, so its result is dropped.
        synchronized (this) {
            renderThread = null;
            doneMinimapRendering = false;
        }
        final int textureWidth = mapSize.width;
        final int textureHeight = mapSize.height;
        // The existing texture is kept only if its size matches the new map; otherwise it is
        // released and rebuilt.
        if (minimapTexture != null && (minimapTexture.width != textureWidth || minimapTexture.height != textureHeight)) {
            Engine.releaseTexture(minimapTexture);
            minimapTexture = null;
        }
        final DynamicTextureSource textureSource = new DynamicTextureSource(textureWidth, textureHeight);
        if (minimapTexture == null) {
            minimapTexture = new Texture(textureSource);
            if (Settings.useLowColorDepth)
                minimapTexture.setColorDepth();
        } else {
            // reuse the existing texture with the new source
            minimapTexture.source = textureSource;
            textureSource.texture = minimapTexture;
        }

        renderThread = new Thread() {
            @Override
            public void run() {
                // The city is obtained through the getter on the worker thread, not by the caller.
                City city = cityGetter.get();
                city.applyComponent(new DefaultTool());
                final MinimapRenderer minimapRenderer = new MinimapRenderer(city, textureWidth, textureHeight);
                minimapRenderer.render();

                synchronized (MapPreview.this) {
                    // Only the thread stored last may publish; older renders finish but their data
                    // is discarded.
                    if (renderThread == this) {
                        textureSource.setData(minimapRenderer.data);

                        // doneUpload is cleared before doneMinimapRendering is set. draw reads
                        // these flags without the lock, so the reverse order could let it see a
                        // finished render together with a stale doneUpload and skip the upload.
                        doneUpload = false;
                        doneMinimapRendering = true;
                    }
                }
            }
        };
        renderThread.start();
        minimap = new Image(minimapTexture);
        // The frame starts at y = textureHeight with a negative height, so the image is drawn
        // flipped vertically; for a height of 128 it runs from 128 back to 0.
        minimap.addFrame(0f, textureHeight, textureWidth, -textureHeight);
    }

}
