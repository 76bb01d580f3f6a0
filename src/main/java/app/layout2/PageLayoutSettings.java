/*
 * Holds eight double values, four ClockTime values, a column count and two flags, ranked 7 as a
 * LayoutKey. getPeer returns a shallow clone. equals and hashCode build on the LayoutKey versions.
 * They cover the doubles and ClockTimes, equals also compares columns and enabled, and neither
 * looks at the scaled flag. hasNonZeroValue checks the doubles and the ClockTime minutes together.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.ObjectUtils;

class PageLayoutSettings extends LayoutKey implements Cloneable
{
    private double width;
    private double height;
    private double top;
    private double bottom;
    private ClockTime skew;
    private int columns;
    private ClockTime rotation;
    private ClockTime offset;
    private double scaleX;
    private double scaleY;
    private boolean enabled;
    private double left;
    private double right;
    private ClockTime limit;
    /** True for a copy sized to the font (see TextEffectApplier.prepareInnerShadow). */
    private boolean scaled;
    
    /**
     * Because scaleX, scaleY, left and right start at 1.0, a new instance already makes
     * hasNonZeroValue return true.
     */
    public PageLayoutSettings() {
        this.skew = new ClockTime();
        this.columns = 7;
        this.rotation = new ClockTime();
        this.offset = new ClockTime();
        this.scaleX = 1.0;
        this.scaleY = 1.0;
        this.enabled = true;
        this.left = 1.0;
        this.right = 1.0;
        this.limit = new ClockTime(5400000.0);
    }
    
    private Object shallowCopy() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
    
    final double getLeft() {
        return this.left;
    }
    
    final double getTop() {
        return this.top;
    }
    
    final double getScaleY() {
        return this.scaleY;
    }
    
    final double getScaleX() {
        return this.scaleX;
    }
    
    final ClockTime getOffset() {
        return this.offset;
    }
    
    final ClockTime getRotation() {
        return this.rotation;
    }
    
    final double getHeight() {
        return this.height;
    }
    
    final ClockTime getSkewRef() {
        return this.skew;
    }
    
    final double getWidth() {
        return this.width;
    }
    
    @Override
    final int getRank() {
        return 7;
    }
    
    @Override
    final LayoutKey getPeer() {
        // The copy's ClockTime fields refer to the same objects as the original's; the setters
        // replace a reference without touching the other instance.
        return (PageLayoutSettings)this.shallowCopy();
    }
    
    final int getColumns() {
        return this.columns;
    }
    
    @Override
    public boolean equals(final Object o) {
        // The cast below runs only after super.equals has accepted o.
        if (!super.equals(o)) {
            return false;
        }
        final PageLayoutSettings other = (PageLayoutSettings)o;
        // Doubles compare through MathUtil.areEqual and ClockTimes through equalsNullSafe; scaled
        // is not compared, so a font-sized copy equals its source when everything else matches.
        return other.enabled == this.enabled && other.columns == this.columns && MathUtil.areEqual(other.width, this.width) && MathUtil.areEqual(other.height, this.height) && MathUtil.areEqual(other.scaleX, this.scaleX) && MathUtil.areEqual(other.scaleY, this.scaleY) && MathUtil.areEqual(other.top, this.top) && MathUtil.areEqual(other.left, this.left) && MathUtil.areEqual(other.right, this.right) && MathUtil.areEqual(other.bottom, this.bottom) && ObjectUtils.equalsNullSafe(other.skew, this.skew) && ObjectUtils.equalsNullSafe(other.limit, this.limit) && ObjectUtils.equalsNullSafe(other.rotation, this.rotation) && ObjectUtils.equalsNullSafe(other.offset, this.offset);
    }
    
    /**
     * Passes twelve values to MathUtil.anyNonZero: the eight doubles and each ClockTime's
     * getMinutes(); columns, enabled and scaled are not among them.
     */
    final boolean hasNonZeroValue() {
        return MathUtil.anyNonZero(this.width, this.skew.getMinutes(), this.height, this.rotation.getMinutes(), this.offset.getMinutes(), this.scaleX, this.scaleY, this.top, this.left, this.right, this.bottom, this.limit.getMinutes());
    }
    
    /**
     * Hashes the raw ClockTime values, while hasNonZeroValue reads getMinutes(). The enabled and
     * columns fields do not affect the hash.
     */
    @Override
    public int hashCode() {
        return super.hashCode() ^ NumberFormatter.hashOf(this.width) ^ NumberFormatter.hashOf(this.skew.getMillis()) ^ NumberFormatter.hashOf(this.height) ^ NumberFormatter.hashOf(this.rotation.getMillis()) ^ NumberFormatter.hashOf(this.offset.getMillis()) ^ NumberFormatter.hashOf(this.scaleX) ^ NumberFormatter.hashOf(this.scaleY) ^ NumberFormatter.hashOf(this.top) ^ NumberFormatter.hashOf(this.left) ^ NumberFormatter.hashOf(this.right) ^ NumberFormatter.hashOf(this.bottom) ^ NumberFormatter.hashOf(this.limit.getMillis());
    }
    
    final void setColumns(final int columns) {
        this.columns = columns;
    }
    
    final void setLimit(final ClockTime limit) {
        this.limit = limit;
    }
    
    final void setOffset(final ClockTime offset) {
        this.offset = offset;
    }
    
    final void setRotation(final ClockTime rotation) {
        this.rotation = rotation;
    }
    
    final void setSkew(final ClockTime skew) {
        this.skew = skew;
    }
    
    final void setBottom(final double bottom) {
        this.bottom = bottom;
    }
    
    final void setRight(final double right) {
        this.right = right;
    }
    
    final void setLeft(final double left) {
        this.left = left;
    }
    
    final void setTop(final double top) {
        this.top = top;
    }
    
    final void setScaleY(final double scaleY) {
        this.scaleY = scaleY;
    }
    
    final void setScaleX(final double scaleX) {
        this.scaleX = scaleX;
    }
    
    final void setHeight(final double height) {
        this.height = height;
    }
    
    final void setWidth(final double width) {
        this.width = width;
    }
    
    final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * No method of this class reads scaled, and getPeer's clone carries it over to the copy.
     */
    final void setScaled(final boolean scaled) {
        this.scaled = scaled;
    }
    
    final boolean isEnabled() {
        return this.enabled;
    }
    
    final ClockTime getLimit() {
        return this.limit;
    }
    
    final double getBottom() {
        return this.bottom;
    }
    
    final double getRight() {
        return this.right;
    }
}
