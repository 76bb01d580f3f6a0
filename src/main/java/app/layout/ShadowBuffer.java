package app.layout;

/**
 * Keeps a snapshot of the operand array that is a private copy only while visible; while hidden,
 * snapshot and values are the same array.
 */
abstract class ShadowBuffer extends BaseRenderer implements RowSource, SnapshotSource {
    public ShadowBuffer(EvalContext context, ArrayReference ref, Operand[] values, int offset, int length) {
        super(context, ref, values, offset, length);
        // Starts out sharing the live array; captureSnapshot swaps in a copy only when visible.
        snapshot = values;
    }

    @Override
    public boolean isVisible() {
        return shared;
    }

    @Override
    public void captureSnapshot() {
        if (shared) {
            Operand[] src = args;
            Operand[] copy = new Operand[src.length];
            snapshot = copy;
            System.arraycopy(src, 0, copy, 0, copy.length);
        }
    }

    @Override
    public Operand buildPage() {
        if (shared) {
            return new ArrayReference(function.getMode(), function.getFunc(), snapshot);
        }
        function.clearCache();
        return function;
    }

    @Override
    public void setHidden(boolean v) {
        shared = v;
        if (!v) {
            // Hiding drops the private copy, so later restores copy nothing new.
            snapshot = args;
        }
    }

    @Override
    public Operand peekPage() {
        return null;
    }

    @Override
    public Operand restorePage(boolean flag) {
        Operand rows;
        if (shared) {
            // Writes the saved operands back into the live array before the function is asked for
            // its value.
            System.arraycopy(snapshot, 0, args, 0, snapshot.length);
            if (!function.checkFlag(context, true)) {
                function.clearCache();
                rows = function.multiply(context);
            } else if (flag) {
                rows = null;
            } else {
                // Builds from a fresh copy so the caller can't change the snapshot through the
                // returned function.
                Operand[] addArray = snapshot;
                Operand[] copyArray = new Operand[addArray.length];
                System.arraycopy(addArray, 0, copyArray, 0, copyArray.length);
                rows = new ArrayReference(function.getMode(), function.getFunc(), copyArray);
            }
        } else {
            if (flag && function.checkFlag(context, true)) {
                rows = null;
            } else {
                function.clearCache();
                rows = function.multiply(context);
            }
        }
        return rows;
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    // ---- RowSource: CompositeCursor's per-position build, over the snapshot operations ----

    @Override
    public void clear() {
        captureSnapshot();
    }

    @Override
    public Operand getCurrent() {
        return buildPage();
    }

    @Override
    public Operand getFallback() {
        return peekPage();
    }

    @Override
    public Operand getOrCreate(boolean create) {
        return restorePage(create);
    }

    @Override
    public boolean isReady() {
        return canSeek();
    }

    protected Operand[] snapshot;

    /**
     * As an element transform (ImageFilter) the buffer takes one element as a row of one value:
     * the snapshot is taken again, the element fills slot 0 (the subclass's apply) and the row is
     * built; forced, the row is restored into the live arguments and evaluated (restorePage(true)),
     * else the call stands on the snapshot (buildPage).
     */
    @Override
    public Operand transform(Operand base, boolean digest) {
        clear();
        apply(0, base);
        return digest ? restorePage(true) : buildPage();
    }

    /** The element in slot 0 of a fresh snapshot, the call standing on it (buildPage). */
    @Override
    public Operand transformSimple(Operand base) {
        clear();
        apply(0, base);
        return buildPage();
    }
}
