package app.font.cff;

/**
 * Content hashes for telling byte blocks apart.
 */
public class HashUtil {

	/**
	 * 32-bit FNV-1a over all the bytes; equal contents give equal hashes.
	 */
	public static int hash(byte[] data) {
		int hash = 0x811C9DC5;
		for (byte b : data) {
			hash ^= b & 0xFF;
			hash *= 0x01000193;
		}
		return hash;
	}
}
