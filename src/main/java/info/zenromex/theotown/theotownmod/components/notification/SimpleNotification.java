/*
 * Notification whose ID, icon, text, importance, condition and location are set through fields
 * instead of overrides, so subclasses and the game can configure one in place. Text comes from
 * textProvider if set, else from text, else from the translated textId. hasLocation refreshes the
 * cached building and coordinates from the providers, and getLocationX, getLocationY and
 * getLocationBuilding return those cached values, so hasLocation must run before they are read.
 */
package info.zenromex.theotown.theotownmod.components.notification;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.components.AbstractCondition;
import info.zenromex.theotown.theotownmod.map.components.Notification;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;

/**
 * Extension of {@link Notification}, which gives more control to the
 * game to create notifications
 */
public class SimpleNotification extends Notification {
    /**
     * Default ID returned until a creator sets one.
     */
    String id = "no id set";

    int icon;

    String text;

    boolean important;

    /**
     * When set, it takes precedence over text and textId.
     */
    Getter<String> textProvider;

    /**
     * Supplies the building to point at; read on each hasLocation call.
     */
    Getter<Building> locationBuildingProvider;

    /**
     * Supplies explicit {x, y} coordinates; these win over the building's position.
     */
    Getter<float[]> locationProvider;

    /**
     * Extra step run after the base location click handling.
     */
    Runnable onLocationClick;

    /**
     * Cached by hasLocation and returned by getLocationBuilding.
     */
    private Building locationBuilding;

    /**
     * Cached by hasLocation; null means no location, and then the base coordinates are used.
     */
    private float[] location;

    private int textId;

    public SimpleNotification(City city) {
        super(city);
    }

    @Override
    public final String getID() {
        return id;
    }

    @Override
    public final int getIconID() {
        return icon;
    }

    @Override
    protected Building getLocationBuilding() {
        return locationBuilding;
    }

    @Override
    protected final float getLocationX() {
        // Index 0 is x and index 1 is y, so a provider must return at least two values.
        return location != null ? location[0] : super.getLocationX();
    }

    @Override
    protected final float getLocationY() {
        return location != null ? location[1] : super.getLocationY();
    }

    @Override
    public final String getMessage() {
        // Order: textProvider, then text, then the translated textId when text is null.
        return textProvider != null ? textProvider.get() : text == null ? translator.translate(textId) : text;
    }

    @Override
    protected boolean hasLocation() {
        // Both caches are refreshed on every call, so an earlier value is dropped when a provider
        // now returns null.
        locationBuilding = locationBuildingProvider != null ? locationBuildingProvider.get() : null;
        location = locationProvider != null ? locationProvider.get() : null;

        // Only when no coordinates were supplied, the base location is used, taken after
        // locationBuilding is refreshed.
        if (location == null && locationBuilding != null)
            location = new float[]{super.getLocationX(), super.getLocationY()};

        return location != null;
    }

    @Override
    public final boolean isImportant() {
        return important;
    }

    @Override
    protected final void onLocationClick() {
        super.onLocationClick();
        if (onLocationClick != null)
            onLocationClick.run();
    }

    /**
     * Sets a condition to show this notification. This has to be set
     * manually after creation.
     */
    public final void setCondition(AbstractCondition condition) {
        // Replaces the condition the constructor left unset.
        this.condition = condition;
    }

    /**
     * Sets the text of this notification
     *
     * @param textId text id from translator
     */
    public final void setText(int textId) {
        // Clearing text makes getMessage use textId, though a set textProvider still wins.
        this.text = null;
        this.textId = textId;
    }
}
