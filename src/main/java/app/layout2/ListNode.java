/*
 * Finds the 1-based position of the first collected item among its siblings, counted from the
 * front or the back. It builds a fixed two-column grid description from the item's mode and has
 * the collector evaluate it.
 */
package app.layout2;

import java.util.ArrayList;

/*
 * Base class for list node operations
 */
abstract class ListNode extends ItemCollector {
	protected ListNode(TransitionNavigator navi, StyleBox src, TableGridData data) {
		super(navi, src, data);
	}
	/**
	 * Maps modes 0 to 2 onto 1 to 3 and modes 3 to 5 onto 7 to 9. Any other mode throws
	 * IllegalStateException.
	 */
	private static int toSegmentType(int entryType) {
		switch(entryType) {
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 7;
			case 4:
				return 8;
			case 5:
				return 9;
		}
		throw new IllegalStateException("Unexpected point type.");
	}
	private ArrayList<StyleBox> buildCandidates(StyleBox listNode) {
		TableGridData columns = new TableGridData();
		int[] widths = new int[2];
		widths[0] = 8;
		widths[1] = 2;
		columns.setWidths(widths);
		boolean[] flags = new boolean[2];
		flags[0] = false;
		flags[1] = true;
		columns.setFlags(flags);
		int[] rightBorders = new int[2];
		rightBorders[0] = 0;
		// Only the second column's right border depends on the item, so an unexpected mode fails
		// here before evaluation.
		rightBorders[1] = toSegmentType(listNode.getMode());
		columns.setRightBorders(rightBorders);
		int[] leftBorders = new int[2];
		leftBorders[0] = 1;
		leftBorders[1] = 1;
		columns.setLeftBorders(leftBorders);
		int[] columnSpans = new int[2];
		columnSpans[0] = 1;
		columnSpans[1] = 1;
		columns.setColumnSpans(columnSpans);
		int[] rowSpans = new int[2];
		rowSpans[0] = 0;
		rowSpans[1] = 0;
		columns.setRowSpans(rowSpans);
		return this.collector.evaluateSequence(columns, listNode);
	}
	/**
	 * Returns 0 when there are no items, no candidates, or the item is not among the candidates.
	 */
	protected final int siblingPosition(boolean reverse) {
		ArrayList<StyleBox> entries = collectItems();
		if(entries.size() == 0) {
			return 0;
		}
		StyleBox node  = entries.get(0);
		ArrayList<StyleBox> order = buildCandidates(node);
		if(order.size() == 0) {
			return 0;
		}
		for(int i = 0; i < order.size(); i++) {
			StyleBox n = order.get(i);
			if(n == node) {
				if(reverse) {
					// Example: with four candidates and the item at index 1, forward gives 2 and
					// reverse gives 4 - 1 = 3.
					return order.size() - i;
				}
				return i + 1;
			}
		}
		return 0;
	}
}
