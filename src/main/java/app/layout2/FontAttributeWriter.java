/*
 * Each write call stores its SectionState in fontMap, which writeFontAttributes reads, so
 * attribute output only happens inside write. From the state's LTR and complex modes, write emits
 * two groups, each led by a direction or font-class directive. One group is written with
 * a-prefixed words such as \afs, \ab and \alang, the other with plain words such as \fs, \b and
 * \lang. Each group draws on either the attrs-when-set or the attrs-when-cleared list.
 */
package app.layout2;

import app.core.StringUtils2;

// Writes font attribute control words to the RTF output.

final class FontAttributeWriter {

	private ConversionContext context;
	private RtfWriter2 writer;
	private SectionState fontMap;

	FontAttributeWriter(ConversionContext context) {
		this.context = context;
		this.writer = context.getFontMapper();
	}

	/**
	 * The first group always uses the a-prefixed words and the second the plain words; modeA and
	 * modeB pick the set list (true) or the cleared list (false) for each group.
	 */
	private void writeAlternatingPair(String directiveA, boolean modeA,
			String directiveB, boolean modeB) {
		this.writer.writeIfNotEmpty(directiveA);
		writeFontAttributes(true, modeA);
		this.writer.writeIfNotEmpty(directiveB);
		writeFontAttributes(false, modeB);
	}

	/**
	 * Two keys map to each of size, font, bold, italic and language, and key 390 maps to \langfe.
	 * The font keys are written only as a-prefixed words, and key 390 only as plain words.
	 */
	private void writeFontAttributes(boolean complexFont, boolean writeSet) {
		for (IndexedPayload attr : writeSet ? this.fontMap.getAttrsWhenSet()
				: this.fontMap.getAttrsWhenCleared()) {
			Object value = attr.getPayload();
			switch (attr.getIndex()) {
				case 190:
				case 350:
					this.writer.writeControlWord(complexFont ? "\\afs" : "\\fs",
							(Integer) value);
					break;
				case 230:
				case 270:
					if (complexFont)
						this.writer.writeControlWord("\\af", this.context
								.getFontCode((FontRef) value));
					break;
				case 60:
				case 250:
					this.writer.writeToggleControl(complexFont ? "\\ab" : "\\b",
							((BoolExpr) value).toBoolean());
					break;
				case 70:
				case 260:
					this.writer.writeToggleControl(complexFont ? "\\ai" : "\\i",
							((BoolExpr) value).toBoolean());
					break;
				case 340:
				case 380:
					if (complexFont)
						this.writer.writeControlWord("\\alang", (Integer) value);
					else {
						// When the state is marked default-language, \lang carries 1024 while
						// \langnp keeps the real value.
						this.writer.writeControlWord("\\lang", this.fontMap
								.isDefaultLang() ? 1024 : (Integer) value);
						this.writer.writeControlWord("\\langnp", (Integer) value);
					}
					break;
				case 390:
					if (!complexFont) {
						this.writer.writeControlWord("\\langfe", this.fontMap
								.isDefaultLang() ? 1024 : (Integer) value);
						this.writer.writeControlWord("\\langfenp", (Integer) value);
					}
					break;
				default:
					StringUtils2.format("Unhandled font attribute: {0}", attr.getIndex());
					break;
			}
		}
	}

	final void write(SectionState map, boolean terminal) {
		this.fontMap = map;

		// A terminal call writes the cleared list in plain words, with no directive and no mode
		// checks.
		if (terminal) {
			writeFontAttributes(false, false);
			return;
		}

		// Nothing is written when both lists are empty, not even a directive.
		if (this.fontMap.getAttrsWhenCleared().size() == 0
				&& this.fontMap.getAttrsWhenSet().size() == 0)
			return;

		// Example: LTR mode 1 with complex mode -1 writes \ltrch and the cleared list as
		// a-prefixed words, then \rtlch and the set list as plain words. Mode pairs not matched
		// below write only the cleared list in plain words.
		if (this.fontMap.getLtrMode() == 1 && this.fontMap.getComplexMode() == -1) {
			writeAlternatingPair("\\ltrch", false, "\\rtlch", true);
		} else if ((this.fontMap.getLtrMode() == -1 && this.fontMap
				.getComplexMode() == -1)
				|| (this.fontMap.getLtrMode() == 0 && this.fontMap.getComplexMode() == -1)) {
			writeAlternatingPair("\\rtlch", true, "\\ltrch", false);
		} else if (this.fontMap.getLtrMode() == -1 && this.fontMap.getComplexMode() == 1) {
			writeAlternatingPair("\\fcs0", false, "\\fcs1", true);
		} else if (this.fontMap.getLtrMode() == -1 && this.fontMap.getComplexMode() == 0) {
			writeAlternatingPair("\\fcs1", true, "\\fcs0", false);
		} else if (this.fontMap.getLtrMode() == 0 && this.fontMap.getComplexMode() == 0) {
			writeAlternatingPair("\\rtlch\\fcs1", true, "\\ltrch\\fcs0", false);
		} else if (this.fontMap.getLtrMode() == 0 && this.fontMap.getComplexMode() == 1) {
			writeAlternatingPair("\\rtlch\\fcs0", false, "\\ltrch\\fcs1", true);
		} else if (this.fontMap.getLtrMode() == 1 && this.fontMap.getComplexMode() == 0) {
			writeAlternatingPair("\\ltrch\\fcs1", false, "\\rtlch\\fcs0", true);
		} else if (this.fontMap.getLtrMode() == 1 && this.fontMap.getComplexMode() == 1) {
			writeAlternatingPair("\\ltrch\\fcs0", false, "\\rtlch\\fcs1", true);
		} else {
			writeFontAttributes(false, false);
		}
	}
}
