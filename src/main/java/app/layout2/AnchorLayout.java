/*
 * Converts a packed position into geometry relative to the stored packed point and clock context.
 * resolveStart only decodes the bits, while resolveEnd builds a sized, centered box and hands it
 * to the rotated-label layout.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.FloatPacker;
import app.core.PackedPoint;

final class AnchorLayout
extends OffsetResolver {
	private long packedSize = 0L;
	private ClockTime context;

	public AnchorLayout(long packedSize, ClockTime context) {
		this.packedSize = packedSize;
		this.context = context;
	}

	@Override
	public final Dimensions32 resolveStart(long position) {
		return Dimensions32.fromBits(position, this.context);
	}

	@Override
	public final ShapeGeometry2 resolveEnd(long position) {
		ShapeGeometry2 geometry = new ShapeGeometry2();
		geometry.setTransform(this.context);
		int bits = (int)position;
		geometry.setWidth(CoordinateCodec.encode(Float.intBitsToFloat(bits)));
		geometry.setHeight(CoordinateCodec.encode(FloatPacker.highFloat(position)));
		// Centers the box on the stored point: an x of 100 and a width of 40 give left 80. Top
		// works the same way with the high floats.
		geometry.setLeft(CoordinateCodec.encode(Float.intBitsToFloat((int)this.packedSize) - Float.intBitsToFloat(bits) / 2.0f));
		geometry.setTop(CoordinateCodec.encode(PackedPoint.getY(this.packedSize) - FloatPacker.highFloat(position) / 2.0f));
		return ShapeTextLayout.layoutRotatedLabel(new CustomGeometry(), geometry, 2);
	}
}
