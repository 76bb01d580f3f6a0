package app.layout;

/**
 * Decorator that wraps an inner grid, reports the stored level as its
 * {@code size()} and delegates its values to the inner grid.
 */
class LeveledWrapper extends SpanDecorator {
    private final int level;

    public LeveledWrapper(int level, Grid cursor) {
        super(cursor);
        this.level = level;
    }

    @Override
    public int size() {
        // Reports the stored level, not any size of the inner grid.
        return level;
    }

    @Override
    protected Grid wrap(Grid wrapped) {
        // Rewrapping carries the same level, so every wrapped layer reports the same size().
        return new LeveledWrapper(level, wrapped);
    }

    @Override
    public Operand values() {
        return inner.values();
    }

    @Override
    public Operand valueAt(int row, int col) {
        return inner.valueAt(row, col);
    }
}
