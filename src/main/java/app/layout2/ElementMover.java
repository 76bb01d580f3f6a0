/*
 * Adjusts the four margins of a wrapped FrameLayouter, and the offset of its section, for axes,
 * shapes, label layouts and fixed steps. The left margin and the section offset always move
 * together. Most step sizes come from the section metrics width through currentStep, or from
 * clampOffset.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.MathUtil;

final class ElementMover {
	/**
	 * Fixed step of one encoded unit; only moveHorizontal reads it, when the box is reversed.
	 */
	private float step=CoordinateCodec.fromDouble(1.0);
	private FrameLayouter box;

	ElementMover(FrameLayouter box) {
		this.box=box;
	}

	/**
	 * Layout types 4 and 1 count as vertical edges, so computeStep gives them no horizontal space.
	 */
	private static boolean isVerticalEdge(int edge) {
		return edge==4||edge==1;
	}

	/**
	 * Returns true for the first hidden axis whose offset and opposite-side flags fit the kind.
	 * Kind 4 needs neither flag, kind 5 only opposite side, kind 6 both, and kind 7 only offset.
	 * Other kinds never match.
	 */
	private boolean hasBoundedChild(int kind) {
		for(ChartSeries2 styleObject:this.box.getLayoutContext().getAxes()) {
			if(!styleObject.isVisible()&&((kind!=6&&kind!=7)||styleObject.isOffset())&&((kind!=4&&kind!=5)||!styleObject.isOffset())&&!((kind!=7&&kind!=4||styleObject.isOnOppositeSide())&&(kind!=6&&kind!=5||!styleObject.isOnOppositeSide()))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Kind 5 adds a fixed six units to the top. The other kinds use clampOffset of the margin they
	 * grow. Without a matching axis, zero is added.
	 */
	private void applyWrapped(int kind) {
		boolean bounded=hasBoundedChild(kind);
		float offset=0.0f;

		switch(kind) {
		case 4:
			this.box.setMarginBottom(this.box.getMarginBottom()+(bounded?clampOffset(this.box.getMarginBottom()):offset));
			break;
		case 5:
			this.box.setMarginTop(this.box.getMarginTop()+(bounded?CoordinateCodec.fromInt(6):offset));
			break;
		case 6:
			this.box.setMarginRight(this.box.getMarginRight()+(bounded?clampOffset(this.box.getMarginRight()):offset));
			break;
		case 7:
			if(bounded) {
				offset=clampOffset(this.box.getMarginLeft());
			}

			this.box.setMarginLeft(this.box.getMarginLeft()+offset);
			// The section offset follows the left margin so that the content keeps its position
			// inside the box.
			this.box.getSection().setOffset(this.box.getSection().getOffset()+offset);
			break;
		}
	}

	/**
	 * Unlike applyWrapped, this always adds padding and does not check the axes. Each pair of
	 * kinds (1/5, 0/4, 2/6, 3/7) gets the same treatment.
	 */
	private void applyDirectOffset(int kind) {
		switch(kind) {
		case 1:
		case 5:
			this.box.setMarginBottom(this.box.getMarginBottom()+clampOffset(this.box.getMarginBottom()));
			return;
		case 0:
		case 4:
			this.box.setMarginTop(this.box.getMarginTop()+CoordinateCodec.fromInt(6));
			break;
		case 2:
		case 6:
			{
				float offset=clampOffset(this.box.getMarginLeft());
				this.box.setMarginLeft(this.box.getMarginLeft()+offset);
				this.box.getSection().setOffset(this.box.getSection().getOffset()+offset);
			}

			return;
		case 3:
		case 7:
			this.box.setMarginRight(this.box.getMarginRight()+clampOffset(this.box.getMarginRight()));
			break;
		}
	}

	private float computeStep(LabelLayout layout) {
		// Example: label width 10 and step 2 in a scaled document give 10 + 2 × 2.4 = 14.8.
		return !isVerticalEdge(layout.getLayoutType())?layout.getLabelWidth()+(currentStep()*(this.box.getDocument().getSettings().isScaled()?2.4f:1.0f)):0.0f;
	}

	/**
	 * Top and bottom grow by the preferred height, left and right by the minimum height. Every
	 * side except the top also adds the box spacing.
	 */
	private void applyShift(ShapeGeometry3 shape) {
		switch(shape.getDisplayMode()) {
		case 0:
		case 4:
			this.box.setMarginTop(this.box.getMarginTop()+shape.getPreferredHeight());
			break;
		case 1:
		case 5:
			this.box.setMarginBottom(this.box.getMarginBottom()+(shape.getPreferredHeight()+this.box.spacing));
			return;
		case 2:
		case 6:
			{
				float offset=shape.getMinHeight()+this.box.spacing;
				this.box.setMarginLeft(this.box.getMarginLeft()+offset);
				this.box.getSection().setOffset(this.box.getSection().getOffset()+offset);
			}

			return;
		case 3:
		case 7:
			this.box.setMarginRight(this.box.getMarginRight()+(shape.getMinHeight()+this.box.spacing));
			break;
		}
	}

	private void applyReverseShift(ShapeGeometry3 shape) {
		// padding is added or removed depending on whether a matching child exists
		float direction=hasBoundedChild(shape.getDisplayMode())?1.0f:-1.0f;

		switch(shape.getDisplayMode()) {
		case 4:
			this.box.setMarginBottom(this.box.getMarginBottom()+shape.getPreferredHeight());
			break;
		case 5:
			this.box.setMarginTop(this.box.getMarginTop()+shape.getPreferredHeight());
			this.box.setMarginBottom(this.box.getMarginBottom()+this.box.spacing);
			break;
		case 6:
			this.box.setMarginLeft(this.box.getMarginLeft()+this.box.spacing);
			// Here direction decides whether spacing is added to or taken from the right margin,
			// while the left always gains spacing.
			this.box.setMarginRight(this.box.getMarginRight()+(shape.getMinHeight()+(direction*this.box.spacing)));
			break;
		case 7:
			this.box.setMarginRight(this.box.getMarginRight()+this.box.spacing);

			{
				float offset=shape.getMinHeight()+(direction*this.box.spacing);
				this.box.setMarginLeft(this.box.getMarginLeft()+offset);
				this.box.getSection().setOffset(this.box.getSection().getOffset()+offset);
			}

			break;
		}
	}

	final void moveByEvent(ShapeGeometry3 shape, boolean reverse) {
		// Shapes that have a title, or a zero minimum width, leave the margins unchanged.
		if(!shape.hasTitle()&&!MathUtil.isZero(shape.getMinWidth())) {
			if(reverse) {
				applyReverseShift(shape);
			}else {
				applyShift(shape);
			}
		}
	}

	final void moveHorizontal(FrameLayoutBox frameBox) {
		this.box.setMarginTop(this.box.getMarginTop()+(frameBox.isReversed()?-this.step:currentStep()));
	}

	final void applyAction(LabelLayout layout) {
		if(layout.hasData()) {
			return;
		}

		// The section kind is recorded before the early-exit switch, so it is set even for types
		// that move no margin.
		this.box.getSection().setKind(layout.getLayoutType());
		switch(layout.getLayoutType()) {
		case 1:
			this.box.setMarginBottom(this.box.getMarginBottom()+layout.getTotalHeight());
			break;
		case 2:
			this.box.setMarginLeft(this.box.getMarginLeft()+computeStep(layout));
			break;
		case 3:
		case 5:
			float shift=computeStep(layout);
			this.box.setMarginRight(this.box.getMarginRight()+shift);
			// For types 3 and 5 the right shift is also added to the section's steps.
			this.box.getSection().addStep(shift);
			break;
		case 4:
			this.box.setMarginTop(this.box.getMarginTop()+layout.getTotalHeight());
			break;
		}
	}

	final void moveAll() {
		this.box.setMarginLeft(this.box.getMarginLeft()+currentStep());
		this.box.setMarginTop(this.box.getMarginTop()+currentStep());
		this.box.setMarginRight(this.box.getMarginRight()+currentStep());
		this.box.setMarginBottom(this.box.getMarginBottom()+currentStep());
	}

	final void nudge() {
		float f=CoordinateCodec.fromDouble(1.0);
		this.box.setMarginTop(this.box.getMarginTop()+f);
	}

	/**
	 * Below the limit of eleven units this returns the gap, so margin plus result lands exactly on
	 * the limit. For example, 8 units give 3 and the margin becomes 11. At or above the limit it
	 * always adds 4.5 units.
	 */
	private static float clampOffset(float f) {
		float limit=CoordinateCodec.fromInt(11);
		if(f<limit) {
			return limit-f;
		}else {
			return CoordinateCodec.fromDouble(4.5);
		}
	}

	private float currentStep() {
		return box.getSection().getMetrics().width;
	}

	final void applyMove(int kind,boolean reverse) {
		if(reverse) {
			applyWrapped(kind);
		}else {
			applyDirectOffset(kind);
		}
	}
}
