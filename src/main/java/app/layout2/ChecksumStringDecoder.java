/*
 * Turns an int array whose last element is a mod-97 checksum into a string, checks that checksum,
 * then XORs each character with a repeating key.
 */
package app.layout2;

import app.core.TextEncoding;

final class ChecksumStringDecoder {
	static String decode(int[] codes) {
		if (codes == null)
			return null;
		// An empty array yields an empty string without any checksum check.
		if (codes.length == 0)
			return "";
		// The checksum starts at the payload length mod 97 and adds each code mod 97; e.g. {65,
		// 66, 36} gives 2, then 67, then 133 % 97 = 36, which matches the final element.
		int i = (codes.length - 1) % 97;
		StringBuilder builder = new StringBuilder(codes.length - 1);
		for (int i1 = 0; i1 < codes.length - 1; i1++) {
			builder.append((char)codes[i1]);
			i = (i + codes[i1]) % 97;
		}
		if (codes[codes.length - 1] != i)
			throw new IllegalStateException();
		return xorDecode(builder.toString());
	}
	private static String xorDecode(String s) {
		String xorKey = TextEncoding.utf8().decodeSwapped(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		StringBuilder builder = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			builder.append((char)(s.charAt(i) ^ xorKey.charAt(i % xorKey.length())));
		}
		return builder.toString();
	}
}
