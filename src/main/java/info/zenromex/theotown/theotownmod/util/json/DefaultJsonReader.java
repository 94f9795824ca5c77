package info.zenromex.theotown.theotownmod.util.json;

import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads text JSON and returns the token codes of BinaryJsonReader: 1/2 begin/end array, 3/4
 * begin/end object, 5 name, 6 string, 10 any number, 11 boolean, 12 null, 13 end of document.
 * The text of a scalar is read when it is peeked; the next* calls only convert it.
 */
public final class DefaultJsonReader implements JsonReader {

	private final Reader in;
	private final char[] buffer = new char[1024];
	private int pos;
	private int limit;
	private final IntList stack = new IntList();
	private final StringPool stringPool = new StringPool();
	private char[] chars = new char[32];
	private int token;
	/**
	 * Text of the peeked name, string, number or boolean.
	 */
	private String value;

	public DefaultJsonReader(Reader in) {
		// Stack states as in BinaryJsonReader: 0/1 empty/nonempty array, 2/4 empty/nonempty object,
		// 3 name read, 5/6 empty/nonempty document, 7 closed.
		stack.add(5); // empty document
		this.token = 0;
		this.in = in;
	}

	private int advance() throws IOException {
		peek();
		int result = token;
		token = 0;
		return result;
	}

	private void expect(int expected) throws IOException {
		peek();
		if (token != expected)
			throw new IllegalStateException("Expected " + expected + " but was " + token);
		advance();
	}

	private int read() throws IOException {
		if (pos == limit) {
			pos = 0;
			limit = in.read(buffer, 0, buffer.length);
			if (limit <= 0) {
				limit = 0;
				return -1;
			}
		}
		return buffer[pos++];
	}

	/**
	 * Returns the next character that is no whitespace, or -1 at the end of the input.
	 */
	private int nextNonWhitespace() throws IOException {
		int c;
		do {
			c = read();
		} while (c == ' ' || c == '\t' || c == '\n' || c == '\r');
		return c;
	}

	private int nextInArray(boolean firstElement) throws IOException {
		int c = nextNonWhitespace();
		if (c == ']') {
			stack.remove(stack.size - 1);
			return token = 2;
		}
		if (firstElement) {
			replaceTop(1); // nonempty array
		} else if (c == ',') {
			c = nextNonWhitespace();
		} else {
			throw new MalformedJsonException("Unterminated array");
		}
		return nextValue(c);
	}

	private int nextInObject(boolean firstElement) throws IOException {
		int c = nextNonWhitespace();
		if (c == '}') {
			stack.remove(stack.size - 1);
			return token = 4;
		}
		if (!firstElement) {
			if (c != ',') {
				throw new MalformedJsonException("Unterminated object");
			}
			c = nextNonWhitespace();
		}
		if (c != '"') {
			throw new MalformedJsonException("Expected a name");
		}
		value = string();
		replaceTop(3); // dangling name
		return token = 5;
	}

	private int nextValue(int c) throws IOException {
		switch (c) {
		case '[':
			stack.add(0);
			return token = 1;
		case '{':
			stack.add(2);
			return token = 3;
		case '"':
			value = string();
			return token = 6;
		case 't':
		case 'f':
		case 'n':
			value = literal(c);
			if (value.equals("true") || value.equals("false")) {
				return token = 11;
			}
			if (value.equals("null")) {
				return token = 12;
			}
			throw new MalformedJsonException("Unexpected value " + value);
		case -1:
			throw new MalformedJsonException("End of input");
		default:
			if (c == '-' || (c >= '0' && c <= '9')) {
				value = literal(c);
				return token = 10;
			}
			throw new MalformedJsonException("Unexpected character " + (char) c);
		}
	}

