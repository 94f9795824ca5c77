/*
 * Warns that the city budget is low, shown while a LowBudgetCondition holds. Beyond the base
 * actions it offers two city info views, the loan screen first and the budget screen second. The
 * message comes from the translator, and the judge icon is used.
 */
package info.zenromex.theotown.theotownmod.components.notification;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.notification.condition.LowBudgetCondition;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.Notification;
import info.zenromex.theotown.theotownmod.map.components.NotificationAction;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stages.cityinfo.BudgetCityInfo;
import info.zenromex.theotown.theotownmod.stages.cityinfo.CityInfoAction;
import info.zenromex.theotown.theotownmod.stages.cityinfo.LoanCityInfo;

import java.util.List;

public final class LowBudgetNotification extends Notification {
    public LowBudgetNotification(City city) {
        // LowBudgetCondition decides when this shows; this class holds no state of its own.
        super(city, new LowBudgetCondition(city));
    }

    @Override
    public final List<NotificationAction> getActions() {
        List<NotificationAction> list = super.getActions();
        // Appended after the base actions, so loan comes before budget in the list.
        list.add(new CityInfoAction(new LoanCityInfo()));
        list.add(new CityInfoAction(new BudgetCityInfo()));
        return list;
    }

    @Override
    public final String getID() {
        return "$lowbudget";
    }

    @Override
    public final int getIconID() {
        return Resources.PEOPLE_JUDGE;
    }

    @Override
    public final String getMessage() {
        return translator.translate(R.string.notify_lowbudget);
    }
}
