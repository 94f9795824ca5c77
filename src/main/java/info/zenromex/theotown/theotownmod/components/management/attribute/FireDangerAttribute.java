/*
 * Estimates fire danger for every zone type from fire department coverage and the number of
 * people, always below 0.1.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.map.objects.Building;

public class FireDangerAttribute extends Attribute {

    FireDangerAttribute() {
        super(false, R.string
                .happiness_firedanger);
    }

    @Override
    public final float evaluate(HappinessContext fragment) {
        Building building = fragment.building;
        float danger;
        // Uses the same rule as CrimeAttribute: an unfinished, indestructible or nearly empty
        // building gets -1.
        boolean rated = building != null && building.draft.destroyable && !building.inConstruction() && building.getCurrentPeople() > 1;
        if (building != null && !rated) {
            danger = -1;
        } else {
            float protection = fragment.influences[InfluenceType.FIREDEPARTMENT.ordinal()];
            float d = 1 - protection;
            // No protection and 5000 people give 1 * (1 - 0.368) * 0.1 ≈ 0.063.
            danger = d * d * (1 - (float) Math.exp(-0.0002f * fragment.people)) * 0.1f;
        }
        return danger;
    }

    @Override
    public final float evaluateFirstTime(HappinessContext fragment) {
        // New buildings start with no fire danger.
        return 0;
    }
}
