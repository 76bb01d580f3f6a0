/*
 * Turns a shadow's settings into a transform. The constructor takes the colour, splits the
 * distance along the direction into x and y offsets, stores scale and skew as a 2x2 matrix and
 * reads the pivot from the alignment; layoutTile combines these for given bounds. Colours and
 * offsets live in lists, and only index 0 is filled and read.
 */
package app.layout2;

import app.core.Color2;
import app.core.FloatMatrix;
import app.core.PackedPoint;
import app.core.Rectangle;
import java.util.ArrayList;

final class RotatedBox {
	private int kind;
	/**
	 * setColor replaces index 0 instead of adding, so it never grows the list past one.
	 */
	private final ArrayList<Color2> colors = new ArrayList<>();
	private final ArrayList<Double> offsetsX = new ArrayList<>();
	private final ArrayList<Double> offsetsY = new ArrayList<>();
	private double m11 = 1.0;
	private double m12;
	private double m21;
	private double m22 = 1.0;
	// Pivot as a fraction of the bounds, 0 being the centre.
	private double anchorX;
	private double anchorY;
	private double originX;
	private double originY;
	
	RotatedBox(ShadowEffect shadow,ColumnSource source)
	{
		double offset;
		this.setKind(0);
		this.setColor((shadow.getColor().getColor(source,null)));
		// Polar to cartesian: distance 10 at 90 degrees gives offsets of about 0 and 10.
		offset = shadow.getDistance() * Math.cos(shadow.getDirection().getRadians());
		this.getOffsetsX().add(offset);
		offset = shadow.getDistance() * Math.sin(shadow.getDirection().getRadians());
		this.getOffsetsY().add(offset);
		this.setM11((shadow.getScaleX()));
		// Skew angles become shear terms through tan, so 45 degrees gives 1 and 0 degrees gives no
		// shear.
		this.setM12((Math.tan((shadow.getSkewX().getRadians()))));
		this.setM21((Math.tan((shadow.getSkewY().getRadians()))));
		this.setM22((shadow.getScaleY()));
		// The low 32 bits of the packed anchor, read as a float, give the x fraction and
		// PackedPoint.getY the y.
		long anchor = ShapeAnchors.anchorPoint((shadow.getAlignment()));
		this.setAnchorX(Float.intBitsToFloat((int)anchor));
		this.setAnchorY(PackedPoint.getY(anchor));
		this.setOriginX((double)0.0F);
		this.setOriginY((double)0.0F);
	}
  
  public final boolean hasTransform( )
  {
	  return true;
  }

  // Applies the matrix around the pivot point, then shifts by the first offset
  final FloatMatrix layoutTile(Rectangle bounds)
	{
		// The stored fraction plus 0.5 becomes a share of the size, so -0.5 is the left edge and
		// 0.5 the right; width 200 with fraction 0 gives pivotX 100.
		float pivotX = bounds.getWidth() * ((float)getPivotX()+0.5f);
		float pivotY = bounds.getHeight() * ((float)getPivotY()+0.5f);
		FloatMatrix matrix=new FloatMatrix();
		// Moving the pivot to the origin first makes the scale and shear act about it; the last
		// translate moves it back and adds the first offset.
		matrix.translate((-pivotX-bounds.getX()), (-pivotY-bounds.getY()), 1);
		matrix.multiply((new FloatMatrix( (float)getM11(), (float)getM12(), (float)getM21(), (float)getM22(),0.0F, 0.0F)), 1);
		float offsetX=(float)getOffsetX(0);
		float offsetY=(float)getOffsetY(0);
	    matrix.translate(pivotX+bounds.getX()+offsetX, pivotY+bounds.getY()+offsetY,1);
		return matrix;
	}

	final int getKind() {
		return kind;
	}

	final void setKind(int value) {
		kind = value;
	}

	/**
	 * The colour of the given layer; the constructor sets layer 0 from the shadow.
	 */
	final Color2 colorAt(int index) {
		// Throws IndexOutOfBoundsException for any index without a colour.
		return colors.get(index);
	}

	final void setColor(Color2 value) {
		if (colors.isEmpty()) {
			colors.add(value);
		} else {
			colors.set(0, value);
		}
	}

	final ArrayList<Double> getOffsetsX() {
		return offsetsX;
	}

	final ArrayList<Double> getOffsetsY() {
		return offsetsY;
	}

	final double getOffsetX(int index) {
		return offsetsX.get(index);
	}

	final double getOffsetY(int index) {
		return offsetsY.get(index);
	}

	final double getM11() {
		return m11;
	}

	final void setM11(double value) {
		m11 = value;
	}

	final double getM12() {
		return m12;
	}

	final void setM12(double value) {
		m12 = value;
	}

	final double getM21() {
		return m21;
	}

	final void setM21(double value) {
		m21 = value;
	}

	final double getM22() {
		return m22;
	}

	final void setM22(double value) {
		m22 = value;
	}

	final double getPivotX() {
		return anchorX;
	}

	final void setAnchorX(double value) {
		anchorX = value;
	}

	final double getPivotY() {
		return anchorY;
	}

	final void setAnchorY(double value) {
		anchorY = value;
	}

	final double getOriginX() {
		return originX;
	}

	final void setOriginX(double value) {
		originX = value;
	}

	final double getOriginY() {
		return originY;
	}

	final void setOriginY(double value) {
		originY = value;
	}
}
