/*
 * Runnable that leaves the game stage without saving, by calling leaveStage(false).
 */
package info.zenromex.theotown.theotownmod.stages;

final class DiscardCityRunnable implements Runnable {

	final GameStage gameStage;
	
	public DiscardCityRunnable(GameStage gameStage) {
		this.gameStage = gameStage;
	}
	
	@Override
	public void run() {
		gameStage.leaveStage(false);
	}
	
}
