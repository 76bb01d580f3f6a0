package app.core;

import java.util.ArrayList;

/**
 * The glyphs of one font that a document uses, and the font program they come from. Text is added
 * while it is laid out ({@link #add(int)}, {@link #addChars(String)}); a resource that is complete
 * stands for the whole font and takes no more characters. Subclasses write the font in their
 * format: {@link #writeTo(ByteSink2)} the font for embedding, {@link #writeTables(ByteSink2)} and
 * {@link #writeKeyedTables(ByteSink2)} its tables for the two table writers.
 */
public abstract class FontResources {
    private final FontProgram font;
    private String name;
    private int flags;
    private boolean complete;
    /** Code point to glyph id, for every code point added. */
    private final SparseArray<Integer> codeMap = new SparseArray<Integer>();
    /** Each used glyph id mapped to itself. */
    private final SparseArray<Integer> usedGlyphs = new SparseArray<Integer>();
    /** Each used glyph id mapped to its index in the subset (order of first use). */
    private final SparseArray<Integer> glyphMap = new SparseArray<Integer>();
    /** The used glyph ids in order of first use. */
    private final ArrayList<Integer> glyphIndexes = new ArrayList<Integer>();
    private ByteSink2 output;

    protected FontResources(FontProgram font) {
        this.font = font;
        this.name = font.getFamily();
        this.flags = font.getFlags();
    }

    /** Starts the subset with glyph 0 (.notdef), which every font program must keep. */
    protected final void initialize() {
        markUsed(0);
    }

    /** Same as {@link #initialize()}. */
    protected final void init() {
        initialize();
    }

    public final FontProgram getFont() {
        return this.font;
    }

    /** Same as {@link #getFont()}. */
    public final FontProgram getFontFace() {
        return this.font;
    }

    /** Same as {@link #getFont()}. */
    public final FontProgram getFontProgram() {
        return this.font;
    }

    /** The font file the program was read from. */
    public final Measurable getFontData() {
        return this.font.getData();
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /** The style flags (1 bold, 2 italic) the font is embedded for. */
    public final int getKind() {
        return this.flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    /** The key of the font program (family, PostScript name and flags). */
    public final String getKey() {
        return this.font.getKey();
    }

    /** Whether the resource stands for the whole font rather than a subset. */
    public final boolean isComplete() {
        return this.complete;
    }

    /** Makes the resource stand for the whole font; it takes no more characters after that. */
    public final void setComplete() {
        this.complete = true;
    }

    /** Whether the written font is the whole program (true) or a subset of its glyphs. */
    public final boolean isCompressed() {
        return this.complete;
    }

    /**
     * Adds a code point and returns the glyph id the font maps it to, or -1 when the font has no
     * glyph for it (or the glyph lies beyond {@link #getGlyphLimit(int)}).
     */
    public final int add(int codePoint) {
        Integer known = this.codeMap.get(codePoint);
        if (known != null) {
            return known;
        }
        SparseArray<Integer> cmap = this.font.getGlyphIndexMap();
        Integer glyph = cmap == null ? null : cmap.get(codePoint);
        if (glyph == null || glyph < 0 || glyph >= getGlyphLimit(glyph)) {
            return -1;
        }
        int mapped = mapGlyph(glyph);
        this.codeMap.put(codePoint, mapped);
        markUsed(mapped);
        return mapped;
    }

    /** Adds every code point of the text; none once the resource is complete. */
    public final void addChars(String text) {
        if (this.complete || text == null) {
            return;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            add(codePoint);
            i += Character.charCount(codePoint);
        }
    }

    /**
     * Records the font's glyph (an id of the whole font) as used and returns its id in the
     * subset; calling it again for the same glyph gives the same id.
     */
    public final int addGlyph(int glyph) {
        int mapped = mapGlyph(glyph);
        markUsed(mapped);
        return mapped;
    }

    /** Records a glyph id as used. */
    public final void markUsed(int glyph) {
        if (!this.usedGlyphs.containsKey(glyph)) {
            this.usedGlyphs.put(glyph, glyph);
            this.glyphMap.put(glyph, this.glyphIndexes.size());
            this.glyphIndexes.add(glyph);
        }
    }

    /** Code point to glyph id, for every code point added (the live map). */
    public final SparseArray<Integer> getCodeMap() {
        return this.codeMap;
    }

    /** Each used glyph id mapped to itself (the live map). */
    public final SparseArray<Integer> getGlyphs() {
        return this.usedGlyphs;
    }

    /** Each used glyph id mapped to its index in the subset (the live map). */
    public final SparseArray<Integer> getGlyphMap() {
        return this.glyphMap;
    }

    /** The used glyph ids in order of first use (the live list). */
    public final ArrayList<Integer> getGlyphIndexes() {
        return this.glyphIndexes;
    }

    /** The stream {@link #writeTo(ByteSink2)} goes to when the caller gives none. */
    public final ByteSink2 getOutput() {
        return this.output;
    }

    public final void setOutput(ByteSink2 output) {
        this.output = output;
    }

    /** The glyph id recorded for a glyph of the font; the id itself unless a subclass renumbers. */
    protected int mapGlyph(int glyph) {
        return glyph;
    }

    /** Glyph ids from this limit on are not taken; no limit unless a subclass sets one. */
    protected int getGlyphLimit(int glyph) {
        return Integer.MAX_VALUE;
    }

    /** Writes the font for embedding. */
    public abstract void writeTo(ByteSink2 sink);

    /** Writes the font's tables through the table writer that keeps them as resources. */
    public abstract void writeTables(ByteSink2 sink);

    /** Writes the font's tables through the keyed table writer. */
    public abstract void writeKeyedTables(ByteSink2 sink);

    /** Whether this is one of the standard resource kinds (a plain subset of outlines). */
    public abstract boolean isStandard();

    /** Same as {@link #writeTo(ByteSink2)}. */
    public final void saveTo(ByteSink2 sink) {
        writeTo(sink);
    }

    /** Same as {@link #writeTo(ByteSink2)}. */
    public final void save(ByteSink2 sink) {
        writeTo(sink);
    }
}
