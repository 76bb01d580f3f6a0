/*
 * Maps a cell-settings interface onto the numbered properties of a ShapeBase: each getter reads
 * one key and unboxes it, and each setter writes one key. Integer slots are scaled into doubles,
 * by 65536 for 16.16 fixed-point fractions and by 12700 for lengths in points, and setters convert
 * back through CoordinateCodec. Some keys serve more than one member, key 897 above all, which
 * holds the name, the label and a marker string. Two helper accessors are created on first request
 * and then reused.
 */
package app.layout2;

import app.core.CoordinateCodec;

final class StyleSettings2 extends AbstractCellSettings {
    private DocumentPropertyAccessor borderStyle;
    private PropertyAccessor2 cellSettings;

    StyleSettings2(ShapeBase owner) {
        super();
        // Stores the shape in the inherited owner field, which every accessor reads and writes.
        this.owner = owner;
    }

    private void setCodeValue(int key, int value) {
        // A negative value means unset: it is replaced by the key's default, so setUpper(-1)
        // writes the default of key 4128 instead of -1.
        this.owner.setProperty(key, value < 0 ? (Integer) this.owner.getDefaultValue(key) : value);
    }

    @Override
    public final double getAlpha() {
        // Key 264 holds a 16.16 fraction; 32768 becomes 0.5 before MathUtil2.fractionToUnit
        // converts it.
        return MathUtil2.fractionToUnit(((Integer) this.owner.getPropertyValue(264)) / 65536.0);
    }

    @Override
    final void setAlpha(double value, boolean flag) {
        ShapeBase owner = this.owner;
        // The value is passed through PageSizing.checkShapeLimit as a width, with the caller's
        // flag, and the result is stored in key 4131.
        owner.setProperty(4131, PageSizing.checkShapeLimit(owner, value, flag, "width"));
    }

    @Override
    public final double getContrast() {
        // Stored as a 16.16 fraction: 98304 reads as 1.5.
        return ((Integer) this.owner.getPropertyValue(257)) / 65536.0;
    }

    @Override
    public final double getDepth() {
        return ((Integer) this.owner.getPropertyValue(258)) / 65536.0;
    }

    public final double getFraction() {
        return ((Integer) this.owner.getPropertyValue(259)) / 65536.0;
    }

    public final void setEnabledFlag(boolean enabled) {
        // Setting writes the two-quote marker into key 897; clearing removes that key only while
        // it still holds exactly the marker, so a name or label written there by setLabel is left
        // alone.
        if (enabled) {
            this.owner.setProperty(897, "\"\"");
        } else if ("\"\"".equals((String) this.owner.getPropertyObject(897))) {
            this.owner.clearProperty(897);
        }
    }

    @Override
    public final double getGamma() {
        return ((Integer) this.owner.getPropertyValue(256)) / 65536.0;
    }

    /**
     * A plain shape keeps no border spec in its attributes (as ShapeElement).
     */
    @Override
    final BorderSpec getBorder() {
        return null;
    }

    @Override
    public final boolean isHidden() {
        return (Boolean) this.owner.getPropertyValue(700);
    }

    @Override
    final int getRowIndex() {
        return (Integer) this.owner.getPropertyValue(4126);
    }

    @Override
    public final boolean isLocked() {
        return (Boolean) this.owner.getPropertyValue(190);
    }

    @Override
    final int getColumnIndex() {
        return (Integer) this.owner.getPropertyValue(4125);
    }

    @Override
    public final int getOrientation() {
        return (Integer) this.owner.getPropertyValue(4096);
    }

    @Override
    final int getStartIndex() {
        return (Integer) this.owner.getPropertyValue(4128);
    }

    @Override
    public final boolean isWrapped() {
        return (Boolean) this.owner.getPropertyValue(317);
    }

    @Override
    final int getEndIndex() {
        return (Integer) this.owner.getPropertyValue(4127);
    }

    @Override
    final boolean isBold() {
        return (Boolean) this.owner.getPropertyObject(958);
    }

