package app.font.cff;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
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

	private static Families instance;

	private static FontMatcher matcher;

	/**
	 * The font-name matcher the host registered (its preferred substitutes and whether default
	 * fallbacks are allowed), or null when none is registered.
	 */
	public static synchronized FontMatcher matcher() {
		return matcher;
	}

	/** Registers the matcher font substitution asks first; null removes it. */
	public static synchronized void setMatcher(FontMatcher value) {
		matcher = value;
	}

	/** Same as {@link #getInstance()}: the installed font families. */
	public static Families catalog() {
		return getInstance();
	}

	/**
	 * The fonts installed on this system, read on first use.
	 */
	public static synchronized Families getInstance() {
		if (instance == null) {
			instance = new Families();
		}
		return instance;
	}

	/**
	 * One FontRegistry per family, keyed by family name without regard to case. The TrueType and
	 * OpenType files of the usual font folders are read the first time a font is asked for.
	 */
	public static class Families {
		private static final String[] FOLDERS = { "/system/fonts", "/usr/share/fonts", "/usr/local/share/fonts",
				System.getProperty("user.home", "") + "/.fonts", System.getProperty("java.home", "") + "/lib/fonts" };

		private final HashMap<String, FontRegistry> families = new HashMap<String, FontRegistry>();
		private boolean scanned;

		public synchronized void addFont(Grid font) {
			String key = font.getName().toLowerCase(Locale.ROOT);
			FontRegistry family = this.families.get(key);
			if (family == null) {
				family = new FontRegistry(font.getName());
				this.families.put(key, family);
			}
			family.addFont(font);
		}

		private synchronized void scan() {
			if (this.scanned) {
				return;
			}
			this.scanned = true;
			for (String folder : FOLDERS) {
				this.scanFolder(new File(folder));
			}
		}

		private void scanFolder(File folder) {
			File[] files = folder.listFiles();
			if (files == null) {
				return;
			}
			for (File file : files) {
				if (file.isDirectory()) {
					this.scanFolder(file);
					continue;
				}
				String fileName = file.getName().toLowerCase(Locale.ROOT);
				if (!fileName.endsWith(".ttf") && !fileName.endsWith(".otf")) {
					continue;
				}
				try {
					Grid font = new Grid(Files.readAllBytes(file.toPath()));
					font.setSourcePath(file.getPath());
					this.addFont(font);
				} catch (Exception e) {
					// a file that cannot be read or parsed is left out
				}
			}
		}

		/**
		 * The font of family name closest to style. An unknown family gives the same style of
		 * Arial, then of any family, unless exact is set; when nothing is found the font has no
		 * data and all its metrics are 0.
		 */
		public Grid loadGrid(String name, int style, boolean exact) {
			this.scan();
			FontRegistry family;
			synchronized (this) {
				family = this.families.get(name == null ? "" : name.toLowerCase(Locale.ROOT));
				if (family == null && !exact) {
					family = this.families.get("arial");
					if (family == null && !this.families.isEmpty()) {
						family = this.families.values().iterator().next();
					}
				}
			}
			Grid font = family == null ? null : family.findFont(style, exact);
			return font != null ? font : new Grid(name, style);
		}

		/**
		 * Whether the family name is installed: with exact, in exactly style; otherwise in any
		 * style. The language does not narrow the answer.
		 */
		public boolean isAvailable(String name, int style, String language, boolean exact) {
			if (name == null || name.isEmpty()) {
				return false;
			}
			if (exact) {
				return this.hasFont(name, style, null);
			}
			this.scan();
			synchronized (this) {
				return this.families.containsKey(name.toLowerCase(Locale.ROOT));
			}
		}

		/**
		 * The name as families are looked up by: trimmed, without the '@' a vertical-writing font
		 * name starts with; the case is kept.
		 */
		public String normalizeName(String name) {
			if (name == null) {
				return null;
			}
			String result = name.trim();
			if (result.startsWith("@")) {
				result = result.substring(1).trim();
			}
			return result;
		}

		public TextFont createFont(String name, float size, int flags) {
			return new TextFont(name, size, flags);
		}

		/**
		 * True when family is installed in exactly style and its font has a glyph for every
		 * character of text.
		 */
		public boolean hasFont(String family, int style, String text) {
			this.scan();
			FontRegistry registry;
			synchronized (this) {
				registry = this.families.get(family == null ? "" : family.toLowerCase(Locale.ROOT));
			}
			Grid font = registry == null ? null : registry.findFont(style, true);
			return font != null && (text == null || font.covers(text));
		}

		/**
		 * True when text can be drawn in an installed font: in family (an East Asian family a chart
		 * text carries), else in the family fontName (the text's own font), in their regular style or
		 * the nearest one, with a glyph for every character of text.
		 */
		public boolean canRender(String family, String fontName, String text) {
			this.scan();
			for (String name : new String[] { family, fontName }) {
				if (name == null || name.isEmpty()) {
					continue;
				}
				FontRegistry registry;
				synchronized (this) {
					registry = this.families.get(name.toLowerCase(Locale.ROOT));
				}
				Grid font = registry == null ? null : registry.findFont(0, false);
				if (font != null && (text == null || font.covers(text))) {
					return true;
				}
			}
			return false;
		}

		/**
		 * An installed font, of any family (in name order) in the style nearest to style, that has a
		 * glyph for every character of text; null when none has.
		 */
		public FontEntry findFallback(int style, String text) {
			this.scan();
			java.util.TreeMap<String, FontRegistry> sorted;
			synchronized (this) {
				sorted = new java.util.TreeMap<String, FontRegistry>(this.families);
			}
			for (FontRegistry registry : sorted.values()) {
				Grid font = registry.findFont(style, false);
				if (font != null && (text == null || font.covers(text))) {
					return new FontEntry(font, false, false);
				}
			}
			return null;
		}
	}
}
