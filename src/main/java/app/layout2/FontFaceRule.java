/*
 * Wraps the resolved style's description in an @font-face rule.
 */
package app.layout2;

final class FontFaceRule {

	private ComputedStyle sheet;

	FontFaceRule(ComputedStyle sheet) {
		this.sheet = sheet;
	}

	final String toCss() {
		return "@font-face { " + this.sheet.resolveStyle().describe() + " }";
	}
}
