package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.resources.Resources;

/**
 * Base class for housing attribute categories.
 */
public abstract class Attribute {

    /**
     * Only attributes with happiness set are counted in the happiness statistics of
     * ConcreteAttributeContainer. visible takes the value of hasIcon.
     */
    public boolean happiness, visible;
    public int nameId, icon;

    /**
     * Defaults to 0.1; several subclasses lower it to 0.02.
     */
    public float adjustRatio;
    /**
     * Stays -1 until AttributeFactory.add assigns the position in its list.
     */
    protected int myIndex = -1;

    /**
     * Attributes built this way are not visible and carry the eye icon.
     */
    Attribute(boolean happiness, int name) {
        this(happiness, false, name, Resources.ICON_EYE);
    }

    Attribute(boolean happiness, boolean hasIcon, int name, int icon) {
        this.happiness = happiness;
        this.visible = hasIcon;
        this.nameId = name;
        this.icon = icon;
        adjustRatio = 0.1f;
    }

    /**
     * Helper function to guess a growing expectation, what has a value between 0 and 1.
     *
     * @param density determines how fast the expectation grows
     * @return the expectation
     */
    protected static float growingExpectation(float density, float min, float max) {
        // Returns 0 for density at or below min, 0.5 at density = max, and 0.75 at min + 2 * (max
        // - min). It approaches 1 but never reaches it. Example with min 4 and max 16: density 16
        // gives 0.5 and density 28 gives 0.75. max must differ from min.
        float difference = (float) Math.pow(2, -Math.max(density - min, 0) / (max - min));
        return 1 - difference;
    }

    /**
     * Interpolates between the given values linear.<br/>
     * value = 0 -> lowerExtremum<br/>
     * value = 1 -> upperExtremum<br/>
     * and 0 <= value <= 1 between<br/>
     *
     * @param value         value in the interval [0, 1].
     * @param lowerExtremum lower extremum
     * @param upperExtremum upper extremum
     * @return linear interpolated value
     */
    protected static float interpolate(float value, float lowerExtremum, float upperExtremum) {
        // Same as lowerExtremum + value * (upperExtremum - lowerExtremum). A value outside [0, 1]
        // extrapolates beyond the extrema.
        return lowerExtremum - value * lowerExtremum + value * upperExtremum;
    }

    /**
     * Calculates the value.
     *
     * @param fragment contains all parameter for housing evaluation
     * @return the result, -1 if attribute is not used
     */
    public float evaluate(HappinessContext fragment) {
        // Any other base type yields -1, the same value as "not used".
        float value;
        switch (fragment.zone.getBaseType()) {
            case RESIDENTIAL:
                value = evaluateResidential(fragment);
                break;
            case COMMCERCIAL:
                value = evaluateCommercial(fragment);
                break;
            case INDUSTRIAL:
                value = evaluateIndustrial(fragment);
                break;
            default:
                value = -1f;
                break;
        }
        return value;
    }

    /**
     * Evaluates the values for commercial buildings.
     *
     * @param fragment contains all parameter for housing evaluation
     * @return attribute rating for commercial or -1 if attribute is not rated for commercial
     */
    protected float evaluateCommercial(HappinessContext fragment) {
        return -1;
    }

    /**
     * Default start value for a new building; the crime and fire danger attributes return 0
     * instead.
     */
    public float evaluateFirstTime(HappinessContext fragment) {
        return 0.5f;
    }

    /**
     * Evaluates the values for industrial buildings.
     *
     * @param fragment contains all parameter for housing evaluation
     * @return attribute rating for industrial or -1 if attribute is not rated for industrial
     */
    protected float evaluateIndustrial(HappinessContext fragment) {
        return -1;
    }

    /**
     * Evaluates the values for residential buildings.
     *
     * @param fragment contains all parameter for housing evaluation
     * @return attribute rating for residential buildings or -1 if not rated for residential
     */
    protected float evaluateResidential(HappinessContext fragment) {
        return -1;
    }

    public final int getIndex() {
        return myIndex;
    }

    /**
     * Only reachable within this package; AttributeFactory.add sets it to the list position.
     */
    final void setIndex(int index) {
        myIndex = index;
    }
}
