/*
 * Turns fire department influence into a happiness value for every zone type by mapping protection
 * p to 0.5 * p + 0.5, so 0.6 becomes 0.8.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;
import info.zenromex.theotown.theotownmod.resources.Resources;

public class FireBrigadeHappiness extends Attribute {
    private int fireIndex;

    public FireBrigadeHappiness() {
        super(true, true, R.string.happiness_firedepartment, Resources.ICON_FIREDEPARTMENT);

        adjustRatio = 0.1f;

        // FireDangerAttribute is added to the factory earlier, so this index is already known.
        fireIndex = AttributeFactory.getIndex(FireDangerAttribute.class);
    }

    @Override
    public final float evaluate(HappinessContext fragment) {
        float protection = fragment.influences[InfluenceType.FIREDEPARTMENT.ordinal()];
        if (fragment.attributeContainer == null) {
            // Without a container, for example for an empty site, the value is computed without
            // clamping.
            return 0.5f * protection + 0.5f;
        }
        float fire = fragment.attributeContainer.values[fireIndex];
        // only rate buildings that have a known fire danger
        if (fire < 0) {
            return -1;
        } else {
            protection = 0.5f * protection + 0.5f;
            return Math.min(Math.max(protection, 0), 1);
        }
    }
}
