/*
 * Decodes a slice of text into a byte sink by transfer encoding: quoted-printable, base64, or for
 * any other name the characters' low bytes. parseToken separately resolves a charset name and
 * gives null for an empty or unknown one.
 */
package app.layout2;

import app.core.Base64Codec3;
import app.core.ByteSink2;
import app.core.StringIndexMap2;
import app.core.StringUtils3;
import app.core.TextEncoding;

final class QuotedPrintableDecoder {

	private static final StringIndexMap2 encodings = new StringIndexMap2("quoted-printable", "base64");

	static TextEncoding parseToken(String s) {
		TextEncoding result;
		if (s.length() != 0) {
			try {
				result = TextEncoding.forName(s);
				return result;
			} catch (IllegalArgumentException e) {
			}
		}
		return null;
	}

	private static void writeBytesRaw(ByteSink2 sink, String text, int start, int length) {
		int end = length + start;
		for (int i = start; i < end; i++) {
			// Each char is narrowed to its low eight bits.
			sink.writeByte((byte) text.charAt(i));
		}
	}

	static void writeBase64(ByteSink2 sink, String text, int start, int length) {
		byte[] bs;
		bs = Base64Codec3.decode(text.substring(start, length + start));
		sink.writeBytes(bs, 0, bs.length);
	}

	private static boolean isLineBreak(char c) {
		return (c == '\r') || (c == '\n');
	}

	private static boolean isBase64Char(char c) {
		return StringUtils3.isAlphanumeric(c) ||
				(c == '+') || (c == '/') || (c == '=') || isLineBreak(c);
	}

	static void decodeQuotedPrintable(ByteSink2 sink, String text, int start, int length) {
		int end = length + start;
		while (start < end) {
			int c = text.charAt(start);
			start++;
			// '=' needs two more characters inside the slice, so a trailing '=' or '=X' is copied
			// literally.
			if ((c == '=') && (start + 1 < end)) {
				char high = text.charAt(start);
				char low = text.charAt(start + 1);
				start += 2;
				// An '=' before CRLF is a soft line break and produces no bytes.
				if ((high == '\r') && (low == '\n')) {
					continue;
				}
				if ((!StringUtils3.isHexDigit(high)) || (!StringUtils3.isHexDigit(low))) {
					sink.writeByte((byte) '=');
					// Rewinds so that the two characters after a non-hex escape are decoded
					// normally: "=G1" writes '=', 'G', '1'.
					start -= 2;
					continue;
				}
				// Example: "=3D" gives 3 * 16 + 13 = 61.
				c = StringUtils3.digitValue(high) * 16 + StringUtils3.digitValue(low);
			}
			sink.writeByte((byte) c);
		}
	}

	static void decodeWithEncoding(ByteSink2 sink, String text, int start, int length, String encoding) {
		int index = encodings.indexOf(encoding);
		switch (index) {
			case 0:
				decodeQuotedPrintable(sink, text, start, length);
				break;
			case 1:
				length = countBase64Length(text, start, length);
				writeBase64(sink, text, start, length);
				break;
			// Ignore unknown transfer encoding and read as is.
			default:
			case -1:
				writeBytesRaw(sink, text, start, length);
				break;
		}
	}

	/**
	 * Returns how many characters from start form whole base64 quads. It stops at the first
	 * foreign character, at a third '=' or at data after padding. It then backs off until the
	 * count of non-line-break characters is a multiple of four, so "QUJDRA" (six data characters)
	 * is cut to "QUJD".
	 */
	private static int countBase64Length(String s, int start, int length) {
		int count = 0;
		int equalsCount = 0;
		int nonBreak = 0;
		while (count < length) {
			char charAt = s.charAt(start + count);
			if (!isBase64Char(charAt)) {
				break;
			}
			// Base64 allows nothing but further '=' padding after the first '=' sign.
			if (charAt == '=') {
				equalsCount++;
				if (equalsCount > 2) {
					break;
				}
			} else if (equalsCount > 0) {
				break;
			}
			count++;
			if (!isLineBreak(charAt)) {
				nonBreak++;
			}
		}
		int remainder = nonBreak % 4;
		while ((remainder > 0) && (count > 0)) {
			char charAt = s.charAt(start + count - 1);
			count--;
			if (!isLineBreak(charAt)) {
				remainder--;
			}
		}
		return count;
	}

}
