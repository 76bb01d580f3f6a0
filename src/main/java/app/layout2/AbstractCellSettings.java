package app.layout2;

import app.core.CoordinateCodec;
import app.core.StringUtils3;

/**
 * The owner must be set before setOptionalFormula is called.
 */
abstract class AbstractCellSettings {
    protected ShapeBase owner;

    abstract BorderSpec getBorder();

    public abstract int getStyleIndex();

    public abstract String getName();

    public abstract int getLevel();

    public abstract void setLevel(int level);

    abstract boolean isVisible();

    abstract void setVisible(boolean visible);

    public abstract boolean isLocked();

    abstract int getRowIndex();

    public abstract void setRowIndex(int index);

    public abstract boolean isMerged();

    public abstract void setEnabledFlag(boolean enabled);

    abstract int getColumnIndex();

    public abstract void setColumnIndex(int index);

    abstract int getStartIndex();

    abstract void setStartIndex(int startIndex);

    abstract int getEndIndex();

    abstract void setEndIndex(int endIndex);

    public abstract String getFormula();

    abstract boolean isSelected();

    public abstract boolean isEnabled();

    public abstract boolean isHidden();

    public abstract void setHidden(boolean hidden);

    public abstract double getWidth();

    public abstract double getHeightRatio();

    public abstract int getCount();

    abstract void setOrientation(int orientation);

    abstract boolean isBold();

    public abstract double getDepth();

    public abstract PropertyAccessor2 getColor();

    abstract void setUpper(int value);

    public abstract boolean isCentered();

    abstract void setLower(int value);

    public abstract boolean isWrapped();

    public abstract double getScaleX();

    public abstract void setScaleX(double value);

    public abstract double getScaleY();

    public abstract void setScaleY(double value);

    public abstract double getGamma();

    abstract int getFontSize();

    public abstract double getAlpha();

    abstract void setAlpha(double alpha, boolean secondaryAlpha);

    abstract int getOrientation();

    public abstract DocumentPropertyAccessor getFont();

    public abstract double getMinimum();

    /**
     * Splits the long into halves. The low 32 bits go to setLower and the high 32 bits, shifted
     * without sign extension, go to setUpper. For 0x0000000500000003L, lower is 3 and upper is 5.
     */
    final void setPackedValue(long value) {
        setLower((int)value);
        setUpper((int)(value >>> 32));
    }

    public abstract void setMinimum(double minimum);

    public abstract double getMaximum();

    public abstract void setMaximum(double maximum);

    public abstract String getLabel();

    public abstract void setLabel(String text);

    public abstract void setContrast(double contrast);

    public abstract void setGamma(double gamma);

    public abstract void setDepth(double depth);

    public abstract double getValue();

    abstract void setValueWithFlag(double value, boolean preserveOriginal);

    public abstract boolean isEditable();

    public abstract void setEditable(boolean editable);

    public abstract double getContrast();

    /** Writes the rotation (property 4). */
    abstract void setFraction(double value);

    /** Writes the title (property 896). */
    abstract void setFormulaText(String value);

    /** The width of the coordinate space (VML coordsize, property 4127). */
    final int getCoordWidth() {
        return getEndIndex();
    }

    /** The height of the coordinate space (VML coordsize, property 4128). */
    final int getCoordHeight() {
        return getStartIndex();
    }

    final void setCoordWidth(int value) {
        setLower(value);
    }

    final void setCoordHeight(int value) {
        setUpper(value);
    }

    /** Width in the low 32 bits, height in the high 32 bits (see setPackedValue). */
    final void setCoordSize(long value) {
        setPackedValue(value);
    }

    /** The x of the coordinate origin (VML coordorigin, property 4125). */
    final int getOriginX() {
        return getColumnIndex();
    }

    /** The y of the coordinate origin (VML coordorigin, property 4126). */
    final int getOriginY() {
        return getRowIndex();
    }

    final void setOriginX(int value) {
        setEndIndex(value);
    }

    final void setOriginY(int value) {
        setStartIndex(value);
    }

    /** Whether the shape is anchored to a position of its own rather than plain (ShapeArranger.isPlainShape); not unless set. */
    private boolean anchored;

