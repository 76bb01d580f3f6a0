/*
 * Lays out a math fraction from two child containers: addChild sends kind-12 children to the
 * numerator and kind-11 children to the denominator. layoutChildren picks a form from the fraction
 * frame's style id: 1 is linear with a line between the parts, 3 is skewed with the parts in
 * diagonal columns, 2 is stacked without a bar, and any other id is stacked with a bar. Each form
 * adds spacers, lays out the parts once, places them in containers and runs the superclass child
 * layout. Only after that does it set the baseline and draw the line, because both depend on sizes
 * that layout produces. Offsets scale with font size.
 */
package app.layout2;

import app.core.ColorOperator;
import app.core.Lists;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathElement;
import app.core.StrokeStyle;

/**
 * Layout of a fraction element with its numerator and denominator,
 * drawn stacked (with or without a bar), linear or skewed.
 */
final class FractionLayout extends LayoutNode2 {
	/**
	 * Passed to isAtBoundary in isStacked; stacking requires a space node whose boundary check
	 * against these values succeeds.
	 */
	private static int[] fractionTypes = { 12, 11, 25, 24 };

	/**
	 * Cleared only for style 2, before layoutStacked runs; drawFractionBar and the stacked shift
	 * choices read it.
	 */
	private boolean showBar = true;
	
	/**
	 * Java runs field initializers after the superclass constructor, so getFontMetrics must
	 * already work by then.
	 */
	private float numeratorOffset = TreeLayout.arcOffsetB(getFontMetrics());
	private float denominatorOffset = TreeLayout.arcOffsetA(getFontMetrics());
	
	private LayoutNode2 numerator;
	private LayoutNode2 denominator;

	FractionLayout(ContextHolder ctx, MathElement elem) {
		super(ctx, elem);

		// Both parts start empty and fill up through addChild.
		numerator = new LayoutNode2(ctx, elem, (byte)0);
		denominator = new LayoutNode2(ctx, elem, (byte)0);
	}

	private void positionDenominator() {
		float shift;

		// The shift is a fraction of font size, chosen first by an oversized part, then by stacked
		// fit and the bar, then by flags. Example: stacked, fitting, bar shown, size 20 gives
		// 0.085 × 20 = 1.7.
		if (exceedsBounds(denominator)) {
			shift = -0.015F;
		} else if (isStacked()) {
			if (fitsNumerator(denominator)) {
				shift = showBar ? 0.085F : -0.035F;
			} else {
				shift = showBar ? 0.065F : 0.0125F;
			}
		} else if (TreeLayout.isAnyFlag(this)) {
			shift = !isSpaceNode() ? 0.04F : 0.03F;
		} else {
			shift = 0.03F;
		}

		shift *= getFontMetrics().getSize();

		TreeLayout.translateBack(denominator, 0, shift);
	}

	private void positionNumerator() {
		float shift;
		if (exceedsBounds(numerator)) {
			shift = -0.005F;
		} else if (!isStacked() || fitsNumerator(numerator)) {
			shift = 0.037F;
		} else {
			shift = 0;
		}

		shift *= getFontMetrics().getSize();

		TreeLayout.shiftBy(numerator, 0, shift);
	}

	private void alignParts() {
		if (!isStacked()) {
			return;
		}

		// Both parts are scaled by the same two offsets so they stay aligned; nothing is scaled
		// when isStacked is false.
		numerator.scale(denominatorOffset, numeratorOffset);
		denominator.scale(denominatorOffset, numeratorOffset);
	}
	
	private void layoutStacked() {
		ColumnContainer sub = new ColumnContainer(getOwner(), getNode());
		// The column is added to this node before the parts go into it, so the later
		// super.layoutChildren pass covers it.
		super.addChild(sub);

		setBarWidth(sub);

		sub.addChild(numerator);
		sub.addChild(denominator);
		
		// Example: ascent 10 and descent 3 give 10 / 2 + 3 = 8 as the numerator's first spacer
		// value.
		addSpacer(numerator, getFontMetrics().getAscent() / 2 + (getFontMetrics().getDescent()), 0);
		addSpacer(denominator, getFontMetrics().getAscent() - getDocumentSize() * 0.03F, getFontMetrics().getAscent() - getDocumentSize() * 0.03F - getFontMetrics().getAscent() / 2);

		// The parts are laid out here so their heights exist before alignParts and the fit and
		// oversize checks read getHeight.
		numerator.layoutOnce();
		denominator.layoutOnce();

		alignParts();

		positionNumerator();
		positionDenominator();

		super.layoutChildren();

		// Both positionBaseline and drawFractionBar use sub.getTotalSize() from the layout pass
		// just run.
		positionBaseline(sub.getTotalSize());

		drawFractionBar(sub.getTotalSize());
	}

