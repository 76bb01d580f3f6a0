/*
 * A type-9244 layout span whose width is the parent's width capped at 143.5 converted units, or 0
 * without a parent.
 */
package app.layout2;

import app.core.CoordinateCodec;

final class SpacerBlock extends AbstractPageLayout {
	SpacerBlock() {
		super(9244);
	}

	@Override
	final Span getParentSpanCopy() {
		SpacerBlock z = new SpacerBlock();
		copyLayoutTo(z);
		return z;
	}

	@Override
	final int getCachedWidth() {
		return Math.min(getParentLayout() != null ? getParentLayout().getWidth() : 0, CoordinateCodec.convert(143.5d));
	}
}
