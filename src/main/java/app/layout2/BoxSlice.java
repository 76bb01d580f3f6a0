/*
 * A style node whose parent style is the start-side style and whose default style is the end-side
 * style, both fixed at construction; its depth is always 0 and createFrame returns null.
 */
package app.layout2;

final class BoxSlice extends StyleNode2 {
	private ComputedStyle startSide;
	private ComputedStyle endSide;

	BoxSlice(ViewState vs, ComputedStyle parent, ComputedStyle startSide, ComputedStyle endSide) {
		super(vs, parent);
		ComputedStyle.initDefaults();
		ComputedStyle.initDefaults();
		this.startSide = startSide;
		this.endSide = endSide;
	}

	@Override
	final int getDepth() {
		return 0;
	}

	@Override
	final ContentValue createFrame() {
		return null;
	}

	@Override
	final ComputedStyle getParentStyle() {
		return this.startSide;
	}

	@Override
	final ComputedStyle createDefaultStyle() {
		return this.endSide;
	}
}
