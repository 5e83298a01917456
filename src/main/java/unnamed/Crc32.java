/*
 * Computes the standard CRC-32 (reflected polynomial 0xEDB88320, as in zip) from a 256-entry table
 * built once at class load.
 */
package unnamed;

public final class Crc32 {


	private static final int[] crcTable = new int[0x100];

	static {
		for (int n = 0; n < crcTable.length; n++) {
			int c = n;
			for (int k = 8; --k >= 0; ) {
				if ((c & 1) != 0)
					c = 0xEDB88320 ^ (c >>> 1);
				else
					c = c >>> 1;
			}
			crcTable[n] = c;
		}
	}

	public static long checksum(byte[] buf, int ofs, int len) {
		// The end is clamped to the buffer length, so an oversized len stops at the last byte.
		len = Math.min(ofs + len, buf.length);
		int crc = 0xFFFFFFFF;
		while (ofs < len)
			crc = crcTable[(crc ^ buf[ofs++]) & 0xFF] ^ (crc >>> 8);
		return (crc ^ 0xFFFFFFFF) & 0xFFFFFFFFL;
	}
	
}
