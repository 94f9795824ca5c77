package info.zenromex.theotown.theotownmod.util;

public final class DataAccessor
{
	/**
	 * Extracts a bitset with the length strip at the start position from src.
	 * 
	 * @param src
	 * @param strip
	 * @param start
	 * @return
	 */
	public static long read(long src, int strip, int start)
	{
		// Mask of strip ones shifted to start. Example: strip 4, start 8 gives 0xF00, so
		// read(0xABCD, 4, 8) is 0xB.
		long stripSet = (long)-1 << strip;
		stripSet = ~stripSet << start;
		
		return (src & stripSet) >>> start;
	}
	
	/**
	 * Writes the lowest strip bits of src into target at the start position.
	 * 
	 * @param target
	 * @param strip
	 * @param start
	 * @param src
	 * @return target with the replaced bits
	 */
	public static long write(long target, int strip, int start, long src)
	{
		// Bits of src above strip are dropped, and target bits outside the strip are kept.
		long stripSet = (long)-1 << strip;
		stripSet = ~stripSet << start;
		
		target &= ~stripSet;
		src <<= start;
		src &= stripSet;
		target |= src;
		
		return target;
	}
}
