package app.layout2;

import app.core.Rectangle;

final class TypePairMapper extends GeometryHelper {
	public TypePairMapper() {
	}

	@Override
	public final Rectangle apply(Rectangle first, Rectangle second) {
		// Passes both rectangles, in order, to the vertical alignment rule.
		return alignVertical(first, second);
	}
}
