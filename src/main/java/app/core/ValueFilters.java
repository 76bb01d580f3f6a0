/*
 * Checks code points against a font program's glyph table. hasRealValue is true when a code point
 * has no glyph entry, or its entry starts where the default glyph starts. anyRealValue applies
 * that test across a whole string.
 */
package app.core;

public final class ValueFilters {
	public static boolean hasBit(int codePoint, FontProgram face) {
		return face.hasGlyph(codePoint);
	}
	public static boolean hasRealValue(int codePoint, FontProgram face) {
		if (face == null) {
			return false;
		}
		// A null face or code point zero always gives false.
		if (codePoint == 0) {
			return false;
		} else {
			LayoutSlot entry = face.getGlyphs().getGlyphOrNull(codePoint);
			if (entry == null) {
				return true;
			}
			int minIdLimit = face.getGlyphs().getDefaultGlyph().getStart();
			return entry.getStart() == minIdLimit;
		}
	}
	public static boolean anyRealValue(String text, FontProgram face) {
		CodePointIterator iter = new CodePointIterator(text);
		iter.iterator();

		while (iter.hasNext()) {
			int cp = iter.next().intValue();
			if (hasRealValue(cp, face)) {
				return true;
			}
		}

		return false;
	}
}
