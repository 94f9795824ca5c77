/*
 * Runnable that leaves the game stage with saving, by calling leaveStage(true).
 */
package info.zenromex.theotown.theotownmod.stages;

final class SaveCityRunnable implements Runnable {

	final GameStage gameStage;
	
	public SaveCityRunnable(GameStage gameStage) {
		this.gameStage = gameStage;
	}
	
	@Override
	public void run() {
		gameStage.leaveStage(true);
	}
	
}
