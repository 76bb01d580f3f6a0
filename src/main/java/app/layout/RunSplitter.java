/*
 * Collects rows of table cells and render settings for anchored items. splitOverlaps walks each
 * pair of adjacent rows and, for every cell spanning more than one row, inserts a copy marked
 * continued into the next row with offset up by one and count down by one. Because the next row is
 * then processed in turn, a cell with count 3 yields continuations in both rows below it.
 */
package app.layout;

import java.util.ArrayList;

class RunSplitter implements ImageAccess {
    ArrayList rows;
    ArrayList items;
    Sheet context;
    CellRange2 layoutBox;
    boolean dirty;

    RunSplitter(Sheet context) {
        this.context = context;
        this.rows = new ArrayList();
        this.items = new ArrayList();
    }

    /**
     * Returns the index of the first cell in nextCells that starts after this cell's last column.
     * If a cell starting at or after this cell's start comes first, it is removed and its index
     * returned, so the continuation takes its place. For start 2 and length 3 (end 4), starts [0,
     * 5] give 1; starts [0, 3] remove the cell at 1 and give 1.
     */
    private int findInsertIndex(TableCell cell, ArrayList currentCells, ArrayList nextCells) {
        int start = cell.start;
        int end = cell.start + cell.length - 1;
        int index = 0;

        for(int size = nextCells.size(); index < size; ++index) {
            int otherStart = ((TableCell)nextCells.get(index)).start;
            if (otherStart > end) {
                return index;
            }

            if (start <= otherStart) {
                nextCells.remove(index);
                return index;
            }
        }

        return nextCells.size();
    }

    void addItem(ShapeAnchor anchor, Frame frame) {
        RenderSettings2 settings = new RenderSettings2(anchor, frame);
        this.items.add(settings);
    }

    void splitOverlaps() {
        int rowIndex = 0;

        // The final row is excluded because it has no row below to receive continuations.
        for(int lastRow = this.rows.size() - 1; rowIndex < lastRow; ++rowIndex) {
            SegmentList current = (SegmentList)this.rows.get(rowIndex);
            SegmentList next = (SegmentList)this.rows.get(rowIndex + 1);
            int cellIndex = 0;

            for(int cellCount = current.items.size(); cellIndex < cellCount; ++cellIndex) {
                TableCell cell = (TableCell)current.items.get(cellIndex);
                if (cell.count > 1) {
                    // carry the spanning cell over into the next row
                    TableCell continuation = new TableCell(cell);
                    continuation.continued = true;
                    ++continuation.offset;
                    continuation.count = cell.count - 1;
                    int insertIndex = this.findInsertIndex(cell, current.items, next.items);
                    next.items.add(insertIndex, continuation);
                }
            }
        }

    }
}
