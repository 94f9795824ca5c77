/*
 * Draws a line chart of the city's recorded statistics, one chosen group of series at a time, with
 * zoom and group-switching buttons. build fetches the statistics component and the engine, then
 * calls recalculate, so both must be set before recalculate runs. recalculate turns the current
 * group's item classes into item indices and works out the day window and the value range. The
 * chart panel's draw, the legend and the buttons all read those fields, and each button changes
 * days or currentSet and then calls recalculate again.
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultStatistics;
import info.zenromex.theotown.theotownmod.components.statistics.BuildingsItem;
import info.zenromex.theotown.theotownmod.components.statistics.CarsItem;
import info.zenromex.theotown.theotownmod.components.statistics.CommercialLvl1Item;
import info.zenromex.theotown.theotownmod.components.statistics.CommercialLvl2Item;
import info.zenromex.theotown.theotownmod.components.statistics.CommercialLvl3Item;
import info.zenromex.theotown.theotownmod.components.statistics.EducationHighItem;
import info.zenromex.theotown.theotownmod.components.statistics.EducationLowItem;
import info.zenromex.theotown.theotownmod.components.statistics.HealthItem;
import info.zenromex.theotown.theotownmod.components.statistics.IncomeItem;
import info.zenromex.theotown.theotownmod.components.statistics.IndustrialLvl1Item;
import info.zenromex.theotown.theotownmod.components.statistics.IndustrialLvl2Item;
import info.zenromex.theotown.theotownmod.components.statistics.IndustrialLvl3Item;
import info.zenromex.theotown.theotownmod.components.statistics.InhabitantsAllItem;
import info.zenromex.theotown.theotownmod.components.statistics.InhabitantsLvl1Item;
import info.zenromex.theotown.theotownmod.components.statistics.InhabitantsLvl2Item;
import info.zenromex.theotown.theotownmod.components.statistics.InhabitantsLvl3Item;
import info.zenromex.theotown.theotownmod.components.statistics.MoneyItem;
import info.zenromex.theotown.theotownmod.components.statistics.RailsItem;
import info.zenromex.theotown.theotownmod.components.statistics.ResidentialLvl1Item;
import info.zenromex.theotown.theotownmod.components.statistics.ResidentialLvl2Item;
import info.zenromex.theotown.theotownmod.components.statistics.ResidentialLvl3Item;
import info.zenromex.theotown.theotownmod.components.statistics.RoadsItem;
import info.zenromex.theotown.theotownmod.components.statistics.StatisticsItem;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.ui.IconButton;
import info.zenromex.theotown.theotownmod.util.Drawing;

import java.util.ArrayList;
import java.util.List;

public final class StatisticsCityInfo extends CityInfo {
    DefaultStatistics statistics;
    Engine engine;

    /**
     * Index into collections of the group on screen; the next and previous buttons keep it in
     * range with modular arithmetic.
     */
    int currentSet = 0;
    /**
     * Length of the visible window in days, counted back from the newest entry; the zoom buttons
     * halve or double it.
     */
    int days = 90;
    /**
     * Day span of the chart: maxDay is the newest entry day over all series, and minDay is maxDay
     * minus days.
     */
    int maxDay, minDay;
    /**
     * Value range used for scaling, widened by a tenth of the span on each side so lines do not
     * touch the frame edges.
     */
    int maxValue, minValue;
    /**
     * Largest sample before that widening; it is the figure printed in the top-right corner.
     */
    int actualMaxValue;

    /**
     * Groups of item classes, one group per chart page, added in the constructor in the order they
     * are paged through.
     */
    List<List<Class<? extends StatisticsItem>>> collections = new ArrayList<List<Class<? extends StatisticsItem>>>();
    List<Class<? extends StatisticsItem>> types;
    /**
     * Parallel to types: the position in statistics.items of the item whose class equals each
     * type, or -1 when none matches.
     */
    int[] indices;

    public StatisticsCityInfo() {
        List<Class<? extends StatisticsItem>> list;

        list = new ArrayList<Class<? extends StatisticsItem>>();
        list.add(InhabitantsAllItem.class);
        list.add(InhabitantsLvl1Item.class);
        list.add(InhabitantsLvl2Item.class);
        list.add(InhabitantsLvl3Item.class);
        collections.add(list);

        list = new ArrayList<Class<? extends StatisticsItem>>();
        list.add(ResidentialLvl1Item.class);
        list.add(ResidentialLvl2Item.class);
        list.add(ResidentialLvl3Item.class);
        list.add(CommercialLvl1Item.class);
        list.add(CommercialLvl2Item.class);
        list.add(CommercialLvl3Item.class);
        list.add(IndustrialLvl1Item.class);
        list.add(IndustrialLvl2Item.class);
        list.add(IndustrialLvl3Item.class);
        collections.add(list);

        list = new ArrayList<Class<? extends StatisticsItem>>();
        list.add(MoneyItem.class);
        collections.add(list);

        list = new ArrayList<Class<? extends StatisticsItem>>();
        list.add(IncomeItem.class);
        collections.add(list);

        list = new ArrayList<Class<? extends StatisticsItem>>();
        list.add(EducationLowItem.class);
        list.add(EducationHighItem.class);
        list.add(HealthItem.class);
        collections.add(list);

        list = new ArrayList<Class<? extends StatisticsItem>>();
        list.add(BuildingsItem.class);
        list.add(RoadsItem.class);
        list.add(CarsItem.class);
        list.add(RailsItem.class);
        collections.add(list);
    }

    @Override
    public int getTitleId() {
        return R.string.ci_statistics_title;
    }

    @Override
    public int getIcon() {
        return Resources.ICON_STATISTICS;
    }

    @Override
    public void build(City city, Gadget container, final Stapel2DGameContext context, GameStack gameStack) {
        // Only the statistics component has to exist before recalculate; the panels below read the
        // fields that recalculate fills in.
        this.statistics = (DefaultStatistics) city.components[17];
        engine = context.engine;

        recalculate();

        final Panel chartPanel = new Panel(
                0, 0,
                container.getClientWidth(), container.getClientHeight() - 30,
                container) {
            @Override
            public void draw(int ox, int oy) {
                engine.setColor(Colors.BLACK);
                engine.drawImage(Resources.IMAGE_WORLD, ox, oy, width, height, Resources.FRAME_RECT);
                engine.setColor(Colors.WHITE);
                engine.drawImage(Resources.IMAGE_WORLD, ox + 1, oy + 1, width - 2, height - 2, Resources.FRAME_RECT);

                int sx, sy, swidth, sheight;
                sx = ox + 1;
                sy = oy + 1;
                swidth = width - 2;
                sheight = height - 2;

                Image font = Resources.skin.fontSmall;

                // Draw mark lines
                if (maxDay > 0) {
                    // Pixels per 30-day month. Month marks are used only when they would be more
                    // than 20 px apart; for example, a width of 300 over 90 days gives 100 px, so
                    // months are drawn.
                    if (swidth * 30 / (maxDay - minDay) > 20) {
                        // Starts at maxDay rounded down to a multiple of 30 and steps back one
                        // month, stopping at minDay or day 0; the label i/30%12+1 is the month
                        // number, from 1 to 12.
                        for (int i = maxDay / 30 * 30; i > minDay && i >= 0; i -= 30) {
                            float x = sx + (float) swidth * (i - minDay) / (maxDay - minDay);

                            engine.setColor(Colors.LIGHT_GRAY);
                            engine.drawImage(Resources.IMAGE_WORLD, x, sy, 1, sheight, Resources.FRAME_RECT);

                            engine.setColor(Colors.GRAY);
                            engine.drawText(font, "" + (i / 30 % 12 + 1), x + 2, sy + sheight, 0, 0, 0, 1);
                        }
                    } else {
                        int yearsPer = 1;
                        // Years count as 360 days, and the step grows by a factor of 5 until marks
                        // are more than 20 px apart. For example, width 300 over 7200 days gives
                        // 15 px for one year, so the step becomes 5 years, which gives 75 px.
                        while (swidth * 360 * yearsPer / (maxDay - minDay) <= 20) {
                            yearsPer *= 5;
                        }

                        for (int i = maxDay / yearsPer / 360 * yearsPer * 360; i > minDay && i >= 0; i -= yearsPer * 360) {
                            float x = sx + (float) swidth * (i - minDay) / (maxDay - minDay);

                            engine.setColor(Colors.LIGHT_GRAY);
                            engine.drawImage(Resources.IMAGE_WORLD, x, sy, 1, sheight, Resources.FRAME_RECT);

                            engine.setColor(Colors.GRAY);
                            engine.drawText(font, "" + i / 360 / yearsPer * yearsPer, x + 2, sy + sheight, 0, 0, 0, 1);
                        }
                    }
                }

                // Draw zero line
                engine.setColor(Colors.LIGHT_GRAY);
                // minValue is never positive, so this lifts the zero line above the bottom edge in
                // proportion to how far the range goes below zero.
                engine.drawImage(Resources.IMAGE_WORLD, sx, sy + sheight + (float) sheight * minValue / (maxValue - minValue), swidth, 1, Resources.FRAME_RECT);
                engine.setColor(Colors.GRAY);
                engine.drawText(font, "0" , sx + 2, sy + sheight + (float) sheight * minValue / (maxValue - minValue), 0, 0, 0, 1);
                // The label shows the unpadded maximum with thousands separators, while the
                // scaling uses the padded maxValue.
                engine.drawText(font, String.format("%,d", actualMaxValue), sx + swidth, sy, 0, 0, 1, 0);

                // Draw lines
                for (int i = 0; i < types.size(); i++) {
                    int index = indices[i];
                    StatisticsItem item = statistics.getItem(index);

                    int values = statistics.countEntries(index);
                    if (values > 1) {
                        engine.setColor(item.getColor());
                        float rx = 0, ry = 0;
                        float lx, ly;
                        // Walks from the last entry, which recalculate treats as the newest, back
                        // toward older days. Each point after the first is joined to the point
                        // before it.
                        for (int value = values - 1; value >= 0; value--) {
                            int day = statistics.getDay(value, index);
                            int sample = statistics.getValue(value, index);

                            lx = rx;
                            ly = ry;

                            rx = sx + (float) swidth * (day - minDay) / (maxDay - minDay);
                            ry = sy + sheight - (float) sheight * (sample - minValue) / (maxValue - minValue);

                            if (value < values - 1) {
                                // When a point falls left of the chart, it is moved onto the left
                                // edge by linear interpolation. For example, rx = sx-10 and lx =
                                // sx+30 give relation 0.25, so ry becomes 0.25*ly + 0.75*ry.
                                if (rx < sx) {
                                    float relation = (sx - rx) / (lx - rx);
                                    rx = sx;
                                    ry = ly * relation + ry * (1 - relation);
                                }

                                Drawing.drawLine(rx, ry, lx, ly, engine);
                            }

                            // Stops after the first point older than minDay, so the segment that
                            // crosses the left edge is drawn but nothing beyond it.
                            if (day < minDay) {
                                break;
                            }
                        }
                    }
                }

                engine.setColor(Colors.WHITE);

                drawChildren(ox, oy);
            }
        };

        new IconButton(Resources.ICON_PLUS, "", 0, 0, 30, 30, chartPanel) {
            // Zooming in is allowed only while the window is over 10 days. Halving 90 goes 45, 22,
            // 11, 5, and then stops.
            public boolean isVisible() {
                return days > 10;
            }

            @Override
            protected void onClick() {
                // The click does nothing unless the same bound still holds.
                if (isVisible()) {
                    super.onClick();
                    days = days / 2;
                    recalculate();
                }
            }
        };

        new IconButton(Resources.ICON_MINUS, "", 0, 30, 30, 30, chartPanel) {
            public boolean isVisible() {
                // Zooming out doubles the window, and only while it is below 720000 days.
                return days < 720000;
            }

            @Override
            protected void onClick() {
                if (isVisible()) {
                    super.onClick();
                    days = days << 1;
                    recalculate();
                }
            }
        };

        // Create legend
        Panel legend = new Panel(0, container.getClientHeight() - 30, container.getClientWidth(), 30, container) {
            @Override
            public void draw(int ox, int oy) {
                super.draw(ox, oy);

                int lineY = 0;
                int lineWidth = 0;
                int sx = ox + x;
                int sy = oy + y;

                // Lays out one legend entry per series: a 7 px black square with a 5 px coloured
                // fill, then the translated name.
                for (int i = 0; i < types.size(); i++) {
                    int index = indices[i];
                    StatisticsItem item = statistics.getItem(index);

                    String name = context.translate(item.getNameId());

                    Image font = Resources.skin.fontSmall;
                    int width = 7 + Math.round(font.getWidth(name));
                    // Moves to a new row 15 px lower once the next entry would reach the last 60
                    // px, which the previous and next buttons occupy.
                    if (lineWidth + width >= getClientWidth() - 60) {
                        lineWidth = 0;
                        lineY += 15;
                    }

                    engine.setColor(Colors.BLACK);
                    engine.drawImage(Resources.IMAGE_WORLD, sx + lineWidth, sy + lineY + 3, 7, 7, Resources.FRAME_RECT);

                    engine.setColor(item.getColor());
                    engine.drawImage(Resources.IMAGE_WORLD, sx + lineWidth + 1, sy + lineY + 4, 5, 5, Resources.FRAME_RECT);

                    lineWidth += 9;
                    engine.setColor(Colors.BLACK);
                    engine.drawText(font, name, sx + lineWidth, sy + lineY, 0, 15, 0, 0.5f);
                    lineWidth += Math.round(font.getWidth(name)) + 5;
                    engine.setColor(Colors.WHITE);
                }
            }
        };

        new IconButton(Resources.ICON_NEXT, "",
                legend.getClientWidth() - 30, 0, 30, 30,
                legend) {
            @Override
            protected void onClick() {
                super.onClick();
                currentSet = (currentSet + 1) % collections.size();
                recalculate();
            }
        };

        new IconButton(Resources.ICON_PREVIOUS, "",
                legend.getClientWidth() - 60, 0, 30, 30,
                legend) {
            @Override
            protected void onClick() {
                super.onClick();
                // Adding size minus one steps back without going negative; with six groups,
                // stepping back from 0 gives 5.
                currentSet = (currentSet + collections.size() - 1) % collections.size();
                recalculate();
            }
        };
    }

    /**
     * Recomputes indices, the day window and the value range for the current group and current
     * days. The draw code depends on all of them.
     */
    void recalculate() {
        // Both bounds start at 0, so zero always lies inside the value range and the zero line can
        // be drawn.
        minValue = 0;
        maxValue = 0;
        // If no series has entries, maxDay stays at Integer.MIN_VALUE and the chart's mark lines
        // are skipped, because they need maxDay > 0.
        maxDay = Integer.MIN_VALUE;

        types = collections.get(currentSet);
        indices = new int[types.size()];
        for (int i = 0; i < types.size(); i++) {
            // Index of the item with this exact class, -1 if there is none
            Class<? extends StatisticsItem> type = types.get(i);
            int index = -1;
            for (int j = 0; j < statistics.items.size(); j++) {
                if (statistics.items.get(j).getClass().equals(type)) {
                    index = j;
                    break;
                }
            }
            indices[i] = index;
        }

        for (int i = 0; i < types.size(); i++) {
            int index = indices[i];

            int values = statistics.countEntries(index);
            if (values > 0) {
                maxDay = Math.max(statistics.getDay(values - 1, index), maxDay);
                // minDay is set again each time maxDay may grow, so it ends as the largest maxDay
                // minus days.
                minDay = maxDay - days;

                for (int value = values - 1; value >= 0; value--) {
                    int day = statistics.getDay(value, index);
                    int sample = statistics.getValue(value, index);

                    // The range is updated before the break, so it also covers the first sample
                    // older than minDay, which is the point of the clipped segment.
                    minValue = Math.min(sample, minValue);
                    maxValue = Math.max(sample, maxValue);

                    if (day < minDay) {
                        break;
                    }
                }
            }
        }

        actualMaxValue = maxValue;

        // Integer tenth of the span; for example, min 0 and max 1000 give reserve 100 and a scale
        // of -100 to 1100.
        int reserve = (maxValue - minValue) / 10;
        maxValue += reserve;
        minValue -= reserve;
    }

    public String toString() {
        return "Statistics";
    }
}
