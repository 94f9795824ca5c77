/*
 * Tells the player that power supply is low. The LowPowerCondition is wrapped in a
 * DelayedConditionDecorator with 10 as its delay, and the message text and ID are fixed.
 */
package info.zenromex.theotown.theotownmod.components.notification;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.notification.condition.DelayedConditionDecorator;
import info.zenromex.theotown.theotownmod.components.notification.condition.LowPowerCondition;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Notification;
import info.zenromex.theotown.theotownmod.resources.Resources;

public final class PowerNotification extends Notification {
    private int textId = R.string.notify_power_low;
    /**
     * Only used to build the ID, which gives "$power0.8".
     */
    private float value = 0.8f;

    public PowerNotification(City city) {
        // The 10L delay goes to the decorator, so short dips in power do not show this notice.
        super(city, new DelayedConditionDecorator(new LowPowerCondition(city), 10L));
    }

    @Override
    public final String getID() {
        return "$power" + value;
    }

    @Override
    public final int getIconID() {
        return Resources.PEOPLE_WORKMAN;
    }

    @Override
    public final String getMessage() {
        return city.translator.translate(textId);
    }
}
