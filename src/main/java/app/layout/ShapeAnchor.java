/*
 * Computes the range of cells that a drawing shape covers on a sheet. The constructor copies the
 * start and end cells and their offsets out of the sheet's anchor data. For one-cell anchors it
 * recomputes the end from the shape's extent, then builds a CellRange from the two corners. That
 * range is widened either to take in a label's own cell, or by the overhang that rotation or
 * adjust values give for a few shape types. shiftBounds turns an overhang into rows and columns by
 * adding cell sizes from the range's first row and column.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

class ShapeAnchor implements IndexRangeHolder {
    private CellRange layout;
    private double xOffset;
    private double yOffset;
    private double toRowOffset;
    private double toColOffset;
    private int fromRow;
    private int toRow;
    private int fromCol;
    private int toCol;
    /**
     * Both stay -1 until setIndexRange stores a start and an end.
     */
    int fromIndex = -1;
    int toIndex = -1;
    private SheetContext sheet;
    private int index;
    private double extX;
    private double extY;
    boolean anchored = false;

    /**
     * scale holds the row divisor at [0] and the column divisor at [1]; only one-cell anchors use
     * it.
     */
    ShapeAnchor(final SheetContext sheet, final int index, final double[] scale) {
        super();
        this.sheet = sheet;
        this.index = index;
        this.sheet.initialize();
        if (this.sheet.getRowCount() == 0) {
            new ArrayList();
        }
        // A detached sheet skips anchor reading and layout, so the fields keep their defaults and
        // getBounds returns null.
        if (!this.sheet.isDetached()) {
            // anchorData must hold at least ten entries: the start row, row offset, column and
            // column offset, then the same four for the end, then the two extents.
            final double[] anchorData = sheet.getAnchorData();
            this.fromCol = (int) anchorData[2];
            this.fromRow = (int) anchorData[0];
            this.xOffset = anchorData[3];
            this.yOffset = anchorData[1];
            this.toCol = (int) anchorData[6];
            this.toColOffset = anchorData[7];
            this.toRow = (int) anchorData[4];
            this.toRowOffset = anchorData[5];
            this.extX = anchorData[8];
            this.extY = anchorData[9];
            this.applyOneCellAnchor(scale);
        }
    }

    // Walks cell by cell until the given offsets are covered, then widens the range to reach that cell.
    private void shiftBounds(final float dx, final float dy) {
        final CellFactory cells = this.getSheet().getWorksheet().getCells();
        // dx advances rows. The first row counts only the part past the start offset, and each
        // further row adds its full size. With row sizes 20, offset 5 and dx 50, pos goes 15, 35,
        // 55, ending two rows down.
        int row = this.layout.firstRow;
        if (dx > 0.0f) {
            for (int pos = cells.getRowSize(row) - this.getSheet().getStartRowOffset(); pos < dx; pos += cells.getRowSize(row)) {
                ++row;
            }
        }
        else if (dx < 0.0f) {
            // Moving back starts at minus the start offset and subtracts each earlier row's size.
            // It stops once pos is at or below dx, or once the decrement takes row below 0.
            for (int pos = -this.getSheet().getStartRowOffset(); pos > dx && --row >= 0; pos -= cells.getRowSize(row)) {}
        }
        int col = this.layout.firstColumn;
        // dy walks columns the same way, using column sizes and the start column offset.
        if (dy > 0.0f) {
            for (int pos = cells.getColumnSize(col) - this.getSheet().getStartColumnOffset(); pos < dy; pos += cells.getColumnSize(col)) {
                ++col;
            }
        }
        else if (dy < 0.0f) {
            for (int pos = -this.getSheet().getStartColumnOffset(); pos > dy && --col >= 0 && col <= 1048575; pos -= cells.getColumnSize(col)) {}
        }
        // A zero shift both ways leaves row and column at the first cell, which expandLayout then
        // ignores.
        this.expandLayout(row, col);
    }

    private void applyOneCellAnchor(final double[] scale) {
        // Only one-cell anchors recompute the end cell; other anchor types keep the end read from
        // anchorData.
        if (this.sheet.getAnchorType() != null && "oneCellAnchor".equals(this.sheet.getAnchorType())) {
            // Extents are divided by scale: an extent of 200 with scale[0] of 2 advances 100 from
            // the start row and its offset.
            final double rowExtent = this.sheet.getExtent(true) / scale[0];
            final double colExtent = this.sheet.getExtent(false) / scale[1];
            final int col = this.sheet.getStartColumn();
            final double colOffset = this.sheet.getStartColumnOffset();
            final int row = this.sheet.getStartRow();
            final double rowOffset = this.sheet.getStartRowOffset();
            // Rows use the coarse advance and columns the plain one. Each returns the end index at
            // [0] and its offset at [1].
            final double[] rowEnd = SegmentMath.advanceByCoarse(this.sheet, row, rowOffset, rowExtent);
            this.toRow = (int) rowEnd[0];
            this.toRowOffset = rowEnd[1];
            final double[] colEnd = SegmentMath.advanceBy(this.sheet, col, colOffset, colExtent);
            this.toCol = (int) colEnd[0];
            this.toColOffset = colEnd[1];
        }
        // This runs for every anchor type, so the range exists whenever the sheet is not detached.
        this.initLayout();
    }

    /**
     * This only ever widens the range. The else-if holds because, while firstRow ≤ lastRow, a
     * value below firstRow cannot also exceed lastRow.
     */
    private void expandLayout(final int row, final int col) {
        if (row < this.layout.firstRow) {
            this.layout.firstRow = row;
        }
        else if (row > this.layout.lastRow) {
            this.layout.lastRow = row;
        }
        if (col < this.layout.firstColumn) {
            this.layout.firstColumn = col;
        }
        else if (col > this.layout.lastColumn) {
            this.layout.lastColumn = col;
        }
    }

    private void initLayout() {
        this.layout = new CellRange();
        this.layout.firstRow = this.getFromRow();
        this.layout.lastRow = this.getToRow();
        this.layout.firstColumn = this.getFromCol();
        this.layout.lastColumn = this.getToCol();
        // A label adds its own cell to the range; any other shape has its overhang computed from
        // its geometry.
        if (this.getSheet() instanceof LabelCell) {
            final LabelCell anchoredShape = (LabelCell) this.getSheet();
            this.expandLayout(anchoredShape.getCell().getRow(), anchoredShape.getCell().getColumn());
        }
        else {
            this.computeShapeOffsets();
        }
    }

    // Adjust values come from the "val" guides of the geometry or from the shape's adjustment list.
    private ArrayList readAnchorValues() {
        final ArrayList list = new ArrayList<>();
        if (this.getSheet().getWorkbook().getSettings().isOpenXml()) {
            final ConditionList geometry = this.sheet.getAdjustValues();
            ConditionList conditionList = null;
            if (geometry != null) {
                conditionList = geometry;
            }
            // Open XML needs at least two guides; with fewer, the list stays empty.
            if (geometry == null || conditionList == null || conditionList.getCount() < 2) {
                return list;
            }

            final Iterator iterator = conditionList.iterator();
            while (iterator.hasNext()) {
                final String lowerCase = ((NamePair) iterator.next()).getSecond().toLowerCase();
                if (!lowerCase.startsWith("val")) {
                    continue;
                }
                // substring(4) drops "val" and the one character after it, so "val 50000" yields
                // 50000.
                final String trim = lowerCase.substring(4).trim();
                if (!MathUtil2.isNumeric(trim)) {
                    continue;
                }
                ListUtil.add(list, IntParser.parse(trim));
            }
        }
        else {
            // Other formats read getCount() values, starting at index 327 of the adjustment list.
            final AdjustmentList adjustments = this.getSheet().getAdjustments();
            for (int i = 0; i < adjustments.getCount(); ++i) {
                ListUtil.add(list, adjustments.getValue(i + 327));
            }
        }
        return list;
    }

    // Widens the cell range by the parts of the shape that reach outside its own bounds.
    private void computeShapeOffsets() {
        // Shape types not listed here leave the range as initLayout built it.
        switch (this.getSheet().getShapeType()) {
            case 1: {
                // Vertical shapes are turned 90 degrees less. The overhang is taken only where the
                // rotated box starts right of or below the original box; otherwise 0 is passed.
                final float rotation = (float) this.getSheet().getRotation();
                final float angle = this.getSheet().isVertical() ? (rotation - 90.0f) : rotation;
                final Rect3 bounds = new Rect3(this.getSheet().getLeft(), this.getSheet().getTop(), this.getSheet().getWidth(), this.getSheet().getHeight());
                final Rect3 rotated = ShapeFactory.rotate(bounds, angle);
                this.shiftBounds((bounds.x() < rotated.x()) ? (rotated.x() - bounds.right()) : 0.0f, (bounds.y() < rotated.y()) ? (rotated.y() - bounds.bottom()) : 0.0f);
                break;
            }
            case 61:
            case 62:
            case 63: {
                // Two adjust values give a point; with fewer, fixed fractions of the width and
                // height are used.
                final ArrayList values = this.readAnchorValues();
                float dy;
                float dx;
                if (this.getSheet().getWorkbook().getSettings().isOpenXml()) {
                    if (values.size() >= 2) {
                        // Open XML values are in hundred-thousandths, measured from the centre:
                        // width 200 and value 25000 give 100 + 200 × 0.25 = 150.
                        dx = this.sheet.getWidth() / 2 + this.sheet.getWidth() * (AngleMath.toFloat(values.get(0)) / 100000.0f);
                        dy = this.sheet.getHeight() / 2 + this.sheet.getHeight() * (AngleMath.toFloat(values.get(1)) / 100000.0f);
                    }
                    else {
                        dx = -0.20473f * this.sheet.getWidth() + this.sheet.getWidth() / 2;
                        dy = 0.61957f * this.sheet.getHeight() + this.sheet.getHeight() / 2;
                    }
                }
                else if (values.size() >= 2) {
                    // Legacy values are in 21600ths, measured from the left and top: width 200 and
                    // value 10800 give 100.
                    dx = this.sheet.getWidth() * (AngleMath.toFloat(values.get(0)) / 21600.0f);
                    dy = this.sheet.getHeight() * (AngleMath.toFloat(values.get(1)) / 21600.0f);
                }
                else {
                    dx = 0.051435184f * this.sheet.getWidth();
                    dy = 1.2056018f * this.sheet.getHeight();
                }
                this.shiftBounds(dx, dy);
                break;
            }
            case 178:
            case 180: {
                // Four values give a start point and an end point, and the box around them is
                // applied corner by corner.
                final ArrayList values = this.readAnchorValues();
                float startY;
                float startX;
                float endY;
                float endX;
                if (this.getSheet().getWorkbook().getSettings().isOpenXml()) {
                    if (values.size() < 4) {
                        startY = 0.1875f * this.sheet.getHeight();
                        startX = -0.08333f * this.sheet.getWidth();
                        endY = 1.125f * this.sheet.getHeight();
                        endX = -0.38333f * this.sheet.getWidth();
                    }
                    else {
                        // The Open XML order is y, x, y, x, scaled by height and width in turn.
                        startY = AngleMath.toFloat(values.get(0)) / 100000.0f * this.sheet.getHeight();
                        startX = AngleMath.toFloat(values.get(1)) / 100000.0f * this.sheet.getWidth();
                        endY = AngleMath.toFloat(values.get(2)) / 100000.0f * this.sheet.getHeight();
                        endX = AngleMath.toFloat(values.get(3)) / 100000.0f * this.sheet.getWidth();
                    }
                }
                else if (values.size() < 4) {
                    startY = -0.083333336f * this.sheet.getWidth();
                    startX = 1.125f * this.sheet.getHeight();
                    endY = -0.083333336f * this.sheet.getWidth();
                    endX = 0.1875f * this.sheet.getHeight();
                }
                else {
                    // In this branch the first and third values scale with width, and the second
                    // and fourth with height.
                    startY = AngleMath.toFloat(values.get(0)) / 21600.0f * this.sheet.getWidth();
                    startX = AngleMath.toFloat(values.get(1)) / 21600.0f * this.sheet.getHeight();
                    endY = AngleMath.toFloat(values.get(2)) / 21600.0f * this.sheet.getWidth();
                    endX = AngleMath.toFloat(values.get(3)) / 21600.0f * this.sheet.getHeight();
                }
                float minX = (startX > endX) ? endX : startX;
                float minY = (startY > endY) ? endY : startY;
                float maxX;
                if (startX < endX) {
                    maxX = endX;
                }
                else {
                    maxX = startX;
                }
                float maxY;
                if (startY < endY) {
                    maxY = endY;
                }
                else {
                    maxY = startY;
                }
                // Flipping mirrors a value across the width, which swaps which one is smaller:
                // minX 10 and maxX 40 on width 100 become 90 and 60.
                if (this.sheet.isFlippedHorizontally()) {
                    final float flippedMinX = this.sheet.getWidth() - minX;
                    maxX = this.sheet.getWidth() - maxX;
                    minX = flippedMinX;
                }
                if (this.sheet.isFlippedVertically()) {
                    final float flippedMinY = this.sheet.getHeight() - minY;
                    maxY = this.sheet.getHeight() - maxY;
                    minY = flippedMinY;
                }
                // Both corners are applied because each call walks from the range's first row and
                // column on its own.
                this.shiftBounds(minX, minY);
                this.shiftBounds(maxX, maxY);
                break;
            }
        }
    }

    int getIndex() {
        return this.index;
    }

    public double getXOffset() {
        return this.xOffset;
    }

    public double getYOffset() {
        return this.yOffset;
    }

    @Override
    public void setIndexRange(int start, int end) {
        this.fromIndex = start;
        this.toIndex = end;
    }

    public int getFromCol() {
        return this.fromCol;
    }

    public int getToCol() {
        return this.toCol;
    }

    public double getToColOffset() {
        return this.toColOffset;
    }

    public int getFromRow() {
        return this.fromRow;
    }

    public int getToRow() {
        return this.toRow;
    }

    public double getToRowOffset() {
        return this.toRowOffset;
    }

    public double getExtX() {
        return this.extX;
    }

    public double getExtY() {
        return this.extY;
    }

    /**
     * This asks the sheet each time, so it reflects the sheet's current row count.
     */
    int getRowCount() {
        return this.sheet.getRowCount();
    }

    SheetContext getSheet() {
        return this.sheet;
    }

    CellRange getBounds() {
        return this.layout;
    }
}
