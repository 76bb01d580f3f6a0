package app.font.cff;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The metrics of one TrueType or OpenType font, read from its tables: units per em, bounding box,
 * ascent, descent, line gap, cap height, italic angle, style, names, glyph advances, the Unicode
 * character map and the kerning pairs. Font files are big-endian. A font built without data has
 * all metrics 0.
 */
public class Grid {
	/** Metric key of the em height: ascent plus descent. */
	public static final int KEY_EM_HEIGHT = 0;
	/** Metric key of the ascent. */
	public static final int KEY_ASCENT = 1;
	/** Metric key of the descent, as a positive distance below the baseline. */
	public static final int KEY_DESCENT = 2;

	private String name = "";
	private String customName;
	private int styleFlags;
	private int unitsPerEm = 1000;
	private int xMin;
	private int yMin;
	private int xMax;
	private int yMax;
	private int ascent;
	private int descent;
	private int lineGap;
	private int capHeight;
	private float italicAngle;
	private int[] advances = new int[0];
	private final HashMap<Integer, Integer> glyphs = new HashMap<Integer, Integer>();
	private final HashMap<Long, Integer> kerning = new HashMap<Long, Integer>();
	private int seed;
	private String sourcePath;

	/**
	 * A font with no data: every metric and width is 0.
	 */
	public Grid(String name, int styleFlags) {
		this.name = name;
		this.styleFlags = styleFlags;
	}

	/**
	 * Reads the font at the start of data. Missing optional tables leave their metrics at 0.
	 */
	public Grid(byte[] data) {
		ByteBuffer font = ByteBuffer.wrap(data);
		this.seed = Arrays.hashCode(data);
		int tableCount = font.getShort(4) & 0xFFFF;
		HashMap<String, int[]> tables = new HashMap<String, int[]>();
		for (int i = 0; i < tableCount; i++) {
			int entry = 12 + 16 * i;
			byte[] tag = new byte[4];
			for (int j = 0; j < 4; j++) {
				tag[j] = font.get(entry + j);
			}
			tables.put(new String(tag, java.nio.charset.StandardCharsets.ISO_8859_1),
					new int[] { font.getInt(entry + 8), font.getInt(entry + 12) });
		}
		int[] head = tables.get("head");
		if (head != null) {
			this.unitsPerEm = font.getShort(head[0] + 18) & 0xFFFF;
			this.xMin = font.getShort(head[0] + 36);
			this.yMin = font.getShort(head[0] + 38);
			this.xMax = font.getShort(head[0] + 40);
			this.yMax = font.getShort(head[0] + 42);
			int macStyle = font.getShort(head[0] + 44) & 0xFFFF;
			// macStyle bit 0 is bold and bit 1 italic, the same bits as the style flags.
			this.styleFlags = macStyle & 3;
		}
		int metricCount = 0;
		int[] hhea = tables.get("hhea");
		if (hhea != null) {
			this.ascent = font.getShort(hhea[0] + 4);
			this.descent = -font.getShort(hhea[0] + 6);
			this.lineGap = font.getShort(hhea[0] + 8);
			metricCount = font.getShort(hhea[0] + 34) & 0xFFFF;
		}
		int[] hmtx = tables.get("hmtx");
		if (hmtx != null) {
			this.advances = new int[metricCount];
			for (int i = 0; i < metricCount; i++) {
				this.advances[i] = font.getShort(hmtx[0] + 4 * i) & 0xFFFF;
			}
		}
		int[] os2 = tables.get("OS/2");
		if (os2 != null && os2[1] >= 90) {
			int version = font.getShort(os2[0]) & 0xFFFF;
			this.capHeight = version >= 2 ? font.getShort(os2[0] + 88) : 0;
		}
		if (this.capHeight == 0) {
			this.capHeight = this.ascent;
		}
		int[] post = tables.get("post");
		if (post != null) {
			this.italicAngle = font.getInt(post[0] + 4) / 65536.0f;
		}
		int[] names = tables.get("name");
		if (names != null) {
			this.readName(font, names[0]);
		}
		int[] cmap = tables.get("cmap");
		if (cmap != null) {
			this.readCmap(font, cmap[0]);
		}
		int[] kern = tables.get("kern");
		if (kern != null) {
			this.readKern(font, kern[0]);
		}
	}

