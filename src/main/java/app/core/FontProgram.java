/*
 * Holds the properties of one font face (names, line metrics, style and pitch flags, glyph and
 * code point tables and the font's data source), filled through setters and read back through
 * getters. A few values are derived rather than stored: a cache key built once from family, psName
 * and flags, a file name from the data or synthesised from those fields, the style bits, and
 * directional metrics that fall back to the line metrics. It also picks which FontResources
 * implementation to create for the outlines, and it converts between font units and a size.
 * unitsPerEm, metrics, glyphs and the cmap set are read without null checks, so they must be set
 * before the methods that use them.
 */
package app.core;

import app.layout.Guid;

public final class FontProgram
{
    /**
     * Line metrics: getMetricsAscent, getMetricsDescent, getMetricsWidth and getMetricsHeight read
     * this table directly, so it must be set before any of them runs.
     */
    private MetricsTable   metrics;
    private MetricsTable    horizontalMetrics;
    private MetricsTable    verticalMetrics;
    /**
     * Glyph table read by advanceWidth, leftSideBearing and remapCodePoints; it must be set before
     * those calls.
     */
    private FontLookupTable glyphs;
    /**
     * Code point coverage set through setCmapTable; hasGlyph asks this set, while remapCodePoints
     * asks the glyphs table instead.
     */
    private UnicodeRangeSet glyphMap;

    private String   family;
    private String   psName;
    private String   fullName;

    private SparseArray<Integer> glyphIndexMap;
    /**
     * Source behind the font: getOutlineData returns bytes only when it is a ByteContent,
     * getFileName uses its name when it is a NameSource, and both return null while it is unset.
     */
    private Measurable data;
    private int        ascender;
    private int        descender;
    private int        xHeight;
    private int        capHeight;

    /**
     * Stays 0 until setUnitsPerEm runs; unscaleToUnits and scaleToPixels divide it by the size.
     */
    private int        unitsPerEm;

    private int        minX;
    private int        minY;
    private int        maxX;
    private int        maxY;

    private short      ascent;
    private short      descent;

    private int        stemWidth;
    private int        lineGap;

    private boolean    scalable;
    private boolean    bold;
    private boolean    italic;

    private boolean    spaced;
    private boolean    kerned;
    private boolean    ligatures;
    private boolean    smallCaps;

    private float      scale;
    private boolean    cff;

    private boolean    optional;
    private boolean    fallback;
    private boolean    loaded;
    private boolean    hidden;

    private int        index;
    /**
     * Bit 0x1 is read by isFixedPitch and bit 0x2 by isSerif; the whole value also goes into
     * getKey and the synthesised file name.
     */
    private int        flags;

    private boolean    hinted;
    /**
     * Cache for getKey; no setter clears it, so changing family, psName or flags after the first
     * getKey call leaves the old key in place.
     */
    private String     key;