    @Override
    final int getFontSize() {
        return (Integer) this.owner.getPropertyValue(135);
    }

    @Override
    public final double getWidth() {
        // Lengths are stored as whole units at 12700 per point: 25400 reads as 2.0 points.
        return ((Integer) this.owner.getPropertyValue(132)) / 12700.0;
    }

    @Override
    public final boolean isMerged() {
        // True only while key 897 holds the marker setEnabledFlag writes; getName and setLabel
        // share the key, so setting any other label turns this off.
        return "\"\"".equals((String) this.owner.getPropertyObject(897));
    }

    @Override
    public final double getHeightRatio() {
        return ((Integer) this.owner.getPropertyValue(129)) / 12700.0;
    }

    @Override
    public final double getScaleX() {
        return ((Integer) this.owner.getPropertyValue(131)) / 12700.0;
    }

    @Override
    public final double getScaleY() {
        return ((Integer) this.owner.getPropertyValue(130)) / 12700.0;
    }

    public final int getPrecision() {
        return (Integer) this.owner.getPropertyValue(136);
    }

    @Override
    public final String getFormula() {
        return (String) this.owner.getPropertyObject(896);
    }

    @Override
    public final DocumentPropertyAccessor getFont() {
        // No accessor for shapes without the special code; for shapes with it, one is built on the
        // first call and returned from then on.
        if (!this.owner.isSpecialCode()) {
            return null;
        } else {
            if (this.borderStyle == null) {
                this.borderStyle = new DocumentPropertyAccessor(this.owner);
            }

            return this.borderStyle;
        }
    }

    @Override
    public final double getMinimum() {
        return ((Integer) this.owner.getPropertyValue(4)) / 65536.0;
    }

    @Override
    public final boolean isCentered() {
        return (Boolean) this.owner.getPropertyValue(574);
    }

    @Override
    public final int getLevel() {
        return (Integer) this.owner.getPropertyObject(4155);
    }

    @Override
    public final int getCount() {
        return (Integer) this.owner.getPropertyValue(133);
    }

    @Override
    public final PropertyAccessor2 getColor() {
        // Unlike getFont, this one is always returned, built once on the first call.
        if (this.cellSettings == null) {
            this.cellSettings = new PropertyAccessor2(this.owner);
        }

        return this.cellSettings;
    }

    @Override
    public final String getLabel() {
        return (String) this.owner.getPropertyObject(4157);
    }

    @Override
    public final boolean isVisible() {
        return (Boolean) this.owner.getPropertyValue(948);
    }

    @Override
    public final boolean isEditable() {
        // The answer depends on both the shape type (key 4155, via getLevel) and the flag in key
        // 241, combined by ValueFormatter.resolveFlag.
        return ValueFormatter.resolveFlag(this.getLevel(), (Boolean) this.owner.getPropertyValue(241));
    }

    @Override
    public final void setLabel(String label) {
        this.owner.setProperty(897, label);
    }

    @Override
    final void setVisible(boolean visible) {
        // Writes key 120 on this shape; isSelected reads the same key from the root shape.
        this.owner.setProperty(120, visible);
    }

    public final void setWidth(double value) {
        // The offset from MathUtil2.toSignedOffset is stored as 16.16 fixed point in key 265,
        // which getValue reads back through MathUtil2.fromSignedOffset.
        this.owner.setProperty(265, CoordinateCodec.toFixed(MathUtil2.toSignedOffset(value)));
    }

    public final void setHeight(double value) {
        // Key 264 is the key getAlpha reads through fractionToUnit; here the value goes through
        // percentToFactor first.
        this.owner.setProperty(264, CoordinateCodec.toFixed(MathUtil2.percentToFactor(value)));
    }

    public final void setWrapped(boolean wrapped) {
        this.owner.setProperty(190, wrapped);
    }

    @Override
    public final void setLevel(int level) {
        // The shape type (4155), which getLevel reads; 4096 holds the flip flags.
        this.owner.setProperty(4155, level);
    }

