/*
 * Layout key holding a curve colour, a time scale and lower and upper bounds. getPeer clones it
 * and gives the clone its own copy of the curve, while the scale object stays shared with the
 * original. equals and hashCode both use curve, scale and bounds but never the scaled flag, so two
 * shapes that differ only in that flag compare equal.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.ObjectUtils;

final class ScaledCurveShape extends LayoutKey implements Cloneable {
	private Color3 curve;
	private ClockTime scale;
	private double lowerBound;
	private double upperBound;
	/** True for a copy sized to the font (see TextEffectApplier.prepareShadowEffect). */
	private boolean scaled;

	private Object cloneInternal() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	final int getRank() {
		return 1;
	}

	@Override
	final LayoutKey getPeer() {
		// Object.clone copies fields shallowly, so without copyColor the clone and the original
		// would share and mutate one curve.
		ScaledCurveShape shape = (ScaledCurveShape) cloneInternal();
		if (curve != null) {
			shape.curve = curve.copyColor();
		}

		return shape;
	}

	@Override
	public final boolean equals(Object other) {
		if (!super.equals(other)) {
			return false;
		} else {
			// The cast depends on super.equals returning true only when other is a
			// ScaledCurveShape.
			ScaledCurveShape shape = (ScaledCurveShape) other;
			return ObjectUtils.equalsNullSafe(shape.curve, curve) && ObjectUtils.equalsNullSafe(shape.scale, scale)
					&& MathUtil.areEqual(shape.lowerBound, lowerBound)
					&& MathUtil.areEqual(shape.upperBound, upperBound);
		}
	}

	final void setScale(ClockTime scale) {
		this.scale = scale;
	}

	final void setUpperBound(double upperBound) {
		this.upperBound = upperBound;
	}

	final void setScaled(boolean value) {
		this.scaled = value;
	}

	@Override
	public final int hashCode() {
		int hash = super.hashCode();
		if (curve != null) {
			hash ^= curve.hashCode();
		}

		hash ^= NumberFormatter.hashOf(lowerBound);
		// Unlike equals, this dereferences scale, so hashing needs a non-null scale; the
		// constructor supplies one, and setScale(null) would remove it.
		hash ^= NumberFormatter.hashOf(scale.getMillis());
		hash ^= NumberFormatter.hashOf(upperBound);
		return hash;
	}

	final void setLowerBound(double lower) {
		lowerBound = lower;
	}

	final void setCurve(Color3 v) {
		curve = v;
	}

	final Color3 getCurve() {
		return curve;
	}

	final double getUpperBound() {
		return upperBound;
	}

	final ClockTime getScale() {
		return scale;
	}

	final double getLowerBound() {
		return lowerBound;
	}

	/**
	 * A new shape has an ScRgbColor curve whose AlphaModifier has stroke width 0.5, a zero
	 * ClockTime scale, both bounds 0.0 and scaled false.
	 */
	ScaledCurveShape() {
		curve = new ScRgbColor();
		scale = new ClockTime(0.0);
		curve.setModifier(new AlphaModifier());
		curve.getModifier().setStrokeWidth(0.5);
	}
}
