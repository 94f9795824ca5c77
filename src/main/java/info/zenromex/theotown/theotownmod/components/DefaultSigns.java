/*
 * Keeps the list of text signs placed on the map, draws them over the city, hit-tests screen
 * positions against them, and saves and loads them as JSON. Drawing and hit-testing use the same
 * box math. A sign's stored map coordinates are rotated to the current view, converted from
 * isometric to absolute pixels, and then offset so the text is centred horizontally and sits just
 * above that point. Signs are kept in insertion order, and that order sets both draw order and
 * which sign a hit returns.
 */
package info.zenromex.theotown.theotownmod.components;

import info.zenromex.theotown.theotownmod.map.IsoConverter;
import info.zenromex.theotown.theotownmod.map.components.Signs;
import info.zenromex.theotown.theotownmod.map.objects.Sign;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.util.Saveable;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DefaultSigns extends Signs implements Saveable {
    private List<Sign> signs;

    public DefaultSigns() {
        this.signs = new ArrayList<>();
    }

    @Override
    public final void addSign(Sign sign) {
        signs.add(sign);
    }

    @Override
    public final void drawSigns(Engine engine, boolean global) {
        Image font = Resources.skin.fontBig;
        IsoConverter iso = city.iso;

        engine.setScale(1, 1);
        engine.setTransparency(255);
        for (int i = 0; i < signs.size(); i++) {
            Sign sign = signs.get(i);
            String text = sign.text;
            float x = city.originalToRotatedX(sign.x, sign.y), y = city.originalToRotatedY(sign.x, sign.y);
            int absolutex = (int) iso.isoToAbsX(x, y);
            int absolutey = (int) iso.isoToAbsY(x, y);
            int sw = (int) font.getWidth(text);
            int sh = (int) font.getHeight(0);
            // Centre on the point and lift by one line height. Example: point (100, 200), text 40
            // by 12 pixels gives a box at (80, 188).
            absolutex -= sw / 2;
            absolutey -= sh;
            // The global view adds a translucent white backing box the size of the text.
            if (global) {
                engine.setColor(Colors.WHITE);
                engine.setTransparency(100);
                engine.drawImage(Resources.IMAGE_WORLD, absolutex, absolutey, sw, sh, Resources.FRAME_RECT);
                engine.setTransparency(255);
            }
            // When zoomed away from scale 1, or in the global view, four black copies offset by
            // one pixel form an outline under white text. At scale 1 the text is drawn faded at
            // transparency 100 with no outline.
            if (city.iso.absScaleX != 1f || global) {
                engine.setColor(Colors.BLACK);
                engine.drawText(font, sign.text, absolutex + 1, absolutey);
                engine.drawText(font, sign.text, absolutex - 1, absolutey);
                engine.drawText(font, sign.text, absolutex, absolutey - 1);
                engine.drawText(font, sign.text, absolutex, absolutey + 1);
                engine.setColor(Colors.WHITE);
            } else {
                engine.setTransparency(100);
            }
            engine.drawText(font, sign.text, absolutex, absolutey);
            engine.setTransparency(255);
        }
    }

    @Override
    public final Sign getSignAt(int absx, int absy) {
        for (int i = 0; i < signs.size(); i++) {
            Sign sign = signs.get(i);
            String text = sign.text;
            float x = sign.x, y = sign.y;
            Image font = Resources.skin.fontBig;
            IsoConverter iso = city.iso;
            int absolutex = (int) iso.isoToAbsX(city.originalToRotatedX(x, y), city.originalToRotatedY(x, y));
            int absolutey = (int) iso.isoToAbsY(city.originalToRotatedX(x, y), city.originalToRotatedY(x, y));
            int sw = (int) font.getWidth(text);
            int sh = (int) font.getHeight(0);
            absolutex -= sw / 2;
            absolutey -= sh;
            // The box is half-open: its right and bottom edges are excluded. The earliest sign in
            // the list wins when boxes overlap, and null means no sign was hit.
            if (absx >= absolutex && absy >= absolutey && absx < absolutex + sw && absy < absolutey + sh)
                return sign;
        }
        return null;
    }

    @Override
    public final void load(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "signs":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        // Each sign object is read by its own constructor. Loaded signs are
                        // appended to any already in the list.
                        signs.add(new Sign(reader));
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
            }
        }
    }

    @Override
    public final void removeSign(Sign sign) {
        signs.remove(sign);
    }

    @Override
    public final void save(JsonWriter writer) throws IOException {
        // Each sign is written as its own object inside the "signs" array, the same shape load
        // expects.
        writer.name("signs").beginArray();
        for (int i = 0; i < signs.size(); i++) {
            Sign sign = signs.get(i);
            writer.beginObject();
            sign.save(writer);
            writer.endObject();
        }
        writer.endArray();
    }
}
