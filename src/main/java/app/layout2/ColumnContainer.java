/*
 * Lays out a grid of rows and, for kind-9 math nodes, splits each row at "&" markers into columns.
 * Every child is wrapped in a ColumnBox by addSized. layoutChildren runs the split before the base
 * layout while the container is stacked. The split builds a nested ColumnContainer with one
 * TwoChildLayout per row and replaces all current children with a single ColumnBox holding it.
 * updateChildren then hands any width left over after the base update to the first two columns.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import java.util.ArrayList;

// Lays out rows of columns and spreads spare width over the first two columns.
class ColumnContainer extends ListItemLayout2 {

	/**
	 * The width available to the columns; distributeSpace only spreads space when this is at least
	 * the sum of childSizes.
	 */
	private float totalSize = 0;

	/**
	 * Sizes of the first two columns, summed by totalChildSize; only these two entries take part
	 * in distributeSpace.
	 */
	private float[] childSizes = { 0f, 0f };

	/**
	 * maxCols is the column count passed to the base layout; the public constructor passes 1, and
	 * buildColumns passes the widest row's column count.
	 */
	private ColumnContainer(ContextHolder context, MathElement owner,
			int maxCols) {
		super(context, owner, maxCols);
	}

	ColumnContainer(ContextHolder context, MathElement owner) {
		this(context, owner, 1);
	}

	/**
	 * Distributes remaining space between the two columns.
	 */
	private void distributeSpace() {
		// A stacked container has no two columns to widen.
		if (isStacked()) {
			return;
		}
		// Without spare room there is nothing to distribute, so the widths from the base update
		// stay as they are.
		if (totalSize < this.totalChildSize()) {
			return;
		}
		float lim0 = getMaxWidth(0);
		float lim1 = getMaxWidth(1);

		// Half the leftover goes to each column; with totalSize 300 and limits 100 and 120, extra
		// is 40, so the widths become 140 and 160.
		float extra = (totalSize - lim0 - lim1) / 2;

		if (extra > 0) {
			updateWidths(lim0 + extra, Float.NaN, 0);
			updateWidths(lim1 + extra, Float.NaN, 1);
		}

	}

	// splits each row at "&" markers into separate columns
	private void splitIntoColumns() {

		// Only nodes of math kind 9 carry "&" column markers; every other kind keeps its rows as
		// they are.
		if (getNode().getMathProperties().getKind() != 9) {
			return;
		}
		// rows[i] holds the list of column nodes for child i, as built by collectColumn.
		Object[] rows = new Object[this.getChildren().size()];
		int lim = 1;
		for (int i = 0; i < getChildren().size(); i++) {

			rows[i] = collectColumn(
					(ColumnBox) getChildren().get(i));

			// lim ends up as the largest column count over all rows, and never below 1.
			lim = Math.max(((ArrayList<?>) rows[i]).size(), lim);
		}

		// When no row has a marker, no grid is built; each run is only set back under its row's
		// first child.
		if (lim == 1) {

			for (LayoutNode2 c : getChildren()) {
				for (LayoutNode2 c2 : (c.getChildren().get(0)).getChildren()) {
					c2.setParent(c.getChildren().get(0));

				}
			}

			return;
		}

		// At least one row has two or more columns, so the rows are rebuilt as a grid lim columns
		// wide.
		buildColumns(lim, rows);

	}

	/**
	 * Splits the runs under the row's first child into one node per column; a row "a & b" gives
	 * two nodes, and the "&" runs are dropped.
	 */
	private ArrayList<LayoutNode2> collectColumn(ColumnBox col) {

		LayoutNode2 c2 = col.getChildren().get(0);

		ArrayList<LayoutNode2> colList = new ArrayList<>();

		LayoutNode2 cur = new LayoutNode2(
				getOwner(), c2.getNode());

		for (LayoutNode2 k : (c2.getChildren())) {
			TextElement2 text = Casts.cast(k, TextElement2.class);

			// Each "&" closes the current column and starts an empty one, so a trailing "&" leaves
			// an empty last column.
			if (text != null && "&".equals(text.getText())) {
				Lists.addAndGetIndex(colList, cur);
				cur = new LayoutNode2(getOwner(), c2.getNode());
				continue;
			}
			cur.addChild(k);

		}
		// The last column has no closing marker, so it is added after the loop; a row without
		// markers yields one node.
		Lists.addAndGetIndex(colList, cur);

		return colList;
	}

	private void buildColumns(int lim, Object[] rows) {

		// The nested container is sized to lim columns so every row fits in it, including rows
		// with fewer columns.
		ColumnContainer row2 = new ColumnContainer(
				getOwner(), getNode(), lim);

		row2.setIndentStart(0);
		for (int i = 0; i < getChildren().size(); i++) {
			ColumnBox c1 = (ColumnBox) getChildren().get(i);

			ColumnBox col = new TwoChildLayout(
					getOwner(), row2, c1.getNode());
			// A row without a default type (0) is given type 3 in the grid.
			int defaultType = c1.getDefaultType() == 0 ? 3
					: c1.getDefaultType();
			for (LayoutNode2 k : (ArrayList<LayoutNode2>) rows[i]) {
				col.addChild(k);
			}

			row2.addSized(col, defaultType);

		}

		// The old rows are removed and replaced by one ColumnBox holding the grid; super.addChild
		// adds it directly, without the wrapping done by addSized.
		this.getChildren().clear();
		ColumnBox c2 = new ColumnBox(getOwner(),
				this,
				(this.getNode()));
		c2.addChild(row2);
		super.addChild(c2);

	}

	final boolean isStacked() {
		return this.getCount() == 1;
	}

	final float totalChildSize() {
		return childSizes[0] + childSizes[1];
	}

	final float[] getChildSizes() {
		return childSizes;
	}

	final float getTotalSize() {
		return totalSize;
	}

	final LayoutNode2 getLastChild() {

		return (((ColumnBox) getChildren().get(getChildren().size() - 1))
				.getChildren().get(0));
	}

	final LayoutNode2 getFirstChild() {

		return (((ColumnBox) getChildren().get(0))
				.getChildren().get(0));
	}

	final void setTotalSize(float totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * Wraps any node that is not already a ColumnBox, so every direct child is a ColumnBox;
	 * getFirstChild and getLastChild depend on this when they cast.
	 */
	final void addSized(LayoutNode2 node, int type) {
		ColumnBox cb = Casts.cast(node, ColumnBox.class);
		if (cb == null) {
			cb = new ColumnBox(getOwner(), this, node.getNode());

			cb.addChild(node);
		}
		cb.setDefaultType(type);
		super.addChild(cb);

	}

	@Override
	protected final void layoutChildren() {
		// The split has to happen before the base layout so that the base layout measures the
		// grid, not the raw rows.
		if (isStacked()) {

			this.splitIntoColumns();
		}
		super.layoutChildren();
	}

	@Override
	void addChild(LayoutNode2 child) {
		// Children added from outside get default type 0, which buildColumns later turns into 3.
		this.addSized(child, 0);

	}

	@Override
	void updateChildren() {
		super.updateChildren();
		// Spare width is spread only after the base update has set the column widths.
		distributeSpace();

	}

}
