package app.layout2;

import app.core.FontProgram;
import app.core.FontProvider;

import java.util.HashMap;
import java.util.Locale;

/**
 * Table substitution: a missing font is replaced by the first of its listed substitutes that the
 * font sources hold. The table maps the usual Windows and Office fonts to metric compatible or
 * look-alike families that other systems ship.
 */
public class TextHelper extends SwitchableFactory {
	private static final HashMap<String, String[]> SUBSTITUTES = new HashMap<String, String[]>();

	static {
		add("Times New Roman", "Liberation Serif", "Tinos", "DejaVu Serif", "Nimbus Roman", "FreeSerif");
		add("Arial", "Liberation Sans", "Arimo", "DejaVu Sans", "Nimbus Sans", "FreeSans");
		add("Helvetica", "Arial", "Liberation Sans", "Arimo", "Nimbus Sans");
		add("Courier New", "Liberation Mono", "Cousine", "DejaVu Sans Mono", "Nimbus Mono PS", "FreeMono");
		add("Courier", "Courier New", "Liberation Mono", "Nimbus Mono PS");
		add("Calibri", "Carlito", "Liberation Sans", "DejaVu Sans");
		add("Cambria", "Caladea", "Liberation Serif", "DejaVu Serif");
		add("Cambria Math", "STIX Two Math", "Latin Modern Math", "DejaVu Serif");
		add("Georgia", "Gelasio", "DejaVu Serif");
		add("Verdana", "DejaVu Sans", "Liberation Sans");
		add("Tahoma", "DejaVu Sans", "Liberation Sans");
		add("Segoe UI", "Open Sans", "DejaVu Sans", "Liberation Sans");
		add("Symbol", "Standard Symbols PS", "OpenSymbol");
		add("Wingdings", "OpenSymbol", "Symbol");
		add("MS Mincho", "IPAMincho", "Noto Serif CJK JP");
		add("MS Gothic", "IPAGothic", "Noto Sans CJK JP");
		add("SimSun", "AR PL UMing CN", "Noto Serif CJK SC");
		add("SimHei", "WenQuanYi Zen Hei", "Noto Sans CJK SC");
		add("Batang", "UnBatang", "Noto Serif CJK KR");
		add("Gulim", "UnDotum", "Noto Sans CJK KR");
	}

	private static void add(String font, String... substitutes) {
		SUBSTITUTES.put(font.toLowerCase(Locale.ROOT), substitutes);
	}

	TextHelper(Object lock) {
		super(lock);
	}

	/**
	 * The first substitute of name that the provider finds, or null when the table lists none or
	 * no substitute is available.
	 */
	@Override
	final FontProgram create(String name, int style, Profile profile, FontProvider fontProvider) {
		if (name == null) {
			return null;
		}
		String[] substitutes = SUBSTITUTES.get(name.trim().toLowerCase(Locale.ROOT));
		if (substitutes == null) {
			return null;
		}
		for (String substitute : substitutes) {
			FontProgram face = fontProvider.getFontFace(substitute, style);
			if (face != null) {
				return face;
			}
		}
		return null;
	}
}
