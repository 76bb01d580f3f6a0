package app.layout;

import app.core.Color2;

/**
 * The line (outline) format of a sheet's drawing object (SheetContext.getLine): its style (0
 * automatic, 1 none, 2 solid), dash, cap, join and compound codes, its width in points, its colour
 * and the colour's transparency (0 opaque .. 1 clear).
 */
class CellFormat6 {

    /** The object the line belongs to (its workbook resolves palette colours); null for a free-standing format. */
    private final SheetContext owner;

    /** The line colour as read (a workbook colour: RGB, palette or colour-table entry); null until read. */
    private SolidFill solidFill;

    CellFormat6() {
        this(null);
    }

    CellFormat6(SheetContext owner) {
        this.owner = owner;
    }

    /** The line colour as the reader sets it (color.setMode); the resolved colour is what getColor gives. */
    SolidFill getSolidFill() {
        if (this.solidFill == null) {
            this.solidFill = new SolidFill();
        }
        return this.solidFill;
    }

    /**
     * The properties set on this format (one bit per property: 0 width, 1 line style, 2 dash, 3 cap,
     * 4 join, 5 compound, 6 colour, 7 transparency); unset ones come from the theme or the defaults.
     */
    private int setMask;

    /** Whether property (see setMask) was set on this format. */
    boolean isSet(int property) {
        return (this.setMask & (1 << property)) != 0;
    }

    private int lineStyle;
    private int dashStyle;
    private int capStyle;
    private int joinStyle;
    private int compoundStyle;
    private double width = 0.75;
    private Color2 color = Color2.BLACK;
    private double transparency;

    /** Whether a line is drawn (style not "none"). */
    boolean hasLine() {
        return this.lineStyle != 1;
    }

    void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
        this.setMask |= 1 << 1;
    }

    int getDashStyle() {
        return this.dashStyle;
    }

    void setDashType(int dashStyle) {
        this.dashStyle = dashStyle;
        this.setMask |= 1 << 2;
    }

    int getCapStyle() {
        return this.capStyle;
    }

    void setCapStyle(int capStyle) {
        this.capStyle = capStyle;
        this.setMask |= 1 << 3;
    }

    int getJoinStyle() {
        return this.joinStyle;
    }

    void setJoinStyle(int joinStyle) {
        this.joinStyle = joinStyle;
        this.setMask |= 1 << 4;
    }

    int getCompoundStyle() {
        return this.compoundStyle;
    }

    void setCompoundStyle(int compoundStyle) {
        this.compoundStyle = compoundStyle;
        this.setMask |= 1 << 5;
    }

    /** The width in points. */
    double getWidth() {
        return this.width;
    }

    void setWidth(double width) {
        this.width = width;
        this.setMask |= 1 << 0;
    }

    /** The line colour: the colour read into getSolidFill (resolved in the owner's workbook) when one was read, else the colour set. */
    Color2 getColor() {
        if (this.solidFill != null && this.solidFill.color.getType() > 1) {
            this.solidFill.context = this.owner == null ? null : this.owner.getContext();
            return this.solidFill.resolveColor();
        }
        return this.color;
    }

    void setColor(Color2 color) {
        this.color = color;
        this.setMask |= 1 << 6;
    }

    /** The arrow heads at the line's start and end: type (0 none, 1..5 the head kinds), width and length codes (0 narrow/short .. 2 wide/long, 1 medium). */
    private int startArrowType;
    private int startArrowWidth = 1;
    private int startArrowLength = 1;
    private int endArrowType;
    private int endArrowWidth = 1;
    private int endArrowLength = 1;

    int getStartArrowType() {
        return this.startArrowType;
    }

    int getStartArrowWidth() {
        return this.startArrowWidth;
    }

    int getStartArrowLength() {
        return this.startArrowLength;
    }

    void setStartArrow(int type, int width, int length) {
        this.startArrowType = type;
        this.startArrowWidth = width;
        this.startArrowLength = length;
    }

    int getEndArrowType() {
        return this.endArrowType;
    }

    int getEndArrowWidth() {
        return this.endArrowWidth;
    }

    int getEndArrowLength() {
        return this.endArrowLength;
    }

    void setStartArrowType(int type) {
        this.startArrowType = type;
    }

    void setStartArrowWidth(int width) {
        this.startArrowWidth = width;
    }

    void setStartArrowLength(int length) {
        this.startArrowLength = length;
    }

    void setEndArrowType(int type) {
        this.endArrowType = type;
    }

    void setEndArrowWidth(int width) {
        this.endArrowWidth = width;
    }

    void setEndArrowLength(int length) {
        this.endArrowLength = length;
    }

    void setEndArrow(int type, int width, int length) {
        this.endArrowType = type;
        this.endArrowWidth = width;
        this.endArrowLength = length;
    }

    double getTransparency() {
        return this.transparency;
    }

    void setTransparency(double transparency) {
        this.transparency = transparency;
        this.setMask |= 1 << 7;
    }
}
