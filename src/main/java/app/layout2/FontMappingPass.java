package app.layout2;

import app.core.FontProgram;
import app.core.ValueFilters;

/**
 * Replaces the Arabic letters of the text by their contextual presentation forms (isolated,
 * initial, medial, final, and the lam-alef ligatures), so a font drawn glyph by glyph shows the
 * letters joined. A form is used only when the font has a glyph for it; otherwise the letter is
 * kept as it is. The characters keep the segments of the letters they come from.
 */
final class FontMappingPass extends CharacterEmitter {
	private FontProgram font;

	FontMappingPass(TextSegments target, FontProgram font) {
		super(target);
		this.font = font;
	}

	/** Whether the font draws the character (with no font every form is taken). */
	private boolean hasGlyph(char c) {
		return this.font == null || !ValueFilters.hasRealValue(c, this.font);
	}

	private static boolean isLamAlef(char c) {
		return c >= '\uFEF5' && c <= '\uFEFC';
	}

	/**
	 * The text shaped with the same length as the source: the alef a lam-alef ligature takes in is
	 * left as a space next to the ligature. Null when the text cannot be shaped.
	 */
	private static String shape(String text) {
		try {
			android.icu.text.ArabicShaping shaping = new android.icu.text.ArabicShaping(
					android.icu.text.ArabicShaping.LETTERS_SHAPE
					| android.icu.text.ArabicShaping.TEXT_DIRECTION_LOGICAL
					| android.icu.text.ArabicShaping.LENGTH_FIXED_SPACES_NEAR);
			String shaped = shaping.shape(text);
			return shaped.length() == text.length() ? shaped : null;
		} catch (android.icu.text.ArabicShapingException e) {
			return null;
		}
	}

	@Override
	final void flush() {
		int length = this.target.getLength();
		StringBuilder source = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			source.append(this.target.charAt(i));
		}
		String text = source.toString();
		String shaped = shape(text);

		// A position takes its presentation form only when the font can draw it.
		boolean[] mapped = new boolean[length];
		if (shaped != null) {
			for (int i = 0; i < length; i++) {
				char form = shaped.charAt(i);
				mapped[i] = form != text.charAt(i) && form != ' ' && hasGlyph(form);
			}
		}

		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			if (shaped == null || shaped.charAt(i) == c) {
				this.writer.writeChar(c, i);
			} else if (mapped[i]) {
				this.writer.writeChar(shaped.charAt(i), i);
			} else if (shaped.charAt(i) == ' ' && c != ' ' && takenByLigature(shaped, mapped, i)) {
				// The alef is drawn by the lam-alef ligature beside it.
				continue;
			} else {
				this.writer.writeChar(c, i);
			}
		}

		this.writer.finish();
	}

	/** Whether a lam-alef ligature that is used stands next to the position. */
	private static boolean takenByLigature(String shaped, boolean[] mapped, int index) {
		return (index > 0 && mapped[index - 1] && isLamAlef(shaped.charAt(index - 1)))
				|| (index + 1 < shaped.length() && mapped[index + 1] && isLamAlef(shaped.charAt(index + 1)));
	}
}
