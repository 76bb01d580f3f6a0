/*
 * Converts a backslash-escaped pattern into a Java regex. Characters outside an escape pass
 * through unchanged. A backslash followed by w becomes a Unicode word-character class, a doubled
 * backslash stays a backslash pair, and a backslash before any other character is kept with it. A
 * trailing lone backslash is written back.
 */
package app.core;

public final class RegexEscaper {

	public static final String escape(String value) {
		int length = value.length();

		for (int i = 0; i < value.length(); i++) {
			// Each backslash reserves 100 extra characters so that the word-class expansion fits
			// without the buffer growing.
			if (value.charAt(i) == '\\')
				length += 100;
		}

		StringBuffer buf = new StringBuffer(length);

		boolean expectEscapedChar = false;

		for (int i = 0; i < value.length(); i++) {
			int codePoint = value.codePointAt(i);

			// Skips the low surrogate of a supplementary character, whose full code point was
			// already read at i.
			if (value.codePointAt(i) > 65535) {
				i++;
			}

			if (!expectEscapedChar) {
				if (codePoint != 92) {
					char[] charArray = Character.toChars(codePoint);
					buf.append(charArray);

					continue;
				}

				expectEscapedChar = true;
				continue;
			}

			if (codePoint == 92) {
				buf.append("\\\\");
			} else if (codePoint == 119) {
				buf.append("[\\pL\\pM\\p{Nd}\\p{Nl}\\p{Pc}[\\p{InEnclosedAlphanumerics}&&\\p{So}]]");
			} else {
				buf.append('\\');

				char[] charArray = Character.toChars(codePoint);
				buf.append(charArray);
			}

			expectEscapedChar = false;
		}

		if (expectEscapedChar) {
			buf.append('\\');
		}

		return buf.toString();
	}

}