	// The family name (id 1), preferring the Windows Unicode record.
	private void readName(ByteBuffer font, int start) {
		int count = font.getShort(start + 2) & 0xFFFF;
		int strings = start + (font.getShort(start + 4) & 0xFFFF);
		String found = null;
		for (int i = 0; i < count; i++) {
			int record = start + 6 + 12 * i;
			int platform = font.getShort(record) & 0xFFFF;
			int nameId = font.getShort(record + 6) & 0xFFFF;
			if (nameId != 1) {
				continue;
			}
			int length = font.getShort(record + 8) & 0xFFFF;
			int offset = font.getShort(record + 10) & 0xFFFF;
			byte[] bytes = new byte[length];
			for (int j = 0; j < length; j++) {
				bytes[j] = font.get(strings + offset + j);
			}
			if (platform == 3 || platform == 0) {
				this.name = new String(bytes, java.nio.charset.StandardCharsets.UTF_16BE);
				return;
			}
			if (found == null) {
				found = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
			}
		}
		if (found != null) {
			this.name = found;
		}
	}

	// Unicode character to glyph, from a format 4 or format 12 subtable.
	private void readCmap(ByteBuffer font, int start) {
		int count = font.getShort(start + 2) & 0xFFFF;
		for (int i = 0; i < count; i++) {
			int record = start + 4 + 8 * i;
			int platform = font.getShort(record) & 0xFFFF;
			int encoding = font.getShort(record + 2) & 0xFFFF;
			int subtable = start + font.getInt(record + 4);
			int format = font.getShort(subtable) & 0xFFFF;
			boolean unicode = platform == 0 || (platform == 3 && (encoding == 1 || encoding == 10));
			if (!unicode) {
				continue;
			}
			if (format == 4) {
				int segments = (font.getShort(subtable + 6) & 0xFFFF) / 2;
				int ends = subtable + 14;
				int starts = ends + 2 * segments + 2;
				int deltas = starts + 2 * segments;
				int ranges = deltas + 2 * segments;
				for (int s = 0; s < segments; s++) {
					int end = font.getShort(ends + 2 * s) & 0xFFFF;
					int first = font.getShort(starts + 2 * s) & 0xFFFF;
					int delta = font.getShort(deltas + 2 * s);
					int rangeOffset = font.getShort(ranges + 2 * s) & 0xFFFF;
					for (int c = first; c <= end && c != 0xFFFF; c++) {
						int glyph;
						if (rangeOffset == 0) {
							glyph = (c + delta) & 0xFFFF;
						} else {
							int at = ranges + 2 * s + rangeOffset + 2 * (c - first);
							glyph = font.getShort(at) & 0xFFFF;
							if (glyph != 0) {
								glyph = (glyph + delta) & 0xFFFF;
							}
						}
						if (glyph != 0) {
							this.glyphs.put(c, glyph);
						}
					}
				}
			} else if (format == 12) {
				int groups = font.getInt(subtable + 12);
				for (int g = 0; g < groups; g++) {
					int group = subtable + 16 + 12 * g;
					int first = font.getInt(group);
					int end = font.getInt(group + 4);
					int glyph = font.getInt(group + 8);
					for (int c = first; c <= end; c++) {
						this.glyphs.put(c, glyph + (c - first));
					}
				}
			}
		}
	}

	// Pairs of the first format 0 subtable of a version 0 kern table.
	private void readKern(ByteBuffer font, int start) {
		if ((font.getShort(start) & 0xFFFF) != 0 || (font.getShort(start + 2) & 0xFFFF) == 0) {
			return;
		}
		int subtable = start + 4;
		int coverage = font.getShort(subtable + 4) & 0xFFFF;
		if ((coverage >> 8) != 0 || (coverage & 1) == 0) {
			return;
		}
		int pairs = font.getShort(subtable + 6) & 0xFFFF;
		for (int i = 0; i < pairs; i++) {
			int pair = subtable + 14 + 6 * i;
			long key = ((long) (font.getShort(pair) & 0xFFFF) << 16) | (font.getShort(pair + 2) & 0xFFFF);
			this.kerning.put(key, (int) font.getShort(pair + 4));
		}
	}

	public String getName() {
		return this.name;
	}

