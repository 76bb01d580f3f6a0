/*
 * Builds a grid of column widths from the cell edges of every row in a document context, then maps
 * one row at a time onto that grid. layoutSpan must run before nextSpan, getFirstColumn,
 * getRemaining or getRemainingCount, which read the state it leaves. nextSpan may be called at
 * most once per cell of that row.
 */
package app.layout2;

import app.core.IntList;
import app.core.SparseArray;

final class ColumnWidths
{
	private int[] columnWidths;
	private int[] spans;
	private int firstColumn;
	private int colCount;
	private int remaining;
	private int rightSpan;
	private int spanCursor;
	private int rtl;

	ColumnWidths(DocumentContext3 context)
	{
		this(context, false);
	}

	ColumnWidths(DocumentContext3 context, boolean rtl)
	{
		// Passed as the second argument of every property lookup.
		this.rtl = rtl ? 1 : 0;
		buildColumns(context);
	}

	private void buildColumns(DocumentContext3 context)
	{
		// Each row adds its left offset (property 4250) and then the running sum of its cell
		// widths (property 3010) as keys, and 0 is always present. Neighbouring keys in keyAt
		// order give the widths: a row at 0 with cells 100 and 200, plus a row at 0 with one cell
		// 300, give keys 0, 100, 300 and widths 100, 200.
		SparseArray collection = new SparseArray();
		collection.put(0, null);

		int left;
		int units;

		for (LayoutNode row = context.getFirstRow(); row != null; row = (LayoutNode) row.getNextSibling())
		{
			RecordCollection spans = row.getStyles();
			left = (Integer) row.getData().getPropertyValue(4250, rtl);
			collection.put(left, null);

			for (PropertyElement cell : spans)
			{
				units = (Integer) cell.getProperties().getValueAt(3010, rtl);
				left = left + units;
				collection.put(left, null);
			}
		}

		columnWidths = new int[Math.max(collection.size() - 1, 0)];

		for (int i = 0; i < columnWidths.length; i++)
		{
			columnWidths[i] = collection.keyAt(i + 1) - collection.keyAt(i);
		}
	}

	private int countSpan(int start, int span)
	{
		int count = 0;
		// Subtracts grid columns from the cell width until at most 1 unit is left or the grid
		// ends. With widths 100, 200, 50, start 1 and span 250, 50 remains after one column and 0
		// after two, giving 2.
		for (; span > 1; )
		{
			if (start >= columnWidths.length)
				break;
			span = span - columnWidths[start];
			start++;
			count++;
		}

		return count;
	}

	final int[] getColumnWidths()
	{
		return columnWidths;
	}

	final IntList getColumnWidthSet()
	{
		IntList widths = new IntList(columnWidths.length);
		for (int units : columnWidths)
		{
			widths.add(units);
		}

		return widths;
	}

	final int getRemainingCount()
	{
		return rightSpan;
	}

	final int getColumnCount()
	{
		return colCount;
	}

	final int nextSpan()
	{
		return spans[spanCursor++];
	}

	final int getRemaining()
	{
		return remaining;
	}

	final int getFirstColumn()
	{
		return firstColumn;
	}

	final void layoutSpan(LayoutNode span)
	{
		spanCursor = 0;
		colCount = (Integer) span.getData().getPropertyValue(4250, rtl);

		int width = 0;
		int column = 0;

		// firstColumn becomes the count of columns whose summed width first reaches the row's
		// offset.
		while (width < colCount)
		{
			if (column >= columnWidths.length)
				break;
			width = width + columnWidths[column];
			column++;
		}
		firstColumn = column;
		final RecordCollection cells = span.getStyles();
		spans = new int[cells.getCount()];

		for (int i = 0; i < cells.getCount(); i++)
		{
			int count = countSpan(column, (Integer) cells.nodeAt(i).getProperties().getValueAt(3010, rtl));
			spans[i] = count;
			column = column + count;
		}

		rightSpan = (Integer) span.getData().getPropertyValue(4260, rtl);
		remaining = columnWidths.length - column;

		// A row ending at the last grid column reports no right span, whatever property 4260
		// holds.
		if (remaining == 0)
		{
			rightSpan = 0;
		}
	}
}
