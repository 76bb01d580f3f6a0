package app.layout;

import app.core.Color2;

/**
 * The font of a cell style. A value that was never set stays unset (0, null or false), so the
 * workbook's default font supplies it when the style is drawn: size in points, weight (400 normal,
 * 700 bold), italic, underline type (0 none, 1 single, 2 double), strikeout, superscript or
 * subscript, name and color.
 */
final class StyleFont {
    private String name;
    private int size;
    private int weight;
    private boolean italic;
    private int underline;
    private boolean strikeout;
    private boolean superscript;
    private boolean subscript;
    private Color2 color;
    /** The character set (FONT record charset byte); 0 when not set. */
    private int charset;

    String getName() {
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    /** Sets the name and, with withSize, the size too (rounded to whole points). */
    void setName(String name, boolean withSize, double size) {
        setName(name);
        if (withSize) {
            setSize((int) Math.round(size));
        }
    }

    /** The size in points; 0 when not set. */
    int getSize() {
        return this.size;
    }

    void setSize(int size) {
        this.size = size;
    }

    /** Same as setSize: the binary readers give the height in points (twips / 20). */
    void setHeight(short height) {
        this.size = height;
    }

    /** True when the weight is bold (700 or more). */
    boolean isBold() {
        return this.weight >= 700;
    }

    void setBold(boolean bold) {
        this.weight = bold ? 700 : 400;
    }

    void setWeight(int weight) {
        this.weight = weight;
    }

    boolean isItalic() {
        return this.italic;
    }

    void setItalic(boolean italic) {
        this.italic = italic;
    }

    int getUnderline() {
        return this.underline;
    }

    void setUnderline(int underline) {
        this.underline = underline;
    }

    boolean isStrikeout() {
        return this.strikeout;
    }

    void setStrikeout(boolean strikeout) {
        this.strikeout = strikeout;
    }

    boolean isSuperscript() {
        return this.superscript;
    }

    /** Superscript and subscript exclude each other: setting one clears the other. */
    void setSuperscript(boolean superscript) {
        this.superscript = superscript;
        if (superscript) {
            this.subscript = false;
        }
    }

    boolean isSubscript() {
        return this.subscript;
    }

    void setSubscript(boolean subscript) {
        this.subscript = subscript;
        if (subscript) {
            this.superscript = false;
        }
    }

    Color2 getColor() {
        return this.color;
    }

    void setColor(Color2 color) {
        this.color = color;
    }

    /** Whether the font has a colour of its own (not unset and not the automatic colour). */
    boolean hasColor() {
        return this.color != null && !this.color.isEmpty();
    }

    int getCharset() {
        return this.charset;
    }

    void setCharset(int charset) {
        this.charset = charset;
    }

    /** The font family (FONT record bFamily: 0 none, 1 roman, 2 swiss, 3 modern, 4 script, 5 decorative); 0 when not set. */
    private int family;

    /** The font family as the differential-format writers store it (XFProp 0x23, one byte). */
    byte getWrap() {
        return (byte) this.family;
    }

    /** The theme font scheme of the font (XFProp 0x25: 0 none, 1 major, 2 minor); null when the font does not set it. */
    private Integer scheme;

    /** The font scheme (see scheme); null when not set. */
    Integer getFormatCode() {
        return this.scheme;
    }

    /** The font height in twips (XFProp 0x24): the size in points times 20. */
    int getRotation() {
        return this.size * 20;
    }

    /**
     * The alignment code StyleSwitcher.applyAlignment sets (0 or 1); 0 when not set. Nothing
     * in the build reads it yet.
     */
    private int alignment;

    void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * The line-spacing code StyleSwitcher.applyLineSpacing sets (1, 2 or 16); 0 when not set.
     * Nothing in the build reads it yet.
     */
    private int lineSpacing;

    void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /**
     * The style bits font lookups take: 1 bold, 2 italic, 4 underline, 8 strikeout.
     */
    int getStyle() {
        int style = 0;
        if (isBold()) {
            style |= 1;
        }
        if (this.italic) {
            style |= 2;
        }
        if (this.underline != 0) {
            style |= 4;
        }
        if (this.strikeout) {
            style |= 8;
        }
        return style;
    }

    /**
     * Takes over every property of source. The context (a reference mapper when styles are
     * copied between workbooks) is not needed for fonts.
     */
    void copyFrom(StyleFont source, Object context) {
        this.name = source.name;
        this.size = source.size;
        this.weight = source.weight;
        this.italic = source.italic;
        this.underline = source.underline;
        this.strikeout = source.strikeout;
        this.superscript = source.superscript;
        this.subscript = source.subscript;
        this.color = source.color;
        this.charset = source.charset;
        this.alignment = source.alignment;
        this.lineSpacing = source.lineSpacing;
    }
}
