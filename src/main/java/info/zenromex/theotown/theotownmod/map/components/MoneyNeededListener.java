/*
 * Callback given a required amount, a Runnable and an info string.
 */
package info.zenromex.theotown.theotownmod.map.components;

public interface MoneyNeededListener {
	public void beg(int requiredAmount, Runnable callback, String info);
}
