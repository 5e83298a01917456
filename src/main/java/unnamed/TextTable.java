package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

/**
 * A .str file of the jar: UTF-8 text, one entry a line. Empty lines and lines starting with '#'
 * are no entries, so they do not shift the indexes.
 */
public final class TextTable {


	private final String[] entries;


	public TextTable(String path) throws IOException {
		entries = readLines(path);
	}

	public final String get(int index) {
		return entries[index];
	}

	public static String[] readLines(String path) throws IOException {
		InputStream in = TextTable.class.getResourceAsStream(path);
		if (in == null)
			throw new IOException("no resource " + path);
		Reader reader = new InputStreamReader(in, "UTF-8");
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		try {
			int c;
			do {
				c = reader.read();
				// End of file (-1) also ends a line, so a last line without a newline is kept.
				if (c == '\n' || c == -1) {
					String s = line.toString().trim();
					// The '#' test comes after trimming, so indented comment lines are skipped
					// too.
					if (s.length() > 0 && s.charAt(0) != '#')
						lines.addElement(s);
					line.setLength(0);
				} else if (c != '\r' && c != 0xFEFF)
					line.append((char)c);
			} while (c != -1);
		} finally {
			reader.close();
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Every call reads and splits the whole file again.
	 */
	public static String readEntry(String path, int index) throws IOException {
		return readLines(path)[index];
	}

	public static int count(String path) throws IOException {
		return readLines(path).length;
	}

}
