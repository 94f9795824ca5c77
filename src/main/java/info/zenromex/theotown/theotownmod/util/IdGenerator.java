package info.zenromex.theotown.theotownmod.util;

import java.util.UUID;

/**
 * Creates ids that are unique across devices.
 */
public final class IdGenerator {

	private IdGenerator() {
	}

	/**
	 * @return a random UUID in its 36 character text form
	 */
	public static String generateId() {
		return UUID.randomUUID().toString();
	}
}
