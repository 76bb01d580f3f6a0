/*
 * Keeps a sheet's tables, each a ByteUtils, in the inherited items list and answers lookups by
 * cell, id, name and label. Tables created here take their name and id from a counter on the
 * sheet's workbook field. addTable registers each named table, upper-cased, in that workbook's
 * nameMap before appending it. tableHandler starts as a BasicTableHandler, becomes a LayerCache
 * when refresh runs on a non-empty list, and goes back to a BasicTableHandler through
 * resetHandler. Removal loops step the index back after each removeAt, so the item that shifts
 * into the freed slot is still checked.
 */
package app.layout;

import app.text.codec.StringUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TableList extends AbstractItemList {
    private final Sheet workbook;
    CellVisitor2 tableHandler;

    TableList(Sheet workbook) {
        this.workbook = workbook;
        tableHandler = new BasicTableHandler(this);
    }

    /**
     * Scans from the last table to the first, so where tables overlap the latest one added wins;
     * returns -1 when no table covers the cell. getTableAt scans in the opposite order.
     */
    int indexAt(int column, int row) {
        for(int i = getCount() - 1; i > -1; i--) {
            ByteUtils table = (ByteUtils) items.get(i);
            if(column >= table.getFirstColumn() && column <= table.getLastColumn() && row >= table.getFirstRow() && row <= table.getLastRow())
                return i;
        }

        return -1;
    }

    /**
     * Tables with a null name are appended without a nameMap entry. Returns the index of the new
     * table, which is the last one.
     */
    int addTable(ByteUtils table) {
        if(table.getName() != null)
            getWorkbook().getWorkbook().nameMap.put(table.getName().toUpperCase(), table);
        ListUtil.add(items, table);
        return getCount() - 1;
    }

    ByteUtils getById(int id) {
        for(int i = 0; i < getCount(); i++) {
            if(get(i).getId() == id)
                return get(i);
        }

        return null;
    }

    void removeWithin(int column, int row, int width, int height) {
        for(int i = 0; i < getCount(); i++) {
            if(get(i).liesWithin(column, row, width, height))
                removeAt(i--);
        }
    }

    /**
     * First drops this list's tables that dest covers, scanning backwards so removals do not shift
     * tables still to be checked; the column test uses the table's last column minus one. Then
     * every table of other inside source is duplicated under a fresh name and id, moved by the
     * offset between dest and source, and kept the same size. For example, with source starting at
     * column 2 and dest at column 10, a table on columns 3 to 5 is copied to columns 11 to 13.
     */
    void copyFrom(TableList other, CellRange source, CellRange dest, ReferenceMapper mapper) {
        int i;
        int tableWidth;
        int tableLeft;
        int tableRight;
        int tableBottom;

        for(i = getCount() - 1; i >= 0; i--) {
            ByteUtils table = get(i);
            tableLeft = table.getFirstColumn();
            tableRight = table.getLastColumn() - 1;

            tableWidth =  table.getFirstRow();
            tableBottom = table.getLastRow();
            if(dest.firstColumn <= tableLeft && dest.firstRow <= tableWidth && dest.lastColumn >= tableRight && dest.lastRow >= tableBottom)
                removeAt(i);
        }

        // The count is read once, so when other is this list, duplicates added during the loop are
        // not scanned again.
        int count = other.getCount();
        List<ByteUtils> updated = new ArrayList<>();
        for(i = 0; i < count; i++) {
            ByteUtils table = other.get(i);
            tableLeft = table.getFirstColumn();
            tableRight = table.getLastColumn();

            tableWidth = table.getFirstRow();
            tableBottom = table.getLastRow();
            if(source.firstColumn <= tableLeft && source.firstRow <= tableWidth && source.lastColumn >= tableRight - 1 && source.lastRow >= tableBottom) {
                workbook.workbook.tableCounter++;
                ByteUtils duplicate = new ByteUtils(this, "Table" + workbook.workbook.tableCounter, workbook.workbook.tableCounter);
                duplicate.copyFrom(table, mapper);

                int deltaCol = dest.firstColumn - source.firstColumn;
                duplicate.setFirstColumn(deltaCol + table.getFirstColumn());
                int deltaRow = dest.firstRow - source.firstRow;
                duplicate.setFirstRow(deltaRow + table.getFirstRow());
                duplicate.setLastColumn(duplicate.getFirstColumn() + (tableRight - tableLeft));
                duplicate.setLastRow(duplicate.getFirstRow() + (tableBottom - tableWidth));
                addTable(duplicate);
                updated.add(table);
                updated.add(duplicate);
            }
        }

        // updated holds each original at an even index with its copy right after it. Column
        // definitions are copied only once all duplicates are in the list.
        for(i = 0; i < updated.size(); i+=2) {
            ByteUtils original = updated.get(i);
            ByteUtils copy = updated.get(i+1);
            copy.getColumns().copyFrom(original.getColumns(), mapper);
        }

    }

    /**
     * Stops visiting as soon as the filter reports that it is complete.
     */
    void applyAll(ChunkFilter filter) {
        Iterator iterator = iterator();
        while(iterator.hasNext()) {
            ((ByteUtils) iterator.next()).accept(filter);
            if(filter.isComplete())
                break;
        }
    }

    void applyStyles(WorkbookReader visitor) {
        for(int i = 0; i < getCount(); i++)
            get(i).visit(visitor);
    }

    /**
     * Returns false when any table other than item rejects the region; item itself is skipped so
     * that a table can be checked against its own area.
     */
    boolean isRegionFree(ByteUtils item, int row, int column, int width, int height, int updateFlag) {
        for(int i = 0; i < getCount(); i++) {
            ByteUtils table = get(i);
            if(table != item && !table.allowsRegion(row, column, width, height, updateFlag))
                return false;
        }

        return true;
    }

    /**
     * The table is set up with its position and size before addTable registers it; the returned
     * index is that of the new, last table.
     */
    public int addTableAt(int row, int column, int width, int height, boolean shift) {
        workbook.workbook.tableCounter++;
        ByteUtils table = new ByteUtils(this, "Table" + workbook.workbook.tableCounter, workbook.workbook.tableCounter);
        table.setup(row, column, width, height, shift);
        addTable(table);
        return getCount() - 1;
    }

    ByteUtils getTableAt(int column, int row) {
        for(int i = 0; i < getCount(); i++) {
            ByteUtils table = (ByteUtils) items.get(i);
            if(column >= table.getFirstColumn() && column <= table.getLastColumn() && row >= table.getFirstRow() && row <= table.getLastRow())
                return table;
        }

        return null;
    }

    ByteUtils findByName(String name) {
        for(int i = 0; i < items.size(); i++) {
            ByteUtils table = (ByteUtils) items.get(i);
            if(StringUtils.equalsIgnoreCase(table.getName(), name))
                return table;
        }

        return null;
    }

    void resetHandler() {
        tableHandler = new BasicTableHandler(this);
    }

    /**
     * Removes every table whose columns lie between row and right and whose rows lie between col
     * and bottom, following the comparisons exactly as written.
     */
    void removeInRect(int row, int col, int right, int bottom) {
        for(int i = 0; i < getCount(); i++) {
            ByteUtils table = get(i);
            if(table.getFirstColumn() >= row && table.getLastColumn() <= right && table.getFirstRow() >= col && table.getLastRow() <= bottom) {
                removeAt(i--);
            }
        }
    }
    boolean intersectsAny(CellRange region) {
        for(int i = 0; i < getCount(); i++) {
            if(get(i).overlaps(region))
                return true;
        }

        return false;
    }
    void removeIntersecting(int startRow, int startCol, int endRow, int endCol) {
        for(int i = 0; i < getCount(); i++) {
            if(get(i).intersects(startRow, startCol, endRow, endCol))
                removeAt(i--);
        }
    }

    Sheet getWorkbook() {
        return workbook;
    }

    /**
     * Does nothing on an empty list, leaving the handler unchanged. Otherwise it installs a
     * LayerCache and rebuilds the tables from last to first.
     */
    void refresh() {
        if(getCount() < 1)
            return;

        tableHandler = new LayerCache(this);
        for(int i = getCount() - 1; i > -1; i--)
            ((ByteUtils) items.get(i)).rebuild();
    }

    /**
     * True when some table with an auto filter has that filter's first column equal to column and
     * row inside the filter's row span.
     */
    boolean hasBorderAt(int column, int row) {
        for(int i = 0; i < getCount(); i++) {
            ByteUtils table = get(i);
            if(table.hasAutoFilter() && column == table.getAutoFilterRange().firstColumn) {
                if(row >= table.getAutoFilterRange().firstRow && row <= table.getAutoFilterRange().lastRow)
                    return true;
            }
        }

        return false;
    }

    @Override
    public ByteUtils get(int index) {
        return (ByteUtils) items.get(index);
    }

    public ByteUtils findByLabel(String label) {
        for(int i = 0; i < items.size(); i++) {
            ByteUtils table = (ByteUtils) items.get(i);
            if(StringUtils.equalsIgnoreCase(table.getLabel(), label))
                return table;
        }

        return null;
    }

    public void refreshAll() {
        for(int i = 0; i < getCount(); i++)
            get(i).update();
    }

    /**
     * Appends a table with a new name and id but, unlike addTableAt, makes no setup call.
     */
    int addNewTable() {
        workbook.workbook.tableCounter++;
        addTable(new ByteUtils(this, "Table" + workbook.workbook.tableCounter, workbook.workbook.tableCounter));
        return getCount() - 1;
    }
}
