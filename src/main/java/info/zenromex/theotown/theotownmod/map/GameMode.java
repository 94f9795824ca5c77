/*
 * Lists the game modes, each with name and description string ids, a starting money amount and an
 * icon. The starting amount also sets two flags: any negative value means unlimited money, and -2
 * or lower also turns game logic off.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.resources.Resources;

public enum GameMode {
	SANDBOX(R.string.gamemode_sandbox, R.string.gamemode_sandbox_desc, -1) {
		@Override
		public int getIcon() {
			return Resources.ICON_GAMEMODE_SANDBOX;
		}
	}, EASY(R.string.gamemode_easy, R.string.gamemode_easy_desc, 100000) {
		@Override
		public int getIcon() {
			return Resources.ICON_GAMEMODE_EASY;
		}
	}, MIDDLE(R.string.gamemode_middle, R.string.gamemode_middle_desc, 50000) {
		@Override
		public int getIcon() {
			return Resources.ICON_GAMEMODE_MIDDLE;
		}
	}, HARD(R.string.gamemode_hard, R.string.gamemode_hard_desc, 10000) {
		@Override
		public int getIcon() {
			return Resources.ICON_GAMEMODE_HARD;
		}
	}, NOLOGIC(R.string.gamemode_nomoney, R.string.gamemode_nomoney, -2) {
		@Override
		public int getIcon() {
			return Resources.ICON_CANCEL;
		}
	};
	
	public int localizationId;
	public int descId;
	public int moneyAtStart;
	public boolean infinityMoney;
	private boolean noGameLogic;
	
	private GameMode(int name, int desc, int moneyAtStart) {
		this.localizationId = name;
		this.descId = desc;
		this.moneyAtStart = moneyAtStart;
		// SANDBOX, at -1, gets unlimited money but keeps game logic. NOLOGIC, at -2, gets
		// unlimited money and no game logic.
		this.infinityMoney = moneyAtStart < 0;
		this.noGameLogic = moneyAtStart < -1;
	}
	public abstract int getIcon();
	
	public boolean hasGameLogic() {
		return !noGameLogic;
	}
	/**
	 * Every mode except SANDBOX has requirements, NOLOGIC included.
	 */
	public boolean hasRquirements() {
		return this != SANDBOX;
	}
	/**
	 * Only EASY, MIDDLE and HARD return true. SANDBOX has unlimited money, and NOLOGIC has
	 * unlimited money and no game logic.
	 */
	public boolean peopleMayLeave() {
		return hasGameLogic() && !infinityMoney;
	}
}
