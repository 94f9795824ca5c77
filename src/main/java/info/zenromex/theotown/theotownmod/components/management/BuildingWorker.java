package info.zenromex.theotown.theotownmod.components.management;

import info.zenromex.theotown.theotownmod.components.buildingcontroller.BodyController;
import info.zenromex.theotown.theotownmod.components.buildingcontroller.BuildingController;
import info.zenromex.theotown.theotownmod.components.buildingcontroller.ConstructionController;
import info.zenromex.theotown.theotownmod.components.buildingcontroller.FullHospitalController;
import info.zenromex.theotown.theotownmod.components.buildingcontroller.FullSchoolController;
import info.zenromex.theotown.theotownmod.components.buildingcontroller.PollutedWaterPumpController;
import info.zenromex.theotown.theotownmod.components.buildingcontroller.RangerController;
import info.zenromex.theotown.theotownmod.components.buildingcontroller.RoadController;
import info.zenromex.theotown.theotownmod.components.buildingcontroller.WasteController;
import info.zenromex.theotown.theotownmod.components.coverage.CoverageCalculator;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;
import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;
import info.zenromex.theotown.theotownmod.util.SafeListAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * A cyclic worker which lets its {@link BuildingController}s handle the buildings of a city.
 */
public final class BuildingWorker extends CyclicWorker implements Runnable {

    /**
     * The managed city.
     */
    private City city;

    private SafeListAccessor<Building> buildings;

    private List<BuildingController> controllers;

    public BuildingWorker(City city, CoverageCalculator coverageCalculator) {
        this.city = city;
        buildings = new SafeListAccessor<Building>(city.buildings);

        // Each building caches indices into this list in _BUILDING_CONTROLLERS, so the list must
        // not change once buildings have cached them. accept calls follow this order.
        controllers = new ArrayList<BuildingController>();

        controllers.add(new ConstructionController(city));
        controllers.add(new RoadController(city));
        controllers.add(new RangerController(city));
        controllers.add(new WasteController(city, coverageCalculator));
        controllers.add(new BodyController(city, coverageCalculator));
        controllers.add(new PollutedWaterPumpController(city));
        controllers.add(new FullSchoolController());
        controllers.add(new FullHospitalController());

        // The worker runs itself as its own cyclic task.
        this.setTask(this);
    }

    /**
     * Returns a controller instance from {@link #controllers} with {@code clazz} as the
     * concrete class of the instance.
     *
     * <p>If there are multiple instances of the given class in the list,
     * the first one found will be returned.
     *
     * @param <T>   The base type of the controller.
     * @param clazz The class of the controller to find. Must be the concrete class and not any
     *              base class.
     * @return A {@link BuildingController} instance of the given class or {@code null}, if no such
     * instance were found.
     */
    public final <T extends BuildingController> T getController(Class<T> clazz) {
        BuildingController controller;
        for (int i = 0; i < controllers.size(); i++) {
            controller = controllers.get(i);
            if (controller.getClass().equals(clazz))
                return (T) controller;
        }
        return null;
    }

    /**
     * Starts a new pass on every controller, then lets every controller that can handle a
     * building's draft process that building.
     */
    @Override
    public final void run() {
        // Every controller starts its pass before any building is handed out.
        for (int i = 0; i < controllers.size(); i++)
            controllers.get(i).nextPass();

        int[] controllersOfBuilding;
        for (Building building : buildings) {
            controllersOfBuilding = building._BUILDING_CONTROLLERS;
            // null means not yet computed. An empty result is cached as well, so canHandle runs at
            // most once per building.
            if (controllersOfBuilding == null) {
                IntList intList = new IntList(0);

                BuildingDraft draft = building.draft;
                // Collect the indices of all controllers that can handle
                // the draft and cache them on the building.
                for (int i = 0; i < controllers.size(); i++) {
                    if (controllers.get(i).canHandle(draft)) {
                        intList.add(i);
                    }
                }

                controllersOfBuilding = intList.reduce();
                building._BUILDING_CONTROLLERS = controllersOfBuilding;
            }

            for (int i = 0; i < controllersOfBuilding.length; i++)
                controllers.get(controllersOfBuilding[i]).accept(building);
        }
    }
}
