/*
 * Copies text while dropping a separator at the first or last position and consuming backslash
 * escapes, over either a token sequence or a string. The escaped and started flags live on the
 * instance and carry over between calls. The static helpers build a fresh trimmer for each call
 * and return verbatim ranges untouched.
 */
package app.layout2;

class EscapeAwareTrimmer {

	private boolean trimLeading;

	private boolean trimTrailing;

	private boolean started;

	private boolean escaped;

	EscapeAwareTrimmer(boolean trimLeading, boolean trimTrailing) {
		this.trimLeading = trimLeading;
		this.trimTrailing = trimTrailing;
	}

	private ElementSequence trimText(ElementSequence sequence) {
		CharacterKey token;
		int size = sequence.size();
		CellList destRich = null;
		for (int index = 0; index < size; index++) {
			token = sequence.at(index);
			if (token.getCharacter() == '\\') {
				// A backslash after an unescaped backslash is kept, so a doubled backslash yields
				// one. A lone escaping backslash is kept only when trailing trimming is off and
				// output has begun.
				if ((escaped) || ((! trimTrailing) && (started))) {
					destRich = appendToken(destRich, token, index);
				}
				escaped = ! escaped;
			} else {
				// An escaped character is always kept. With trimLeading set, for x, backslash,
				// space, the final space is trimmable but escaped, so the result is "x ".
				if ((! isTrimmable(token.getCharacter(), index, size)) || (escaped)) {
					destRich = appendToken(destRich, token, index);
					escaped = false;
				}
			}
		}
		if (destRich != null) {
			return destRich.snapshot();
		}
		return ElementSequence.EMPTY;
	}

	/**
	 * Only index 0 and the last index are candidates, and only when trimLeading is set, so
	 * separators further in are never dropped.
	 */
	private boolean isTrimmable(char c, int index, int length) {
		if (! trimLeading) {
			return false;
		}
		if (index != 0) {
			if (index == length - 1) {
				return TokenScanner.isSeparator(c);
			}
			return false;
		}
		return TokenScanner.isSeparator(c);
	}

	static ElementSequence trimIfNeeded(ElementSequence sequence, NodeRange range, boolean trimLeading) {
		if (Flags.isVerbatim(range)) {
			return sequence;
		}
		return new EscapeAwareTrimmer(trimLeading, true).trimText(sequence);
	}

	static String trimStringIfNeeded(String s, NodeRange range, boolean trimLeading) {
		if (Flags.isVerbatim(range)) {
			return s;
		}
		return new EscapeAwareTrimmer(trimLeading, true).trimString(s, false);
	}

	protected final void resetEscape(boolean value) {
		escaped = false;
	}

	protected StringBuilder appendChar(StringBuilder builder, char c, int index) {
		if (builder == null) {
			builder = new StringBuilder();
		}
		markStarted();
		builder.append(c);
		return builder;
	}

	protected CellList appendToken(CellList list, CharacterKey token, int index) {
		if (list == null) {
			list = new CellList();
		}
		markStarted();
		list.append(token);
		return list;
	}

	protected final boolean isStarted() {
		return started;
	}

	protected final boolean isEscaped() {
		return escaped;
	}

	protected boolean isSkippingChars() {
		return false;
	}

	/**
	 * A subclass that reports skipping chars keeps started false even while characters are
	 * appended.
	 */
	protected final void markStarted() {
		if (started) {
			return;
		}
		if (isSkippingChars()) {
			return;
		}
		started = true;
	}

	final String trimString(String s, boolean raw) {
		int length = s.length();
		StringBuilder builder = null;
		for (int i = 0; i < length; i++) {
			char charAt = s.charAt(i);
			// In raw mode backslashes are ordinary characters and every character is kept, so the
			// result equals the input.
			if (charAt == '\\' && !raw) {
				if (escaped || !trimTrailing && started) {
					builder = appendChar(builder, charAt, i);
				}
				escaped = !escaped;
			} else if (!isTrimmable(charAt, i, length) || escaped || raw) {
				builder = appendChar(builder, charAt, i);
				escaped = false;
			}
		}
		if (builder != null) {
			return builder.toString();
		}
		return "";
	}

}
