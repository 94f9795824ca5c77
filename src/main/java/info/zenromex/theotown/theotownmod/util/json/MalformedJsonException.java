package info.zenromex.theotown.theotownmod.util.json;

import java.io.IOException;

/**
 * Thrown by {@link JsonReader} when the JSON is malformed.
 */
public final class MalformedJsonException extends IOException {

    /**
     * Being an IOException, it passes through the throws clauses of JsonReader.
     */
    public MalformedJsonException(String message) {
        super(message);
    }
}
