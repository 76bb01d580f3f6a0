/*
 * Answers every font request with one font program, loaded by FontMapper when the eagerly created
 * shared instance is built. Lookups ignore name, character set and style; createFont wraps that
 * one font with the requested size and style, and deriveFont returns null.
 */
package app.core;

final class DefaultFontFactory implements FontFactory {

	private	DefaultFontFactory() {
		defaultFont = FontMapper.loadDefaultFont();
	}

	public	static DefaultFontFactory getInstance() {
		return instance;
	}

	@Override
	public	final FontProgram getFont(String fontName, int characterSet) {
		return defaultFont;
	}

	@Override
	public final FontProgram deriveFont(FontProgram reference, int style,
		boolean embedded) {
		return null;
	}

	@Override
	public	final FontProgram findFontByName(String family, int style) {
		return defaultFont;
	}

	@Override
	public	final FontLayout createFont(String family, float size, int style) {
		return new FontLayout(size, style, defaultFont);
	}

	private	static DefaultFontFactory instance = new DefaultFontFactory();
	private	FontProgram defaultFont;
}
