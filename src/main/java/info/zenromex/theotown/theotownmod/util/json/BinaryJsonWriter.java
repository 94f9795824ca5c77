/*
 * Encodes JSON as a DataOutputStream of tag bytes, each followed by a payload: integers take the
 * smallest of byte, short, int or long form, and booleans and null are bare tags. Names and string
 * values go through one shared string table, so a repeated string costs two bytes instead of its
 * UTF text. A stack of nesting states, using the same codes the reader expects, checks every call:
 * there is one root array or object, each value inside an object follows name(), and containers
 * close in order. close() only succeeds after the root has ended.
 */
package info.zenromex.theotown.theotownmod.util.json;

import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BinaryJsonWriter implements JsonWriter {
	private final DataOutputStream out;
	private final IntList stack = new IntList();
	/**
	 * Maps each tabled string to its index in strings; the two grow together so indices match the
	 * order in which the reader meets inline strings.
	 */
	private Map<String, Integer> stringToIndex;
	private List<String> strings;

	public BinaryJsonWriter(DataOutputStream out) {
		stack.add(5); // empty document
		stringToIndex = new HashMap<>();
		strings = new ArrayList<>();
		this.out = out;
	}

	/**
	 * Only open() passes root as true, so a scalar cannot start the document; inside an object, a
	 * value is allowed only straight after name() (state 3).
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
			break;
		case 3: // value for name
			replaceTop(4);
			break;
		case 6:
			throw new IllegalStateException("JSON must have only one top-level value.");
		default:
			throw new IllegalStateException("Nesting problem: " + stack);
		}
	}

	/**
	 * Checks that the innermost container is of the kind being closed, whether empty or not,
	 * before popping it and writing the end tag.
	 */
	private BinaryJsonWriter close(int empty, int nonempty, int closeBracket) throws IOException {
		int context = peek();
		if (context != nonempty && context != empty) {
			throw new IllegalStateException("Nesting problem: " + getPrintableStack());
		}
		stack.remove(stack.size - 1);
		out.writeByte((byte) closeBracket);
		return this;
	}

	private String getPrintableStack() {
		String printable = "Stack is [";
		for (int i = 0; i < stack.size; i++) {
			printable += " " + stack.data[i] + (i < stack.size - 1 ? ", " : "");
		}
		return printable + " ]";
	}

	private BinaryJsonWriter open(int empty, int openBracket) throws IOException {
		beforeValue(true);
		stack.add(empty);
		out.writeByte((byte) openBracket);
		return this;
	}

	private int peek() {
		return stack.data[stack.size - 1];
	}

	private void replaceTop(int topOfStack) {
		stack.data[stack.size - 1] = topOfStack;
	}

	/**
	 * Known strings are written as (index/256+1, index%256), for example index 300 gives bytes 2
	 * and 44; a 0 byte marks an inline string.
	 */
	private void string(String string) throws IOException {
		if (stringToIndex.containsKey(string)) {
			int id = stringToIndex.get(string);
			out.writeByte(id / 256 + 1);
			out.writeByte(id % 256);
		} else {
			// The table is capped at 32766 entries, keeping the high byte at most 128. Strings
			// past the cap are written inline every time.
			if (strings.size() < Short.MAX_VALUE - 1) {
				stringToIndex.put(string, strings.size());
				strings.add(string);
			}
			out.writeByte(0);
			out.writeUTF(string);
		}
	}

	/**
	 * Picks the smallest form, so 100 becomes tag 15 plus 1 byte, 1000 tag 14 plus 2 bytes, and
	 * 70000 tag 8 plus 4 bytes.
	 */
	private BinaryJsonWriter valueInt(int value) throws IOException {
		if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
			beforeValue(false);
			out.writeByte(8);
			out.writeInt(value);
		} else {
			short sv = (short) value;
			if (sv < Byte.MIN_VALUE || sv > Byte.MAX_VALUE) {
				beforeValue(false);
				out.writeByte(14);
				out.writeShort(sv);
			} else {
				byte bv = (byte) sv;
				value(bv);
			}
		}
		return this;
	}

	@Override
	public final JsonWriter beginArray() throws IOException {
		return open(0, 1);
	}

	@Override
	public final JsonWriter beginObject() throws IOException {
		return open(2, 3);
	}

	/**
	 * The stream is closed before the check, so an incomplete document still leaves it closed when
	 * the IOException is thrown.
	 */
	@Override
	public final void close() throws IOException {
		out.close();
		int size = peek();
		if (size != 6) {
			throw new IOException("Incomplete document");
		}
	}

	@Override
	public final JsonWriter endArray() throws IOException {
		return close(0, 1, 2);
	}

	@Override
	public final JsonWriter endObject() throws IOException {
		return close(2, 4, 4);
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
		// Marking the name as dangling makes the next value() or begin call valid and turns the
		// state into nonempty object.
		replaceTop(3);
		// no beforeValue because name is not a value
		out.writeByte(5);
		string(name);
		return this;
	}

	@Override
	public final JsonWriter value(byte value) throws IOException {
		beforeValue(false);
		out.writeByte(15);
		out.writeByte(value);
		return this;
	}

	@Override
	public final JsonWriter value(float value) throws IOException {
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			throw new IllegalArgumentException("Numeric values must be finite, but was " + value);
		}
		beforeValue(false);
		out.writeByte(7);
		out.writeFloat(value);
		return this;
	}

	@Override
	public final JsonWriter value(int value) throws IOException {
		return valueInt(value);
	}

	@Override
	public final JsonWriter value(long value) throws IOException {
		// Only values outside the int range use tag 9 and eight bytes; smaller ones reuse
		// valueInt, so 5L is written as two bytes.
		if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
			beforeValue(false);
			out.writeByte(9);
			out.writeLong(value);
		} else {
			valueInt((int) value);
		}
		return this;
	}

	@Override
	public final JsonWriter value(String value) throws IOException {
		// A null string becomes the bare tag 12, which the reader's nextNull() expects.
		if (value == null) {
			beforeValue(false);
			out.writeByte(12);
		} else {
			beforeValue(false);
			out.writeByte(6);
			string(value);
		}
		return this;
	}

	@Override
	public final JsonWriter value(boolean value) throws IOException {
		beforeValue(false);
		out.writeByte(value ? 17 : 18);
		return this;
	}

}
