package app.layout;

import app.core.Color2;

/**
 * The format of a cell (an XF of the workbook): its font, the borders by index, the fill pattern
 * and color, the alignment code, the text rotation in degrees and the indent level.
 */
class CellStyle2 {
    private Workbook2 workbook;
    private StyleFont font = new StyleFont();
    /**
     * The borders by the index setBorder takes (0 to 8); null where no border was set.
     */
    private BorderSpec[] borders = new BorderSpec[9];
    int fillPattern;
    Color2 fillColor;
    /** The pattern background color; the fill (foreground) color is fillColor. */
    Color2 backgroundColor;
    private int alignment;
    private int rotation;
    private int indent;
    private boolean wrapText;
    private boolean shrinkToFit;
    /** 0 by context, 1 left to right, 2 right to left. */
    private int readingOrder;
    private String numberFormat;
    private int numberFormatIndex;
    /**
     * The font properties set on this style, as the bits 1 << id of the font property ids 0 to 15
     * (1 height, 2 name, 3 color, 4 escapement, 5 italic, 6 underline, 7 strikeout, 8 super or
     * subscript ...).
     */
    private int fontFlags;
    /**
     * The other properties set on this style, as bits from 16 up: 256 to 8192 the border sides,
     * 16384 the number format, 32768 and 65536 the horizontal and vertical alignment, 131072 the
     * indent, 262144 the rotation, 524288 wrapping, 1048576 shrinking, 2097152 the reading order,
     * 4194304 and up the fill, 67108864 and 134217728 the hidden and locked protection. The group ids callers test (16224 the borders, 4161664 the
     * alignment block, 29360128 the fill block ...) are unions of these bits.
     */
    private int flags;
    /** The name of a named cell style ("Normal", "Good" ...); null for a cell format. */
    private String name;
    /** Whether the cells are locked when the sheet is protected (the default). */
    private boolean locked = true;
    /** Whether formulas are hidden when the sheet is protected. */
    private boolean hidden;
    /** The XF index of the parent cell style (4095 when this is itself a style XF). */
    int parentIndex;
    /** Whether this is a cell XF; false for a style XF (the XF's fStyle bit set). */
    private boolean cellXf = true;
    /** The built-in style id of a named style (0 Normal, 8 Hyperlink ...); -1 for none. */
    private int builtInId = -1;

    CellStyle2(Workbook2 workbook) {
        this.workbook = workbook;
    }

    /** A copy of source (same workbook, every property and set mark copied; see copyFrom). */
    CellStyle2(CellStyle2 source) {
        this(source.getWorkbook());
        this.copyFrom(source);
    }

    Workbook2 getWorkbook() {
        return this.workbook;
    }

    /**
     * The style's font as a TextRun (name, size, bold, italic, underline, strikeout, super- or
     * subscript and color copied from getFont()), or null when the style sets no font property
     * (the cells then use the sheet's defaults).
     */
    TextRun getDefaultFont() {
        return this.hasFlag(20) ? this.getTextRun() : null;
    }

    /** The style's font as a new TextRun (a copy of getFont(); changing it does not change the style). */
    TextRun getTextRun() {
        StyleFont f = this.font;
        TextRun run = new TextRun(this.workbook, null, true);
        run.setFontName(f.getName());
        run.setFontSize(f.getSize());
        run.setBold(f.isBold());
        run.setItalic(f.isItalic());
        run.setUnderline(f.getUnderline());
        run.setStrikeout(f.isStrikeout());
        run.setSuperscript(f.isSuperscript());
        run.setSubscript(f.isSubscript());
        run.setColor(f.getColor());
        return run;
    }

    StyleFont getFont() {
        return this.font;
    }

    /**
     * Sets the border at index: its line style name ("thin", "medium", "thick", "none" ...), how
     * the color is given (colorType; 2 means an ARGB value), the color and its tint.
     */
    void setBorder(int index, String lineStyle, int colorType, int color, double tint) {
        this.borders[index] = new BorderSpec(lineStyle, colorType, color, tint);
    }

