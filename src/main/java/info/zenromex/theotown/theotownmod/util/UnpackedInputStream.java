package info.zenromex.theotown.theotownmod.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered stream that undoes a byte-wise XOR on read. The first byte of the source is a seed,
 * and every following byte is XORed with a value computed from the seed and a running position
 * counter.
 */
public final class UnpackedInputStream extends BufferedInputStream {

	private int salt, pos, markedPos;

	public UnpackedInputStream(InputStream stream) {
		super(stream);
		try {
			salt = super.read();
			// If the first read throws, the seed stays 0.
			pos = salt * 16741;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized int read() throws IOException {
		return unpack(super.read());
	}

	@Override
	public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int count = super.read(buffer, byteOffset, byteCount);
		for (int i = 0; i < count; i++) {
			// Each byte advances the position by one, so bulk and single reads decode the same
			// sequence.
			buffer[byteOffset + i] = unpack(buffer[byteOffset + i]);
		}
		return count;
	}

	private byte unpack(int b) {
		// % binds before ^, so the key is (pos*163 + 101 + salt*149) mod 256, using pos before the
		// increment. It is XORed into b and the result is truncated to a byte.
		return (byte) ((pos++ * 163 + 101 + salt * 149) % 256 ^ b);
	}

	@Override
	public synchronized void mark(int readlimit) {
		super.mark(readlimit);
		// mark and reset also save and restore the position counter, so rereading after reset
		// decodes the same bytes.
		markedPos = pos;
	}

	@Override
	public synchronized void reset() throws IOException {
		super.reset();
		pos = markedPos;
	}
}
