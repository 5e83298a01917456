package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A .bin pack of the jar: a big-endian int count, then each entry as an int length and that many
 * bytes (mostly PNG files; an entry may be empty).
 */
public final class BinaryResource {


	private static BinaryResource last;
	private static String lastPath;
	private final byte[][] entries;


	public BinaryResource(String path) throws IOException {
		InputStream in = BinaryResource.class.getResourceAsStream(path);
		if (in == null)
			throw new IOException("no resource " + path);
		DataInputStream data = new DataInputStream(in);
		try {
			// Counts and lengths are used as read. A negative value throws
			// NegativeArraySizeException, and a short stream throws EOFException.
			entries = new byte[data.readInt()][];
			for (int i = 0; i < entries.length; i++) {
				entries[i] = new byte[data.readInt()];
				data.readFully(entries[i]);
			}
		} finally {
			data.close();
		}
	}

	public final int getCount() {
		return entries.length;
	}

	public final byte[] getData(int index) {
		// Hands out the stored array itself, so changes by the caller stay in the cached pack.
		return entries[index];
	}

	/**
	 * The static calls keep the last pack they opened, since loaders read one entry at a time.
	 */
	private static synchronized BinaryResource open(String path) throws IOException {
		// Only one pack is cached. Alternating between two paths reads the whole file again on
		// every switch.
		if (!path.equals(lastPath)) {
			last = new BinaryResource(path);
			lastPath = path;
		}
		return last;
	}

	public static int count(String path) throws IOException {
		return open(path).getCount();
	}

	public static byte[] read(String path, int index) throws IOException {
		return open(path).getData(index);
	}

}
