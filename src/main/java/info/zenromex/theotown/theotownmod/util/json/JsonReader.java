/*
 * Declares a pull-style JSON reader. Callers look at the next token's kind, then consume it with
 * the matching begin/end call, a name call, a typed value call, or a skip.
 */
package info.zenromex.theotown.theotownmod.util.json;

import java.io.Closeable;
import java.io.IOException;

public interface JsonReader extends Closeable {
    boolean hasNext() throws IOException;

    /**
     * Returns the next token's kind as an int without consuming it; JsonToken.isNumber tells
     * whether that kind is numeric.
     */
    int peek() throws IOException;

    void beginArray() throws IOException;

    void endArray() throws IOException;

    void beginObject() throws IOException;

    void endObject() throws IOException;

    String nextName() throws IOException;

    String nextString() throws IOException;

    boolean nextBoolean() throws IOException;

    void nextNull() throws IOException;

    byte nextByte() throws IOException;

    short nextShort() throws IOException;

    int nextInt() throws IOException;

    long nextLong() throws IOException;

    float nextFloat() throws IOException;

    @Override
    void close() throws IOException;

    void skipValue() throws IOException;
}
