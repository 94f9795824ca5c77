/*
 * Groups the car, ship, train and flying traffic handlers in one list, restores their saved state
 * and the action place targets from JSON, and passes the city lifecycle calls on to each handler.
 * The JSON constructor sets the city and builds the handlers before reading, so each "... handler"
 * object loads into a handler that already exists. Either bind or that constructor must run before
 * prepare, update, nextDay, dispose or getTrafficHandler, because they all iterate the list that
 * prepareHandler creates. update starts each handler's regular workers, nextDay starts its daily
 * workers, and drawAfter draws a marker image for each active action place.
 */
package info.zenromex.theotown.theotownmod.components;

import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceController;
import info.zenromex.theotown.theotownmod.components.actionplace.ActionPlaceType;
import info.zenromex.theotown.theotownmod.components.traffic.CarTrafficHandler;
import info.zenromex.theotown.theotownmod.components.traffic.FlyingTrafficHandler;
import info.zenromex.theotown.theotownmod.components.traffic.ShipTrafficHandler;
import info.zenromex.theotown.theotownmod.components.traffic.TrafficHandler;
import info.zenromex.theotown.theotownmod.components.traffic.TrainTrafficHandler;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.map.MapArea;
import info.zenromex.theotown.theotownmod.map.components.Traffic;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.util.CyclicWorker;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DefaultTraffic extends Traffic {

    /**
     * Set only by prepareHandler; these are the same objects held in the handlers list.
     */
    public CarTrafficHandler carHandler;
    public ShipTrafficHandler shipHandler;
    public TrainTrafficHandler trainHandler;
    public FlyingTrafficHandler flyingObjectHandler;

    /**
     * Stays null until prepareHandler runs; the add order car, ship, train, flying is the order
     * used by prepare, update, nextDay, dispose and the handler lookup.
     */
    private List<TrafficHandler> handlers;

    /**
     * Holds per-type arrays isTypeActive and targets, indexed from 0 to ActionPlaceType.COUNT - 1.
     */
    public ActionPlaceController actionPlaceController = new ActionPlaceController();

    public DefaultTraffic() {

    }

    /**
     * Reads the names of an object the caller has already opened and leaves its end for the
     * caller; unknown names are skipped.
     */
    public DefaultTraffic(JsonReader r, City city) throws IOException {
        this();

        this.city = city;
        // Must run before the loop, because each handler case calls load on a handler field that
        // is null until here.
        prepareHandler();

        while (r.hasNext()) {
            String name = r.nextName();
            switch (name) {
                case "car handler":
                    r.beginObject();
                    carHandler.load(r);
                    r.endObject();
                    break;

                case "ship handler":
                    r.beginObject();
                    shipHandler.load(r);
                    r.endObject();
                    break;

                case "train handler":
                    r.beginObject();
                    trainHandler.load(r);
                    r.endObject();
                    break;

                case "flyingObject handler":
                    r.beginObject();
                    flyingObjectHandler.load(r);
                    r.endObject();
                    break;

                case "action place controller":
                    r.beginObject();
                    while (r.hasNext()) {
                        switch (r.nextName()) {
                            case "active":
                                r.beginArray();
                                // The array holds one boolean per type, and after each true
                                // boolean come the area data and one int; for example, with type 1
                                // active the array reads false, true, area, n, and so on for the
                                // rest.
                                for (int i = 0; i < ActionPlaceType.COUNT; i++) {
                                    actionPlaceController.isTypeActive[i] = r.nextBoolean();
                                    if (actionPlaceController.isTypeActive[i]) {
                                        // Inactive types are not assigned, so their targets entry
                                        // keeps what it held before.
                                        actionPlaceController.targets[i] = new MapArea();
                                        actionPlaceController.targets[i].load(r);
                                        // The value stored after each area is not used
                                        r.nextInt();
                                    }
                                }
                                r.endArray();
                                break;

                            default:
                                r.skipValue();
                                break;
                        }
                    }
                    r.endObject();
                    break;

                default:
                    r.skipValue();
                    break;
            }
        }
    }

    /**
     * Builds the list only once, so a bind after the JSON constructor keeps the loaded handlers;
     * each handler gets whatever city holds at that moment.
     */
    private void prepareHandler() {
        if (handlers == null) {
            handlers = new ArrayList<>();
            handlers.add(carHandler = new CarTrafficHandler(city));
            handlers.add(shipHandler = new ShipTrafficHandler(city));
            handlers.add(trainHandler = new TrainTrafficHandler(city));
            handlers.add(flyingObjectHandler = new FlyingTrafficHandler(city));
        }
    }

    @Override
    public void bind(City city) {
        super.bind(city);
        prepareHandler();
        super.bind(city);
    }

    /**
     * Needs the handlers prepared; the count is the size of the car handler's car list.
     */
    public int countCars() {
        return carHandler.cars.size();
    }

    @Override
    public void dispose() {
        super.dispose();

        for (TrafficHandler handler : handlers) {
            handler.dispose();
        }
    }

    @Override
    public void drawAfter(Engine g) {
        g.setColor(Colors.WHITE);
        g.setTransparency(255);
        for (TrafficHandler handler : handlers) {
        }

        // Draw action places
        g.setColor(Colors.WHITE);
        g.setTransparency(255);
        for (int i = 0; i < ActionPlaceType.COUNT; i++) {
            if (actionPlaceController.isTypeActive[i]) {
                MapArea area = actionPlaceController.targets[i];
                float centerX = area.getCenterX();
                float centerY = area.getCenterY();
                // The area center is turned from original to rotated map coordinates, and 0.5 is
                // added to reach the middle of the tile before projecting to absolute iso pixels
                // and rounding.
                float rotatedCenterX = city.originalToRotatedX(centerX, centerY) + 0.5f;
                float rotatedCenterY = city.originalToRotatedY(centerX, centerY) + 0.5f;
                int finalX = Math.round(city.iso.isoToAbsX(rotatedCenterX, rotatedCenterY));
                int finalY = Math.round(city.iso.isoToAbsY(rotatedCenterX, rotatedCenterY));
                // Each action place type has its own frame within the world image.
                int frame = ActionPlaceType.frame[i];

                g.drawImage(Resources.IMAGE_WORLD, finalX, finalY, frame);
            }
        }
    }

    /**
     * Only the car handler draws on roads.
     */
    public void drawRoad(int renderX, int renderY, Road road, Drawer drawer) {
        carHandler.draw(renderX, renderY, road, drawer);
    }

    @SuppressWarnings("unchecked")
    public <T extends TrafficHandler> T getTrafficHandler(Class<T> clazz) {
        for (int index = 0; index < handlers.size(); index++) {
            TrafficHandler handler = handlers.get(index);
            if (handler.getClass().equals(clazz)) {
                return (T) handler;
            }
        }
        return null;
    }

    @Override
    public void nextDay() {
        super.nextDay();
        for (TrafficHandler handler : handlers) {
            // Daily workers start once per nextDay, after the superclass has run its own day step.
            for (CyclicWorker worker : handler.daylyWorkers) {
                worker.start();
            }
        }
    }

    @Override
    public void prepare() {
        // Handlers are prepared before the superclass prepare.
        for (TrafficHandler handler : handlers) {
            handler.prepare();
        }
        super.prepare();
    }

    @Override
    public void update() {
        super.update();
        for (TrafficHandler handler : handlers) {
            // Regular workers start on every update, after the superclass update.
            for (CyclicWorker worker : handler.workers) {
                worker.start();
            }
        }
    }
}
