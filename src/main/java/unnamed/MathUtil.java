package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Random numbers, text helpers and PNG palette rewriting.
 */
public final class MathUtil {


	private static final Random rand = new Random();


	/**
	 * Both ends are included: random(1, 3) gives 1, 2 or 3.
	 */
	public static int random(int min, int max) {
		if (max <= min)
			return min;
		// The >>> 1 makes the value non-negative before the modulo. For random(1, 3) that is 1 + r
		// % 3. When max <= min the result is always min.
		return min + (rand.nextInt() >>> 1) % (max - min + 1);
	}

	/**
	 * True with probability num/den.
	 */
	public static boolean chance(int num, int den) {
		// chance(1, 3) is true when random(1, 3) gives 1, that is one time in three. A num >= den
		// is always true.
		return random(1, den) <= num;
	}

	/**
	 * The number in s (blanks around it allowed), or fallback when s is none.
	 */
	public static int toInt(String s, int fallback) {
		try {
			// Only a NumberFormatException gives the fallback; a null s throws.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public static String replace(String s, String from, String to) {
		StringBuffer sb = new StringBuffer();
		int start = 0, i;
		while ((i = s.indexOf(from, start)) >= 0) {
			sb.append(s.substring(start, i)).append(to);
			start = i + from.length();
		}
		return sb.append(s.substring(start)).toString();
	}

	/**
	 * Splits at every separator; "a|b" with "|" gives {"a", "b"}, and an empty string one empty
	 * piece.
	 */
	public static String[] split(String s, String sep) {
		Vector parts = new Vector();
		int start = 0, i;
		// sep must not be empty, or the search never moves past the same index.
		while ((i = s.indexOf(sep, start)) >= 0) {
			parts.addElement(s.substring(start, i));
			start = i + sep.length();
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Breaks the text into lines no wider than width, at '\n' and wherever the next character
	 * would not fit.
	 */
	public static String[] wrapText(String text, int width, Font font) {
		Vector lines = new Vector();
		String[] paragraphs = split(text, "\n");
		for (int p = 0; p < paragraphs.length; p++) {
			String s = paragraphs[p];
			int start = 0;
			for (int i = 1; i <= s.length(); i++) {
				// The test i - 1 > start keeps at least one character per line, so a single
				// character wider than width still gets its own line instead of stalling.
				if (font.substringWidth(s, start, i - start) > width && i - 1 > start) {
					lines.addElement(s.substring(start, i - 1));
					start = i - 1;
				}
			}
			// The rest is always added, so an empty paragraph gives an empty line.
			lines.addElement(s.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static DataInputStream openStream(byte[] data, int offset, int length) {
		return new DataInputStream(new ByteArrayInputStream(data, offset, length));
	}

	/**
	 * Decodes a PNG with its palette (PLTE chunk) replaced by the given RGB triples, as used for
	 * the night variants of tiles. The chunk's CRC is written anew.
	 */
	public static Image createPalettedImage(byte[] png, int offset, int length, byte[] palette, int pOffset, int pLength) {
		// Works on a copy, so the caller's array is not changed.
		byte[] data = new byte[length];
		System.arraycopy(png, offset, data, 0, length);
		int plte = findChunk(data, "PLTE");
		if (plte < 0)
			return Image.createImage(png, offset, length);
		// The chunk length is stored 8 bytes before the data (4 length, 4 type).
		int size = readInt(data, plte - 8);
		// A shorter palette only replaces the first entries; a longer one is cut to the chunk
		// size.
		int n = Math.min(size, pLength);
		System.arraycopy(palette, pOffset, data, plte, n);
		// The PNG CRC covers the type and the data: it starts 4 bytes before the data, spans size
		// + 4 bytes and is stored right after the data.
		writeInt(data, plte + size, (int)Crc32.checksum(data, plte - 4, size + 4));
		return Image.createImage(data, 0, data.length);
	}

	/**
	 * Decodes a PNG in shades of gray: an indexed PNG gets a gray palette, any other is converted
	 * pixel by pixel.
	 */
	public static Image createGrayImage(byte[] png, int offset, int length) {
		byte[] data = new byte[length];
		System.arraycopy(png, offset, data, 0, length);
		int plte = findChunk(data, "PLTE");
		if (plte >= 0) {
			int size = readInt(data, plte - 8);
			byte[] gray = new byte[size];
			// The i + 2 < size test skips an incomplete last triple, which stays 0.
			for (int i = 0; i + 2 < size; i += 3) {
				int g = gray(data[plte + i] & 0xff, data[plte + i + 1] & 0xff, data[plte + i + 2] & 0xff);
				gray[i] = gray[i + 1] = gray[i + 2] = (byte)g;
			}
			return createPalettedImage(data, 0, length, gray, 0, size);
		}
		Image image = Image.createImage(data, 0, length);
		int w = image.getWidth(), h = image.getHeight();
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++) {
			int g = gray((rgb[i] >> 16) & 0xff, (rgb[i] >> 8) & 0xff, rgb[i] & 0xff);
			// The alpha byte is kept.
			rgb[i] = (rgb[i] & 0xff000000) | (g << 16) | (g << 8) | g;
		}
		return Image.createRGBImage(rgb, w, h, true);
	}

	private static int gray(int r, int g, int b) {
		// Weights of 30, 59 and 11 percent; pure red (255, 0, 0) gives 76.
		return (r * 30 + g * 59 + b * 11) / 100;
	}

	/**
	 * Offset of the data of the first chunk of that type, -1 if there is none.
	 */
	private static int findChunk(byte[] png, String type) {
		// Skips the 8-byte PNG signature.
		int pos = 8;
		while (pos + 8 <= png.length) {
			int size = readInt(png, pos);
			if (png[pos + 4] == type.charAt(0) && png[pos + 5] == type.charAt(1) && png[pos + 6] == type.charAt(2) && png[pos + 7] == type.charAt(3))
				return pos + 8;
			// Each chunk adds 12 bytes around its data: length, type and CRC.
			pos += size + 12;
		}
		return -1;
	}

	private static int readInt(byte[] b, int i) {
		// Big-endian, as PNG stores its integers.
		return ((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
	}

	private static void writeInt(byte[] b, int i, int v) {
		b[i] = (byte)(v >> 24);
		b[i + 1] = (byte)(v >> 16);
		b[i + 2] = (byte)(v >> 8);
		b[i + 3] = (byte)v;
	}

}
