/*
 * Computes the start and end spacing of a wrapping layout from the side metrics of the block that
 * holds its paragraph, adding the layout's before and after insets. Both values are fixed once the
 * object is constructed.
 */
package app.layout2;

final class LayoutSpan {

	private int start;
	private int end;

	LayoutSpan(WrapLayout owner, int mode) {
		compute(owner, mode);
	}

	/**
	 * Bottom-to-top blocks use extents. In mode 2 their end-side value is raised to at least the
	 * quarter line gap for mirrored table properties, or the half gap otherwise, and an invalid
	 * depth raises the other value to at least the quarter gap. Other blocks use positions less
	 * offsets.
	 */
	private void compute(WrapLayout owner, int mode) {
		Paragraph para = (Paragraph)owner.getContainer();
		LayoutBox block = (LayoutBox)para.getElement();
		CellSideMetrics finder = new CellSideMetrics(block);
		int startCalc;
		int endCalc;
		if (block.getElement().getFormat().isBottomToTop()) {
			endCalc = finder.getFirstBounds().getEnd().getExtent();
			if (mode == 2) {
				int min = WrapLayout.quarterLineGap;
				if (!((TextBlockNode)block.getElement()).getTableProps2().isMirrored()) {
					min = WrapLayout.halfLineGap;
				}
				endCalc = Math.max(endCalc, min);
			}
			startCalc = finder.getRange().getExtent();
			if (!finder.hasValidDepth()) {
				startCalc = Math.max(startCalc, WrapLayout.quarterLineGap);
			}
		} else {
			endCalc = finder.getBounds().getEnd().getPosition();
			if (!((TextBlockNode)block.getElement()).getTableProps2().isMirrored()) {
				endCalc -= finder.getFirstBounds().getEnd().getOffset();
			}
			startCalc = finder.getBounds().getStart().getPosition() - finder.getRange().getOffset();
		}
		// start takes the end-side value plus the before inset, and end takes the start-side value
		// plus the after inset.
		start = endCalc + owner.getInsets().getBefore();
		end = startCalc + owner.getInsets().getAfter();
	}

	final int getStart() {
		return start;
	}

	final int getEnd() {
		return end;
	}
}
