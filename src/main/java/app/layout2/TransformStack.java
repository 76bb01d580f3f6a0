package app.layout2;

import app.core.FloatMatrix;
import java.util.ArrayList;

/**
 * The transforms (a:xfrm) of the DrawingML shapes and groups being drawn, outermost first. A shape
 * pushes its transform while it and its children are drawn and pops it afterwards. The innermost
 * frame keeps the scale and offset it maps its content with, which a caller may change for one
 * computation and put back.
 */
final class TransformStack {

    /**
     * One pushed transform: its content is scaled by scaleX/scaleY and moved by the offsets into
     * the parent's space, then flipped and rotated about the box centre.
     */
    static final class Frame {
        private final ShapeGeometry2 geometry;
        private double scaleX;
        private double scaleY;
        private double offsetX;
        private double offsetY;

        /** A group's child offset and extents (chOff, chExt) give the scale and offsets. */
        Frame(ShapeGeometry2 geometry) {
            this.geometry = geometry;
            FloatMatrix m = geometry.getTranslationMatrix();
            this.scaleX = m.getA();
            this.scaleY = m.getD();
            this.offsetX = m.getE();
            this.offsetY = m.getF();
        }

        final double getScaleX() {
            return this.scaleX;
        }

        final void setScaleX(double value) {
            this.scaleX = value;
        }

        final double getScaleY() {
            return this.scaleY;
        }

        final void setScaleY(double value) {
            this.scaleY = value;
        }

        final double getOffsetX() {
            return this.offsetX;
        }

        final void setOffsetX(double value) {
            this.offsetX = value;
        }

        /**
         * The matrix from this frame's content into its parent's space. Without the child space,
         * the content is taken in the box's own units (scale 1 at the box's left and top).
         */
        private FloatMatrix toMatrix(boolean childSpace) {
            FloatMatrix m = childSpace
                    ? new FloatMatrix((float) this.scaleX, 0.0F, 0.0F, (float) this.scaleY,
                            (float) this.offsetX, (float) this.offsetY)
                    : new FloatMatrix(1.0F, 0.0F, 0.0F, 1.0F,
                            (float) this.geometry.getLeft(), (float) this.geometry.getTop());
            m.concat(this.geometry.getFlipMatrix(), 1);
            return m;
        }
    }

    /**
     * The scale the frames give together: the smaller and larger of the two axes and their mean,
     * which line widths and effect sizes follow.
     */
    static final class ScaleSummary {
        private final double minimum;
        private final double maximum;
        private final double average;

        private ScaleSummary(double scaleX, double scaleY) {
            this.minimum = Math.min(scaleX, scaleY);
            this.maximum = Math.max(scaleX, scaleY);
            this.average = (scaleX + scaleY) / 2.0;
        }

        final double getMinimum() {
            return this.minimum;
        }

        final double getMaximum() {
            return this.maximum;
        }

        final double getAverage() {
            return this.average;
        }
    }

    private final ArrayList<Frame> frames = new ArrayList<Frame>();

    final void push(ShapeGeometry2 geometry) {
        this.frames.add(new Frame(geometry));
    }

    final void pop() {
        if (this.frames.isEmpty()) {
            throw new IllegalStateException("No transform to pop.");
        }
        this.frames.remove(this.frames.size() - 1);
    }

    /** The innermost frame, or null when nothing is pushed. */
    final Frame current() {
        return this.frames.isEmpty() ? null : this.frames.get(this.frames.size() - 1);
    }

    /**
     * Splits the transform of the innermost content into two parts: first maps the content into
     * its parent's space (with the frame's child space when isGroup is set), second maps that space
     * through the outer frames and the output scale onto the drawing. first followed by second is
     * the whole transform (see SlotPair.cloneWithSecond). With nothing pushed, first is the identity.
     */
    final SlotPair computeBounds(float scaleX, float scaleY, boolean isGroup) {
        int count = this.frames.size();
        FloatMatrix first = count == 0 ? new FloatMatrix() : this.frames.get(count - 1).toMatrix(isGroup);
        FloatMatrix second = new FloatMatrix();
        for (int i = count - 2; i >= 0; i--) {
            second.concat(this.frames.get(i).toMatrix(true), 1);
        }
        second.scale(scaleX, scaleY, 1);
        return new SlotPair(first, second);
    }

    /** The scale of all frames together; 1 on both axes when nothing is pushed. */
    final ScaleSummary getSummary() {
        double scaleX = 1.0;
        double scaleY = 1.0;
        for (Frame frame : this.frames) {
            scaleX *= Math.abs(frame.getScaleX());
            scaleY *= Math.abs(frame.getScaleY());
        }
        return new ScaleSummary(scaleX, scaleY);
    }
}
