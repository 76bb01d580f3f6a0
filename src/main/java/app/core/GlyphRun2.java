/*
 * Holds a set of code runs with their font and size, and measures the run's width as the sum of
 * each run's weightedSum, scaled by the layout font's units per em and size.
 */
package app.core;

import app.layout2.CodeRun;

final class GlyphRun2 {
	private FontLayout font;
	private CodeRun[] glyphs;
	private float fontSize;

	public GlyphRun2(FontLayout font, CodeRun[] glyphs, float fontSize) {
		this.font = font;
		this.glyphs = glyphs;
		this.fontSize = fontSize;
	}

	public final CodeRun[] getGlyphs() {
		return this.glyphs;
	}

	public final FontLayout getFont() {
		return this.font;
	}

	public final float measureWidth() {
		float width = 0.0F;
		CodeRun[] runs;
		int count = (runs = this.glyphs).length;

		for(int index = 0; index < count; ++index) {
			CodeRun run = runs[index];
			// The layout's own size is used here, not the fontSize field.
			width += (float)run.weightedSum(this.font.getFont().getUnitsPerEm(), this.font.getSize());
		}

		return width;
	}

	public final float getFontSize() {
		return this.fontSize;
	}
}
