/*
 * Tells the player a zone type is needed, once ZoneNeededCondition has held for the delay passed
 * in. The zone and message text come from the caller, and the added action applies the build tool
 * for that zone.
 */
package info.zenromex.theotown.theotownmod.components.notification;

import info.zenromex.theotown.theotownmod.components.notification.condition.DelayedConditionDecorator;
import info.zenromex.theotown.theotownmod.components.notification.condition.ZoneNeededCondition;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.Notification;
import info.zenromex.theotown.theotownmod.map.components.NotificationAction;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.tools.BuildTool;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;

import java.util.List;

public final class ZoneNeededNotification extends Notification {
    private Zone zone;
    private int textId;

    public ZoneNeededNotification(City city, Zone zone, int textId, int delay) {
        // The caller's delay goes to the decorator wrapping the zone condition.
        super(city, new DelayedConditionDecorator(new ZoneNeededCondition(city, zone), delay));
        this.zone = zone;
        this.textId = textId;
    }

    @Override
    public final List<NotificationAction> getActions() {
        List<NotificationAction> list = super.getActions();
        // A tool is resolved on each getActions call, and its icon is the action's icon.
        final BuildTool tool = ToolResolver.resolve(zone);
        list.add(new NotificationAction(tool.getIcon(), new Runnable() {
            @Override
            public final void run() {
                city.applyComponent(tool);
            }
        }));
        return list;
    }

    @Override
    public final String getID() {
        // Adds the zone's string form so notices for different zones have different IDs.
        return "$neededzone" + zone;
    }

    @Override
    public final int getIconID() {
        return Resources.PEOPLE_MANAGER;
    }

    @Override
    public final String getMessage() {
        // The message uses the textId given by the caller.
        return translator.translate(textId);
    }
}