    @Override
    public final void setMinimum(double value) {
        // Rounded by CoordinateCodec.toRounded into key 132, which getWidth divides by 12700.
        this.owner.setProperty(132, CoordinateCodec.toRounded(value));
    }

    @Override
    public final void setMaximum(double value) {
        this.owner.setProperty(129, CoordinateCodec.toRounded(value));
    }

    @Override
    public final void setScaleX(double value) {
        this.owner.setProperty(131, CoordinateCodec.toRounded(value));
    }

    @Override
    public final void setScaleY(double value) {
        this.owner.setProperty(130, CoordinateCodec.toRounded(value));
    }

    public final void setPrecision(int precision) {
        this.owner.setProperty(136, precision);
    }

    @Override
    public final void setFormulaText(String text) {
        this.owner.setProperty(896, text);
    }

    @Override
    public final void setFraction(double value) {
        // Key 4 is the 16.16 slot getMinimum reads.
        this.owner.setProperty(4, CoordinateCodec.toFixed(value));
    }

    @Override
    public final void setOrientation(int orientation) {
        this.owner.setProperty(133, orientation);
    }

    @Override
    final void setStartIndex(int index) {
        this.owner.setProperty(4126, index);
    }

    @Override
    final void setEndIndex(int index) {
        this.owner.setProperty(4125, index);
    }

    @Override
    public final String getName() {
        return (String) this.owner.getPropertyObject(897);
    }

    @Override
    public final void setRowIndex(int index) {
        this.owner.setProperty(135, index);
    }

    @Override
    final boolean isSelected() {
        // Read from the root shape, so every shape in one tree gives the same answer.
        return (Boolean) this.owner.getRootShape().getPropertyValue(120);
    }

    @Override
    final void setUpper(int value) {
        // Negative values fall back to the key's default (see setCodeValue); key 4128 is the one
        // getStartIndex reads.
        this.setCodeValue(4128, value);
    }

    @Override
    public final boolean isEnabled() {
        return (Boolean) this.owner.getPropertyValue(318);
    }

    @Override
    final void setLower(int value) {
        // As setUpper, for key 4127, which getEndIndex reads.
        this.setCodeValue(4127, value);
    }

    @Override
    public final double getValue() {
        // The 16.16 value in key 265 is turned back into a signed offset by
        // MathUtil2.fromSignedOffset.
        return MathUtil2.fromSignedOffset(((Integer) this.owner.getPropertyValue(265)) / 65536.0);
    }

    @Override
    final void setValueWithFlag(double value, boolean flag) {
        ShapeBase owner = this.owner;
        // As setAlpha, but checked as a height and stored in key 4132.
        owner.setProperty(4132, PageSizing.checkShapeLimit(owner, value, flag, "height"));
    }

    @Override
    public final double getMaximum() {
        // The same key setMaximum writes, in points.
        return ((Integer) this.owner.getPropertyValue(129)) / 12700.0;
    }

    @Override
    public final int getStyleIndex() {
        // The text anchor, the key getFontSize reads.
        return this.getFontSize();
    }

    @Override
    public final void setColumnIndex(int index) {
        // The x origin (4125), the key getColumnIndex reads.
        this.owner.setProperty(4125, index);
    }

    @Override
    public final void setGamma(double gamma) {
        // Same 16-bit fraction scale getGamma reads.
        this.owner.setProperty(256, CoordinateCodec.toFixed(gamma));
    }

    @Override
    public final void setContrast(double contrast) {
        this.owner.setProperty(257, CoordinateCodec.toFixed(contrast));
    }

    @Override
    public final void setDepth(double depth) {
        this.owner.setProperty(258, CoordinateCodec.toFixed(depth));
    }

    @Override
    public final void setEditable(boolean editable) {
        // The flag isEditable resolves.
        this.owner.setProperty(241, editable);
    }

    @Override
    public final void setHidden(boolean hidden) {
        // The key isHidden reads.
        this.owner.setProperty(700, hidden);
    }
}
