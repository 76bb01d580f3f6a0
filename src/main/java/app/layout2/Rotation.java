package app.layout2;


/**
 * Places the origin at the upper bound, pointing opposite to the scale angle. Example: bound 2 and
 * angle 0 give origin (-2, 0). There is no skew or offset, and the pivot is centred.
 */
final class Rotation extends AbstractShape {
	Rotation(ScaledCurveShape shape, ColumnSource source) {
		this.setKind(0);
		this.setPath(shape.getCurve().evaluatePoint(source, null));
		double rx = -shape.getUpperBound() * Math.cos(shape.getScale().getRadians());
		double ry = -shape.getUpperBound() * Math.sin(shape.getScale().getRadians());
		this.getOriginX().setValue(rx);
		this.getOriginY().setValue(ry);
		this.setScaleX(1.0D);
		this.setSkewX(0.0D);
		this.setSkewY(0.0D);
		this.setScaleY(1.0D);
		this.setPivotX(0.5D);
		this.setPivotY(0.5D);
		this.setOffsetX(0.0D);
		this.setOffsetY(0.0D);
	}
}
