/*
 * flush runs two passes over the target text. First, each character is recursively decomposed,
 * recorded in output and inserted into writer in canonical order of combining class. Then, if any
 * mark appeared, writer is recomposed in place. needsReorder is set during the first pass, and
 * buffer is reused for each source character.
 */
package app.layout2;

import app.core.BidiTypes;

final class TextNormalizer extends CharacterEmitter {
	private boolean needsReorder;
	private StringBuilder buffer = new StringBuilder();
	private CharFlagTracker output;
	private boolean compatibilityMode;

	/**
	 * The canonical composition (NFC) of the text: the same result as the compatibility-mode
	 * pass, which expands only canonical decompositions before recomposing.
	 */
	static String normalize(String text) {
		return java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFC);
	}

	TextNormalizer(TextSegments segments, CharFlagTracker output) {
		super(segments);
		this.output = output;
		// Always on, so characters with a nonzero decomposition type are kept whole and only
		// type-0 decompositions expand.
		this.compatibilityMode = true;
	}

	private void reorderCombiningMarks() {
		SegmentWriter chars = this.writer;
		int starterIndex = 0;
		char starter = chars.charAt(0);
		int lastClass = BidiTypes.getCombiningClass(starter);
		// A leading non-starter gets 256, above any class, so nothing composes until a starter
		// appears.
		if (lastClass != 0) {
			lastClass = 256;
		}

		int writeIndex = 1;

		for(int readIndex = 1; readIndex < this.writer.length(); ++readIndex) {
			char current = this.writer.charAt(readIndex);
			int currentClass = BidiTypes.getCombiningClass(current);
			char composed = BidiTypes.compose(starter, current);
			// A merge needs a type-0 result other than U+FFFF and an unblocked mark. The merged
			// character overwrites the starter, and current is dropped because writeIndex does not
			// advance. 'A' followed by a class-230 ring becomes Å.
			if (BidiTypes.getDecompositionType(composed) == 0 && composed != '\uffff' && (lastClass < currentClass || lastClass == 0)) {
				this.writeChar(composed, starterIndex);
				starter = composed;
			} else {
				if (currentClass == 0) {
					starterIndex = writeIndex;
					starter = current;
				}

				this.writer.setCharAt(writeIndex, current);
				++writeIndex;
				lastClass = currentClass;
			}
		}

		this.writer.compact();
	}

	private void decomposeAll() {
		for(int i = 0; i < this.target.getLength(); ++i) {
			this.buffer.setLength(0);
			decomposeChar(this.compatibilityMode, this.target.charAt(i), this.buffer);

			for(int j = 0; j < this.buffer.length(); ++j) {
				char c = this.buffer.charAt(j);
				this.output.addChar(c);
				int combiningClass = BidiTypes.getCombiningClass(c);
				if (combiningClass != 0) {
					this.needsReorder = true;
				}

				// Combining marks are placed before marks of a higher class.
				int insertAt;
				// Steps left only past marks of higher class, so a class-220 mark after 'a' and a
				// class-230 mark lands between them.
				for(insertAt = this.writer.length(); combiningClass != 0 && insertAt > 0 && BidiTypes.getCombiningClass(this.writer.charAt(insertAt - 1)) > combiningClass; --insertAt) {
				}

				this.writer.insertChar(insertAt, c, i);
			}
		}

	}

	private static void decomposeChar(boolean compatibilityMode, char c, StringBuilder out) {
		String decomposition = BidiTypes.getDecomposition(c);
		if (decomposition == null || compatibilityMode && BidiTypes.getDecompositionType(c) != 0) {
			out.append(c);
		} else {
			for(int i = 0; i < decomposition.length(); ++i) {
				decomposeChar(compatibilityMode, decomposition.charAt(i), out);
			}

		}
	}

	@Override
	final void flush() {
		this.decomposeAll();
		// The length check keeps the compose pass from calling charAt(0) on an empty writer.
		if (this.needsReorder && this.writer.length() != 0) {
			this.reorderCombiningMarks();
		}

	}
}
