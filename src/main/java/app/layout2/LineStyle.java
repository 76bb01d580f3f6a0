/*
 * Describes a linear gradient by an angle and a scaled flag. createLayout turns layout bounds into
 * a BoxElement rotated about their centre by the angle, and when f is set it also applies the
 * transform TransformFactory builds for the context. applyLayout writes the same two values as a
 * lin element with ang and scaled attributes, using the w14 prefix when f is set. equals and
 * hashCode both depend on scaled and the angle.
 */
package app.layout2;

import app.core.BoxElement;
import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.ObjectUtils;
import app.core.PackedPoint;
import app.core.Preconditions;
import app.core.Rectangle;
import app.core.SkinnedShape;

class LineStyle implements Renderer {
    private ClockTime angle = new ClockTime();
    private boolean scaled;

    /**
     * Without a matrix the bounds come back unchanged. Otherwise the transformed box is returned,
     * with a near-zero width or height raised to 1 so the box never collapses.
     */
    private static Rectangle applyRotation(Rectangle bounds, FloatMatrix m) {
        if (m == null)
            return bounds;

        var box = m.transformRect(bounds);

        var tempW = MathUtil.isNearlyZero(box.getWidth())
            ? 1
            : box.getWidth();
        var tempH = MathUtil.isNearlyZero(box.getHeight())
            ? 1
            : box.getHeight();

        return new Rectangle(box.getX(),
                box.getY(),
                tempW,
                tempH);
    }

    private FloatMatrix buildRotation(Rectangle bounds) {
        // No matrix when the angle's minutes are zero, so createLayout leaves the transform null.
        if (MathUtil.isZero(angle.getMinutes()))
            return null; // no rotation needed

        var m = new FloatMatrix();
        // Rotation origin is the centre of the bounds.
        long origin = PackedPoint.pack((bounds.getLeft() + bounds.getRight()) / 2.0F, (bounds.getTop() + bounds.getBottom()) / 2.0F);
        var theta = (float) angle.getMinutes();

        m.rotateAt(theta, origin, 0);

        return m;
    }

    @Override
	public SkinnedShape createLayout(Rectangle layoutBounds, ListContext context, boolean f) {
        var m = buildRotation(layoutBounds);
        var box = applyRotation(layoutBounds, m);
        var svg = new BoxElement(box);
		svg.setTransform(m);

		if (f) {
            var rect = FixedMath.toBounds(box);

            // The shape's scale and rotation turn the gradient about the centre of its bounds.
            var callouts = TransformFactory.createTransform(context, PackedPoint.pack(rect.getLeft() + rect.getWidth() / 2.0F, rect.getTop() + rect.getHeight() / 2.0F));

            // Appended after the gradient's own rotation; without one it becomes the transform.
            if (svg.getTransform() == null)
                svg.setTransform(callouts);
            else
                svg.getTransform().multiply(callouts, 1);
		}

		return svg;
    }

    @Override
	public void applyLayout(AttributeWriter w, boolean f) {
		w.startElement(f ? "w14:lin" : "a:lin");

        // Written in milliseconds, while buildRotation reads the angle's minutes.
        w.writeNumberAttribute(f ? "w14:ang" : "ang", angle.getMillis());
        w.writeBoolAttribute(f ? "w14:scaled" : "scaled", scaled);

		w.endElement();
	}

    @Override
    public void setContext(ListContext object) {}

    @Override
	public boolean isReady() {
		return false;
	}

    @Override
	public Renderer getCopy() {
		var copy = new LineStyle();

        // The copy refers to the same ClockTime object; setAngle on either one replaces only its
        // own reference.
        copy.angle = this.angle;
		copy.scaled = this.scaled;

		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (!Preconditions.sameHashAndClass(this, obj))
			return false;

        var that = (LineStyle) obj;

        return that.scaled == scaled
            && ObjectUtils.equalsNullSafe(that.angle, angle);
	}

    final void setAngle(ClockTime value) {
        this.angle = value;
    }

    final void setScaled(boolean value) {
        this.scaled = value;
    }

    @Override
	public int hashCode() {
		int hash = 0;

        // Combines the hash of the angle's milliseconds and the hash of scaled by XOR.
        hash ^= NumberFormatter.hashNumber(angle.getMillis());
		hash ^= NumberFormatter.hashBoolean(scaled);

		return hash;
	}

    final ClockTime getAngle() {
        return angle;
    }

    final boolean isScaled() {
        return scaled;
    }
}
