package app.layout;

import app.core.Color2;

/**
 * A font as text runs, shapes and header/footer sections carry it: name, size in points, weight
 * (400 normal, 700 bold), italic, underline type (0 none, 1 single, 2 double), strikeout,
 * superscript/subscript, color, family and charset, and its index in the owner's font table.
 * The owner is the workbook part the font belongs to; a style font (styleFont) is one that a cell
 * style owns rather than a run.
 */
class TextRun {

    /** The object the font belongs to (workbook settings, a sheet's document ...). */
    final Object owner;

    /** The font this one was derived from, or null. */
    final Object parent;

    final boolean styleFont;

    private String fontName;
    private double size = 11;
    /** 400 normal, 700 bold. */
    int weight = 400;
    private boolean italic;
    private int underline;
    private boolean strikeout;
    /** 0 none, 1 superscript, 2 subscript. */
    private int script;
    private Color2 color;
    private int family;
    private int charset = 1;
    private int index = -1;
    /** The theme font the name comes from: 0 none, 1 major (headings), 2 minor (body). */
    private int scheme;
    /**
     * Attributes set explicitly on this font rather than inherited, one bit per attribute id: 0 name,
     * 1 size, 2 weight, 3 italic, 4 underline, 5 strikeout, 6 super/subscript, 7 colour, 8 family,
     * 9 charset, 11 the scheme.
     */
    private int setAttributes;

    TextRun(Object owner, Object parent, boolean styleFont) {
        this.owner = owner;
        this.parent = parent;
        this.styleFont = styleFont;
    }

    /**
     * Copies every font property of source; the owner, the parent and the index stay.
     */
    void copyFrom(TextRun source, Object context) {
        this.fontName = source.fontName;
        this.size = source.size;
        this.weight = source.weight;
        this.italic = source.italic;
        this.underline = source.underline;
        this.strikeout = source.strikeout;
        this.script = source.script;
        this.color = source.color;
        this.family = source.family;
        this.charset = source.charset;
        this.scheme = source.scheme;
        this.setAttributes = source.setAttributes;
        this.colorIndex = source.colorIndex;
        this.alpha = source.alpha;
        this.capsMode = source.capsMode;
        this.styleCode = source.styleCode;
        this.variant = source.variant;
        this.strikethroughStyle = source.strikethroughStyle;
        this.spacing = source.spacing;
    }

    String getFontName() {
        return this.fontName;
    }

    String getName() {
        return this.fontName;
    }

    void setFontName(String fontName) {
        markSet(0);
        this.fontName = fontName;
    }

    /** Size in points. */
    double getSize() {
        return this.size;
    }

    double getFontSize() {
        return this.size;
    }

    void setFontSize(double size) {
        markSet(1);
        this.size = size;
    }

    boolean isBold() {
        return this.weight >= 700;
    }

    void setBold(boolean bold) {
        markSet(2);
        this.weight = bold ? 700 : 400;
    }

    /** The weight, 100 to 1000 (400 normal, 700 bold), as the FONT record stores it. */
    int getWeight() {
        return this.weight;
    }

    void setWeight(int weight) {
        markSet(2);
        this.weight = weight;
    }

    boolean isItalic() {
        return this.italic;
    }

    void setItalic(boolean italic) {
        markSet(3);
        this.italic = italic;
    }

    boolean isUnderlined() {
        return this.underline != 0;
    }

    /** 0 none, 1 single, 2 double. */
    void setUnderline(int underline) {
        markSet(4);
        this.underline = underline;
    }

    /** Single underline or none. */
    void setUnderline(boolean underline) {
        markSet(4);
        this.underline = underline ? 1 : 0;
    }

    boolean isStrikeout() {
        return this.strikeout;
    }

    /** Same as isUnderlined: any underline type other than none. */
    boolean isUnderline() {
        return this.underline != 0;
    }

    /** How a strikeout is drawn (DrawingML strike): 0 a single line, any other value a double line. */
    private int strikethroughStyle;

    void setStrikethroughStyle(int style) {
        this.strikethroughStyle = style;
    }

    /** The strikeout as a code: 0 none, 1 a single line, 2 a double line. */
    int getStrikeCode() {
        if (!this.strikeout) {
            return 0;
        }
        return this.strikethroughStyle == 0 ? 1 : 2;
    }

    /** 0 none, 1 superscript, 2 subscript. */
    int getScript() {
        return this.script;
    }

    /** The size as a height in twips (1/20 point), as the FONT record stores it. */
    short getHeight() {
        return (short) Math.round(this.size * 20);
    }

