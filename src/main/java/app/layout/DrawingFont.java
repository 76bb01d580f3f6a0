package app.layout;

/**
 * A font to draw text with: a family name, an em size and style bits (1 bold, 2 italic,
 * 4 underline, 8 strikeout). The unit says what the size is measured in; 3 means points, the
 * default.
 */
public class DrawingFont implements ImageAccess {

    public static final int BOLD = 1;

    public static final int ITALIC = 2;

    public static final int UNDERLINE = 4;

    public static final int STRIKEOUT = 8;

    /**
     * Unit code for sizes given in points.
     */
    public static final int UNIT_POINT = 3;

    private final String name;

    private final float size;

    private final int style;

    private final int unit;

    private final byte charSet;

    private final boolean vertical;

    public DrawingFont(String name, float size) {
        this(name, size, 0);
    }

    public DrawingFont(String name, float size, int style) {
        this(name, size, style, UNIT_POINT, (byte) 1, false);
    }

    public DrawingFont(FontFamily family, float size, int style) {
        this(family.getName(), size, style);
    }

    /**
     * charSet is the GDI character set (1 for the default one); vertical marks a font for
     * vertical text.
     */
    public DrawingFont(String name, float size, int style, int unit, byte charSet, boolean vertical) {
        this.name = name;
        this.size = size;
        this.style = style;
        this.unit = unit;
        this.charSet = charSet;
        this.vertical = vertical;
    }

    public String getName() {
        return name;
    }

    public float getSize() {
        return size;
    }

    public FontFamily getFamily() {
        return new FontFamily(name);
    }

    public int getStyle() {
        return style;
    }

    public int getUnit() {
        return unit;
    }

    public byte getCharSet() {
        return charSet;
    }

    public boolean isVertical() {
        return vertical;
    }

    public boolean isBold() {
        return (style & BOLD) != 0;
    }

    public boolean isItalic() {
        return (style & ITALIC) != 0;
    }

    public boolean isUnderline() {
        return (style & UNDERLINE) != 0;
    }

    public boolean isStrikeout() {
        return (style & STRIKEOUT) != 0;
    }

    @Override
    public String toString() {
        return name + " " + size;
    }
}
