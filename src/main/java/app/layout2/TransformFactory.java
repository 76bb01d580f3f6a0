package app.layout2;

import app.core.FloatMatrix;
import app.core.MathUtil;
import app.core.PackedPoint;

final class TransformFactory
{
	/**
	 Builds a matrix that scales and rotates around the given packed point.
	 The low 32 bits of pos hold the bits of the x coordinate.
	*/
	static FloatMatrix createTransform(ListContext context, long pos)
	{
		FloatMatrix m = new FloatMatrix();
        // Moves the point to the origin so that scaling and rotation pivot around it, and the last
        // translate moves it back. x comes from the float bits in the low 32 bits.
        m.translate(
        	-Float.intBitsToFloat((int)pos), -PackedPoint.getY(pos), 1);
		m.scale((float)context.getScaleX(), (float)context.getScaleY(),
			1);
		m.rotate((float)MathUtil.normalizeAngle(context.getRotation()),
			1);
		m.translate(
			Float.intBitsToFloat((int)pos), PackedPoint.getY(pos), 1);

		return m;
	}
}