    void setStrikeout(boolean strikeout) {
        markSet(5);
        this.strikeout = strikeout;
    }

    void setSuperscript(boolean superscript) {
        markSet(6);
        if (superscript) {
            this.script = 1;
        } else if (this.script == 1) {
            this.script = 0;
        }
    }

    void setSubscript(boolean subscript) {
        markSet(6);
        if (subscript) {
            this.script = 2;
        } else if (this.script == 2) {
            this.script = 0;
        }
    }

    Color2 getColor() {
        return this.color;
    }

    void setColor(Color2 color) {
        markSet(7);
        this.color = color;
    }

    /** The font family code (0 any, 1 roman, 2 swiss, 3 modern, 4 script, 5 decorative). */
    void setFamily(int family) {
        markSet(8);
        this.family = family;
    }

    int getCharset() {
        return this.charset;
    }

    /** Position of the font in its owner's font table; -1 until it is added to one. */
    int getIndex() {
        return this.index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    boolean isSuperscript() {
        return this.script == 1;
    }

    boolean isSubscript() {
        return this.script == 2;
    }

    int getFamily() {
        return this.family;
    }

    void setCharset(int charset) {
        markSet(9);
        this.charset = charset & 0xFF;
    }

    /** Sets the size from a height in twips (1/20 point). */
    void setHeight(short twips) {
        markSet(1);
        this.size = (twips & 0xFFFF) / 20.0;
    }

    /**
     * The style bits font lookups take: 1 bold, 2 italic, 4 underline, 8 strikeout.
     */
    int getFontStyle() {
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

    /** The theme font scheme: 0 none, 1 major, 2 minor. */
    int getScheme() {
        return this.scheme;
    }

    /** Sets the scheme from its name: "Major" 1, "Minor" 2, anything else 0 (ignoring case). */
    void setScheme(String scheme) {
        if ("major".equalsIgnoreCase(scheme)) {
            this.scheme = 1;
        } else if ("minor".equalsIgnoreCase(scheme)) {
            this.scheme = 2;
        } else {
            this.scheme = 0;
        }
        markSet(11);
    }

    /** Sets the theme font scheme by its code (0 none, 1 major, 2 minor; other codes none). */
    void setScheme(int scheme) {
        this.scheme = scheme == 1 || scheme == 2 ? scheme : 0;
        markSet(11);
    }

    /**
     * Sets the font name and the theme scheme it comes from (0 none, 1 major, 2 minor); explicit
     * marks the scheme as set on this font, so writers store it.
     */
    void setFont(String fontName, boolean explicit, int scheme) {
        this.fontName = fontName;
        this.scheme = scheme;
        if (explicit) {
            markSet(11);
        }
    }

    /** Whether the attribute was set explicitly on this font (11: the scheme). */
    boolean isSet(int attribute) {
        return attribute >= 0 && attribute < 32 && (this.setAttributes & (1 << attribute)) != 0;
    }

    private void markSet(int attribute) {
        this.setAttributes |= 1 << attribute;
    }

    /** 0 none, 1 single, 2 double. */
    int getUnderline() {
        return this.underline;
    }

    /**
     * Takes over the properties other has set explicitly (a later run covering the same text),
     * keeping this font's other properties; other's explicit attributes count as set here too.
     */
    void merge(TextRun other) {
        if (other == null) {
            return;
        }
        int bits = other.setAttributes;
        if ((bits & (1 << 0)) != 0) {
            this.fontName = other.fontName;
        }
        if ((bits & (1 << 1)) != 0) {
            this.size = other.size;
        }
        if ((bits & (1 << 2)) != 0) {
            this.weight = other.weight;
        }
        if ((bits & (1 << 3)) != 0) {
            this.italic = other.italic;
        }
        if ((bits & (1 << 4)) != 0) {
            this.underline = other.underline;
        }
        if ((bits & (1 << 5)) != 0) {
            this.strikeout = other.strikeout;
        }
        if ((bits & (1 << 6)) != 0) {
            this.script = other.script;
        }
        if ((bits & (1 << 7)) != 0) {
            this.color = other.color;
            this.colorIndex = other.colorIndex;
        }
        if ((bits & (1 << 8)) != 0) {
            this.family = other.family;
        }
        if ((bits & (1 << 9)) != 0) {
            this.charset = other.charset;
        }
        if ((bits & (1 << 11)) != 0) {
            this.scheme = other.scheme;
        }
        this.setAttributes |= bits;
    }

    /** The role the font plays for its owner (CellValueFormat marks a chart text font with 10); 0 until set. */
    private int kind;

    /** Set when the font was taken from a font index the owner references (CellValueFormat's anchored font). */
    private boolean flag;

    int getKind() {
        return this.kind;
    }

    void setKind(int kind) {
        this.kind = kind;
    }

    boolean getFlag() {
        return this.flag;
    }

    void setFlag(boolean flag) {
        this.flag = flag;
    }

    /** The FONT record's palette colour index (icv; 0x7FFF = automatic), -1 when not read from one. */
    private int colorIndex = -1;

    /**
     * Alignment bits a run style applies to this font (TextStyle2 keeps the bits already present
     * and ORs them back after styling); 0 for none.
     */
    int alignment;

    int getAlignment() {
        return this.alignment;
    }

    int getColorIndex() {
        return this.colorIndex;
    }

    void setColorIndex(short colorIndex) {
        markSet(7);
        this.colorIndex = colorIndex & 0xFFFF;
    }

    /**
     * The index of the font's color in the palette of its workbook (the owner): the entry that
     * holds the color, put into the palette first when add is set, else the nearest entry. A font
     * without a color gives its color index, or 32767 (automatic) when it has none; so does a font
     * that no workbook owns. exact[0] tells whether the entry holds the color itself.
     */
    int resolveIndex(boolean add, boolean[] exact) {
        exact[0] = false;
        if (this.color == null || this.color.isEmpty() || !(this.owner instanceof Workbook2)) {
            return this.colorIndex != -1 ? this.colorIndex : 32767;
        }
        WorkbookPalette palette = ((Workbook2) this.owner).getPalette();
        int index = add ? palette.addColor(this.color) : palette.indexOf(this.color);
        if (index < 0) {
            return palette.indexOfNearest(this.color);
        }
        exact[0] = palette.indexOf(this.color) == index;
        return index;
    }

    /**
     * Takes the colour of a theme font reference's properties (FontInfo: the run of a DrawingML
     * fontRef), resolved in the document of the font's workbook; the colour stays when it cannot be
     * resolved (no workbook).
     */
    void applyProperties(ColorSpec props) {
        if (props == null || !(this.owner instanceof Workbook2)) {
            return;
        }
        Context2 context = ((Workbook2) this.owner).getContext();
        if (context != null) {
            this.setColor(props.resolveDefault(context));
        }
    }

    /**
     * Whether other draws the same: the same font name (ignoring case), size, weight, italic,
     * underline, strikeout, super/subscript, colour, family, charset and scheme.
     */
    boolean sameAs(TextRun other) {
        if (other == null) {
            return false;
        }
        if (this.fontName == null ? other.fontName != null : !this.fontName.equalsIgnoreCase(other.fontName)) {
            return false;
        }
        if (this.color == null ? other.color != null : !this.color.equals(other.color)) {
            return false;
        }
        return this.size == other.size && this.weight == other.weight && this.italic == other.italic
                && this.underline == other.underline && this.strikeout == other.strikeout
                && this.script == other.script && this.family == other.family
                && this.charset == other.charset && this.scheme == other.scheme;
    }

    /** The link of a chart text's font to its workbook font (CellValueFormat); null when the font is not linked. */
    private Anchor anchor;

    Anchor getAnchor() {
        return this.anchor;
    }

    void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    // ---- DrawingML run settings (a:rPr) the shape text layout reads (ScoreLayoutBuilder).

    /** The text's alpha, 0 (clear) to 255 (opaque). */
    private int alpha = 255;

    /** The caps mode: 0 none, 1 all caps, 2 small caps (the layout lower-cases it). */
    private int capsMode;

    /** The style code of the run (the preset text style the layout hands on to RunStyle). */
    private int styleCode;

    /** The variant: 1 small caps, 0 normal. */
    private int variant;

    /**
     * The character spacing of the run (DrawingML rPr spc: hundredths of a point added between
     * characters); 0 for normal spacing.
     */
    private int spacing;

    int getSpacing() {
        return this.spacing;
    }

    void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    int getAlpha() {
        return this.alpha;
    }

    void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    int getMode() {
        return this.capsMode;
    }

    void setMode(int capsMode) {
        this.capsMode = capsMode;
    }

    int getStyleCode() {
        return this.styleCode;
    }

    void setStyleCode(int styleCode) {
        this.styleCode = styleCode;
    }

    int getVariant() {
        return this.variant;
    }

    void setVariant(int variant) {
        this.variant = variant;
    }
}