    /**
     * A dash follows every part but the last, whatever that part added, so the result always holds
     * parts.length - 1 dashes: {"A", "B", "C"} gives "A-B-C", a single part gives no dash and an
     * empty array gives "".
     */
    public static String joinDashed(String[] parts) {
        final var builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            StringBuilders.appendIfNotNull(builder, parts[i]);
            if (i < parts.length - 1) {
                builder.append('-');
            }
        }
        return builder.toString();
    }

    public final void setVerticalMetrics(final MetricsTable verticalMetrics) {
        this.verticalMetrics = verticalMetrics;
    }

    public final boolean isCff() {
        return this.cff;
    }

    public final void setMaxY(final int maxY) {
        this.maxY = maxY;
    }

    public final boolean isSmallCaps() {
        return this.smallCaps;
    }

    public final void setMinY(final int ascentFromTop) {
        this.minY = ascentFromTop;
    }

    public final void setItalic(final boolean italic) {
        this.italic = italic;
    }

    public final int getUnitsPerEm() {
        return this.unitsPerEm;
    }

    final boolean isFallback() {
        return this.fallback;
    }

    public final void reset() {
    }

    public final boolean isHinted() {
        return this.hinted;
    }

    /**
     * The choice rests only on the cff mark; unlike createPathBuilder(false, false, false), the
     * non-cff case yields a TrueTypeSubsetFont rather than a PageRenderer2.
     */
    public final FontResources createDefaultPathBuilder() {
        if (this.cff) {
            return new TrueTypePathBuilder(this, false);
        }
        return new TrueTypeSubsetFont(this, false);
    }

    public final float getScale() {
        return this.scale;
    }

    public final void setXHeight(final int xHeight) {
        this.xHeight = xHeight;
    }

    /**
     * Checks in a fixed order: the cffOutlines argument wins over the font's own cff mark, and
     * only the option flag of the builder chosen is used, so trueTypeOption is ignored unless the
     * font is marked cff and cffOutlines is false.
     */
    public final FontResources createPathBuilder(final boolean cffOutlines, final boolean trueTypeOption, final boolean rendererOption) {
        FontResources glyphPathBuilder;
        if (cffOutlines) {
            glyphPathBuilder = new CffPathBuilder(this);
        }
        else if (this.cff) {
            glyphPathBuilder = new TrueTypePathBuilder(this, trueTypeOption);
        }
        else {
            glyphPathBuilder = new PageRenderer2(this, rendererOption);
        }
        return glyphPathBuilder;
    }

    public final MetricsTable getHorizontalMetrics() {
        // Nothing sets this table for the fonts the loaders build; the line metrics (typo or win,
        // what getMetrics holds) stand in for it then.
        return this.horizontalMetrics != null ? this.horizontalMetrics : this.metrics;
    }

    /**
     * Computes value * size / unitsPerEm: with unitsPerEm 1000 and size 12 the divisor is 83.33
     * and 500 becomes 6.0. unitsPerEm is an int but size a float, so the division is in floats and
     * an unset unitsPerEm gives an infinite or NaN result instead of an exception.
     */
    public final float unscaleToUnits(final float value, final float size) {
        return value / (this.unitsPerEm / size);
    }

    public final int getCapHeight() {
        return this.capHeight;
    }

    /**
     * Returns getEnd of the glyph's entry, while advanceWidth returns getLimit of the same entry,
     * so the id must have an entry in the glyphs table.
     */
    final int leftSideBearing(final int glyphId) {
        return this.glyphs.getGlyphOrNull(glyphId).getEnd();
    }

    public final String getFullName() {
        return this.fullName;
    }

    public final byte[] getOutlineData() {
        if (this.data == null) {
            return null;
        }
        final var byteContent = Casts.tryCast(this.data, ByteContent.class);
        if (byteContent == null) {
            return null;
        }
        return byteContent.getData();
    }

    public final void setScale(final float scale) {
        this.scale = scale;
    }

    final int advanceWidth(final int glyphId) {
        return this.glyphs.getGlyphOrNull(glyphId).getLimit();
    }

    public final int getDescender() {
        return this.descender;
    }

    public final void setStemWidth(final int stemWidth) {
        this.stemWidth = stemWidth;
    }

    public final int getMinY() {
        return this.minY;
    }

    public final int getMinX() {
        return this.minX;
    }

    final void setOptional(final boolean optional) {
        this.optional = optional;
    }

    public final UnicodeRangeSet getCmapTable() {
        return this.glyphMap;
    }

    /** The family name the face is looked up by; same as {@link #getFamily()}. */
    public final String getFaceName() {
        return this.getFamily();
    }

    /** Same as {@link #getKey()}. */
    public final String getFaceKey() {
        return this.getKey();
    }

    /** The style bits of the font header (head.macStyle): 1 bold, 2 italic. */
    public final int getMacStyle() {
        // Bold alone gives 1 and bold with italic gives 3; setStyleFlags reads the same two bits
        // back.
        return (this.bold ? 1 : 0) | (this.italic ? 2 : 0);
    }

    public final boolean isBold() {
        return this.bold;
    }

    public final void setKerned(final boolean kerned) {
        this.kerned = kerned;
    }

    public final void setLigatures(final boolean ligatures) {
        this.ligatures = ligatures;
    }

    public final int getMetricsDescent() {
        return this.metrics.getDescent();
    }

    public final int getMetricsAscent() {
        return this.metrics.getAscent();
    }

    public final int getLineGap() {
        return this.lineGap;
    }

    public final String getFamily() {
        return this.family;
    }

    final void setFallback(final boolean fallback) {
        this.fallback = fallback;
    }

    public final int getMaxX() {
        return this.maxX;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final void setCmapTable(final UnicodeRangeSet glyphMap) {
        this.glyphMap = glyphMap;
    }

    public final void setMinX(final int descentToBottom) {
        this.minX = descentToBottom;
    }

    public final void setLineGap(final int lineGap) {
        this.lineGap = lineGap;
    }

    public final int getAscender() {
        return this.ascender;
    }

    public final int getMetricsHeight() {
        // A plain sum of the stored values: ascent 800 and descent 200 give 1000. It is the full
        // line height only when the table stores descent as a positive number.
        return this.metrics.getAscent() + this.metrics.getDescent();
    }

    public final boolean isScalable() {
        return this.scalable;
    }

    public final void setBold(final boolean bold) {
        this.bold = bold;
    }

    public final int scaleToPixels(final float units, final float size) {
        // The inverse of unscaleToUnits, rounded by MathUtil.round: with unitsPerEm 1000 and size
        // 12, 6 units give round(6 * 83.33) = 500.
        return MathUtil.round(units * (this.unitsPerEm / size));
    }

    public final String remapCodePoints(final String text) {
        // Builds a new string one code point at a time; empty text gives "", and a code point with
        // neither a glyph nor a substitute is copied unchanged.
        final var sb = new StringBuilder();
        final var codePointIterator = new CodePointIterator(text);
        codePointIterator.iterator();
        while (codePointIterator.hasNext()) {
            final var current = codePointIterator.next();
            LayoutSlot copy = null;
            // Only code points without a direct glyph are looked up for a substitute
            if (!this.glyphs.hasGlyph(current.intValue(), false)) {
                copy = this.glyphs.findGlyph(current.intValue());
            }
            int mapped;
            // copy is null both when the glyph exists and when findGlyph finds nothing; only a
            // found entry's getCurrent value replaces the code point.
            if (copy != null) {
                mapped = copy.getCurrent();
            }
            else {
                mapped = current.intValue();
            }
            StringBuilders.appendIfNotNull(sb, CodePoints.toChars(mapped));
        }
        return sb.toString();
    }

    public final int getMetricsWidth() {
        return this.metrics.getWidth();
    }

    public final short getDescent() {
        return this.descent;
    }

    public final void setDescent(final short descent) {
        this.descent = descent;
    }

    public final short getAscent() {
        return this.ascent;
    }

    public final MetricsTable getMetrics() {
        return this.metrics;
    }

    public final void setHinted(final boolean hinted) {
        this.hinted = hinted;
    }

    public final String getFileName() {
        // No data gives null, a NameSource supplies its own name, and any other data gets a name
        // synthesised from the font's own fields.
        if (this.data == null) {
            return null;
        }
        final var nameSource = Casts.tryCast(this.data, NameSource.class);
        if (nameSource != null) {
            return nameSource.getName();
        }
        return this.buildFileName();
    }

    final void readFrom(final FontNameTable fontNameTable) {
        this.psName = fontNameTable.getFamilyName();
        fontNameTable.getSubfamilyName();
        this.family = fontNameTable.getFullname();
        String fullName;
        // The PostScript name is preferred for fullName; the table's full name is used only when
        // the PostScript name is empty.
        if (StringUtils3.isNotEmpty(fontNameTable.getPostScriptName())) {
            fullName = fontNameTable.getPostScriptName();
        }
        else {
            fullName = fontNameTable.getFullname();
        }
        this.fullName = fullName;
    }

    public final int getXHeight() {
        return this.xHeight;
    }

    public final void markCff() {
        // Only this method writes cff, and nothing shown clears it; the mark switches the builder
        // choice in both path builder factories and the file extension.
        this.cff = true;
    }

    public final void setIndex(final int index) {
        this.index = index;
    }

    public final String getKey() {
        // Built only while no key is held: family "F" and psName "P" give "F-P-" followed by the
        // flags as formatted by IntFormat.intToString.
        if (!StringUtils3.isNotEmpty(this.key)) {
            this.key = joinDashed(new String[] { this.family, this.psName, IntFormat.intToString(this.flags) });
        }
        return this.key;
    }

    /**
     * A new resource for embedding this font, from {@link #createDefaultPathBuilder()}; it stands
     * for the whole font when complete is set, else it collects the glyphs used.
     */
    public final FontResources createResources(final boolean complete) {
        FontResources resources = this.createDefaultPathBuilder();
        if (complete) {
            resources.setComplete();
        }
        return resources;
    }

    public final FontResources createSimplePathBuilder(final boolean cffOutlines) {
        // With both option flags false, the result depends only on cffOutlines and the cff mark,
        // as in createPathBuilder.
        return this.createPathBuilder(cffOutlines, false, false);
    }

    public final int getIndex() {
        return this.index;
    }

    public final int getMaxY() {
        return this.maxY;
    }

    public final void setMetrics(final MetricsTable metrics) {
        this.metrics = metrics;
    }

    public final FontLookupTable getGlyphs() {
        return this.glyphs;
    }

    public final void setGlyphs(final FontLookupTable glyphs) {
        this.glyphs = glyphs;
    }

    public final void setFlags(final int flags) {
        this.flags = flags;
    }

    public final void setMaxX(final int maxX) {
        this.maxX = maxX;
    }

    public final void setAscender(final int ascender) {
        this.ascender = ascender;
    }

    public final boolean isKerned() {
        return this.kerned;
    }

    public final Measurable getData() {
        return this.data;
    }

    public final void setCapHeight(final int capHeight) {
        this.capHeight = capHeight;
    }

    public final void setUnitsPerEm(final int unitsPerEm) {
        this.unitsPerEm = unitsPerEm;
    }

    public final void setSmallCaps(final boolean smallCaps) {
        this.smallCaps = smallCaps;
    }

    public final int getStemWidth() {
        return this.stemWidth;
    }

    public final void setDescender(final int descender) {
        this.descender = descender;
    }

    public final String getPsName() {
        return this.psName;
    }

    public final void setReservedB(final int value) {
    }

    final boolean isLoaded() {
        return this.loaded;
    }

    public final void setScalable(final boolean scalable) {
        this.scalable = scalable;
    }

    public final void setReservedA(final int value) {
    }

    public final void setAscent(final short ascent) {
        this.ascent = ascent;
    }

    public final MetricsTable getVerticalMetrics() {
        // Nothing sets this table for the fonts the loaders build; the line metrics (typo or win,
        // what getMetrics holds) stand in for it then.
        return this.verticalMetrics != null ? this.verticalMetrics : this.metrics;
    }

    public final void setHidden() {
        this.hidden = true;
    }

    public final void setData(final Measurable data) {
        this.data = data;
    }

    final SparseArray<Integer> getGlyphIndexMap() {
        return this.glyphIndexMap;
    }

    public final void setHorizontalMetrics(final MetricsTable metrics) {
        this.horizontalMetrics = metrics;
    }

    final boolean hasGlyph(final int codePoint) {
        // Asks the cmap set, not the glyphs table, so it can disagree with the glyph check in
        // remapCodePoints; it throws NullPointerException if setCmapTable was never called.
        return this.glyphMap.hasCodePoint(codePoint);
    }

    public final int getFlags() {
        return this.flags;
    }

    public final boolean isSerif() {
        // Flags 3 make a font both serif and fixed pitch, while flags 1 make it fixed pitch only.
        return (this.flags & 0x2) != 0x0;
    }

    // Synthesises a file name from the font's names and flags when the data carries none
    private String buildFileName() {
        // Writes psName.hashCode(), flags and family.hashCode() at offsets 0, 4 and 8 with
        // ArrayOps.writeIntLe and never writes offset 12 onward, so equal names and flags always
        // give the same Guid text. psName and family must be non-null, since hashCode is called on
        // each.
        final var array = new byte[16];
        ArrayOps.writeIntLe(this.psName.hashCode(), array, 0);
        ArrayOps.writeIntLe(this.flags, array, 4);
        ArrayOps.writeIntLe(this.family.hashCode(), array, 8);
        // The extension follows the cff mark alone: "otf" when marked and "ttf" otherwise.
        return StringUtils2.format("{0}.{1}", new Guid(array).toString(), this.cff ? "otf" : "ttf");
    }

    public final boolean isItalic() {
        return this.italic;
    }

    public final boolean isFixedPitch() {
        return (this.flags & 0x1) != 0x0;
    }

    public final void setSpaced(final boolean spaced) {
        this.spaced = spaced;
    }

    public final boolean isSpaced() {
        return this.spaced;
    }

    final void setGlyphIndexMap(final SparseArray<Integer> glyphIndexMap) {
        this.glyphIndexMap = glyphIndexMap;
    }

    final boolean isOptional() {
        return this.optional;
    }

    public final boolean isLigaturesEnabled() {
        return this.ligatures;
    }

    final void setLoaded(final boolean loaded) {
        this.loaded = loaded;
    }

    private boolean collection;
    private boolean cidFont;
    private SparseArray<Integer> cidMap;
    private MetricsTable typoMetrics;
    private MetricsTable winMetrics;
    private boolean strictMetrics;
    private boolean useTypoMetrics;
    private float italicAngle;
    private short strikeoutSize;
    private short strikeoutPosition;
    private short subscriptYSize;
    private short subscriptYOffset;
    private short superscriptYSize;
    private short superscriptYOffset;
    private short avgCharWidth;
    private boolean symbolic;
    private boolean cjk;
    private boolean japanese;
    private boolean korean;
    private int[] charsets;
    private boolean verticalAlternates;
    private boolean monospace;
    private boolean previewOnly;
    private short underlinePosition;
    private short underlineThickness;
    private boolean systemFont;
    /**
     * Set through setGlyphCount and not counted from the glyphs table, so the two can disagree.
     */
    private int glyphCount;

    /** The number of glyphs in the font (maxp.numGlyphs). */
    public final int getGlyphCount() {
        return this.glyphCount;
    }

    final void setGlyphCount(final int glyphCount) {
        this.glyphCount = glyphCount;
    }

    /** The font was loaded from the system font folders. */
    public final boolean isSystemFont() {
        return this.systemFont;
    }

    final void setSystemFont(final boolean systemFont) {
        this.systemFont = systemFont;
    }

    /** Whether the font was read from a TrueType collection (the face is at {@link #getIndex()}). */
    final void setCollection(final boolean collection) {
        this.collection = collection;
    }

    /** A CID-keyed CFF font: glyphs are addressed by CID through {@link #getCidMap()}. */
    public final boolean isCidFont() {
        return this.cidFont;
    }

    final void setCidFont(final boolean cidFont) {
        this.cidFont = cidFont;
    }

    /** The CFF charset of a CID-keyed font: glyph index to CID. */
    public final SparseArray<Integer> getCidMap() {
        return this.cidMap;
    }

    final void setCidEncoding(final SparseArray<Integer> cidMap) {
        this.cidMap = cidMap;
    }

    public final boolean hasCidMapping() {
        // True once setCidEncoding has stored a non-null map; isCidFont is a separate flag and is
        // not derived from this.
        return this.cidMap != null;
    }

    /** The line metrics from OS/2 sTypoAscender, sTypoDescender and sTypoLineGap. */
    public final MetricsTable getTypoMetrics() {
        return this.typoMetrics;
    }

    final void setTypoMetrics(final MetricsTable typoMetrics) {
        this.typoMetrics = typoMetrics;
    }

    /** The line metrics from OS/2 usWinAscent and usWinDescent. */
    public final MetricsTable getWinMetrics() {
        return this.winMetrics;
    }

    final void setWinMetrics(final MetricsTable winMetrics) {
        this.winMetrics = winMetrics;
    }

    /**
     * When set, the Windows metrics are taken without the extra line gap and the typographic
     * metrics are not preferred; off unless set.
     */
    public final boolean isStrictMetrics() {
        return this.strictMetrics;
    }

    final void setStrictMetrics(final boolean strictMetrics) {
        this.strictMetrics = strictMetrics;
    }

    /** OS/2 fsSelection USE_TYPO_METRICS. */
    public final boolean usesTypoMetrics() {
        return this.useTypoMetrics;
    }

    final void setUseTypoMetrics(final boolean useTypoMetrics) {
        this.useTypoMetrics = useTypoMetrics;
    }

    /** Degrees counter-clockwise from vertical; negative for fonts leaning right. */
    public final float getItalicAngle() {
        return this.italicAngle;
    }

    final void setItalicAngle(final float italicAngle) {
        this.italicAngle = italicAngle;
    }

    public final short getStrikeoutSize() {
        return this.strikeoutSize;
    }

    final void setStrikeoutSize(final short strikeoutSize) {
        this.strikeoutSize = strikeoutSize;
    }

    public final short getStrikeoutPosition() {
        return this.strikeoutPosition;
    }

    final void setStrikeoutPosition(final short strikeoutPosition) {
        this.strikeoutPosition = strikeoutPosition;
    }

    public final short getSubscriptYSize() {
        return this.subscriptYSize;
    }

    final void setSubscriptYSize(final short subscriptYSize) {
        this.subscriptYSize = subscriptYSize;
    }

    public final short getSubscriptYOffset() {
        return this.subscriptYOffset;
    }

    final void setSubscriptYOffset(final short subscriptYOffset) {
        this.subscriptYOffset = subscriptYOffset;
    }

    public final short getSuperscriptYSize() {
        return this.superscriptYSize;
    }

    final void setSuperscriptYSize(final short superscriptYSize) {
        this.superscriptYSize = superscriptYSize;
    }

    public final short getSuperscriptYOffset() {
        return this.superscriptYOffset;
    }

    final void setSuperscriptYOffset(final short superscriptYOffset) {
        this.superscriptYOffset = superscriptYOffset;
    }

    /** Style bits as in head.macStyle: 1 bold, 2 italic. */
    final void setStyleFlags(final int styleFlags) {
        // Only bits 1 and 2 are read, and each call overwrites both flags: 5 sets bold and clears
        // italic, and getMacStyle then returns 1, so other bits are lost.
        this.bold = (styleFlags & 1) != 0;
        this.italic = (styleFlags & 2) != 0;
    }

    public final short getAvgCharWidth() {
        return this.avgCharWidth;
    }

    final void setAvgCharWidth(final short avgCharWidth) {
        this.avgCharWidth = avgCharWidth;
    }

    /** A symbol font (symbol cmap or the Symbol code page): characters are not text. */
    public final boolean isSymbolic() {
        return this.symbolic;
    }

    /** Same as {@link #isSymbolic()}. */
    public final boolean isSymbol() {
        return this.symbolic;
    }

    /** Same as {@link #getMacStyle()}: the style bits, 1 bold and 2 italic. */
    public final int getStyle() {
        return getMacStyle();
    }

    final void setSymbolic(final boolean symbolic) {
        this.symbolic = symbolic;
    }

    /** The font supports a Chinese, Japanese or Korean code page. */
    public final boolean isCjk() {
        return this.cjk;
    }

    final void setCjk(final boolean cjk) {
        this.cjk = cjk;
    }

    public final boolean isJapanese() {
        return this.japanese;
    }

    final void setJapanese(final boolean japanese) {
        this.japanese = japanese;
    }

    public final boolean isKorean() {
        return this.korean;
    }

    final void setKorean(final boolean korean) {
        this.korean = korean;
    }

    /** The Windows character sets of the font's code pages. */
    public final int[] getCharsets() {
        // Returns the stored array itself, and setCharsets keeps the array it is given, so changes
        // made by a caller show in the font.
        return this.charsets;
    }

    final void setCharsets(final int[] charsets) {
        this.charsets = charsets;
    }

    /** The font has vertical alternates (a 'vert' or 'vrt2' feature) for vertical text. */
    public final boolean hasVerticalAlternates() {
        return this.verticalAlternates;
    }

    final void setVerticalAlternates(final boolean verticalAlternates) {
        this.verticalAlternates = verticalAlternates;
    }

    public final boolean isMonospace() {
        return this.monospace;
    }

    final void setMonospace(final boolean monospace) {
        this.monospace = monospace;
    }

    /** OS/2 fsType allows preview and print embedding but not editing. */
    public final boolean isPreviewOnly() {
        return this.previewOnly;
    }

    final void setPreviewOnly(final boolean previewOnly) {
        this.previewOnly = previewOnly;
    }

    public final short getUnderlinePosition() {
        return this.underlinePosition;
    }

    final void setUnderlinePosition(final short underlinePosition) {
        this.underlinePosition = underlinePosition;
    }

    public final short getUnderlineThickness() {
        return this.underlineThickness;
    }

    final void setUnderlineThickness(final short underlineThickness) {
        this.underlineThickness = underlineThickness;
    }
}