    final boolean isAnchored() {
        return anchored;
    }

    /** The rotation in degrees (property 4). */
    final double getRotation() {
        return getMinimum();
    }

    final void setRotation(double value) {
        setFraction(value);
    }

    /** Sets the width in points (property 4131), limited unless the flag allows any size. */
    final void setWidth(double value, boolean unlimited) {
        setAlpha(value, unlimited);
    }

    /** Sets the height in points (property 4132), limited unless the flag allows any size. */
    final void setHeight(double value, boolean unlimited) {
        setValueWithFlag(value, unlimited);
    }

    /** The shape type code (spt). */
    final int getShapeCode() {
        return getLevel();
    }

    /** The shape name (property 897). */
    final void setName(String value) {
        setLabel(value);
    }

    /** The title (property 896). */
    final String getTagName() {
        return getFormula();
    }

    final void setTagName(String value) {
        setFormulaText(value);
    }

    /** The alternative text of the shape (property 4157). */
    final String getText() {
        return getLabel();
    }

    /** Sets the alternative text of the shape (property 4157, read back by getText). */
    final void setText(String value) {
        this.owner.setProperty(4157, value);
    }

    /** The z-order of the shape (VML z-index, property 4154). */
    final int getZOrder() {
        return (Integer) this.owner.getPropertyValue(4154);
    }

    final void setZOrder(int value) {
        this.owner.setProperty(4154, value);
    }

    /** Whether the shape is a horizontal rule (VML o:hr, property 948). */
    final boolean isHorizontalRule() {
        return (Boolean) this.owner.getPropertyValue(948);
    }

    /** Whether the aspect ratio is locked (VML o:lock aspectratio, property 120). */
    final boolean isAspectRatioLocked() {
        return (Boolean) this.owner.getPropertyValue(120);
    }

    /** Whether the shape is WordArt: its text path is on (property 241, resolved for the shape type). */
    final boolean isWordArt() {
        return isEditable();
    }

    /** A raw stored property, or null when it is not set locally. */
    final Object getAttribute(int key) {
        return this.owner.getPropertyObject(key);
    }

    final void setAttr(int key, Object value) {
        this.owner.setProperty(key, value);
    }

    final void removeAttribute(int key) {
        this.owner.clearProperty(key);
    }

    /** The number of text columns of a text box (property 136). */
    int getPrecision() {
        return (Integer) this.owner.getPropertyValue(136);
    }

    void setPrecision(int count) {
        this.owner.setProperty(136, count);
    }

    /** Whether the text box reads right to left (property 190). */
    void setWrapped(boolean value) {
        this.owner.setProperty(190, value);
    }

    /** The picture crop from the top edge as a fraction (cropFromTop, property 256). */
    final double getCropTop() {
        return ((Integer) this.owner.getPropertyValue(256)) / 65536.0;
    }

    /** The picture crop from the bottom edge (cropFromBottom, property 257). */
    final double getCropBottom() {
        return ((Integer) this.owner.getPropertyValue(257)) / 65536.0;
    }

    /** The picture crop from the left edge (cropFromLeft, property 258). */
    final double getCropLeft() {
        return ((Integer) this.owner.getPropertyValue(258)) / 65536.0;
    }

    /** The picture crop from the right edge (cropFromRight, property 259). */
    final double getCropRight() {
        return ((Integer) this.owner.getPropertyValue(259)) / 65536.0;
    }

    /** The picture contrast, 0 to 1 (property 264, read back by getAlpha). */
    final void setOpacity(double value) {
        this.owner.setProperty(264, CoordinateCodec.toFixed(MathUtil2.percentToFactor(value)));
    }

    /** The picture brightness, 0 to 1 (property 265, read back by getValue). */
    final void setTransparency(double value) {
        this.owner.setProperty(265, CoordinateCodec.toFixed(MathUtil2.toSignedOffset(value)));
    }

    /**
     * A null or empty formula removes property 898 instead of storing it.
     */
    void setOptionalFormula(String formula) {
        if (StringUtils3.isNotEmpty(formula)) {
            this.owner.setProperty(898, formula);
        } else {
            this.owner.clearProperty(898);
        }
    }
}