	private void positionBaseline(float cellHeight) {
		setBaseline(numerator.getHeight());

		// When stacked, the baseline moves from the numerator height by document size ×
		// numeratorOffset × 0.05. Otherwise it adds half the cell height minus a small
		// document-size term whose sign flips with isFlagSix. Example, not stacked: height 12,
		// cell 20, document size 10, no flag six gives 12 + 10 − 0.435 = 21.565.
		setBaseline(getBaseline() + (isStacked() ? (-getDocumentSize() * numeratorOffset * 0.05F)
				                                             : (cellHeight * 0.5F - getDocumentSize() * (TreeLayout.isFlagSix(this) ? -0.003F : 0.0435F))));
	}

	private void drawFractionBar(float cellHeight) {
		if (!showBar) {
			return;
		}

		float barWidth = 0.0F;

		if (TreeLayout.isFlagTwelve(this)) {
			barWidth = this.getFontMetrics().getSize() * 0.005F;
		}

		// Example: numerator height 12, cell 20, flag twelve off gives a bar at y = 12 + 10 + 0 =
		// 22 across the full width.
		float barY = numerator.getHeight() + cellHeight * 0.5F + barWidth;
		float barX = 0.0F;
		float endX = getWidth();

		drawLine(barX, barY, endX, barY);
	}

	/**
	 * Sets the gap width of the column container for the fraction's style.
	 *
	 * @param columnContainer the column container
	 */
	private void setBarWidth(ColumnContainer columnContainer) {
		float gapWidth;

		// Stacked spacing is 0.07 of font size, a flagged non-stacked fraction gets 0, and any
		// other gets 0.17.
		if (isStacked()) {
			gapWidth = getFontMetrics().getSize() * 0.07F;
		} else if (TreeLayout.isAnyFlag(this)) {
			gapWidth = 0.0F;
		} else {
			gapWidth = getFontMetrics().getSize() * 0.17F;
		}

		columnContainer.setSpacing(gapWidth);
	}

	/**
	 * Tells whether the fraction is laid out stacked.
	 *
	 * @return true if element is stacked
	 */
	private boolean isStacked() {
		return (isSpaceNode() && isAtBoundary(fractionTypes));
	}

	/**
	 * Tells whether the node's height is at most the line height,
	 * scaled by the numerator offset when stacked.
	 *
	 * @param node the updated node
	 * @return fits numerator
	 */
	private boolean fitsNumerator(LayoutNode2 node) {
		// Example: not stacked with line height 14, a node fits when its height is at most 14.
		return MathUtil.isAtMost(node.getHeight(), getFontMetrics().getLineHeight() * (isStacked() ? numeratorOffset : 1.0F));
	}

	/**
	 * Tells whether the node is taller than 1.05 line heights.
	 *
	 * @param node the inner node
	 * @return exceeds bounds
	 */
	private boolean exceedsBounds(LayoutNode2 node) {
		// Any flag disables this check, so the oversize branches in both positioning methods never
		// apply then.
		if (TreeLayout.isAnyFlag(this)) {
			return false;
		}
		
		return MathUtil.isAbove(node.getHeight(), getFontMetrics().getLineHeight() * 1.05F);
	}

	private void drawLine(float x, float y, float x2, float y2) {
		PathElement path = new PathElement();
		// The stroke width is 0.062 em, so an em of 16 gives about 0.99.
		path.setState(new StrokeStyle(new ColorOperator(getMathVariant()), getGapWidth()));
		
		// A straight, open line.
		Path2 line = Path2.fromPoints(new long[] {
				PackedPoint.pack(x, y), 
				PackedPoint.pack(x2, y2)}, false, false);
		
		// The line becomes a segment of the path, and the path is added to this node's boxes for
		// drawing.
		Lists.addAndGetIndex(path.getPath().getSegments(), line);
		getBoxes().add(path);
	}

	private float getGapWidth() {
		return (getFontMetrics().getEmSize() * 0.062F);
	}

	private TableCellTextRun getFractionFrame() {
		return (TableCellTextRun) getNode().getMathProperties();
	}

