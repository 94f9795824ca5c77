/*
 * Writes JSON while tracking a stack of states: 0/1 empty/nonempty array, 2/4 empty/nonempty
 * object, 3 name written, 5/6 empty/nonempty document. Each value passes through beforeValue,
 * which writes the separating comma and moves the top state on. name writes its own comma and
 * colon, and ending a container pops its state. For example, beginObject, name("a"), value(1),
 * endObject turns the stack 5 into 6,2, then 6,3, then 6,4 and back to 6, writing {"a":1}.
 */
package info.zenromex.theotown.theotownmod.util.json;

import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes compact text JSON straight to the writer, without a buffer of its own. Uses the same
 * states and checks as BinaryJsonWriter.
 */
public final class DefaultJsonWriter implements JsonWriter {
	private final Writer out;
	private final IntList stack = new IntList();

	public DefaultJsonWriter(Writer out) {
		stack.add(5); // empty document
		this.out = out;
	}

	/**
	 * Only open() passes root = true, so a scalar can never be the top-level value.
	 */
	private void beforeValue(boolean root) throws IOException {
		switch (peek()) {
		case 5: // first in document
			if (!root) {
				throw new IllegalStateException("JSON must start with an array or an object.");
			}
			replaceTop(6);
			break;
		case 0: // first in array
			replaceTop(1);
			break;
		case 1:
			out.write(',');
			break;
		case 3: // value for name, the colon is already written
			replaceTop(4);
			break;
		// A second root, since state 6 is only reached once the first one has begun.
		case 6:
			throw new IllegalStateException("JSON must have only one top-level value.");
		// States 2 and 4 land here: a value inside an object needs a name first.
		default:
			throw new IllegalStateException("Nesting problem: " + getPrintableStack());
		}
	}

	private DefaultJsonWriter close(int empty, int nonempty, char closeBracket) throws IOException {
		int context = peek();
		// Each end call accepts only its own pair of states, so endArray inside an object, or
		// after a name without its value (state 3), throws.
		if (context != nonempty && context != empty) {
			throw new IllegalStateException("Nesting problem: " + getPrintableStack());
		}
		stack.remove(stack.size - 1);
		out.write(closeBracket);
		return this;
	}

	private String getPrintableStack() {
		// A stack of 6, 2 prints as "Stack is [ 6,  2 ]".
		String printable = "Stack is [";
		for (int i = 0; i < stack.size; i++) {
			printable += " " + stack.data[i] + (i < stack.size - 1 ? ", " : "");
		}
		return printable + " ]";
	}

	private DefaultJsonWriter open(int empty, char openBracket) throws IOException {
		beforeValue(true);
		stack.add(empty);
		out.write(openBracket);
		return this;
	}

	private int peek() {
		return stack.data[stack.size - 1];
	}

	private void replaceTop(int topOfStack) {
		stack.data[stack.size - 1] = topOfStack;
	}

	private void string(String string) throws IOException {
		out.write('"');
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
			case '"':
			case '\\':
				out.write('\\');
				out.write(c);
				break;
			case '\n':
				out.write("\\n");
				break;
			case '\r':
				out.write("\\r");
				break;
			case '\t':
				out.write("\\t");
				break;
			case '\b':
				out.write("\\b");
				break;
			case '\f':
				out.write("\\f");
				break;
			default:
				if (c < 0x20) {
					out.write(String.format("\\u%04x", (int) c));
				} else {
					out.write(c);
				}
			}
		}
		out.write('"');
	}

	private DefaultJsonWriter literal(String text) throws IOException {
		beforeValue(false);
		out.write(text);
		return this;
	}

	@Override
	public final JsonWriter beginArray() throws IOException {
		return open(0, '[');
	}

	@Override
	public final JsonWriter beginObject() throws IOException {
		return open(2, '{');
	}

	@Override
	public final void close() throws IOException {
		// The writer is closed even when the document is incomplete and an exception follows.
		out.close();
		// State 6 means exactly one root value was begun and every container was closed; an open
		// container leaves another state on top.
		if (peek() != 6) {
			throw new IOException("Incomplete document");
		}
	}

	@Override
	public final JsonWriter endArray() throws IOException {
		return close(0, 1, ']');
	}

	@Override
	public final JsonWriter endObject() throws IOException {
		return close(2, 4, '}');
	}

	@Override
	public final void flush() throws IOException {
		out.flush();
	}

	@Override
	public final JsonWriter name(String name) throws IOException {
		if (name == null) {
			throw new NullPointerException("name == null");
		}
		int context = peek();
		if (context != 4 && context != 2) {
			throw new IllegalStateException("Nesting problem: " + getPrintableStack());
		}
		if (context == 4) {
			out.write(',');
		}
		// State 3 lets the next call write a value and rejects a second name straight after, since
		// name accepts only states 2 and 4.
		replaceTop(3);
		string(name);
		out.write(':');
		return this;
	}

	@Override
	public final JsonWriter value(byte value) throws IOException {
		return literal(Byte.toString(value));
	}

	@Override
	public final JsonWriter value(float value) throws IOException {
		// Values that are not finite are rejected before anything is written.
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			throw new IllegalArgumentException("Numeric values must be finite, but was " + value);
		}
		return literal(Float.toString(value));
	}

	@Override
	public final JsonWriter value(int value) throws IOException {
		return literal(Integer.toString(value));
	}

	@Override
	public final JsonWriter value(long value) throws IOException {
		return literal(Long.toString(value));
	}

	@Override
	public final JsonWriter value(String value) throws IOException {
		if (value == null) {
			// A null string is an unquoted literal and still counts as a value for the comma and
			// state rules.
			return literal("null");
		}
		beforeValue(false);
		string(value);
		return this;
	}

	@Override
	public final JsonWriter value(boolean value) throws IOException {
		return literal(value ? "true" : "false");
	}

}
