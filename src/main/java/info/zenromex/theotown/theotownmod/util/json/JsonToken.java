/*
 * Decides which integer token kinds from JsonReader.peek denote numbers.
 */
package info.zenromex.theotown.theotownmod.util.json;

public final class JsonToken {

    public static boolean isNumber(int token) {
        return token == 8 || token == 9 || token == 7 || token == 10 || token == 14 || token == 15 || token == 16;
    }

}
