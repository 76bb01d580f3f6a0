/*
 * Maps the CSS text-align property onto paragraph alignment codes, taking text direction into
 * account. Left and right give 0 and 2 in left-to-right text and swap in right-to-left text;
 * center gives 1 and justify gives 3.
 */
package app.layout2;

final class TextAlignHelper {
	/**
	 * True for no declaration, for the start keyword, or for the side that applyAlignment turns
	 * into 0 for this direction; e.g. right with rightToLeft true gives 0, while left with it
	 * gives 2 and so returns false.
	 */
	static boolean canAlign(ComputedStyle style, boolean rightToLeft) {
		Declaration declaration = style.getProperty("text-align");
		return declaration == null || declaration.getValue().matchesSingle(CssValue.AW_START) || !rightToLeft && (declaration.getValue().matchesSingle(CssValue.LEFT) || declaration.getValue().matchesSingle(CssValue.AW_LEFT)) || rightToLeft && (declaration.getValue().matchesSingle(CssValue.RIGHT) || declaration.getValue().matchesSingle(CssValue.AW_RIGHT));
	}
	/**
	 * A missing declaration, the start keyword, or any keyword not tested below leaves the
	 * paragraph's alignment unchanged.
	 */
	static void applyAlignment(ComputedStyle style, boolean rightToLeft, ParagraphProperties3 paragraph) {
		Declaration declaration = style.getProperty("text-align");
		if (declaration == null)
			return;
		if (declaration.getValue().matchesSingle(CssValue.AW_START))
			return;
		if (declaration.getValue().matchesSingle(CssValue.LEFT) || declaration.getValue().matchesSingle(CssValue.AW_LEFT)) {
			paragraph.setAlignment(!rightToLeft ? 0 : 2);
			return;
		}
		if (declaration.getValue().matchesSingle(CssValue.RIGHT) || declaration.getValue().matchesSingle(CssValue.AW_RIGHT)) {
			paragraph.setAlignment(!rightToLeft ? 2 : 0);
			return;
		}
		if (declaration.getValue().matchesSingle(CssValue.CENTER) || declaration.getValue().matchesSingle(CssValue.AW_CENTER)) {
			paragraph.setAlignment(1);
			return;
		}
		if (declaration.getValue().matchesSingle(CssValue.JUSTIFY)) 
			paragraph.setAlignment(3);
	}
}
