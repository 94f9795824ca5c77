/*
 * Greets the player with the city name, using a condition that is always true and asking to be
 * shown only once.
 */
package info.zenromex.theotown.theotownmod.components.notification;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.notification.condition.TrueCondition;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Notification;
import info.zenromex.theotown.theotownmod.resources.Resources;

public final class WelcomeNotification extends Notification {
    public WelcomeNotification(City city) {
        // TrueCondition lets the notice show as soon as it is checked.
        super(city, new TrueCondition(city));
    }

    @Override
    public final String getID() {
        return "$welcome";
    }

    @Override
    public final int getIconID() {
        return Resources.PEOPLE_MAYOR;
    }

    @Override
    public final String getMessage() {
        // The city name fills the translated welcome format.
        return String.format(city.translator.translate(R.string.notify_welcome), city.name);
    }

    @Override
    public final boolean showOnlyOnce() {
        // Limits the greeting to a single showing.
        return true;
    }
}
