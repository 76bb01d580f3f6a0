/*
 * Holds a mutable drawing state: fill and stroke paints and gradients, stroke width, opacity, dash
 * offset, a line cap and a visibility flag, plus the items kept by ListHolder. copy deep-copies
 * the four reference fields and passes the items through copyOfItems. equals and hashCode compare
 * the numeric fields, paints and gradients, but leave out visible and the items.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.ObjectUtils;

final class GraphicsState3 extends ListHolder implements Cloneable {
    private Dimensions fillPaint;
    private Dimensions strokePaint;
    private Color3 fillGradient;
    private Color3 strokeGradient;
    private double strokeWidth;
    private double opacity;
    private double dashOffset;
    private int lineCap;
    private boolean visible;

    GraphicsState3() {
        this(false);
    }

    GraphicsState3(boolean visibility) {
        // New states start with line cap 7 and with zero width, opacity and dash offset.
        lineCap = 7;
        visible = visibility;
    }

    /**
     * Wraps Object.clone, which copies every field shallowly; the checked exception becomes
     * IllegalStateException, since the class implements Cloneable.
     */
    private Object cloneSelf() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    final void setStrokeWidth(double value) {
        strokeWidth = value;
    }

    final void setLineCap(int value) {
        lineCap = value;
    }

    final void setStrokeGradient(Color3 value) {
        strokeGradient = value;
    }

    final void setFillGradient(Color3 value) {
        fillGradient = value;
    }

    final double getStrokeWidth() {
        return strokeWidth;
    }

    final void setOpacity(double value) {
        opacity = value;
    }

    final void setDashOffset(double value) {
        dashOffset = value;
    }

    final void setStrokePaint(Dimensions paint) {
        strokePaint = paint;
    }

    final void setFillPaint(Dimensions paint) {
        fillPaint = paint;
    }

    final int getLineCap() {
        return lineCap;
    }

    final double getDashOffset() {
        return dashOffset;
    }

    final double getOpacity() {
        return opacity;
    }

    final Color3 getStrokeGradient() {
        return strokeGradient;
    }

    final Color3 getFillGradient() {
        return fillGradient;
    }

    final Dimensions getStrokePaint() {
        return strokePaint;
    }

    final Dimensions getFillPaint() {
        return fillPaint;
    }

    final GraphicsState3 copy() {
        // The shallow clone already carries visible, which copy does not set itself.
        GraphicsState3 clone = (GraphicsState3) this.cloneSelf();
        // Null references stay null in the copy.
        if (fillPaint != null) clone.fillPaint = fillPaint.copy();
        if (strokePaint != null) clone.strokePaint = strokePaint.copy();
        if (fillGradient != null) clone.fillGradient = fillGradient.copyColor();
        if (strokeGradient != null) clone.strokeGradient = strokeGradient.copyColor();
        clone.strokeWidth = strokeWidth;
        clone.opacity = opacity;
        clone.dashOffset = dashOffset;
        clone.lineCap = lineCap;
        clone.setItems(this.copyOfItems());
        return clone;
    }

    final boolean isVisible() {
        return visible;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        GraphicsState3 state = (GraphicsState3) other;
        // Doubles are compared with MathUtil.areEqual and references with Objects.equals. Two
        // states that differ only in visible or in their items are equal.
        return state.lineCap == lineCap &&
                MathUtil.areEqual(state.strokeWidth, strokeWidth) &&
                MathUtil.areEqual(state.opacity, opacity) &&
                MathUtil.areEqual(state.dashOffset, dashOffset) &&
                java.util.Objects.equals(state.fillPaint, fillPaint) &&
                java.util.Objects.equals(state.strokePaint, strokePaint) &&
                java.util.Objects.equals(state.fillGradient, fillGradient) &&
                java.util.Objects.equals(state.strokeGradient, strokeGradient);
    }

    @Override
    public final int hashCode() {
        // XORs the hash of each non-null reference, the hashes of the three doubles, and lineCap.
        // visible and the items are left out here, just as in equals.
        int hash = 0;
        if (fillPaint != null) hash ^= fillPaint.hashCode();
        if (strokePaint != null) hash ^= strokePaint.hashCode();
        if (fillGradient != null) hash ^= fillGradient.hashCode();
        if (strokeGradient != null) hash ^= strokeGradient.hashCode();
        hash ^= NumberFormatter.hash(strokeWidth);
        hash ^= NumberFormatter.hash(opacity);
        hash ^= NumberFormatter.hash(dashOffset);
        return hash ^ lineCap;
    }
}