	/**
	 * A name to use in output instead of the family name, or null.
	 */
	public String getCustomName() {
		return this.customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	/**
	 * Bit 1 is bold and bit 2 italic.
	 */
	public int getStyleFlags() {
		return this.styleFlags;
	}

	public int getFlags() {
		return this.styleFlags;
	}

	/**
	 * Family name and style, the same for two loads of one font.
	 */
	public String getKey() {
		return this.name + "|" + this.styleFlags;
	}

	/**
	 * A number derived from the font data, so different files of one family differ.
	 */
	public int getSeed() {
		return this.seed;
	}

	public int getUnitsPerEm() {
		return this.unitsPerEm;
	}

	public int getAscent() {
		return this.ascent;
	}

	public int getDescent() {
		return this.descent;
	}

	public int getCapHeight() {
		return this.capHeight;
	}

	public int getXMin() {
		return this.xMin;
	}

	public int getYMin() {
		return this.yMin;
	}

	public int getXMax() {
		return this.xMax;
	}

	public int getYMax() {
		return this.yMax;
	}

	public float getItalicAngle() {
		return this.italicAngle;
	}

	public int getDefaultKey() {
		return KEY_EM_HEIGHT;
	}

	public int getAscentKey() {
		return KEY_ASCENT;
	}

	public int getDescentKey() {
		return KEY_DESCENT;
	}

	private int metric(int key) {
		switch (key) {
		case KEY_ASCENT:
			return this.ascent;
		case KEY_DESCENT:
			return this.descent;
		default:
			return this.ascent + this.descent;
		}
	}

	/**
	 * The metric in font units scaled to a font of size units per em.
	 */
	public float scaleMetric(int key, float size) {
		return this.metric(key) * size / this.unitsPerEm;
	}

	/**
	 * Distance between baselines: ascent, descent and line gap, scaled to size.
	 */
	public float getLineHeight(float size) {
		return (this.ascent + this.descent + this.lineGap) * size / this.unitsPerEm;
	}

	private int glyphOf(int codePoint) {
		Integer glyph = this.glyphs.get(codePoint);
		return glyph == null ? 0 : glyph;
	}

	// Glyphs past the last metric take its advance, as hmtx stores them.
	private int advanceOf(int glyph) {
		if (this.advances.length == 0) {
			return 0;
		}
		return this.advances[Math.min(glyph, this.advances.length - 1)];
	}

	/**
	 * The advance of the glyph for codePoint in font units, or -1 when the font maps no glyph to
	 * it.
	 */
	public int getAdvance(int codePoint) {
		Integer glyph = this.glyphs.get(codePoint);
		return glyph == null ? -1 : this.advanceOf(glyph);
	}

	/**
	 * Sum of the glyph advances of text, scaled to size, without kerning.
	 */
	public float measureIdeal(String text, float size) {
		long units = 0;
		for (int i = 0; i < text.length(); ) {
			int codePoint = text.codePointAt(i);
			units += this.advanceOf(this.glyphOf(codePoint));
			i += Character.charCount(codePoint);
		}
		return units * size / this.unitsPerEm;
	}

	/**
	 * Like measureIdeal, with the kerning of each adjacent glyph pair added.
	 */
	public float measureKerned(String text, float size) {
		long units = 0;
		int previous = -1;
		for (int i = 0; i < text.length(); ) {
			int codePoint = text.codePointAt(i);
			int glyph = this.glyphOf(codePoint);
			units += this.advanceOf(glyph);
			if (previous >= 0) {
				Integer kern = this.kerning.get(((long) previous << 16) | glyph);
				if (kern != null) {
					units += kern;
				}
			}
			previous = glyph;
			i += Character.charCount(codePoint);
		}
		return units * size / this.unitsPerEm;
	}

	/**
	 * The glyphs of the font with the characters they stand for.
	 */
	public FontEncoding getEncoding() {
		return new FontEncoding(this.glyphs);
	}

	/**
	 * True when the font maps a glyph to every character of text (control characters aside).
	 */
	public boolean covers(String text) {
		for (int i = 0; i < text.length(); ) {
			int codePoint = text.codePointAt(i);
			i += Character.charCount(codePoint);
			if (Character.isISOControl(codePoint)) {
				continue;
			}
			Integer glyph = this.glyphs.get(codePoint);
			if (glyph == null || glyph == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The file the font was read from, or null for a font made from data alone.
	 */
	public String getSourcePath() {
		return this.sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	/**
	 * The glyph index of codePoint, 0 (the missing glyph) when the font maps none.
	 */
	public int glyphFor(int codePoint) {
		return this.glyphOf(codePoint);
	}

	/**
	 * The advance of glyph in font units.
	 */
	public int glyphAdvance(int glyph) {
		return this.advanceOf(glyph);
	}
}
