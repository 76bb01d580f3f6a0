/*
 * Holds a cell rectangle as min and max x and y, built from coordinates or from a CellRange whose
 * columns map to x and rows to y. Instances order by their top-left corner and print as minX,minY
 * maxX,maxY.
 */
package app.layout;


final class CellRange2 implements Comparable {

    int minX, minY, maxX, maxY;

    public CellRange2() {
    }

    public CellRange2(int left, int top, int right, int bottom) {
        minX = left;
        minY = top;
        maxX = right;
        maxY = bottom;
    }

    public CellRange2(CellRange bnds) {
        this(bnds.firstColumn, bnds.firstRow, bnds.lastColumn, bnds.lastRow);
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when o is not a CellRange2.
        CellRange2 cr = (CellRange2) o;
        if (minX > cr.minX)
            return 1;
        if (minX < cr.minX)
            return -1;
        if (minY > cr.minY)
            return 1;
        if (minY < cr.minY)
            return -1;
        // Only the corner is compared, so ranges that share minX and minY compare equal whatever
        // their max values.
        return 0;
    }

    @Override
    public String toString() {
        return BuilderResults.asString(new StringBuilder().append(minX)
                .append(",")
                .append(minY)
                .append(' ')
                .append(maxX)
                .append(",")
                .append(maxY));
    }
}
