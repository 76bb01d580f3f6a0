/*
 * Validates XML NMTOKEN values. parseNmToken trims whitespace at both ends and reports an
 * all-whitespace value or any non-name character through the inherited error helpers. It returns
 * either the trimmed string or null, and withLength copies the parser with a new length.
 */
package app.core;

public final class NmTokenParser extends TokenParser {

	public NmTokenParser(
		final QualifiedName value,
		final Kind location,
		final int token,
		final boolean flag,
		final boolean isWhitespace
	) {
		super(value, location, token, flag, isWhitespace);
	}

	@Override
	public final TokenParser withLength(final int length) {
		// The new length takes the third constructor slot, and the other settings are carried over
		// unchanged.
		return new NmTokenParser(this.name, this.kind, length, this.xml11, this.namespaces);
	}

	@Override
	public final String parseNmToken(
		final DataRecord source,
		final char[] chars,
		final int start,
		final int end,
		final boolean flag
	) {
		final int length = end - start;
		int index = start;
		// skip leading whitespace
		while ((index < end) && XmlNameRules.isWhitespace(chars[index])) index ++;
		if (index >= end) {
			return this.error(source, "Empty NMTOKEN value");
		}
		// skip trailing whitespace
		int inner = end - 1;
		// The loop stops at index, so a single non-space character survives the trim.
		while ((inner > index) && XmlNameRules.isWhitespace(chars[inner])) {
			inner --;
		}
		for (int i = index; i <= inner; i ++) {
			final char c = chars[i];
			if (!XmlNameRules.isXmlNameChar(c, this.xml11, this.namespaces)) {
				return this.invalidChar(source, c, "not valid NMTOKEN character");
			}
		}
		// return the trimmed value only if trimming changed it
		if (flag) {
			final int tokenLength = inner - index + 1;
			// For " ab " with start 0 and end 4, index is 1 and inner is 2, so tokenLength is 2,
			// not 4, and "ab" is returned; for "ab" the lengths match and null comes back.
			if ((tokenLength != length)) {
				return new String(chars, index, tokenLength);
			}
		}
		return null;
	}

	@Override
	public final void emitToken(final FontBuilder value) {
		final String token = this.readToken(value, true);
		this.kind.setText(token);
	}

	@Override
	public final int getTokenType() {
		return 8;
	}

}