	private void layoutLinear() {
		// Squeeze to arrange all fraction parts
		addSpacer(numerator, getFontMetrics().getLineHeight(), getFontMetrics().getAscent() / 2);
		addSpacer(denominator, getFontMetrics().getLineHeight(), getFontMetrics().getAscent() / 2);
		
		numerator.layoutOnce();
		denominator.layoutOnce();

		// Example: numerator baseline 8, denominator height 12 and baseline 9 give (8 + 12 − 9) ×
		// 7 / 8 = 9.625.
		float barY = (numerator.getBaseline() + denominator.getBoundsRect().getHeight() - denominator.getBaseline()) * 7 / 8;

		// Clamped so the line's end y is never negative.
		float barEndY = Math.max(0.0F, (denominator.getBaseline() - numerator.getBaseline()));

		// The slash starts where the numerator ends.
		float depth = numerator.getBoundsRect().getWidth();
		// Example: numerator width 30 and size 10 give indentX 32.9, so the cell indent is 2.9.
		float indentX = depth + getFontMetrics().getSize() * 0.29F;

		ListItemLayout2 cell = new ListItemLayout2(getOwner(), getNode(), 2);
		cell.setIndentStart(indentX - depth);

		super.addChild(cell);
		
		ColumnBox subBox = new ColumnBox(getOwner(), cell, getNode());
		cell.addChild(subBox);
		subBox.addChild(numerator);
		subBox.addChild(denominator);

		super.layoutChildren();

		// Print fraction bar
		setBaseline(numerator.getBaseline());

		float breakX = getFontMetrics().getSize() * 0.04F;

		// The line runs from just past the numerator to the end of the indent, trimmed by 0.04 of
		// font size at each end.
		drawLine(depth + breakX, barY, indentX - breakX, barEndY);
	}
	
	private void layoutSkewed() {
		// |    /    |
		// |   /     |
		// |____/ denominator
		//  numerator

		float indentX = getFontMetrics().getSize() * 0.21F;

		ListItemLayout2 cell = new ListItemLayout2(getOwner(), getNode(), 2);

		cell.setSpacing(getGapWidth());
		cell.setIndentStart(indentX);
		
		super.addChild(cell);
		
		ColumnBox column = new ColumnBox(getOwner(), cell, getNode());
		cell.addChild(column);
		
		ColumnBox otherColumn = new ColumnBox(getOwner(), cell, getNode());
		cell.addChild(otherColumn);
		
		column.addChild(numerator);

		// Empty node in place of the denominator
		column.addChild(new LayoutNode2(getOwner(), getNode()));
		
		// Empty node in place of the numerator
		otherColumn.addChild(new LayoutNode2(getOwner(), getNode()));
		otherColumn.addChild(denominator);
		
		super.layoutChildren();
		
		// Print bevel
		setBaseline(numerator.getHeight());
		
		// The bevel follows slope −2.666666667 and crosses the baseline at x = numerator width +
		// indentX / 2. Example: width 20, indent 4, baseline 10 give baseLine ≈ 68.67, and y = 10
		// maps back to x = 22.
		float baseLine = getBaseline() - (numerator.getWidth() + indentX / 2) * -2.666666667F;
		
		// Both end heights come from the part heights, and each x follows from the slope.
		float yTop = numerator.getHeight() + getGapWidth() + denominator.getHeight() * 5 / 6F;
		float yBottom = numerator.getHeight() * 1 / 6F;
		
		float x1 = (yTop - baseLine) / -2.666666667F;
		float x2 = (yBottom - baseLine) / -2.666666667F;
		
		drawLine(x1, yTop, x2, yBottom);
	}

	@Override
	final boolean canGrow() {
		return false;
	}

	@Override
	protected final void prepareLayout() {
		// The same guard wraps prepareLayout and finishLayout, so layoutNext and layoutPrevious
		// run as a pair or not at all.
		if (!isSpaceOnly() && !TreeLayout.isFlagTwentyFive(this)) {
			TreeLayout.layoutNext(this);
		}
	}

	@Override
	protected final void finishLayout() {
		if (!isSpaceOnly() && !TreeLayout.isFlagTwentyFive(this)) {
			TreeLayout.layoutPrevious(this);
		}
	}

	@Override
	protected final void layoutChildren() {
		int fracType = getFractionFrame().getStyleId();

		switch (fracType) {
		case 1:
			layoutLinear();
			break;

		case 3:
			layoutSkewed();
			break;

		case 2:
			showBar = false;
			layoutStacked();
			break;

		default:
			layoutStacked();
			break;
		}

		// A parent whose node kind is 0 gets an extra layout pass.
		if (this.getParent().getNode().getKind() == 0) {
			TreeLayout.layoutParent(this);
		}
	}

	@Override
	final void addChild(LayoutNode2 child) {
		LayoutNode2 container;
		
		// Only kinds 11 and 12 are accepted; a repeated kind is appended to the same container,
		// and any other kind throws.
		int type = child.getNode().getMathProperties().getKind();
		switch (type) {
		case 11:
			container = denominator;
			break;
		case 12:
			container = numerator;
			break;
		default:
			throw new IllegalArgumentException("Fraction element can have only numerator and denominator parts.");
		}
		container.addChild(child);
	}
}
