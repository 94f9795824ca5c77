/*
 * Checks that a lowest-level residential home whose park influence is at its full value of 1 gets
 * a park happiness of 1, within a float tolerance.
 */
package info.zenromex.theotown.theotownmod.components.management.attribute;

import static org.junit.Assert.assertEquals;

import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.InfluenceType;

import org.junit.Test;

/** The happiness a building's rating is made of: each part lies between 0 and 1. */
public class HappinessAttributeTest {

	@Test
	public void aFullParkMakesSmallHomesFullyHappyAndNoMore() {
		HappinessContext context = new HappinessContext();
		context.zone = Zone.RESIDENTIAL;
		context.level = 0;
		// Influences are indexed by the influence type's ordinal, so this sets only the park
		// entry.
		context.influences[InfluenceType.PARK.ordinal()] = 1;
		assertEquals(1f, AttributeFactory.getAttribute(ParkHappiness.class).evaluate(context), 0.001f);
	}
}
