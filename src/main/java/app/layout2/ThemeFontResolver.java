/*
 * Turns StyleProperties into FontLayout objects through the document's settings, caching one font
 * per style so an equal style gets the same instance back. resolveThemeFont first replaces the six
 * theme font placeholders with names from the theme.
 */
package app.layout2;

import app.core.FontLayout;
import app.core.MapUtils;
import app.core.StringIndexMap2;
import java.util.HashMap;

final class ThemeFontResolver implements Converter {
	private DocumentNode2 document;
	private HashMap<StyleProperties, FontLayout> fontCache;
	private static final StringIndexMap2 themeFontNames = new StringIndexMap2(new String[]{"+mn-lt", "+mn-ea",
			"+mn-cs", "+mj-lt", "+mj-ea", "+mj-cs"});

	public ThemeFontResolver(DocumentNode2 doc) {
		fontCache = new HashMap<>();
		document = doc;
	}

	/**
	 * Without a theme only +mn-lt gets a substitute, Calibri; every other name, placeholder or
	 * not, comes back unchanged.
	 */
	static String resolveThemeFont(String themeFontName, Theme theme) {
		if (theme == null) {
			return "+mn-lt".equals(themeFontName) ? "Calibri" : themeFontName;
		} else {
			// Maps the theme font placeholder to the theme's font slot key
			int fontType;
			// Names outside the six placeholders, such as "Arial", reach default and are returned
			// as given; "+mj-ea" is index 4 and reads slot 65539.
			switch (themeFontNames.indexOf(themeFontName)) {
			case 0:
				fontType = 131073;
				break;
			case 1:
				fontType = 131075;
				break;
			case 2:
				fontType = 131074;
				break;
			case 3:
				fontType = 65537;
				break;
			case 4:
				fontType = 65539;
				break;
			case 5:
				fontType = 65538;
				break;
			default:
				return themeFontName;
			}

			return theme.getName(fontType);
		}
	}

	@Override
	public final FontLayout convert(StyleProperties style) {
		// Lookup relies on StyleProperties equality and hashing, so a style changed after caching
		// may miss its entry.
		FontLayout font = MapUtils.mapGetOrNull(fontCache, style);
		if (font == null) {
			String fontFamily = resolveThemeFont(style.getFirstBorder().getFontName(), document.getLayoutEngine());
			double fontSize = style.getPattern().toDoubleValue();
			int fontFlags = style.getFlags();
			font = document.getSettings().createFont(fontFamily, (float) fontSize, fontFlags);
			fontCache.put(style, font);
		}

		return font;
	}
}
