/*
 * Describes one elliptical arc of a shape path. writeTo emits it as an a:arcTo element. applyTo
 * appends it to a Path2 starting at the context's current point, then moves that point to the
 * arc's end, so segments must be applied in path order.
 */
package app.layout2;

import app.core.ArcPath;
import app.core.Path2;
import app.core.DecimalMath;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.Rectangle;

final class ArcSegment implements Copyable, Cloneable
{
	private FormulaValue heightRadius;
	private CellValue startAngle;
	private CellValue sweepAngle;
	private FormulaValue widthRadius;
	
	private Object cloneSegment() {
		try {
			return this.clone();
		}
		catch (CloneNotSupportedException cause) {
			throw new IllegalStateException(cause);
		}
	}
	
	@Override
	public final void writeTo(final AttributeWriter attributeWriter) {
		attributeWriter.writeElement("a:arcTo", "hR", this.heightRadius.getValue(), "wR", this.widthRadius.getValue(), "stAng", this.startAngle.text(), "swAng", this.sweepAngle.text());
	}
	
	@Override
	public final void applyTo(final ShapePathContext renderContext2, final Path2 path2) {
		// A radius with a magnitude under 1 skips the arc, which leaves both the path and the
		// current point unchanged.
		if (Math.abs(this.heightRadius.evaluate(renderContext2.getFill())) < 1.0 || Math.abs(this.widthRadius.evaluate(renderContext2.getFill())) < 1.0) {
			return;
		}
		final double evaluate = this.startAngle.evaluate(renderContext2.getFill());
		final double evaluate2 = this.sweepAngle.evaluate(renderContext2.getFill());
		final long index = renderContext2.getIndex();
		final double evaluate3 = this.heightRadius.evaluate(renderContext2.getFill());
		final double evaluate4 = this.widthRadius.evaluate(renderContext2.getFill());
		final double measure = renderContext2.measure(this.heightRadius, false);
		final double measure2 = renderContext2.measure(this.widthRadius, true);
		// Ellipse parameter angle of the start point, taken from the raw radii; a negative radius
		// flips that axis.
		final double atan2 = Math.atan2(1.0 / evaluate3 * Math.sin(evaluate), 1.0 / evaluate4 * Math.cos(evaluate));
		// The centre is the current point minus the measured radii along that angle, and x comes
		// from the low 32 bits of the packed index read as a float. Example: with current point
		// (100, 50), start angle 0, positive radii and measured radii 20 wide and 10 high, the
		// centre is (80, 50) and the box is (60, 40, 40, 20).
		final double rint = DecimalMath.rint(Float.intBitsToFloat((int)index) - Math.cos(atan2) * measure2);
		final double rint2 = DecimalMath.rint(PackedPoint.getY(index) - Math.sin(atan2) * measure);
		final Rectangle rectangle = new Rectangle((float)(rint - measure2), (float)(rint2 - measure), (float)(measure2 * 2.0), (float)(measure * 2.0));
		final ArcPath arcPath = new ArcPath(rectangle, MathUtil.toDegrees(evaluate), MathUtil.toDegrees(evaluate2), evaluate4, evaluate3);
		path2.addArc(arcPath);
		renderContext2.setIndex(arcPath.getEndPoint());
	}
	
	@Override
	public final Copyable copy() {
		// clone copies fields shallowly, so the radii get their own copies while both angle values
		// stay shared with the original.
		final ArcSegment arcSegment = (ArcSegment)this.cloneSegment();
		if (this.heightRadius != null) {
			arcSegment.heightRadius = this.heightRadius.copy();
		}
		if (this.widthRadius != null) {
			arcSegment.widthRadius = this.widthRadius.copy();
		}
		return arcSegment;
	}
	
	final void setWidthRadius(final FormulaValue widthRadius) {
		this.widthRadius = widthRadius;
	}
	
	final void setSweepAngle(final CellValue sweepAngle) {
		this.sweepAngle = sweepAngle;
	}
	
	final void setHeightRadius(final FormulaValue heightRadius) {
		this.heightRadius = heightRadius;
	}
	
	final void setStartAngle(final CellValue startAngle) {
		this.startAngle = startAngle;
	}
}
