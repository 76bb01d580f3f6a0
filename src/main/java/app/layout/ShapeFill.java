package app.layout;

import app.core.Color2;

/**
 * The fill of a sheet's drawing object as the shape layout reads it (SheetContext.getFill): its
 * type -- 0 automatic, 1 none, 2 solid, 3 gradient, 4 picture or texture, 5 pattern, 6 the fill of
 * the group the object lies in -- the solid colour with its transparency (0 opaque .. 1 clear),
 * the picture, the gradient, the two colours of a pattern and the pattern type.
 */
class ShapeFill {

    /** The pattern of a pattern fill as read: its type and its foreground and background colours (workbook colours). */
    static final class Pattern {
        private int patternType;
        final ColorSpec foreground = new ColorSpec(false);
        final ColorSpec background = new ColorSpec(false);

        int getPatternType() {
            return this.patternType;
        }

        void setPatternType(int patternType) {
            this.patternType = patternType;
        }
    }

    /** The object the fill belongs to (its workbook resolves palette colours); null for a free-standing fill. */
    private final SheetContext owner;
    private SolidFill solidFill;
    private Pattern pattern;

    ShapeFill() {
        this(null);
    }

    ShapeFill(SheetContext owner) {
        this.owner = owner;
    }

    /** The solid colour as the reader sets it (color.setMode); getColor gives it resolved. */
    SolidFill getSolidFill() {
        if (this.solidFill == null) {
            this.solidFill = new SolidFill();
        }
        return this.solidFill;
    }

    /** The pattern as the reader sets it; getFormatRef and getFlags give its colours and type. */
    Pattern getPattern() {
        if (this.pattern == null) {
            this.pattern = new Pattern();
        }
        return this.pattern;
    }

    private Context2 context() {
        return this.owner == null ? null : this.owner.getContext();
    }

    private int type;
    private Color2 color = Color2.WHITE;
    private double transparency;
    private final LineFormat image = new LineFormat();
    private final ShapeGradient gradient = new ShapeGradient();
    private final GradientPair patternColors = new GradientPair();
    private int patternType;

    int getType() {
        return this.type;
    }

    void setFillType(int type) {
        this.type = type;
    }

    /** The solid colour: the colour read into getSolidFill (resolved in the owner's workbook) when one was read, else the colour set. */
    Color2 getColor() {
        if (this.solidFill != null && this.solidFill.color.getType() > 1) {
            this.solidFill.context = this.context();
            return this.solidFill.resolveColor();
        }
        return this.color;
    }

    void setColor(Color2 color) {
        this.color = color;
    }

    /** The solid colour's transparency, 0 (opaque) to 1 (clear). */
    double getTransparency() {
        return this.transparency;
    }

    void setTransparency(double transparency) {
        this.transparency = transparency;
    }

    /** The picture of a picture or texture fill (type 4). */
    LineFormat getImage() {
        return this.image;
    }

    /** The gradient of a gradient fill (type 3). */
    ShapeGradient getGradient() {
        return this.gradient;
    }

    /** The foreground (start) and background (end) colours of a pattern fill (type 5): those read into getPattern, resolved, when read. */
    GradientPair getFormatRef() {
        if (this.pattern != null) {
            Context2 ctx = this.context();
            // Palette and colour-table entries need the workbook; without one only plain RGB resolves.
            if (this.pattern.foreground.getType() > 1 && (ctx != null || this.pattern.foreground.getType() == 2)) {
                this.patternColors.setStart(this.pattern.foreground.resolveDefault(ctx));
            }
            if (this.pattern.background.getType() > 1 && (ctx != null || this.pattern.background.getType() == 2)) {
                this.patternColors.setEnd(this.pattern.background.resolveDefault(ctx));
            }
        }
        return this.patternColors;
    }

    /** The pattern type of a pattern fill (the code ScoreLayoutBuilder.mapFontCode maps to a hatch style). */
    int getFlags() {
        return this.pattern != null ? this.pattern.getPatternType() : this.patternType;
    }

    void setPatternType(int patternType) {
        this.patternType = patternType;
    }
}
