package info.zenromex.theotown.theotownmod.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/** City data goes through the text writer/reader pair (header, old bodies) and the binary pair (bodies); both must give back what was written. */
public class JsonRoundTripTest {

	private static final String TEXT = "Say \"hi\"\n\tC:\\maps\\ \u0001 / \u00e9 \u20ac";

	/** One document buffer, text or binary. */
	private static final class Buffer {
		final boolean binary;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final StringWriter text = new StringWriter();

		Buffer(boolean binary) {
			this.binary = binary;
		}

		JsonWriter writer() {
			return binary ? new BinaryJsonWriter(new DataOutputStream(bytes)) : new DefaultJsonWriter(text);
		}

		JsonReader reader() {
			return binary ? new BinaryJsonReader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())))
					: new DefaultJsonReader(new StringReader(text.toString()));
		}
	}

	@Test
	public void valuesNamesAndNestingComeBackFromTextAndBinary() throws IOException {
		for (boolean binary : new boolean[] {false, true}) {
			Buffer buffer = new Buffer(binary);
			JsonWriter w = buffer.writer();
			w.beginObject();
			w.name("name").value(TEXT);
			w.name("author").value((String) null);
			w.name("numbers").beginArray();
			w.value((byte) -5).value(200).value(-40000).value(5000000000L).value(-7L);
			w.value(0.1f).value(-1.5e-20f).value(3e20f);
			w.endArray();
			w.name("flags").beginArray().value(true).value(false).endArray();
			w.name("nested").beginObject();
			w.name("empty").beginArray().endArray();
			w.name("none").beginObject().endObject();
			w.name("rows").beginArray();
			w.beginArray().value(1).endArray();
			w.beginObject().name("name").value("name").endObject();
			w.endArray();
			w.endObject();
			w.endObject();
			w.close();

			JsonReader r = buffer.reader();
			r.beginObject();
			assertEquals("name", r.nextName());
			assertEquals(6, r.peek());
			assertEquals(TEXT, r.nextString());
			assertEquals("author", r.nextName());
			assertEquals(12, r.peek());
			r.nextNull();
			assertEquals("numbers", r.nextName());
			r.beginArray();
			assertTrue(JsonToken.isNumber(r.peek()));
			assertEquals(-5, r.nextByte());
			assertEquals(200, r.nextShort());
			assertEquals(-40000, r.nextInt());
			assertEquals(5000000000L, r.nextLong());
			assertEquals(-7L, r.nextLong());
			assertEquals(0.1f, r.nextFloat(), 0f);
			assertEquals(-1.5e-20f, r.nextFloat(), 0f);
			assertEquals(3e20f, r.nextFloat(), 0f);
			assertFalse(r.hasNext());
			r.endArray();
			assertEquals("flags", r.nextName());
			r.beginArray();
			assertTrue(r.nextBoolean());
			assertFalse(r.nextBoolean());
			r.endArray();
			assertEquals("nested", r.nextName());
			r.beginObject();
			assertEquals("empty", r.nextName());
			r.beginArray();
			assertFalse(r.hasNext());
			r.endArray();
			assertEquals("none", r.nextName());
			r.beginObject();
			assertFalse(r.hasNext());
			r.endObject();
			assertEquals("rows", r.nextName());
			r.beginArray();
			assertEquals(1, r.peek());
			r.beginArray();
			assertEquals(1, r.nextInt());
			r.endArray();
			r.beginObject();
			assertEquals("name", r.nextName());
			assertEquals("name", r.nextString());
			r.endObject();
			r.endArray();
			r.endObject();
			r.endObject();
			assertEquals(13, r.peek());
			r.close();
		}
	}

	@Test
	public void skipValueStepsOverANameAloneOrAWholeValue() throws IOException {
		for (boolean binary : new boolean[] {false, true}) {
			Buffer buffer = new Buffer(binary);
			JsonWriter w = buffer.writer();
			w.beginObject();
			w.name("a").beginObject().name("x").beginArray().value(1).beginObject().name("y").value((String) null)
					.endObject().endArray().endObject();
			w.name("b").value("s");
			w.name("c").value(2.5f);
			w.endObject();
			w.close();

			JsonReader r = buffer.reader();
			r.beginObject();
			assertEquals("a", r.nextName());
			r.skipValue();
			r.skipValue();
			assertEquals(6, r.peek());
			r.skipValue();
			while (r.hasNext()) {
				r.skipValue();
			}
			r.endObject();
			assertEquals(13, r.peek());
		}
	}

	@Test
	public void writersRejectBadNestingAndIncompleteDocuments() throws IOException {
		for (boolean binary : new boolean[] {false, true}) {
			JsonWriter w = new Buffer(binary).writer();
			try {
				w.value(1);
				fail("scalar at root");
			} catch (IllegalStateException expected) {
			}
			w.beginArray();
			try {
				w.name("x");
				fail("name in array");
			} catch (IllegalStateException expected) {
			}
			try {
				w.endObject();
				fail("object end in array");
			} catch (IllegalStateException expected) {
			}
			try {
				w.value(Float.NaN);
				fail("NaN");
			} catch (IllegalArgumentException expected) {
			}
			try {
				w.close();
				fail("incomplete");
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void textReaderTakesSpacedOrWholeNumbersAndRejectsMalformedText() throws IOException {
		JsonReader r = new DefaultJsonReader(new StringReader(" {\n  \"a\" : [ 3.0 , -2e2,1 ] ,\"b\":\"\\u00e9\\/\"}\n "));
		r.beginObject();
		assertEquals("a", r.nextName());
		r.beginArray();
		assertEquals(3, r.nextInt());
		assertEquals(-200, r.nextInt());
		assertEquals(1f, r.nextFloat(), 0f);
		r.endArray();
		assertEquals("b", r.nextName());
		assertEquals("\u00e9/", r.nextString());
		r.endObject();
		assertEquals(13, r.peek());

		for (String bad : new String[] {"{\"a\" 1}", "{\"a\":[1 2]}", "{\"a\":\"x", "{} {}", "[tru]", "{'a':1}"}) {
			r = new DefaultJsonReader(new StringReader(bad));
			try {
				for (int i = 0; i < 10; i++) {
					r.skipValue();
				}
				fail(bad);
			} catch (MalformedJsonException expected) {
			}
		}
	}
}
