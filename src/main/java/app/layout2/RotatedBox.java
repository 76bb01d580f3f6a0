package app.layout2;

import app.core.EffectGeometry;
import app.core.FloatMatrix;
import app.core.PackedPoint;
import app.core.Rectangle;

/**
 * Shadow geometry built from a shadow effect: a polar offset plus a scale/skew matrix around an
 * anchor.
 */
final class RotatedBox extends EffectGeometry {
	
	RotatedBox(ShadowEffect shadow,ColumnSource source)
	{
		super();
		double offset;
		super.setKind(0);
		super.setColor((shadow.getColor().resolve(source,null)));
		// Direction and distance become a cartesian offset, e.g. distance 10 at 90 degrees gives x
		// ≈ 0, y = 10.
		offset = shadow.getDistance() * Math.cos(shadow.getDirection().toRadians());
		super.getOffsetsX().add(offset);
		offset = shadow.getDistance() * Math.sin(shadow.getDirection().toRadians());
		super.getOffsetsY().add(offset);
		super.setM11((shadow.getScaleX()));
		// Skew angles enter the matrix as tangents, so 45 degrees gives 1.0.
		super.setM12((Math.tan((shadow.getSkewX().toRadians()))));
		super.setM21((Math.tan((shadow.getSkewY().toRadians()))));
		super.setM22((shadow.getScaleY()));
		long anchor = ShapeAnchors.anchorPoint((shadow.getAlignment()));
		// The low 32 bits of the packed anchor hold the X float bits.
		super.setAnchorX(Float.intBitsToFloat((int)anchor));
		super.setAnchorY(PackedPoint.getY(anchor));
		super.setOriginX((double)0.0F);
		super.setOriginY((double)0.0F);
	}
  
  /**
   * Always reports a matrix, even when scale is 1 and skew is 0.
   */
  @Override
  public final boolean hasTransform( )
  {
	  return true;
  }

  // Applies the matrix around the pivot point, then shifts by the first offset
  final FloatMatrix layoutTile(Rectangle bounds)
	{
		// The pivot fraction is shifted by 0.5, so 0 means the centre: width 200 and pivot 0 give
		// 100.
		float pivotX = bounds.getWidth() * ((float)getPivotX()+0.5f);
		float pivotY = bounds.getHeight() * ((float)getPivotY()+0.5f);
		FloatMatrix matrix=new FloatMatrix();
		// Move the pivot to the origin before applying the matrix, then move it back, or scaling
		// would also shift the tile.
		matrix.translate((-pivotX-bounds.getX()), (-pivotY-bounds.getY()), 1);
		matrix.multiply((new FloatMatrix( (float)getM11(), (float)getM12(), (float)getM21(), (float)getM22(),0.0F, 0.0F)), 1);
		float offsetX=(float)getOffsetX(0);
		float offsetY=(float)getOffsetY(0);
	    matrix.translate(pivotX+bounds.getX()+offsetX, pivotY+bounds.getY()+offsetY,1);
		return matrix;
	}
}
