/*
 * Sets up pattern settings from a scaled curve shape: the curve's color, an offset opposite the
 * scale angle at the upper-bound distance, an identity matrix and a centred pivot.
 */
package app.layout2;

import app.core.PatternSettings;

final class Rotation extends PatternSettings {
	Rotation(ScaledCurveShape shape, ColumnSource source) {
		this.setKind(0);
		this.setColor(0, shape.getCurve().getColor(source, null));
		// Example: upper bound 2 at angle 0 gives the offset (-2, 0).
		double rx = -shape.getUpperBound() * Math.cos(shape.getScale().getRadians());
		double ry = -shape.getUpperBound() * Math.sin(shape.getScale().getRadians());
		this.setOffset(0, rx, ry);
		// Unit scale and no skew.
		this.setMatrix(1.0D, 0.0D, 0.0D, 1.0D);
		this.setPivot(0.5D, 0.5D);
		// No perspective.
		this.setPerspective(0.0D, 0.0D);
	}
}
