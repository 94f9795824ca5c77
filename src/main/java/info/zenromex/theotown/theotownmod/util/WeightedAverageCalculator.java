package info.zenromex.theotown.theotownmod.util;

/**
 * Computes a weighted geometric mean in which each value's weight is e^(-3v), so smaller values
 * weigh more. clear resets it to an empty state.
 */
public final class WeightedAverageCalculator {

	private float valueProduct, weightSum;

	public WeightedAverageCalculator() {
		clear();
	}

	public final void clear() {
		valueProduct = 1;
		weightSum = 0;
	}

	public final void addValue(float value) {
		float weight = (float) Math.exp(-3.0f * value);
		// Keeps the product of value^weight, and getResult takes its weightSum-th root. For
		// example, values 1 and 0.5 have weights ≈0.0498 and ≈0.2231, giving ≈0.5^(0.2231/0.2729)
		// ≈ 0.57.
		valueProduct *= (float) Math.pow(value, weight);
		weightSum += weight;
	}

	public final float getResult() {
		// With no values, weightSum is 0, the exponent is infinite and Math.pow(1, infinity)
		// returns NaN.
		return (float) Math.pow(valueProduct, 1.0f / weightSum);
	}
}
