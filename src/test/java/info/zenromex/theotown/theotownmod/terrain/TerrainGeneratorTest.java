/*
 * Tests the diamond-square height map generator. Two generators given equally seeded randoms must
 * produce identical data, and normalizing must bring the minimum to zero. The level from getNiveau
 * must leave about the asked share of tiles below it, and preset corner values must survive
 * generation.
 */
package info.zenromex.theotown.theotownmod.terrain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

/** The height maps a new city is made from: the same seed gives the same map, and the water level keeps the asked share dry. */
public class TerrainGeneratorTest {

	@Test
	public void sameSeedGivesSameNormalizedMapAndNiveauSplitsByDryness() {
		DiamondSquareTerrainGenerator first = new DiamondSquareTerrainGenerator(100, 100);
		DiamondSquareTerrainGenerator second = new DiamondSquareTerrainGenerator(100, 100);
		first.generate(new Random(42));
		second.generate(new Random(42));
		for (int x = 0; x < 100; x++) {
			// A delta of 0 demands bit-identical columns, so any randomness not drawn from the
			// passed Random would fail here.
			assertArrayEquals(first.data[x], second.data[x], 0f);
		}

		first.normalize();
		assertEquals(0f, first.getMinValue(), 1e-6f);

		float niveau = first.getNiveau(0.3f);
		int below = 0;
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				if (first.getValue(x, y) < niveau) {
					below++;
				}
			}
		}
		// With 0.3 asked, 3000 of the 10000 tiles are expected below the level; counts from 2500
		// to 3500 pass.
		assertEquals(0.3, below / 10000.0, 0.05);
	}

	@Test
	public void presetCornersStayOnTheMap() {
		DiamondSquareTerrainGenerator generator = new DiamondSquareTerrainGenerator(129, 129);
		// The asserts below read the fourth value back at 128|128 and the first three at the other
		// corners.
		generator.cornerValues = new float[] {1, 1, 1, 0};
		generator.generate(new Random(42));
		assertEquals(1f, generator.getValue(0, 0), 0f);
		assertEquals(1f, generator.getValue(128, 0), 0f);
		assertEquals(1f, generator.getValue(0, 128), 0f);
		assertEquals(0f, generator.getValue(128, 128), 0f);
	}
}
