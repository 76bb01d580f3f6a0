package app.font.cff;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

public class FontRegistry {

	/**
	 * Keyed by style flags, so a later font with the same flags replaces the earlier one.
	 */
	private final HashMap fonts;

	public FontRegistry(String name) {
		this.fonts = new HashMap();
	}

	/**
	 * With exact set, only the exact style matches. Otherwise this tries the style with bit 4, 8,
	 * 2, then 1 cleared, then style 0, then any font. It returns null only when empty.
	 */
	public Grid findFont(int style, boolean exact) {
		Grid font;
		if ((font = (Grid) this.fonts.get(style)) != null) {
			return font;
		} else if (exact) {
			return null;
		} else {
			// fall back by dropping one style bit at a time, then the plain style, then any font
			if ((font = (Grid) this.fonts.get(style & -5)) != null) {
				return font;
			} else if ((font = (Grid) this.fonts.get(style & -9)) != null) {
				return font;
			} else if ((font = (Grid) this.fonts.get(style & -3)) != null) {
				return font;
			} else if ((font = (Grid) this.fonts.get(style & -2)) != null) {
				return font;
			} else if ((font = (Grid) this.fonts.get(0)) != null) {
				return font;
			} else {
				Iterator iterator;
				return (Grid) ((iterator = this.fonts.values().iterator()).hasNext() ? iterator.next() : null);
			}
		}
	}

	public void addFont(Grid font) {
		Objects.requireNonNull(font, "font");
		this.fonts.put(font.getStyleFlags(), font);
	}
}
