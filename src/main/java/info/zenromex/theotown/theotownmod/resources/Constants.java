/*
 * Mutable shared settings; texture limits stay 0 until assigned, the flag starts false.
 */
package info.zenromex.theotown.theotownmod.resources;

public final class Constants {
    public static int MAX_TEXTURE_SIZE;
    public static int MAX_TEXTURE_UNITS;
    public static boolean IS_HACKED = false;
}
