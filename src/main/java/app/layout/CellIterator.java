package app.layout;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the cells of a row in entry order (the positions the row's reader lists), making a new
 * Cell for each entry.
 */
class CellIterator implements Iterator<Cell> {
    private final CellRef row;
    private final IndexIterator positions;
    /** The position the next cell is made for; negative when the walk is over. */
    private int nextPosition;

    CellIterator(CellRef row) {
        this.row = row;
        this.positions = row.reader.indexes();
        this.nextPosition = this.positions.next();
    }

    @Override
    public boolean hasNext() {
        return this.nextPosition >= 0;
    }

    @Override
    public Cell next() {
        if (this.nextPosition < 0) {
            throw new NoSuchElementException();
        }
        Cell cell = new Cell(this.row, this.nextPosition);
        this.nextPosition = this.positions.next();
        return cell;
    }
}