	/**
	 * Reads a number, true, false or null up to the first character that cannot belong to it.
	 */
	private String literal(int first) throws IOException {
		int length = 0;
		int c = first;
		while ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || c == '-' || c == '+' || c == '.' || c == 'E') {
			length = append(length, (char) c);
			c = read();
		}
		if (c != -1) {
			pos--; // the character ends the literal and is read again
		}
		return stringPool.get(chars, 0, length);
	}

	private int append(int length, char c) {
		if (length == chars.length) {
			char[] newChars = new char[length * 2];
			System.arraycopy(chars, 0, newChars, 0, length);
			chars = newChars;
		}
		chars[length] = c;
		return length + 1;
	}

	/**
	 * Reads the rest of a string whose opening quote was read, resolving escapes.
	 */
	private String string() throws IOException {
		int length = 0;
		while (true) {
			int c = read();
			if (c == '"') {
				return stringPool.get(chars, 0, length);
			}
			if (c == -1) {
				throw new MalformedJsonException("Unterminated string");
			}
			if (c == '\\') {
				c = read();
				switch (c) {
				case 'n':
					c = '\n';
					break;
				case 'r':
					c = '\r';
					break;
				case 't':
					c = '\t';
					break;
				case 'b':
					c = '\b';
					break;
				case 'f':
					c = '\f';
					break;
				case 'u':
					int code = 0;
					for (int i = 0; i < 4; i++) {
						int digit = Character.digit(read(), 16);
						if (digit < 0) {
							throw new MalformedJsonException("Invalid escape sequence");
						}
						code = code * 16 + digit;
					}
					c = code;
					break;
				case '"':
				case '\\':
				case '/':
					break;
				default:
					throw new MalformedJsonException("Invalid escape sequence");
				}
			}
			length = append(length, (char) c);
		}
	}

	private long longValue() throws IOException {
		peek();
		if (token != 10) {
			throw new IllegalStateException("Expected a number but was " + token);
		}
		long result;
		try {
			result = Long.parseLong(value);
		} catch (NumberFormatException e) {
			// A number with a fraction or exponent only passes when it is whole.
			double d = Double.parseDouble(value);
			result = (long) d;
			if (result != d) {
				throw new NumberFormatException("Expected an integer but was " + value);
			}
		}
		advance();
		return result;
	}

	private void replaceTop(int topOfStack) {
		stack.data[stack.size - 1] = topOfStack;
	}

	@Override
	public final void beginArray() throws IOException {
		expect(1);
	}

	@Override
	public final void beginObject() throws IOException {
		expect(3);
	}

	@Override
	public final void close() throws IOException {
		token = 0;
		// Leaves only the closed state, so any later peek throws.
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

	@Override
	public final boolean hasNext() throws IOException {
		peek();
		return token != 4 && token != 2;
	}

	@Override
	public final boolean nextBoolean() throws IOException {
		peek();
		if (token != 11) {
			throw new IllegalStateException("Expected a boolean but was " + token);
		}
		advance();
		return value.equals("true");
	}

	// Integers are narrowed by a cast, like in BinaryJsonReader.
	@Override
	public final byte nextByte() throws IOException {
		return (byte) longValue();
	}

	@Override
	public final float nextFloat() throws IOException {
		peek();
		if (token != 10) {
			throw new IllegalStateException("Expected a float but was " + token);
		}
		float result = Float.parseFloat(value);
		advance();
		return result;
	}

	@Override
	public final int nextInt() throws IOException {
		return (int) longValue();
	}

	@Override
	public final long nextLong() throws IOException {
		return longValue();
	}

	@Override
	public final String nextName() throws IOException {
		peek();
		if (token != 5) {
			throw new IllegalStateException("Expected a name but was " + token);
		}
		advance();
		return value;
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
		return (short) longValue();
	}

	@Override
	public final String nextString() throws IOException {
		peek();
		// Numbers and booleans are returned as their text.
		if (token != 6 && token != 10 && token != 11) {
			throw new IllegalStateException("Expected a string but was " + token);
		}
		advance();
		return value;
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
			if (nextNonWhitespace() != ':') {
				throw new MalformedJsonException("Expected ':'");
			}
			replaceTop(4);
			return nextValue(nextNonWhitespace());
		case 4: // nonempty object
			return nextInObject(false);
		case 5: // empty document
			replaceTop(6);
			nextValue(nextNonWhitespace());
			// The root must be an array or object, matching the writer.
			if (token != 1 && token != 3) {
				throw new MalformedJsonException("Expected JSON document to start with '[' or '{' but was " + token);
			}
			return token;
		case 6: // nonempty document
			// After the root value only whitespace is valid.
			if (nextNonWhitespace() != -1) {
				throw new MalformedJsonException("Expected EOF");
			}
			return token = 13;
		case 7: // closed
			throw new IllegalStateException("JsonReader is closed");
		default:
			throw new AssertionError();
		}
	}

	@Override
	public final void skipValue() throws IOException {
		// Depth of open arrays and objects. The loop ends once the matching end token brings it
		// back to 0, or after a single scalar or name.
		int count = 0;
		do {
			switch (advance()) {
			case 1:
			case 3:
				count += 1;
				break;
			case 2:
			case 4:
				count -= 1;
				break;
			}
		} while (count != 0);
	}

}
