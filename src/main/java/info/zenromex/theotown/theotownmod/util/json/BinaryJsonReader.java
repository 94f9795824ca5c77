/*
 * Decodes a compact tagged binary form of JSON from a DataInputStream, where each item starts with
 * one tag byte and is followed by a payload. peek() reads just the next tag and caches it in
 * token, using the stack of nesting states to know what may come next and pushing or popping
 * states as brackets are seen. The typed next and begin/end methods first call peek(), then read
 * the payload and clear token through advance(). Strings are resolved against a table built in
 * order of appearance, so the stream must be read front to back exactly as written.
 */
package info.zenromex.theotown.theotownmod.util.json;

import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BinaryJsonReader implements JsonReader {

	private DataInputStream in;
	/**
	 * Nesting states with the innermost on top: 0 empty array, 1 nonempty array, 2 empty object, 3
	 * dangling name, 4 nonempty object, 5 empty document, 6 nonempty document, 7 closed.
	 */
	private final IntList stack = new IntList();
	/**
	 * Tag of the item peeked but not yet consumed, or 0 when nothing is peeked; its payload bytes
	 * are still unread in the stream.
	 */
	private int token;
	/**
	 * Every inline string in the order it was read, so a back-reference index is a position in
	 * this list; names and string values share it.
	 */
	private List<String> strings;

	public BinaryJsonReader(DataInputStream in) {
		push(5); // empty document
		this.token = 0;
		this.strings = new ArrayList<>();
		this.in = in;
	}

	/**
	 * Returns the current tag and clears the cache so the next peek() reads a fresh tag; payload
	 * reading is left to the caller.
	 */
	private int advance() throws IOException {
		peek();
		int result = token;
		token = 0;
		return result;
	}

	private void expect(int expected) throws IOException {
		peek();
		if (token != expected)
			throw new IllegalStateException("Expected " + expected + " but was " + peek());
		advance();
	}

	/**
	 * The end tag pops the array state as soon as it is peeked, so after endArray() the enclosing
	 * state governs the next read.
	 */
	private int nextInArray(boolean firstElement) throws IOException {
		if (firstElement) {
			replaceTop(1); // nonempty array
		}
		int firstToken = nextValue();
		if (firstToken == 2) { // end of array
			pop();
		}
		return firstToken;
	}

	/**
	 * An end tag pops the object state whether or not it is the first entry; a name tag moves the
	 * state to dangling name so the next peek() reads the value's tag.
	 */
	private int nextInObject(boolean firstElement) throws IOException {
		int firstToken = nextValue();
		if (firstElement) {
			if (firstToken == 4) {
				pop();
				return firstToken;
			}
		} else {
			if (firstToken == 4) {
				pop();
				return firstToken;
			}
		}
		if (firstToken == 5) { // name
			replaceTop(3); // dangling name
		}
		return firstToken;
	}

	/**
	 * Reads only the tag byte; begin tags push the new container's empty state here, so nesting is
	 * tracked at peek time rather than when beginArray() or beginObject() consume the tag.
	 */
	private int nextValue() throws IOException {
		int firstToken = in.readByte();
		switch (firstToken) {
		case 1: // begin array
			push(0);
			break;

		case 3: // begin object
			push(2);
			break;
		}
		return token = firstToken;
	}

	private int pop() {
		return stack.remove(stack.size - 1);
	}

	private void push(int newTop) {
		stack.add(newTop);
	}

	private void replaceTop(int topOfStack) {
		stack.data[stack.size - 1] = topOfStack;
	}

	/**
	 * A leading 0 means an inline modified-UTF-8 string that joins the table; otherwise two bytes
	 * form the index, for example bytes 2 and 44 give (2-1)*256+44 = 300.
	 */
	private String string() throws IOException {
		int id = in.readUnsignedByte();
		String result;
		if (id == 0) {
			result = in.readUTF();
			strings.add(result);
		} else {
			id = (id - 1) * 256 + in.readUnsignedByte();
			result = strings.get(id);
		}
		return result;
	}

	@Override
	public final void beginArray() throws IOException {
		expect(1);
	}

	@Override
	public final void beginObject() throws IOException {
		expect(3);
	}

	/**
	 * Replacing the whole stack with the closed state makes every later peek() throw
	 * IllegalStateException.
	 */
	@Override
	public final void close() throws IOException {
		token = 0;
		stack.size = 0;
		stack.add(7); // closed
		in.close();
	}

	@Override
	public final void endArray() throws IOException {
		expect(2);
	}

	@Override
	public final void endObject() throws IOException {
		expect(4);
	}

	/**
	 * An end tag is still cached after peek(), so hasNext() reports false until endArray() or
	 * endObject() consumes it.
	 */
	@Override
	public final boolean hasNext() throws IOException {
		peek();
		return token != 4 && token != 2;
	}

	/**
	 * Tag 11 carries a payload byte where any positive value means true; tags 17 and 18 have no
	 * payload.
	 */
	@Override
	public final boolean nextBoolean() throws IOException {
		boolean result = true;
		peek();
		switch (token) {
		case 17:
			result = true;
			break;
		case 11:
			result = in.readByte() > 0;
			break;
		case 18:
			result = false;
			break;
		default:
			throw new IllegalStateException("Expected a boolean but was " + token);
		}
		advance();
		return result;
	}

	/**
	 * Wider encodings are narrowed by a cast, so an int tag holding 300 returns 44.
	 */
	@Override
	public final byte nextByte() throws IOException {
		int result;
		peek();
		switch (token) {
		case 8:
			result = in.readInt();
			break;
		case 14:
			result = in.readShort();
			break;
		case 15:
			result = in.readByte();
			break;
		case 9:
			result = (int) in.readLong();
			break;
		default:
			throw new IllegalStateException("Expected a byte but was " + token);
		}
		advance();
		return (byte) result;
	}

	/**
	 * Besides float, accepts a double narrowed to float and every integer tag widened to float.
	 */
	@Override
	public final float nextFloat() throws IOException {
		float result;
		peek();
		switch (token) {
		case 7:
			result = in.readFloat();
			break;
		case 16:
			result = (float) in.readDouble();
			break;
		case 8:
			result = in.readInt();
			break;
		case 9:
			result = in.readLong();
			break;
		case 14:
			result = in.readShort();
			break;
		case 15:
			result = in.readByte();
			break;
		default:
			throw new IllegalStateException("Expected a float but was " + token);
		}
		advance();
		return result;
	}

	@Override
	public final int nextInt() throws IOException {
		int result;
		peek();
		switch (token) {
		case 8:
			result = in.readInt();
			break;
		case 14:
			result = in.readShort();
			break;
		case 15:
			result = in.readByte();
			break;
		case 9:
			result = (int) in.readLong();
			break;
		default:
			throw new IllegalStateException("Expected a int but was " + token);
		}
		advance();
		return result;
	}

	@Override
	public final long nextLong() throws IOException {
		long result;
		peek();
		switch (token) {
		case 8:
			result = in.readInt();
			break;
		case 14:
			result = in.readShort();
			break;
		case 15:
			result = in.readByte();
			break;
		case 9:
			result = in.readLong();
			break;
		default:
			throw new IllegalStateException("Expected a long but was " + token);
		}
		advance();
		return result;
	}

	@Override
	public final String nextName() throws IOException {
		peek();
		if (token != 5) {
			// The second peek() returns the cached tag without reading more bytes.
			throw new IllegalStateException("Expected a name but was " + peek());
		}
		// Clearing the tag before string() works because the name's table reference follows the
		// tag directly.
		advance();
		return string();
	}

	@Override
	public final void nextNull() throws IOException {
		peek();
		if (token != 12) {
			throw new IllegalStateException("Expected null but was " + token);
		}
		advance();
	}

	@Override
	public final short nextShort() throws IOException {
		short result;
		peek();
		switch (token) {
		case 8:
			result = (short) in.readInt();
			break;
		case 14:
			result = in.readShort();
			break;
		case 15:
			result = in.readByte();
			break;
		case 9:
			result = (short) in.readLong();
			break;
		default:
			throw new IllegalStateException("Expected a short but was " + token);
		}
		advance();
		return result;
	}

	/**
	 * Numbers and booleans are turned into their decimal or "true"/"false" text; tags 5 and 6 both
	 * read from the string table.
	 */
	@Override
	public final String nextString() throws IOException {
		String result;
		peek();
		switch (token) {
		case 16:
			result = Double.toString(in.readDouble());
			break;
		case 11:
			int bool = in.readByte();
			result = bool > 0 ? "true" : "false";
			break;
		case 8:
			result = Integer.toString(in.readInt());
			break;
		case 9:
			result = Long.toString(in.readLong());
			break;
		case 7:
			result = Float.toString(in.readFloat());
			break;
		case 14:
			result = Short.toString(in.readShort());
			break;
		case 15:
			result = Byte.toString(in.readByte());
			break;
		case 17:
			result = "true";
			break;
		case 18:
			result = "false";
			break;
		case 5:
		case 6:
			result = string();
			break;
		default:
			throw new IllegalStateException("Expected a string but was " + token);
		}
		advance();
		return result;
	}

	@Override
	public final int peek() throws IOException {
		if (token != 0) {
			return token;
		}
		switch (stack.data[stack.size - 1]) {
		case 0: // empty array
			return nextInArray(true);
		case 1: // nonempty array
			return nextInArray(false);
		case 2: // empty object
			return nextInObject(true);
		case 3: // dangling name
			replaceTop(4);
			return nextValue();
		case 4: // nonempty object
			return nextInObject(false);
		case 5: // empty document
			// The state becomes nonempty document before reading, so once the root container pops,
			// the next peek lands in case 6.
			replaceTop(6);
			nextValue();
			if (token != 1 && token != 3) {
				throw new IOException("Expected JSON document to start with '[' or '{' but was " + token);
			}
			return token;
		case 6: // nonempty document
			// After the root, only end of stream is acceptable; the EOFException from the
			// attempted read becomes tag 13.
			try {
				nextValue();
				throw new MalformedJsonException("Expected EOF at line ??? column ???");
			} catch (EOFException e) {
				return token = 13; // the end of document is reached
			}
		case 7: // closed
			throw new IllegalStateException("JsonReader is closed");
		default:
			throw new AssertionError();
		}
	}

	/**
	 * count tracks depth, so a container is consumed through its matching end tag, while a scalar
	 * at depth zero ends the loop after one pass; each typed call is used so that its payload
	 * bytes are skipped too.
	 */
	@Override
	public final void skipValue() throws IOException {
		int count = 0;
		do {
			switch (peek()) {
			case 1:
			case 3:
				count += 1;
				advance();
				break;
			case 2:
			case 4:
				count -= 1;
				advance();
				break;
			case 5:
				nextName();
				break;
			case 6:
				nextString();
				break;
			case 7:
				nextFloat();
				break;
			case 8:
				nextInt();
				break;
			case 9:
				nextLong();
				break;
			case 11:
				nextBoolean();
				break;
			case 14:
				nextShort();
				break;
			case 15:
				nextByte();
				break;
			case 16:
				// Tag 16 has no typed reader in this switch, so its eight payload bytes are read
				// and discarded directly.
				advance();
				in.readDouble();
				break;
			default:
				advance();
			}
		} while (count != 0);
	}

}
