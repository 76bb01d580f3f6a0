package app.layout2;

/*
 * Pair of NumericPair and DoublePair2
 */
final class StylePair {
	/**
	 * Both objects are created once here, and the getters always return these same instances.
	 */
	private NumericPair styles;
	private DoublePair2 scripts;
	StylePair() {
		styles = new NumericPair();
		scripts = new DoublePair2();
	}
	final DoublePair2 getScripts() {
		return scripts;
	}
	final NumericPair getStyles() {
		return styles;
	}
}