    /**
     * Sets the border line of side (a BorderSet side bit: 1 left, 2 right, 4 top, 8 bottom, 16 and
     * 32 the diagonals): its line style code (1 thin ...) and its color, and records the side as
     * set (property bits 256 to 8192, side bit times 256).
     */
    void setBorder(int side, int lineStyle, Color2 color) {
        BorderLine line = this.getBorders().get(side);
        line.setLineStyle(lineStyle);
        line.setColor(color);
        if (side <= 32) {
            this.markDirty(side << 8);
        }
    }

    void setFillPattern(int fillPattern) {
        this.fillPattern = fillPattern;
        this.markDirty(4194304);
    }

    /** The fill color (the pattern foreground; a solid fill shows it); null for automatic. */
    Color2 getFillColor() {
        return this.fillColor;
    }

    void setFillColor(Color2 fillColor) {
        this.fillColor = fillColor;
    }

    /** The pattern foreground color (the fill color a solid pattern shows); marks the property 8388608. */
    void setForegroundColor(Color2 color) {
        this.fillColor = color;
        this.markDirty(8388608);
    }

    /** The pattern background color (the color between a hatch pattern's lines); null when not set. */
    Color2 getBackgroundColor() {
        return this.backgroundColor;
    }

    /** Sets the pattern background color; marks the property 16777216. */
    void setBackgroundColor(Color2 color) {
        this.backgroundColor = color;
        this.markDirty(16777216);
    }

    /**
     * The alignment code as the style factories give it (for example 257, 259, 1792 or 1802).
     */
    void setAlignment(int alignment) {
        this.alignment = alignment;
        this.markDirty(32768);
    }

    /**
     * The horizontal alignment code as setAlignment stored it (257, 259, 1286, 1792, 1802, 1821 ...).
     */
    int getHorizontalAlignment() {
        return this.alignment;
    }

    /** Sets the horizontal alignment code (the codes setAlignment takes). */
    void setHorizontalAlignment(int alignment) {
        this.setAlignment(alignment);
    }

    /**
     * The vertical alignment code: 512 top, 528 bottom (the default), 1802 center, 1821 justify,
     * 807 distributed.
     */
    private int verticalAlignment = 528;
    /** Whether the last line of justified or distributed text is justified too. */
    private boolean justifyLast;
    /** Whether the cells are merged with their neighbours (the XF merge-cell bit). */
    private boolean mergeCells;
    /** Whether a text value is shown with a leading apostrophe (a text that looks like a number). */
    private boolean quotePrefix;

    int getVerticalAlignment() {
        return this.verticalAlignment;
    }

