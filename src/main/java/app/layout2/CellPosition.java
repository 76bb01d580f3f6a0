/*
 * Value key for a cell by column and row; equality requires the exact class and both fields.
 */
package app.layout2;

final class CellPosition {
    private int column;
    private int row;

    public CellPosition() {
    }

    CellPosition(int column, int row) {
        this.column = column;
        this.row = row;
    }

    private boolean sameAs(CellPosition position) {
        return this.column == position.column && this.row == position.row;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj == null || CellPosition.class != obj.getClass())
                ? false : sameAs((CellPosition) obj);
    }

    @Override
    public final int hashCode() {
        // The XOR hash makes mirrored positions such as (1,2) and (2,1) collide and hashes every
        // (n,n) to 0, while equals still tells them apart.
        return this.column ^ this.row;
    }
}
