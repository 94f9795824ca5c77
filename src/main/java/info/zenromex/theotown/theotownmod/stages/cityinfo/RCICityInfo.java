/*
 * Builds the residential/commercial/industrial demand panel of the city info screen as a bar graph
 * of nine bars, one for each index 0 to 2 of each zone kind, with every value passed through
 * getDemand so it lands in (-1, 1). build reads the city's demand component and translator, may
 * add per-bar adjust buttons, then creates the graph and fills it through rebuildGraph. Every
 * button calls rebuildGraph again after it writes to the demand data, so the graph redraws on each
 * click.
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultDemand;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Demand;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.GameStack;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Button;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Icon;
import info.zenromex.theotown.theotownmod.stapel2d.gui.ToggleButton;
import info.zenromex.theotown.theotownmod.ui.BarGraph;
import info.zenromex.theotown.theotownmod.ui.RCIIcon;

public final class RCICityInfo extends CityInfo {

    /**
     * Three shades per zone kind: green for residential, blue for commercial and yellow for
     * industrial. Each is darker for a higher demand index (255, 200, 160) and is used for the
     * bars of index 0, 1 and 2.
     */
    public static final Color COLOR_RES1 = new Color(0, 255, 0);
    public static final Color COLOR_RES2 = new Color(0, 200, 0);
    public static final Color COLOR_RES3 = new Color(0, 160, 0);
    public static final Color COLOR_COM1 = new Color(0, 0, 255);
    public static final Color COLOR_COM2 = new Color(0, 0, 200);
    public static final Color COLOR_COM3 = new Color(0, 0, 160);
    public static final Color COLOR_IND1 = new Color(255, 255, 0);
    public static final Color COLOR_IND2 = new Color(200, 200, 0);
    public static final Color COLOR_IND3 = new Color(160, 160, 0);

    /**
     * Created in build and refilled by rebuildGraph; it is null until build has run.
     */
    private BarGraph barGraph;

    private Demand demand;
    private Translator translator;

    // Squashes a raw demand value into the range (-1, 1)
    private static float getDemand(float demand) {
        // Keeps the sign and maps the magnitude through 1 - e^(-0.0125·|d|), so growth flattens: d
        // = 80 gives about 0.632, d = -160 about -0.865, d = 0 gives 0, and no finite input
        // reaches ±1.
        return Math.signum(demand) * (1f - (float) Math.exp(-0.0125f * Math.abs(demand)));
    }

    private void rebuildGraph() {
        // A DefaultDemand is recalculated before its values are read; other Demand types are read
        // as they stand.
        if (demand instanceof DefaultDemand) {
            ((DefaultDemand) demand).calculate();
        }
        // The graph is refilled from scratch on each call, so clearing first keeps repeated button
        // clicks from stacking more than nine bars.
        barGraph.barList.clear();
        barGraph.addBar(translator.translate(R.string.ci_rci_res0), COLOR_RES1, getDemand(demand.getResidential(0)));
        barGraph.addBar(translator.translate(R.string.ci_rci_res1), COLOR_RES2, getDemand(demand.getResidential(1)));
        barGraph.addBar(translator.translate(R.string.ci_rci_res2), COLOR_RES3, getDemand(demand.getResidential(2)));
        barGraph.addBar(translator.translate(R.string.ci_rci_com0), COLOR_COM1, getDemand(demand.getCommercial(0)));
        barGraph.addBar(translator.translate(R.string.ci_rci_com1), COLOR_COM2, getDemand(demand.getCommercial(1)));
        barGraph.addBar(translator.translate(R.string.ci_rci_com2), COLOR_COM3, getDemand(demand.getCommercial(2)));
        barGraph.addBar(translator.translate(R.string.ci_rci_ind0), COLOR_IND1, getDemand(demand.getIndustrial(0)));
        barGraph.addBar(translator.translate(R.string.ci_rci_ind1), COLOR_IND2, getDemand(demand.getIndustrial(1)));
        barGraph.addBar(translator.translate(R.string.ci_rci_ind2), COLOR_IND3, getDemand(demand.getIndustrial(2)));
        // Axis limits of ±1.25 leave headroom over the (-1, 1) output of getDemand, so even a
        // near-saturated bar stays inside the graph.
        barGraph.minValue = -1.25f;
        barGraph.maxValue = 1.25f;
    }

    @Override
    public void build(City city, Gadget parent, Stapel2DGameContext context, GameStack gameStack) {
        demand = (Demand) city.components[CityComponent.TYPE_DEMAND];
        translator = city.translator;

        // Pixel space reserved above and below the graph for the adjust buttons; both stay 0 when
        // no buttons are added, so the graph gets the full height.
        int top = 0;
        int bottom = 0;

        // Manual demand tweaking is offered only with infinite money and a DefaultDemand, because
        // the buttons write straight into that class's offset and multiplier arrays.
        if (city.mode.infinityMoney && demand instanceof DefaultDemand) {
            final DefaultDemand defaultDemand = (DefaultDemand) demand;
            top += 22;
            bottom += 22 * 2;
            // The width minus a 3-pixel margin on each side is split into nine equal columns: a
            // client width of 276 gives dw = 270 and columns 30 wide starting at x = 3, 33, 63 and
            // so on.
            int dw = parent.getClientWidth() - 6;
            for (int i = 0; i < 9; i++) {
                // Captures i for the handlers below, which use it as the index into offset and
                // multiplier.
                final int column = i;

                new Button(3 + dw / 9 * i, 0, dw / 9, 22, parent) {
                    @Override
                    protected void onClick() {
                        super.onClick();
                        // Each click shifts this column's offset by 20 and redraws; the minus
                        // button below subtracts the same step.
                        defaultDemand.offset[column] = defaultDemand.offset[column] + 20;
                        rebuildGraph();
                    }
                }.setText("+");

                new Button(3 + dw / 9 * i, parent.getClientHeight() - 22 * 2, dw / 9, 22, parent) {
                    @Override
                    protected void onClick() {
                        super.onClick();
                        defaultDemand.offset[column] = defaultDemand.offset[column] - 20;
                        rebuildGraph();
                    }
                }.setText("-");

                new ToggleButton(3 + dw / 9 * i, parent.getClientHeight() - 22, dw / 9, 22, parent) {
                    @Override
                    public boolean isPressed() {
                        return defaultDemand.multiplier[column] == 0;
                    }

                    @Override
                    public void onClick() {
                        super.onClick();
                        // For a multiplier of 0 or 1, 1 - m swaps the two values. The offset is
                        // also cleared, so toggling discards earlier +/- steps, and the button
                        // shows as pressed while the multiplier is 0.
                        defaultDemand.multiplier[column] = 1 - defaultDemand.multiplier[column];
                        defaultDemand.offset[column] = 0;
                        rebuildGraph();
                    }
                }.setText("0");
            }
        }

        // The graph starts below the + row and its height leaves out top and bottom: with buttons,
        // a 300-pixel client height gives 300 - 22 - 44 = 234.
        barGraph = new BarGraph(top, parent.getClientWidth(), parent.getClientHeight() - top - bottom, parent);
        // Runs only after demand, translator and barGraph are set, since rebuildGraph uses all
        // three.
        rebuildGraph();
    }

    @Override
    public Icon createIcon(City city, Gadget parent) {
        // The icon reads the demand component straight from the city, so it does not depend on
        // build having run.
        Icon icon = new RCIIcon((Demand) city.components[CityComponent.TYPE_DEMAND], parent);
        icon.fillParent();
        return icon;
    }

    @Override
    public int getTitleId() {
        return R.string.ci_rci_title;
    }

    @Override
    public String toString() {
        return "RCI";
    }
}
