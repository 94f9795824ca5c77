import info.zenromex.theotown.theotownmod.util.UnpackedInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Build step: packs every plain source file of the resource folders under SOURCE_DIR (raw, drawable-nodpi...)
 * into the packed resource format the game reads through its own UnpackedInputStream (a salt byte, then the
 * bytes that stream returns; its XOR is its own inverse), keeping the folder layout under TARGET_DIR.
 * Usage: Pack SOURCE_DIR TARGET_DIR
 */
public final class Pack {

	private static final int SALT = 0x5a;

	public static void main(String[] args) throws IOException {
		File[] folders = new File(args[0]).listFiles();
		if (folders == null) {
			return;
		}
		for (File folder : folders) {
			File target = new File(args[1], folder.getName());
			target.mkdirs();
			for (File file : folder.listFiles()) {
				pack(file, new File(target, file.getName()));
			}
		}
	}

	private static void pack(File file, File packed) throws IOException {
		byte[] plain = Files.readAllBytes(file.toPath());
		byte[] salted = new byte[plain.length + 1];
		salted[0] = (byte) SALT;
		System.arraycopy(plain, 0, salted, 1, plain.length);
		InputStream in = new UnpackedInputStream(new ByteArrayInputStream(salted));
		OutputStream out = new FileOutputStream(packed);
		try {
			out.write(SALT);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer, 0, buffer.length)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
