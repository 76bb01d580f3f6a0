/*
 * Renders distinguished-name attribute values as escaped text and compares name components by
 * normalized value. escapeValue yields plain text or '#' plus hex of the DER encoding, and
 * appendRdn builds name=value pairs joined by '+'. equalRdns compares attributes through
 * normalizeString(escapeValue(...)), which lowercases, decodes '#' hex forms, trims escaped edge
 * spaces and collapses space runs.
 */
package app.core;

import java.io.IOException;
import java.util.Hashtable;

public final class DistinguishedNameUtil {
	public static String normalizeString(final String s) {
		String lowerCase = PdfStrings.toLowerCaseAscii(s);
		// A leading '#' marks a hex-encoded value; its decoded string replaces the text only when
		// the decoded object is a ValueMarker.
		if (lowerCase.length() > 0 && lowerCase.charAt(0) == '#') {
			final Asn1Primitive decodeHexName = decodeHexName(lowerCase);
			if (decodeHexName instanceof ValueMarker) {
				lowerCase = PdfStrings.toLowerCaseAscii(((ValueMarker)decodeHexName).getString());
			}
		}
		if (lowerCase.length() > 1) {
			// strip escaped spaces at both ends
			int n;
			// For the six characters backslash, space, a, b, backslash, space, n stops at 2 and n2
			// at 3, leaving "ab"; the test n2 - 1 > 0 keeps the backward loop from taking a pair
			// at the very start.
			for (n = 0; n + 1 < lowerCase.length() && lowerCase.charAt(n) == '\\' && lowerCase.charAt(n + 1) == ' '; n += 2) {}
			int n2;
			for (n2 = lowerCase.length() - 1; n2 - 1 > 0 && lowerCase.charAt(n2 - 1) == '\\' && lowerCase.charAt(n2) == ' '; n2 -= 2) {}
			if (n > 0 || n2 < lowerCase.length() - 1) {
				lowerCase = lowerCase.substring(n, n2 + 1);
			}
		}
		return collapseSpaces(lowerCase);
	}

	public static String escapeValue(final ResultFactory value) {
		final StringBuffer sb = new StringBuffer();
		if (value instanceof ValueMarker && !(value instanceof UniversalStringValue)) {
			final String a = ((ValueMarker)value).getString();
			if (a.length() > 0 && a.charAt(0) == '#') {
				sb.append("\\" + a);
			}
			else {
				sb.append(a);
			}
		}
		else {
			try {
				sb.append("#" + bytesToString(HexCodec2.encodeHex(value.create().getEncodedWith("DER"))));
			}
			catch (IOException ex) {
				throw new IllegalArgumentException("Other value has no encoded form");
			}
		}
		int length = sb.length();
		int n = 0;
		// A value that began with '#' already has its escaping backslash, so the scan starts past
		// those two characters rather than escaping that backslash again.
		if (sb.length() >= 2 && sb.charAt(0) == '\\' && sb.charAt(1) == '#') {
			n = 2;
		}
		while (n != length) {
			if (sb.charAt(n) == ',' || sb.charAt(n) == '\"' || sb.charAt(n) == '\\' || sb.charAt(n) == '+' || sb.charAt(n) == '=' || sb.charAt(n) == '<' || sb.charAt(n) == '>' || sb.charAt(n) == ';') {
				sb.insert(n, "\\");
				++n;
				++length;
			}
			++n;
		}
		if (sb.length() > 0) {
			int i = 0;
			// i advances by two to step over the inserted backslash and the space it escapes.
			while (sb.length() > i && sb.charAt(i) == ' ') {
				sb.insert(i, "\\");
				i += 2;
			}
		}
		// Inserting at j shifts the space right, so decrementing j lands on the preceding
		// character; "a" plus two spaces becomes a, backslash, space, backslash, space.
		for (int j = sb.length() - 1; j >= 0 && sb.charAt(j) == ' '; --j) {
			sb.insert(j, '\\');
		}
		return sb.toString();
	}

	private static String bytesToString(final byte[] array) {
		final int length = array.length;
		final char[] array2 = new char[length];
		// Masking widens each byte to a char in 0..255 without sign extension.
		for (int i = 0; i != length; ++i) {
			array2[i] = (char)(array[i] & 0xFF);
		}
		return new String(array2);
	}

	public static void appendRdn(final StringBuffer sb, final RepeatSpan set, final Hashtable hashtable) {
		// Multi-valued components are joined with '+' in item order; a single-valued one with a
		// null first item appends nothing.
		if (set.hasMultipleItems()) {
			final OidAndParams[] items = set.getItems();
			boolean b = true;
			for (int i = 0; i != items.length; ++i) {
				if (!b) {
					sb.append('+');
				}
				else {
					b = false;
				}
				appendAttribute(sb, items[i], hashtable);
			}
		}
		else if (set.getFirstItem() != null) {
			appendAttribute(sb, set.getFirstItem(), hashtable);
		}
	}

	private static void appendAttribute(final StringBuffer sb, final OidAndParams attribute, final Hashtable hashtable) {
		// Identifiers missing from the table fall back to their dotted id.
		final String s = (String)hashtable.get(attribute.getOid());
		if (s != null) {
			sb.append(s);
		}
		else {
			sb.append(attribute.getOid().getId());
		}
		sb.append('=');
		sb.append(escapeValue(attribute.getParameters()));
	}

	public static boolean equalRdns(final RepeatSpan set, final RepeatSpan set2) {
		// Equal only when both are multi-valued with pairwise equal items in the same order, or
		// both single-valued with equal first items; a mixed pair is unequal.
		if (set.hasMultipleItems()) {
			if (set2.hasMultipleItems()) {
				final OidAndParams[] items = set.getItems();
				final OidAndParams[] items2 = set2.getItems();
				if (items.length != items2.length) {
					return false;
				}
				for (int i = 0; i != items.length; ++i) {
					if (!equalAttributes(items[i], items2[i])) {
						return false;
					}
				}
				return true;
			}
		}
		else if (!set2.hasMultipleItems()) {
			return equalAttributes(set.getFirstItem(), set2.getFirstItem());
		}
		return false;
	}

	private static boolean equalAttributes(final OidAndParams first, final OidAndParams second) {
		if (first == second) {
			return true;
		}
		if (first == null) {
			return false;
		}
		if (second == null) {
			return false;
		}
		return first.getOid().equals(second.getOid()) && normalizeString(escapeValue(first.getParameters())).equals(normalizeString(escapeValue(second.getParameters())));
	}

	// collapses runs of spaces into a single space
	private static String collapseSpaces(final String s) {
		final StringBuffer sb = new StringBuffer();
		if (s.length() != 0) {
			char char1 = s.charAt(0);
			sb.append(char1);
			int i = 1;
			while (i < s.length()) {
				final char char2 = s.charAt(i);
				// A character is dropped only when it and the one before it are both spaces, so "a
				// b" becomes "a b".
				if (char1 != ' ' || char2 != ' ') {
					sb.append(char2);
				}
				++i;
				char1 = char2;
			}
		}
		return sb.toString();
	}

	private static Asn1Primitive decodeHexName(final String s) {
		try {
			return Asn1Primitive.fromByteArray(HexCodec2.decodeHex(s.substring(1)));
		}
		catch (IOException ex) {
			// Bad hex content surfaces unchecked, so normalizeString and equalRdns can throw on
			// such names.
			throw new IllegalStateException("unknown encoding in name: " + ex);
		}
	}
}
