/*
 * Wraps an XML writer (delegate2) and adds line breaks and indentation. writeDtd and
 * writeProcessingInstruction open a level: they indent, raise depth and set afterOpen. onEnd and
 * writeEndDocument close a level, and indent before the close only when that level held markup and
 * no text. Per-depth flags record what was written at each level, so mixed content is left
 * unindented. Nothing is indented until setEnabled(true).
 */
package app.core;

public final class IndentingWriter extends DelegatingLayer {
	private int depth = 0;
	// Per level: bit 0 = markup written, bit 1 = text written
	private int[] depthFlags = { 0, 0, 0, 0 };
	private String indentUnit = "\t";
	private String newLine = "\r\n";
	private boolean enabled;
	private char[] indentBuffer = null;
	/**
	 * True between opening a level and the first non-empty text; while it is true, onEnd puts the
	 * closing on its own line.
	 */
	private boolean afterOpen;

	public IndentingWriter() { super(null); }

	private void clearFlags() { depthFlags[depth] = 0; }

	private void popDepth() { if (depth > 0) depth--; }

	/**
	 * Indents the close only when the level's flags are exactly 1, meaning it held markup and no
	 * text.
	 */
	private void flushPending() {
		if (depth > 0 && depthFlags[depth] == 1) {
			try { writeIndent(depth - 1); } catch (Exception exception) { }
		}
	}

	private void enterLevel() {
		markContent();
		depth++;
	}

	private void enterLevelWithFlags() {
		prepareWrite();
		// Doubles the flag array before index depth + 1 would fall outside it.
		if (depthFlags.length <= depth + 1) {
			int[] grown = new int[depthFlags.length * 2];
			System.arraycopy(depthFlags, 0, grown, 0, depthFlags.length);
			depthFlags = grown;
		}
		depthFlags[depth + 1] = 0;
	}

	private void markContent() { depthFlags[depth] = ((depthFlags[depth] | 0x1)); }

	private void prepareWrite() {
		// Skips indenting when text was already written at this level, and at depth 0 before
		// anything was written there, so the output does not start with a line break.
		if ((depthFlags[depth] & 0x2) == 0 && ((depth > 0) || (depthFlags[depth] != 0))) {
			try {
				writeIndent(depth);
				if (depth > 0 && indentUnit.length() > 0)
					markContent();
			} catch (Exception exception) { }
		}
	}

	// Writes a line break followed by the indent for the given level; the buffer grows until it is long enough
	private void writeIndent(int level) {
		if (!enabled)
			return;
		int newLineLength = newLine.length();
		int count = newLineLength + indentUnit.length() * level;
		if (count > 0) {
			if (indentBuffer == null)
				indentBuffer = (newLine + indentUnit).toCharArray();
			char[] buffer;
			while (count > (buffer = indentBuffer).length) {
				// Only the indent part is doubled: with "\r\n" and "\t", 3 chars grow to 4 and
				// then 6, enough for level 3, which needs 5.
				char[] grown = new char[newLineLength + (buffer.length - newLineLength) * 2];
				System.arraycopy(buffer, 0, grown, 0, buffer.length);
				System.arraycopy(buffer, newLineLength, grown, buffer.length, buffer.length - newLineLength);
				indentBuffer = grown;
			}
			// After the loop, buffer holds the array from the loop's last check, so count never
			// exceeds its length.
			delegate2.writeCharacters(buffer, 0, count);
		}
	}

	private void markText(String text) {
		depthFlags[depth] = ((depthFlags[depth] | 0x2));
		if (!StringUtils2.isEmpty(text))
			afterOpen = false;
	}

	public final void setIndentUnit(String unit) {
		if (!unit.equals(indentUnit)) {
			indentUnit = unit;
			// Dropping the buffer makes writeIndent rebuild it from the new unit.
			indentBuffer = null;
		}
	}

	@Override
	public final void onText(String text) {
		delegate2.onText(text);
		markText(text);
	}

	@Override
	public final void writeDtd(String name, String publicId, String systemId) throws XmlException {
		enterLevelWithFlags();
		delegate2.writeDtd(name, publicId, systemId);
		enterLevel();
		afterOpen = true;
	}

	@Override
	public final void writeEmptyElement(String prefix, String localName, String namespaceUri, String value) {
		prepareWrite();
		delegate2.writeEmptyElement(prefix, localName, namespaceUri, value);
		markContent();
	}

	@Override
	public final void onEnd() {
		if (afterOpen) {
			writeIndent(depth - 1);
		} else {
			flushPending();
		}
		delegate2.onEnd();
		popDepth();
		afterOpen = false;
	}

	@Override
	public final void writeStartDocument() {
		try {
			for (; ; ) {
				// Closes every open level before a new document starts, then clears the level-0
				// flags.
				if (depth <= 0) {
					clearFlags();
					return;
				}
				writeEndDocument();
			}
		} catch (Exception exception) {
			clearFlags();
			return;
		} finally {
			clearFlags();
		}
	}

	@Override
	public final void writeEndDocument() {
		flushPending();
		delegate2.writeEndDocument();
		popDepth();
		afterOpen = false;
	}

	@Override
	public final void writeComment(String text) {
		prepareWrite();
		delegate2.writeComment(text);
		markContent();
	}

	@Override
	public final void writeProcessingInstruction(String text) {
		enterLevelWithFlags();
		delegate2.writeProcessingInstruction(text);
		enterLevel();
		afterOpen = true;
	}

	@Override
	public final void writeCData(String text) {
		delegate2.writeCData(text);
		markText(text);
	}

	@Override
	public final void writeNamespace(String prefix, String namespaceUri) {
		prepareWrite();
		delegate2.writeNamespace(prefix, namespaceUri);
		markContent();
	}

	@Override
	public final void writeEntityRef(String name) {
		prepareWrite();
		delegate2.writeEntityRef(name);
		markContent();
	}

	@Override
	public final void writeCharacters(char[] chars, int offset, int length) {
		delegate2.writeCharacters(chars, offset, length);
		// Passes a one-space marker for any non-empty run, because markText only checks emptiness
		// to decide whether to clear afterOpen.
		markText((length > 0) ? " " : "");
	}

	@Override
	public final void writeText(String text) {
		delegate2.writeText(text);
		markText(text);
	}

	@Override
	public final void writeDocType(String text) {
		prepareWrite();
		delegate2.writeDocType(text);
		markContent();
	}

	@Override
	public final void writeEntity(String text) {
		delegate2.writeEntity(text);
		markText(text);
	}

	public final void writeRaw(String text) {
		prepareWrite();
		// Goes to the delegate as plain text but is recorded as markup, so it is indented like an
		// element and does not stop the enclosing close from being indented.
		delegate2.onText(text);
		markContent();
	}

	public final void setEnabled(boolean enabled) { this.enabled = enabled; }
}
