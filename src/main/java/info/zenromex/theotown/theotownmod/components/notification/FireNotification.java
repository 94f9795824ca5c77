/*
 * Shows an important, non-closeable notice while the city's fire disaster is active.
 * checkCondition reads the fire disaster from the catastrophe component and stores the building on
 * fire, which the call-brigade action later uses to move the camera. getActions puts one extra
 * action first: call the fire brigade if a fire brigade building exists, otherwise build one.
 * onShow records whether a fire brigade exists and update rebuilds the notification when that
 * changes, so the message and first action match the city.
 */
package info.zenromex.theotown.theotownmod.components.notification;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.components.disaster.FireDisaster;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Notification;
import info.zenromex.theotown.theotownmod.map.components.NotificationAction;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.FireBrigadeAlertTool;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;

import java.util.List;

public final class FireNotification extends Notification {
    /**
     * Building on fire at the last checkCondition, or null when no fire is active; read later by
     * the call-brigade action.
     */
    Building burningBuilding;
    /**
     * Whether a fire brigade existed at the last onShow or rebuild; update compares against it to
     * spot a change.
     */
    private boolean oldHasFDep;

    public FireNotification(City city) {
        super(city);
    }

    /**
     * True when the city has at least one building of the fire brigade type.
     */
    private boolean hasFDep() {
        return !city.buildings.getBuildingsOfType(BuildingType.FIRE_BRIGADE).isEmpty();
    }

    @Override
    public final boolean checkCondition() {
        // The catastrophe component is cast to DefaultCatastrophe, so the city must hold that type
        // in this slot.
        FireDisaster disaster = ((DefaultCatastrophe) city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(FireDisaster.class);
        if (disaster.isActive())
            burningBuilding = disaster.getBurningBuilding();
        else burningBuilding = null;
        return disaster.isActive();
    }

    @Override
    public final List<NotificationAction> getActions() {
        List<NotificationAction> list = super.getActions();
        // The chosen action goes to index 0 so it comes before the base actions.
        if (hasFDep()) {
            list.add(0, new NotificationAction(Resources.ICON_CALL_FIREDEPARTMENT, new Runnable() {
                @Override
                public final void run() {
                    City city = FireNotification.this.city;
                    Building building = FireNotification.this.burningBuilding;
                    if (building != null) {
                        // Centres the camera on the footprint: width 3 at x 10 gives 10 + 2 / 2.0
                        // = 11.0; the vertical offset uses integer division, so height 2 at y 5
                        // stays at row 5.
                        float x = building.x + (building.draft.width - 1) / 2.0f;
                        int y = building.y;
                        city.focus(x, y + (building.draft.height - 1) / 2, 2.0f);
                    }
                    // The alert tool is applied even when no burning building is known, so only
                    // the camera move is skipped.
                    FireNotification.this.city.applyComponent(new FireBrigadeAlertTool());
                }
            }));
        } else {
            list.add(0, new NotificationAction(Resources.ICON_BUILD, new Runnable() {
                @Override
                public final void run() {
                    // Resolves a build tool for the first fire brigade draft, passing -1 as the
                    // second argument.
                    FireNotification.this.city.applyComponent(new ToolResolver(FireNotification.this.city).resolve(Drafts.FIREBRIGADE.get(0), -1));
                }
            }));
        }
        return list;
    }

    @Override
    public final String getID() {
        return "$burningid";
    }

    @Override
    public final int getIconID() {
        return Resources.PEOPLE_FIREFIGHTER0;
    }

    @Override
    public final String getMessage() {
        // The wording depends on whether a fire brigade exists, matching the action offered.
        return hasFDep() ? city.translator.translate(R.string.notify_fire) : city.translator.translate(R.string.notify_firenodp);
    }

    @Override
    public final boolean isCloseable() {
        return false;
    }

    @Override
    public final boolean isImportant() {
        return true;
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Captured on show so update only rebuilds on a later change.
        oldHasFDep = hasFDep();
    }

    @Override
    public final void update() {
        super.update();
        if (hasFDep() != oldHasFDep) {
            // Flipping the flag sets it to the new hasFDep result, because the two differ here.
            oldHasFDep = !oldHasFDep;
            rebuild();
        }
    }
}
