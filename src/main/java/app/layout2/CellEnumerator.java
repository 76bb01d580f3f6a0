/*
 * Iterates table cells while skipping cells whose horizontal or vertical merge value is 2.
 * Subclasses advance a private copy of the table cursor in hasCandidate. hasNext loops until it
 * reaches an unmerged cell and caches it for next. The create factory chooses the subclass from
 * the direction's position index.
 */
package app.layout2;

import java.util.Iterator;

abstract class CellEnumerator implements Iterator {
    private PropertyElement current;
    protected PositionTableFunction direction;
    protected CellReference cursor;

    protected CellEnumerator(PositionTableFunction direction) {
        this.direction = direction;
        // The copy lets this enumerator move its own cursor without disturbing the direction's
        // table reference.
        this.cursor = direction.getTable().copy();
    }

    private static boolean isSpanned(PropertyElement range) {
        return range.getProperties().getHorizontalMerge() == 2 || range
                .getProperties().getVerticalMerge() == 2;
    }

    protected static void throwBadDirection() {
        throw new IllegalStateException("Unknown cell enumeration direction.");
    }

    public static CellEnumerator create(PositionTableFunction direction) {
        // Indexes 0 and 1 use CumulativeSeeker, and 2 and 3 use ModeCheckedFilter; anything else
        // throws, so the null return is never reached.
        switch (direction.getPositionIndex()) {
            case 0:
            case 1:
                return new CumulativeSeeker(direction);
            case 2:
            case 3:
                return new ModeCheckedFilter(direction);
            default:
                throwBadDirection();
                return null;
        }
    }

    /**
     * hasNext calls this repeatedly, so each call must move the cursor forward, or a run of merged
     * cells would loop forever.
     */
    protected abstract boolean hasCandidate();

    @Override
    public boolean hasNext() {
        // Each call advances the cursor, so calling hasNext twice without next skips a cell.
        while (true) {
            boolean exists = hasCandidate();
            this.current = exists ? this.cursor.getRange() : null;
            if (!exists || !isSpanned(this.current)) {
                return exists;
            }
        }
    }

    @Override
    public Object next() {
        return this.current;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
