/*
 * Resolves and caches the font programs for one run. Four script slots share style flags and font
 * names read from the run properties and the theme. Each slot's FontProgram is looked up from the
 * FontSource on its first use.
 */
package app.layout2;

final class FontResolver2 {
	CharacterProperties settings;
	boolean sizeFlag;
	boolean boldFlag;
	boolean italicFlag;
	boolean underlineFlag;
	String asciiFont;
	String eastAsiaFont;
	String hAnsiFont;
	String csFont;
	private app.core.FontProgram fontDefault;
	private app.core.FontProgram fontFirst;
	private app.core.FontProgram fontSecond;
	private app.core.FontProgram fontThird;
	private app.core.FontSource fontFactory;

	/**
	 * Types other than 1, 2 and 3 all share the default slot, here and in setFont.
	 */
	private app.core.FontProgram getFont(int type) {
		switch (type) {
			case 1 :
				return fontFirst;
			case 2 :
				return fontSecond;
			case 3 :
				return fontThird;
		}

		return fontDefault;
	}

	FontResolver2(RunSource p, TextRunBase2 e,
			app.core.FontSource facory) {
		Theme theme = e.getDocument().getLayoutEngine();

		settings = new CharacterProperties(p, null);

		sizeFlag = p.getFlagsAt60().toBoolean();
		boldFlag = p.getShadow().toBoolean();
		italicFlag = p.getFlagsAt70().toBoolean();
		underlineFlag = p.getFlagsAt260().toBoolean();

		asciiFont = FontRef.resolveFont(p.getFontAscii(), theme);
		eastAsiaFont = FontRef.resolveFont(p.getFontEastAsia(), theme);
		hAnsiFont = FontRef.resolveFont(p.getFontHAnsi(), theme);
		csFont = FontRef.resolveFont(p.getCsFont(), theme);

		// Keys 265 and 268 (w:cs), read as the other flags beside bold 60 / 250 and italic 70 / 260.
		evenHeader = p.getBorderBottom().toBoolean();
		spacing = p.getScriptFlag().toBoolean();

		this.fontFactory = facory;
	}

	boolean evenHeader;
	boolean spacing;

	final String getFontName(int type) {
		return SpacingKind.selectName(type, asciiFont, hAnsiFont, eastAsiaFont, csFont);
	}

	/**
	 * Bit 1 comes from the first argument and bit 2 from the second; for example, (true, false)
	 * gives 1 and (true, true) gives 3.
	 */
	private static int flags(boolean sizeFlag, boolean boldFlag) {
		return (sizeFlag ? 1 : 0) | (boldFlag
			? 2
			: 0);
	}

	private void setFont(int type, app.core.FontProgram font) {
		switch (type) {
			case 1 :
				fontFirst = font;
				break;
			case 2 :
				fontSecond = font;
				break;
			case 3 :
				fontThird = font;
				break;
			default :
				fontDefault = font;
		}
	}

	/**
	 * Type 2 (complex script) uses boldFlag (w:bCs, 250) and underlineFlag (w:iCs, 260), with the
	 * italic bit dropped for Arabic code points. Other types use sizeFlag (w:b, 60) and italicFlag (w:i, 70).
	 */
	private int computeFlags(int codePoint, int type) {
		// Example: type 2 with an Arabic code point and both boldFlag and underlineFlag true gives
		// a false and b true, so the result is 1; a non-Arabic code point gives 3.
		boolean a = app.core.CharClasses.isArabic(codePoint)
			? (false)
			: (underlineFlag);

		boolean b = type == 2 ? boldFlag : sizeFlag;
		if (type != 2) {
			a = italicFlag;
		}

		return flags(b, a);
	}

	/**
	 * The code point only matters on a slot's first call, since the font it picks is cached. A
	 * null from findFont is stored as null, so the next call looks it up again.
	 */
	final app.core.FontProgram getOrCreateFont(int codePoint, int type) {
		app.core.FontProgram f = getFont(type);

		if (f == null) {
			String name = getFontName(type);
			f = fontFactory.findFont(name, computeFlags(codePoint, type));
			setFont(type, f);
		}

		return f;
	}
}
