/*
 * Builds the debug overlay and stores it in the context's debugLayer field, hidden at first. Its
 * draw override first runs the base layer draw, then adds a pie chart of the six TimeLog slots
 * with a millisecond label for each slice. After that come DebugInfo entries, added in a fixed
 * order beginning with the header. Each entry computes its text on call from live sources: the
 * stage, the city and its components, the engine and the Java runtime. The city and GUI are
 * captured in the constructor, so the entries keep pointing at that city instance.
 */
package info.zenromex.theotown.theotownmod.stages.builder;

import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.IsoConverter;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Demand;
import info.zenromex.theotown.theotownmod.map.components.People;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.util.Builder;
import info.zenromex.theotown.theotownmod.ui.DebugInfo;
import info.zenromex.theotown.theotownmod.ui.DebugLayer;
import info.zenromex.theotown.theotownmod.util.TimeLog;

import java.util.Locale;

public final class DebugLayerBuilder extends Builder<GameStage.GameStageContext> {
    City city;
    Master gui;

    public DebugLayerBuilder(GameStage.GameStageContext context) {
        super(context);

        city = ((GameStage.GameStageContext) context).stage.city;
        gui = context.getGUI();
    }

    @Override
    public final void build() {
        final DebugLayer debugLayer = new DebugLayer(gui) {
            @Override
            public final void draw(int offsetX, int offsetY) {
                super.draw(offsetX, offsetY);

                Engine engine = skin.engine;
                Image font = skin.fontSmall;

                // Slices start at -90 degrees, where sine is -1, and each one extends the running
                // angle clockwise in the drawing maths.
                float angle = -90;
                float sum = 0;
                Color[] colors = new Color[]{Colors.RED, Colors.LIGHT_ORANGE, Colors.CYAN, Colors.LIGHT_BLUE, Colors.GREEN, Colors.LIGHT_GRAY};
                String[] labels = new String[]{"Draw city", "Update city", "Draw gui", "Flush", "Waiting", "Other"};

                // If every slot time is 0, sum is 0 and the float division below gives NaN. Then
                // no a > 0 test passes and no slice is drawn, but the labels still print.
                for (int i = 0; i < 6; i++) {
                    sum += TimeLog.getTime(i);
                }

                int x = ((GameStage.GameStageContext) context).areaPanel.getX();

                engine.setBlending(1);
                for (int i = 0; i < 6; i++) {
                    engine.setColor(colors[i]);

                    // The slice end angle is its share of 360 degrees. For example, 5 ms out of a
                    // 20 ms sum gives 90 degrees, from -90 to 0.
                    float newAngle = TimeLog.getTime(i) * 360 / sum + angle;

                    Image img = Resources.IMAGE_WORLD;
                    int frame = Resources.FRAME_RECT;

                    // Each frame owns 8 floats in uvs, four u,t corner pairs. Only corners 1, 2
                    // and 4 are read, to sample the plain rect frame so the colour comes from
                    // setColor.
                    float u1 = img.uvs[frame * 8];
                    float t1 = img.uvs[frame * 8 + 1];
                    float u2 = img.uvs[frame * 8 + 2];
                    float t2 = img.uvs[frame * 8 + 3];
                    //u3, t3 not used
                    float u4 = img.uvs[frame * 8 + 6];
                    float t4 = img.uvs[frame * 8 + 7];

                    // The chart's origin comes from the area panel's x, shifted by the scaled
                    // fourth-corner uv. The centre sits 32 units in from it, matching a radius of
                    // 0.5·64.
                    float x1 = x - engine.scaleX * u4;
                    float y1 = 0 - engine.scaleY * t4;

                    // Center of the pie chart
                    float focusX = x1 + 32;
                    float focusY = y1 + 32;

                    float a = newAngle - angle;
                    if (a > 0) {
                        // The slice is split into fan triangles of about 10 degrees, with at least
                        // one. A 90-degree slice gives 9 triangles; a 3-degree slice rounds to 0
                        // and is forced to 1.
                        int startSegments = Math.round(a / 10f);
                        int segments = Math.max(startSegments, 1);
                        float part = a / segments;
                        for (int i2 = 0; i2 < segments; i2++) {
                            // Degrees are converted to radians for the start and end edges of this
                            // triangle; each pair of edge points joins the centre to form the
                            // triangle.
                            float seta = (i2 * part + angle) * (float) Math.PI / 180f;
                            float seta2 = ((i2 + 1) * part + angle) * (float) Math.PI / 180f;
                            float fx = 0.5f * (float) Math.cos(seta);
                            float fy = 0.5f * (float) Math.sin(seta);
                            float zx = 0.5f * (float) Math.cos(seta2);
                            float zy = 0.5f * (float) Math.sin(seta2);
                            // All three vertices take the same rect texels, so the triangle is
                            // filled with the current slice colour only.
                            engine.drawTextureTriangle(img.texture,
                                    focusX + fx * 64,
                                    focusY + fy * 64,
                                    focusX + zx * 64,
                                    focusY + zy * 64,
                                    focusX, focusY,
                                    u1, t1,
                                    u2, t2,
                                    u2, t2);
                        }
                    }
                    // Carrying the end angle forward keeps the slices next to each other around
                    // the circle.
                    angle = newAngle;

                    engine.setColor(colors[i]);
                    // Labels sit 2 units right of the 64-unit chart, one font line per slot, with
                    // the time rounded to whole milliseconds.
                    engine.drawText(font, String.format(labels[i] + " (%dms)", Math.round(TimeLog.getTime(i))), x + 64 + 2, i * font.getHeight(0));
                }
                engine.setBlending(0);
                engine.setColor(Colors.WHITE);
            }
        };

        ((GameStage.GameStageContext) context).debugLayer = debugLayer;

        CityComponent[] components = city.components;
        // The traffic component is fetched once here and captured by the cars entry.
        final DefaultTraffic traffic = (DefaultTraffic) city.components[7];

        // Starts hidden; the layer is only reachable through the context field set above for
        // whoever toggles it.
        debugLayer.setVisible(false);

        //Debug info

        //Header
        debugLayer.addInfo(new DebugInfo() {
            @Override
            public String getText() {
                return ">> Debug stats <<";
            }
        });

        //FPS
        debugLayer.addInfo(new DebugInfo() {
            @Override
            public String getText() {
                // FPS is the reciprocal of the last frame time, truncated. A deltaTime of 0.016
                // gives 62.5, which shows as 62.
                return (int) (1f / context.getGameContext().deltaTime) + " FPS";
            }
        });

        //Original resolution
        debugLayer.addInfo(new DebugInfo() {
            @Override
            public String getText() {
                return "Orig. res. " + Resources.skin.engine.width + "x" + Resources.skin.engine.height;
            }
        });

        //Virtual Resolution
        debugLayer.addInfo(new DebugInfo() {
            @Override
            public String getText() {
                return "Virt. res. " + gui.getWidth() + "x" + gui.getHeight();
            }
        });

        //Draw calls
        debugLayer.addInfo(new DebugInfo() {
            @Override
            public String getText() {
                return ((GameStage.GameStageContext) context).getEngine().drawCounter + " draw calls";
            }
        });

        //Sleeping time
        debugLayer.addInfo(new DebugInfo() {
            // A value of -1 marks that no render sample has been averaged yet.
            private float onAverage = -1;

            @Override
            public Color getColor() {
                int sleep = ((GameStage.GameStageContext) context).stage.delimitedMS;
                // More than 16 ms of wait shows green and 5 to 16 ms shows yellow. Anything of 4
                // ms or less shows red.
                return sleep > 16 ? Colors.GREEN : sleep > 4 ? new Color(255, 255, 0) : Colors.RED;
            }

            @Override
            public String getText() {
                int sleep = ((GameStage.GameStageContext) context).stage.delimitedMS;
                int ms = ((GameStage.GameStageContext) context).stage.lastRenderTime;
                // The first sample seeds the average so it does not start climbing from zero.
                if (onAverage < 0) {
                    onAverage = ms;
                } else {
                    // This is an exponential moving average with weight 0.1. For example, an
                    // average of 20 with a new sample of 30 becomes 21.
                    onAverage = 0.9f * onAverage + 0.1f * ms;
                }

                return "Wait: " + sleep + "ms, render: " + ms + "ms (avg: " + Math.round(onAverage) + "ms)";
            }
        });

        //Demand
        final Demand demand = (Demand) city.components[CityComponent.TYPE_DEMAND];
        debugLayer.addInfo(new DebugInfo() {
            @Override
            public String getText() {
                // Prints the three residential demand values at indices 0, 1 and 2; the commercial
                // and industrial lines below follow the same pattern.
                return "R: " + demand.getResidential(0) + ", " + demand.getResidential(1) + ", " + demand.getResidential(2);
            }
        });

        debugLayer.addInfo(new DebugInfo() {
            @Override
            public String getText() {
                return "C: " + demand.getCommercial(0) + ", " + demand.getCommercial(1) + ", " + demand.getCommercial(2);
            }
        });

        debugLayer.addInfo(new DebugInfo() {
            @Override
            public String getText() {
                return "I: " + demand.getIndustrial(0) + ", " + demand.getIndustrial(1) + ", " + demand.getIndustrial(2);
            }
        });

        //Cars
        debugLayer.addInfo(new DebugInfo() {
            @Override
            public String getText() {
                return "Cars: " + traffic.countCars() + ", Bus stops: " + city.busStops.size();
            }
        });

        //People
        debugLayer.addInfo(new DebugInfo() {
            @Override
            public String getText() {
                // The people component is fetched from the array on each call rather than
                // captured.
                People p = ((People) city.components[9]);
                return "People: " + p.getPeople() + " (" + p.getPeople(0) + ", " + p.getPeople(1) + ", " + p.getPeople(2) + ")";
            }
        });

        //City size
        debugLayer.addInfo(new DebugInfo() {
            @Override
            public String getText() {
                return "#Buildings: " + city.buildings.size() + ", #Roads: " + city.roads.size();
            }
        });

        //Processor cores
        debugLayer.addInfo(new DebugInfo() {
            @Override
            public String getText() {
                return "Processor cores " + Runtime.getRuntime().availableProcessors();
            }
        });

        //Memory
        debugLayer.addInfo(new DebugInfo() {
            @Override
            public String getText() {
                Runtime r = Runtime.getRuntime();
                long total = r.totalMemory();
                long free = r.freeMemory();
                long max = r.maxMemory();
                // Runtime reports bytes, and dividing by 1024 shows kilobytes. Locale.ENGLISH
                // keeps the number format the same on every device locale.
                return String.format(Locale.ENGLISH, "Memory free:%d, total: %d, max:%d", free / 1024, total / 1024, max / 1024);
            }
        });

        //Tile
        debugLayer.addInfo(new DebugInfo() {
            @Override
            public String getText() {
                IsoConverter iso = city.iso;
                // Converts the centre of the view from absolute to iso coordinates, giving the
                // tile under the screen centre as fractional values.
                float x = iso.absToIsoX(iso.view.width / 2, iso.view.height / 2);
                float y = iso.absToIsoY(iso.view.width / 2, iso.view.height / 2);
                return String.format(Locale.ENGLISH, "Over tile: %f, %f", x, y);
            }
        });
    }
}