    void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
        this.markDirty(65536);
    }

    /** The built-in style id (the STYLE record's istyBuiltIn: 0 Normal, 8 Hyperlink ...); -1 for none. */
    int getBuiltInId() {
        return this.builtInId;
    }

    void setBuiltInId(int builtInId) {
        this.builtInId = builtInId;
    }

    /**
     * Whether the named style is a user-defined one (the STYLE record's custom style) rather than
     * a built-in style; false until set.
     */
    private boolean userDefined;

    boolean isUserDefined() {
        return this.userDefined;
    }

    void setUserDefined(boolean userDefined) {
        this.userDefined = userDefined;
    }

    boolean isCellXf() {
        return this.cellXf;
    }

    void setCellXf(boolean cellXf) {
        this.cellXf = cellXf;
    }

    boolean isJustifyLast() {
        return this.justifyLast;
    }

    void setJustifyLast(boolean justifyLast) {
        this.justifyLast = justifyLast;
    }

    boolean isMergeCell() {
        return this.mergeCells;
    }

    void setMergeCells(boolean mergeCells) {
        this.mergeCells = mergeCells;
    }

    boolean isQuotePrefix() {
        return this.quotePrefix;
    }

    void setQuotePrefix(boolean quotePrefix) {
        this.quotePrefix = quotePrefix;
    }

    String getName() {
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    boolean isLocked() {
        return this.locked;
    }

    void setLocked(boolean locked) {
        this.locked = locked;
        this.markDirty(134217728);
    }

    boolean isHidden() {
        return this.hidden;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
        this.markDirty(67108864);
    }

    /**
     * Whether the style sets its protection itself (property bits 67108864 hidden and 134217728
     * locked, the XF's used-attribute bit for protection) rather than taking it from its parent.
     */
    boolean isDefined() {
        return this.hasFlag(201326592);
    }

    /**
     * The parent cell style (the style XF at parentIndex in the workbook's styles); null when the
     * style has no parent (4095) or the index is outside the pool.
     */
    CellStyle2 getBase() {
        if (this.workbook == null || this.parentIndex < 0 || this.parentIndex == 4095
                || this.parentIndex >= this.workbook.getStyles().getCount()) {
            return null;
        }
        return this.workbook.getStyles().get(this.parentIndex);
    }

    /**
     * The index of color in the workbook's palette (from 8, the entries a file may replace), or
     * defaultIndex when color is null (automatic) or not in the palette (64 is the system
     * foreground of borders, 32767 the automatic font color).
     */
    int getPaletteIndex(Color2 color, int defaultIndex) {
        if (color == null || this.workbook == null) {
            return defaultIndex;
        }
        int index = this.workbook.getPalette().indexOf(color);
        return index < 0 ? defaultIndex : index;
    }

    /** The fill pattern (0 none, 1 solid, 2 and up the hatch patterns). */
    int getFillPattern() {
        return this.fillPattern;
    }

    /** The text rotation in degrees. */
    int getRotation() {
        return this.rotation;
    }

    void setRotation(int rotation) {
        this.rotation = rotation;
        this.markDirty(262144);
    }

    int getIndent() {
        return this.indent;
    }

    void setIndent(int indent) {
        this.indent = indent;
        this.markDirty(131072);
    }

    boolean isWrapText() {
        return this.wrapText;
    }

    void setWrapText(boolean wrapText) {
        this.wrapText = wrapText;
        this.markDirty(524288);
    }

    boolean isShrinkToFit() {
        return this.shrinkToFit;
    }

    void setShrinkToFit(boolean shrinkToFit) {
        this.shrinkToFit = shrinkToFit;
        this.markDirty(1048576);
    }

    /** The reading order: 0 by context, 1 left to right, 2 right to left. */
    int getReadingOrder() {
        return this.readingOrder;
    }

    /** The reading order: 0 by context, 1 left to right, 2 right to left. */
    void setReadingOrder(int readingOrder) {
        this.readingOrder = readingOrder;
        this.markDirty(2097152);
    }

    /** The number format code (for example "0.00%"), or null when the style uses a built-in format index. */
    String getNumberFormat() {
        return this.numberFormat;
    }

    void setNumberFormat(String numberFormat) {
        this.numberFormat = numberFormat;
    }

    /** The index of the number format in the workbook's format table. */
    int getNumberFormatIndex() {
        return this.numberFormatIndex;
    }

    void setNumberFormatIndex(int numberFormatIndex) {
        this.numberFormatIndex = numberFormatIndex;
    }

    /** The border lines by side bit, made when first asked for. */
    private BorderSet borderSet;

    /** The border lines of the style by side bit; made empty when the style has none yet. */
    BorderSet getBorders() {
        if (this.borderSet == null) {
            this.borderSet = new BorderSet();
        }
        return this.borderSet;
    }

    /** The border lines, or null when none were asked for or set. */
    BorderSet peekBorders() {
        return this.borderSet;
    }

    boolean hasBorders() {
        return this.borderSet != null;
    }

    /**
     * Makes this style a copy of the style at index in pool's style list: its font, borders,
     * border lines, fill, alignment, text layout, number format, parent and set properties.
     */
    void load(Workbook2 pool, int index) {
        CellStyle2 source = pool.getStyles().get(index);
        this.workbook = pool;
        StyleFont f = source.font;
        this.font.setName(f.getName());
        this.font.setSize(f.getSize());
        this.font.setBold(f.isBold());
        this.font.setItalic(f.isItalic());
        this.font.setUnderline(f.getUnderline());
        this.font.setStrikeout(f.isStrikeout());
        this.font.setSuperscript(f.isSuperscript());
        this.font.setSubscript(f.isSubscript());
        this.font.setColor(f.getColor());
        this.borders = source.borders.clone();
        this.borderSet = source.borderSet == null ? null : source.borderSet.copy();
        this.fillPattern = source.fillPattern;
        this.fillColor = source.fillColor;
        this.backgroundColor = source.backgroundColor;
        this.alignment = source.alignment;
        this.rotation = source.rotation;
        this.indent = source.indent;
        this.wrapText = source.wrapText;
        this.shrinkToFit = source.shrinkToFit;
        this.readingOrder = source.readingOrder;
        this.numberFormat = source.numberFormat;
        this.numberFormatIndex = source.numberFormatIndex;
        this.fontFlags = source.fontFlags;
        this.flags = source.flags;
        this.parentIndex = source.parentIndex;
        this.cellXf = source.cellXf;
        this.builtInId = source.builtInId;
        this.userDefined = source.userDefined;
        this.name = source.name;
        this.locked = source.locked;
        this.hidden = source.hidden;
        this.verticalAlignment = source.verticalAlignment;
        this.justifyLast = source.justifyLast;
        this.mergeCells = source.mergeCells;
        this.quotePrefix = source.quotePrefix;
        this.applyFlags = source.applyFlags;
        this.button = source.button;
        this.inherited = source.inherited;
        this.relativeIndent = source.relativeIndent;
        this.gradientFill = source.gradientFill;
        this.gradientType = source.gradientType;
        this.gradientVariant = source.gradientVariant;
        this.startColor = source.startColor;
        this.endColor = source.endColor;
        this.fill = source.fill;
    }

    /**
     * Makes this style a copy of source (a style of the same workbook, so its indexes need no
     * mapping): font, borders, border lines, fill, alignment, text layout, number format, parent,
     * name, protection and the set properties. This style keeps its workbook.
     */
    void copyFrom(CellStyle2 source) {
        StyleFont f = source.font;
        this.font.setName(f.getName());
        this.font.setSize(f.getSize());
        this.font.setBold(f.isBold());
        this.font.setItalic(f.isItalic());
        this.font.setUnderline(f.getUnderline());
        this.font.setStrikeout(f.isStrikeout());
        this.font.setSuperscript(f.isSuperscript());
        this.font.setSubscript(f.isSubscript());
        this.font.setColor(f.getColor());
        this.borders = source.borders.clone();
        this.borderSet = source.borderSet == null ? null : source.borderSet.copy();
        this.fillPattern = source.fillPattern;
        this.fillColor = source.fillColor;
        this.backgroundColor = source.backgroundColor;
        this.alignment = source.alignment;
        this.rotation = source.rotation;
        this.indent = source.indent;
        this.wrapText = source.wrapText;
        this.shrinkToFit = source.shrinkToFit;
        this.readingOrder = source.readingOrder;
        this.numberFormat = source.numberFormat;
        this.numberFormatIndex = source.numberFormatIndex;
        this.fontFlags = source.fontFlags;
        this.flags = source.flags;
        this.parentIndex = source.parentIndex;
        this.cellXf = source.cellXf;
        this.builtInId = source.builtInId;
        this.userDefined = source.userDefined;
        this.name = source.name;
        this.locked = source.locked;
        this.hidden = source.hidden;
        this.verticalAlignment = source.verticalAlignment;
        this.justifyLast = source.justifyLast;
        this.mergeCells = source.mergeCells;
        this.quotePrefix = source.quotePrefix;
        this.applyFlags = source.applyFlags;
        this.button = source.button;
        this.inherited = source.inherited;
        this.relativeIndent = source.relativeIndent;
        this.gradientFill = source.gradientFill;
        this.gradientType = source.gradientType;
        this.gradientVariant = source.gradientVariant;
        this.startColor = source.startColor;
        this.endColor = source.endColor;
        this.fill = source.fill;
    }

    /**
     * Whether the property id is set on this style: ids below 16 are font properties, 20 stands
     * for any font property, larger ids are property bits or unions of them (true when any of the
     * bits is set).
     */
    /**
     * The style's own font (getFont) when the style sets a font property; null when its cells take
     * the font of the parent style or the sheet's default.
     */
    StyleFont getLocalFont() {
        return this.hasFlag(20) ? this.font : null;
    }

    /**
     * Whether the style's font is a fixed-pitch one (every character as wide as the others), by
     * its name: the Courier, Consolas, Lucida Console, Lucida Sans Typewriter, Monaco, Menlo, Fixedsys,
     * Terminal, OCR, the "Mono" families (not Monotype ones), and the Asian fixed-pitch faces (MS Gothic, MS Mincho,
     * SimSun, NSimSun, GulimChe, DotumChe, BatangChe, GungsuhChe, MingLiU).
     */
    boolean isMonospace() {
        String name = this.font.getName();
        if (name == null) {
            return false;
        }
        String n = name.trim().toLowerCase(java.util.Locale.ROOT);
        if (n.startsWith("@")) {
            n = n.substring(1);
        }
        if (n.startsWith("courier") || n.startsWith("consolas") || n.startsWith("lucida console")
                || n.startsWith("lucida sans typewriter") || n.startsWith("monaco") || n.startsWith("menlo")
                || n.startsWith("fixedsys") || n.equals("terminal") || n.startsWith("ocr")
                || (n.contains("mono") && !n.contains("monotype")) || n.startsWith("andale mono")) {
            return true;
        }
        return n.equals("ms gothic") || n.equals("ms mincho") || n.equals("simsun") || n.equals("nsimsun")
                || n.equals("gulimche") || n.equals("dotumche") || n.equals("batangche")
                || n.equals("gungsuhche") || n.startsWith("mingliu");
    }

    boolean hasFlag(int id) {
        if (id == 20) {
            return this.fontFlags != 0;
        }
        if (id < 16) {
            return (this.fontFlags & (1 << id)) != 0;
        }
        return (this.flags & id) != 0;
    }

    /**
     * Records that the property id (a font property id below 16, or property bits) was set on
     * this style.
     */
    void markDirty(int id) {
        if (id < 16) {
            this.fontFlags |= 1 << id;
        } else if (id != 20) {
            this.flags |= id;
        }
    }

    /**
     * Which property groups of this XF are applied over its parent style (the XF's attribute
     * bits in their file order): 1 number format, 2 font, 4 alignment, 8 borders, 16 fill, 32
     * protection. All groups by default.
     */
    private int applyFlags = 63;
    /** Whether the fill is a two-color gradient (startColor/endColor of the fill block). */
    private boolean gradientFill;
    /** The gradient's shading style (0 and 1 diagonal, 2 from the center, 3 from a corner, 4 horizontal, 5 vertical). */
    private int gradientType;
    /** The gradient's variant (1 and 2 the two directions, 3 mirrored; the corner for type 3). */
    private int gradientVariant;
    /** The style kind the XLSB reader sets (-4 for the Normal style, 0 otherwise). */
    private byte kind;
    /** The priority of the default cell format (0); other formats keep -1. */
    int priority = -1;
    /** The id of the cell style XF a named style was read from; -1 when not known. */
    int xfId = -1;

    /**
     * The pattern background color as a slot the style mergers copy between styles (the
     * primary run of the fill block, property 16777216).
     */
    final ColorSlot primaryRun = new ColorSlot(true);
    /**
     * The pattern foreground (fill) color as a slot the style mergers copy between styles (the
     * secondary run of the fill block, property 8388608).
     */
    final ColorSlot secondaryRun = new ColorSlot(false);

    /** One fill color of this style, readable and assignable as a unit. */
    final class ColorSlot {
        private final boolean background;

        ColorSlot(boolean background) {
            this.background = background;
        }

        Color2 get() {
            return this.background ? CellStyle2.this.backgroundColor : CellStyle2.this.fillColor;
        }

        /** Gives this slot the color of other (marks nothing: the callers mark the property). */
        void assign(ColorSlot other) {
            Color2 color = other == null ? null : other.get();
            if (this.background) {
                CellStyle2.this.backgroundColor = color;
            } else {
                CellStyle2.this.fillColor = color;
            }
        }
    }

    private void setApplyFlag(int bit, boolean value) {
        this.applyFlags = value ? this.applyFlags | bit : this.applyFlags & ~bit;
    }

    /** Whether the number format is applied over the parent style (attribute bit 1). */
    void setApplyNumberFormat(boolean value) {
        this.setApplyFlag(1, value);
    }

    /** Whether the font is applied over the parent style (attribute bit 2). */
    void setApplyFont(boolean value) {
        this.setApplyFlag(2, value);
    }

    /** Whether the fill is applied over the parent style (attribute bit 16). */
    void setApplyFill(boolean value) {
        this.setApplyFlag(16, value);
    }

    /** Whether the borders are applied over the parent style (attribute bit 8). */
    void setApplyBorder(boolean value) {
        this.setApplyFlag(8, value);
    }

    /** Whether the alignment is applied over the parent style (attribute bit 4). */
    void setApplyAlignment(boolean value) {
        this.setApplyFlag(4, value);
    }

    /** Whether the protection is applied over the parent style (attribute bit 32). */
    void setApplyProtection(boolean value) {
        this.setApplyFlag(32, value);
    }

    /** The apply bits (1 number format, 2 font, 4 alignment, 8 borders, 16 fill, 32 protection). */
    int getApplyFlags() {
        return this.applyFlags;
    }

    /** Sets the apply bits at once (a binary XF's attribute bits 2 to 7, shifted down by 2). */
    void setApplyFlags(int bits) {
        this.applyFlags = bits & 63;
    }

    /** Whether the XF applies any property group of its own. */
    boolean hasOwnFlags() {
        return this.applyFlags != 0;
    }

    /** Whether the cell shows a pivot table field button (the XF's fSxButton bit). */
    private boolean button;

    boolean isButton() {
        return this.button;
    }

    void setButton(boolean button) {
        this.button = button;
    }

    /** Set on a cell XF that applies nothing of its own and has no parent that does: it takes the defaults. */
    private boolean inherited;

    boolean isInherited() {
        return this.inherited;
    }

    void setInherited(boolean inherited) {
        this.inherited = inherited;
    }

    /** Whether the number format is applied over the parent style. */
    boolean isExtended() {
        return (this.applyFlags & 1) != 0;
    }

    /** Whether the font is applied over the parent style. */
    boolean isGrouped() {
        return (this.applyFlags & 2) != 0;
    }

    /** Whether the alignment (and text layout) is applied over the parent style. */
    boolean isActive() {
        return (this.applyFlags & 4) != 0;
    }

    /** Whether the borders are applied over the parent style. */
    boolean isComputed() {
        return (this.applyFlags & 8) != 0;
    }

    /** Whether the fill is applied over the parent style. */
    boolean isDerived() {
        return (this.applyFlags & 16) != 0;
    }

    /** Whether the fill is a gradient (same as hasGradient). */
    boolean isCustom() {
        return this.gradientFill;
    }

    /** Makes the fill a gradient or not (same as setGradientFill). */
    void setCustom(boolean custom) {
        this.gradientFill = custom;
    }

    boolean hasGradient() {
        return this.gradientFill;
    }

    void setGradientFill(boolean gradientFill) {
        this.gradientFill = gradientFill;
    }

    int getGradientType() {
        return this.gradientType;
    }

    int getGradientVariant() {
        return this.gradientVariant;
    }

    /** The gradient's shading style (getGradientType) as the style mergers copy it. */
    int getStart() {
        return this.gradientType;
    }

    void setStart(int gradientType) {
        this.gradientType = gradientType;
    }

    /** The gradient's variant (getGradientVariant) as the style mergers copy it. */
    int getEnd() {
        return this.gradientVariant;
    }

    void setEnd(int gradientVariant) {
        this.gradientVariant = gradientVariant;
    }

    /**
     * The relative indent change of a differential format (added to the indent it is laid on,
     * the sum kept between 0 and 249); 0 when the format does not change the indent.
     */
    private int relativeIndent;

    int getRelativeIndent() {
        return this.relativeIndent;
    }

    void setRelativeIndent(int relativeIndent) {
        this.relativeIndent = relativeIndent;
    }

    /**
     * Lays source's set properties over this style: each property source has set (font parts,
     * border sides, fill, number format, alignment and text layout, protection) replaces this
     * style's and is marked set here; the others stay. context is not used (the callers pass
     * null).
     */
    void apply(CellStyle2 source, Object context) {
        if (source == null) {
            return;
        }
        StyleFont from = source.font;
        if (source.hasFlag(2)) { this.font.setName(from.getName()); this.markDirty(2); }
        if (source.hasFlag(1)) { this.font.setSize(from.getSize()); this.markDirty(1); }
        if (source.hasFlag(3)) { this.font.setColor(from.getColor()); this.markDirty(3); }
        if (source.hasFlag(4)) { this.font.setBold(from.isBold()); this.markDirty(4); }
        if (source.hasFlag(5)) { this.font.setItalic(from.isItalic()); this.markDirty(5); }
        if (source.hasFlag(6)) { this.font.setUnderline(from.getUnderline()); this.markDirty(6); }
        if (source.hasFlag(7)) { this.font.setStrikeout(from.isStrikeout()); this.markDirty(7); }
        if (source.hasFlag(8)) {
            this.font.setSuperscript(from.isSuperscript());
            this.font.setSubscript(from.isSubscript());
            this.markDirty(8);
        }
        for (int side = 1; side <= 32; side <<= 1) {
            if (source.hasFlag(side << 8)) {
                BorderLine line = source.peekBorders() == null ? null : source.peekBorders().peek(side);
                BorderLine target = this.getBorders().get(side);
                target.setLineStyle(line == null ? 0 : line.getLineStyle());
                target.setColor(line == null ? null : line.getColor());
                this.markDirty(side << 8);
            }
        }
        if (source.hasFlag(4194304)) { this.fillPattern = source.fillPattern; this.markDirty(4194304); }
        if (source.hasFlag(8388608)) { this.fillColor = source.fillColor; this.markDirty(8388608); }
        if (source.hasFlag(16777216)) { this.backgroundColor = source.backgroundColor; this.markDirty(16777216); }
        if (source.gradientFill) {
            this.gradientFill = true;
            this.gradientType = source.gradientType;
            this.gradientVariant = source.gradientVariant;
            this.startColor = source.startColor;
            this.endColor = source.endColor;
        }
        if (source.hasFlag(16384)) {
            this.numberFormat = source.numberFormat;
            this.numberFormatIndex = source.numberFormatIndex;
            this.markDirty(16384);
        }
        if (source.hasFlag(32768)) { this.alignment = source.alignment; this.markDirty(32768); }
        if (source.hasFlag(65536)) { this.verticalAlignment = source.verticalAlignment; this.markDirty(65536); }
        if (source.hasFlag(131072)) { this.indent = source.indent; this.markDirty(131072); }
        if (source.hasFlag(262144)) { this.rotation = source.rotation; this.markDirty(262144); }
        if (source.hasFlag(524288)) { this.wrapText = source.wrapText; this.markDirty(524288); }
        if (source.hasFlag(1048576)) { this.shrinkToFit = source.shrinkToFit; this.markDirty(1048576); }
        if (source.hasFlag(2097152)) { this.readingOrder = source.readingOrder; this.markDirty(2097152); }
        if (source.hasFlag(67108864)) { this.hidden = source.hidden; this.markDirty(67108864); }
        if (source.hasFlag(134217728)) { this.locked = source.locked; this.markDirty(134217728); }
    }

    byte getKind() {
        return this.kind;
    }

    void setKind(byte kind) {
        this.kind = kind;
    }

    /**
     * Sets the style's font from run (name, size, bold, italic, underline, strikeout, super- or
     * subscript and color): the inverse of getTextRun. A null run changes nothing.
     */
    void setTextRun(TextRun run) {
        if (run == null) {
            return;
        }
        StyleFont f = this.font;
        f.setName(run.getFontName());
        f.setSize((int) run.getFontSize());
        f.setBold(run.isBold());
        f.setItalic(run.isItalic());
        f.setUnderline(run.getUnderline());
        f.setStrikeout(run.isStrikeout());
        f.setSuperscript(run.isSuperscript());
        f.setSubscript(run.isSubscript());
        f.setColor(run.getColor());
    }

    /**
     * One border of a style as setBorder gives it.
     */
    static final class BorderSpec {
        final String lineStyle;
        final int colorType;
        final int color;
        final double tint;

        BorderSpec(String lineStyle, int colorType, int color, double tint) {
            this.lineStyle = lineStyle;
            this.colorType = colorType;
            this.color = color;
            this.tint = tint;
        }
    }

    // (lay-AC, ring-end members: ColorSpec enters the build with the ring; load()/copyFrom() must then also copy startColor/endColor)
    /** The gradient's first and second colors (Gradient.parseGradient / applyTo). */
    ColorSpec startColor;
    ColorSpec endColor;

    /** Sets the two-color gradient fill: its colors, shading style and variant. */
    void setGradient(ColorSpec first, ColorSpec second, int type, int variant) {
        this.startColor = first;
        this.endColor = second;
        this.gradientType = type;
        this.gradientVariant = variant;
    }

    /** The gradient's first color as the style mergers copy it (marked with the foreground bit 8388608). */
    ColorSpec getStep() {
        return this.startColor;
    }

    void setStep(ColorSpec color) {
        this.startColor = color;
    }

    /** The gradient's second color as the style mergers copy it (marked with the background bit 16777216). */
    ColorSpec getLimit() {
        return this.endColor;
    }

    void setLimit(ColorSpec color) {
        this.endColor = color;
    }

    // (lay-AC, s18 sprint: the slicer's default frame style, CellFormat5.buildDefaultBorders)
    /** The fill as setFill gives it (the same color form setBorder takes); null when not set that way. */
    FillSpec fill;

    /**
     * Sets the fill the way setBorder sets a border: the fill pattern (0 none, 1 solid, 2 and up
     * the hatches), how the color is given (colorType; 2 means an ARGB value), the color and its
     * tint. The pattern is also kept as fillPattern (property 4194304).
     */
    void setFill(int pattern, int colorType, int color, double tint) {
        this.fill = new FillSpec(pattern, colorType, color, tint);
        this.setFillPattern(pattern);
    }

    /** The fill of a style as setFill gives it. */
    static final class FillSpec {
        final int pattern;
        final int colorType;
        final int color;
        final double tint;

        FillSpec(int pattern, int colorType, int color, double tint) {
            this.pattern = pattern;
            this.colorType = colorType;
            this.color = color;
            this.tint = tint;
        }
    }
}
