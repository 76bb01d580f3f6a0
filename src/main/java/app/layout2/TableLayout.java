/*
 * Builds a per-row model of a table's cells for width computation. The constructor walks each row
 * and adds an entry per cell with its running offset and clamped widths, plus leading and trailing
 * entries when the row has start or end positions, then allocates one LayoutCounters per column as
 * counted by countColumns. computeCellWidth chooses a width from the table's preferred width or
 * the space its container leaves, and getSegment finds an entry by row and offset.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class TableLayout
{
    TableLayout(TextBlockNode row)
    {
        table = row;
        preferredWidth = (table.getTableProps2()).getPlacement();
        currentRow = 0;

        int count = countColumns(table);

        int rowIndex = 0;
        for (LayoutBox currentRow = (LayoutBox)table.getFirst(); currentRow != null; currentRow = (LayoutBox)currentRow.getNext())
        {
            OffsetList rowImpl = new OffsetList();
            Lists.addAndGetIndex(rows, rowImpl);

            int currentOffset = currentRow.getStartPos();
            int columnStart = currentOffset;

            // A row with a start position gets a leading entry at offset 0, tagged -1, ahead of
            // its cells.
            if (currentRow.getStartPos() > 0)
                rowImpl.addItem(new SortKey2((LayoutNode5)currentRow.getFirst(), 0, rowIndex, -1));

            for (LayoutNode5 currentCell = (LayoutNode5)currentRow.getFirst(); currentCell != null; currentCell = (LayoutNode5)currentCell.getNext())
			{
				// The first child that reports isAtEnd, and every child after it, gets no entry;
				// countColumns stops at the same place.
				if (currentCell.isAtEnd())
					break;

				SortKey2 en = new SortKey2(currentCell, currentOffset, rowIndex, 0);
				// Auto-fit raises both widths to the cell's metrics; otherwise a positive absolute
				// fill width sets both.
				if ((table.getTableProps2()).isAutoFit())
				{
					en.leftOffset = Math.max(en.leftOffset, currentCell.getMetricsBottom());
					en.topOffset = Math.max(en.topOffset, currentCell.getMetricsTop());
				}
				else if ((((TextProperties2)currentCell.getProperties()).getFill()).isAbsolute())
				{
					if ((((TextProperties2)currentCell.getProperties()).getFill()).getRawValue() > 0)
						en.leftOffset = en.topOffset = (((TextProperties2)currentCell.getProperties()).getFill()).getRawValue();
				}

				if (en.topOffset == 0)
				{
					// Default to one inch (1440 twips).
					en.topOffset = 1440;
				}

				// Left is at least 20 and top at least left, so a left of 0 and a top of 0 end as
				// 20 and 1440.
				en.leftOffset = Math.max(en.leftOffset, 20);
				en.topOffset = Math.max(en.topOffset, en.leftOffset);
				rowImpl.addItem(en);

				// Offsets accumulate: with start position 2 and cell offsets 3 and 4, the cells
				// sit at 2 and 5 and columnStart ends at 9 for the trailing entry.
				columnStart += currentCell.getStartOffset();
				currentOffset = columnStart;
			}

			// The trailing entry uses the child before the row's last one and the offset after the
			// final cell, tagged 1.
			if (currentRow.getEndPos() > 0)
				rowImpl.addItem(new SortKey2((LayoutNode5)((LayoutNode5)currentRow.getLast()).getPrevious(), columnStart, rowIndex, 1));

			rowIndex +=1;
		}

		// Every slot is filled, so getCell returns a counter for any index below the column count.
		cells = new LayoutCounters[count];
		for (int i = count - 1; i >= 0; --i)
		{
			cells[i] = new LayoutCounters();
		}
	}

    /**
     * The column count is the widest row, where a row's width is its start and end positions plus
     * its cell offsets; rows summing to 8 and 5 give 8.
     */
    static int countColumns(TextBlockNode row)
    {
        int columnCount = 0;

		for (LayoutBox currentRow = (LayoutBox)row.getFirst(); currentRow != null; currentRow = (LayoutBox)currentRow.getNext())
		{
			int columnStart = currentRow.getStartPos() + currentRow.getEndPos();

			for (LayoutNode5 currentCell = (LayoutNode5)currentRow.getFirst(); currentCell != null; currentCell = (LayoutNode5)currentCell.getNext())
			{
				if (currentCell.isAtEnd())
					break;

				columnStart += currentCell.getStartOffset();
			}

			columnCount = Math.max(columnCount, columnStart);
		}
        return columnCount;
    }

    /**
     * Derives the space available to the table from the type of its container, subtracts the table
     * gap and never goes below 0; any other container type throws UnsupportedOperationException.
     */
    private int availableWidth()
    {
		// The layout entity that holds the table's first row: a cell, column, frame or page part.
		CompositeLayoutEntity container = ((LayoutBox)table.getFirst()).getTarget().getParent();
		int availableWidth = 0;

		switch (container.getNodeType())
		{
			case 16:
				{
					GroupLayer ol = (GroupLayer)container;
					availableWidth = ol.getWidth() - (ol.getStartGap() + ol.getEndGap());
				}
				break;
			case 1024:
			case 2048:
				availableWidth = container.getWidth() + edgeSpacing();
				break;
			case 2:
				{
					BlockNode2 paraContainer = (BlockNode2)container;
					ParagraphProperties4 paraProps = (ParagraphProperties4)(((TextColumnLayout)paraContainer.getColumnLayout()).getProperties());
					availableWidth = paraContainer.getWidth();

					// Unless keep-next is set, several tab stops limit the width to the smallest one.
					if (1 < paraProps.getTabStops().length && !paraProps.isKeepNext())
						for (int i = 0; i < paraProps.getTabStops().length; ++i)
							availableWidth = Math.min(availableWidth, paraProps.getTabStops()[i]);

					availableWidth = availableWidth + edgeSpacing();
				}
				break;
			case 16384:
				availableWidth = container.getParent().getWidth();
				break;
			default:
				throw new UnsupportedOperationException("Cannot compute width of " + container.toString());
		}

		PlayerSettings tableRowProps = table.getTableProps2();
		// The indent (key 4340) is subtracted and the result never goes below 0.
		return Math.max(0, availableWidth - tableRowProps.getGap());
    }

    /**
     * Uses the first row only: the first cell's left margin plus half its inset, and the last real
     * cell's right margin plus half its inset, where the last real cell is the child before the
     * row's last one; integer halving drops odd units.
     */
    private int edgeSpacing()
    {
		LayoutNode5 firstCell = (LayoutNode5)((LayoutBox)table.getFirst()).getFirst();
		LayoutNode5 lastCell = (LayoutNode5)((LayoutNode5)((LayoutBox)table.getFirst()).getLast()).getPrevious();

		return ((TextProperties2)firstCell.getProperties()).getLeftMargin() + 
			LayoutMath3.getInsetSize(firstCell, 1) / 2 +
			((TextProperties2)lastCell.getProperties()).getRightMargin() +
			LayoutMath3.getInsetSize(lastCell, 2) / 2;
    }

    final int getCellCount()
    {
        return cells.length;
    }

    final LayoutCounters getCell(int i)
    {
        return cells[i];
    }

    /**
     * A positive absolute preferred width wins. Otherwise availableWidth is divided by 50 and is
     * either scaled by a positive percent or capped at maximum: with 10000 available and 50
     * percent the result is 100, and with no preferred width and a maximum of 150 it is 150.
     * minimum is a floor in every case.
     */
    final int computeCellWidth(int minimum, int maximum)
    {
        int ruler;
        if (preferredWidth.isAbsolute() && preferredWidth.hasPositiveValue())
            ruler = preferredWidth.getRawValue();
        else
        {
            int logicalWidth = availableWidth() / 50;
            if (preferredWidth.isPercent() && preferredWidth.hasPositiveValue())
                ruler = (int)(logicalWidth * preferredWidth.getValue() / 100.0D);
            else
				ruler = Math.min(logicalWidth, maximum);
        }
        return Math.max(ruler, minimum);
    }

    /**
     * Delegates to findByOffset on the entry list built for that row; row must be below
     * getRowCount().
     */
    final SortKey2 getSegment(int row, int offset)
    {
		return rows.get(row).findByOffset(offset);
    }

    private TextBlockNode table;

    PreferredWidth preferredWidth;
    boolean fixedLayout;
    int columnCount;
    int currentRow;
    int spanCount;
    private LayoutCounters[] cells;
    ArrayList<SortKey2> columnWidths;
	private ArrayList<OffsetList> rows = new ArrayList<OffsetList>();
    final int getRowCount()
    {
        return rows.size();
    }
}
