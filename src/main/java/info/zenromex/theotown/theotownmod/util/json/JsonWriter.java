package info.zenromex.theotown.theotownmod.util.json;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * Push-style writer: each call appends the next token or value of the document. Nesting errors
 * throw IllegalStateException; a null string is written as null.
 */
public interface JsonWriter extends Closeable, Flushable {
    JsonWriter beginArray() throws IOException;

    JsonWriter endArray() throws IOException;

    JsonWriter beginObject() throws IOException;

    JsonWriter endObject() throws IOException;

    JsonWriter name(String name) throws IOException;

    JsonWriter value(String value) throws IOException;

    JsonWriter value(boolean value) throws IOException;

    JsonWriter value(byte value) throws IOException;

    JsonWriter value(int value) throws IOException;

    JsonWriter value(long value) throws IOException;

    JsonWriter value(float value) throws IOException;

    @Override
    void flush() throws IOException;

    @Override
    void close() throws IOException;
}
