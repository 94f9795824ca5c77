package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;

/**
 * Shows how much nature there is and pollution. Enriches the knowledge
 * about pollution and sound.
 */
public final class EnvironmentHappiness extends Attribute {

    private int pollutionIndex;

    public EnvironmentHappiness() {
        super(true, true, R.string.happiness_environment, Resources.ICON_TREE);
        // PollutionAttribute is added earlier in prepare, so its index is found.
        pollutionIndex = AttributeFactory.getIndex(PollutionAttribute.class);
    }

    @Override
    protected final float evaluateResidential(HappinessContext fragment) {
        float sound = fragment.influences[InfluenceType.NOISE.ordinal()];
        float greenery = fragment.influences[InfluenceType.NATURE.ordinal()] + fragment.influences[InfluenceType.PARK.ordinal()];
        float pollution;
        // With a building, the stored pollution is used, which requires attributeContainer
        // whenever building is set.
        if (fragment.building != null)
            pollution = fragment.attributeContainer.values[pollutionIndex];
        else
            pollution = fragment.influences[InfluenceType.POLLUTION.ordinal()];
        // Greenery sums two influences and may exceed 1, hence the cap below. Example: greenery
        // 0.6, pollution 0.5 and noise 0 give 0.8 * 0.5 = 0.4.
        float result = 0.5f + 0.5f * greenery;
        // ignore values to pollution or sound that are unknown (-1)
        result = pollution >= 0 ? result * (1 - pollution) : result;
        result = sound >= 0 ? result * (1 - sound) : result;
        result = Math.min(result, 1f);

        // Survey properties 9 and 10 only receive estimates when the result is 0.25 or lower.
        if (fragment.building != null && result <= 0.25f) {
            // add this knowledge to the pollution and noise knowledge
            // only if pollution and sound are known
            if (pollution >= 0)
                fragment.survey.properties[9].assume(fragment.building, 1 - pollution);
            if (sound >= 0)
                fragment.survey.properties[10].assume(fragment.building, 1 - sound);
        }
        return result;
    }

}
