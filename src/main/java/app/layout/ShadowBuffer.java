package app.layout;

/**
 * Keeps a snapshot of the operand array that is a private copy only while visible; while hidden,
 * snapshot and values are the same array.
 */
abstract class ShadowBuffer extends BaseRenderer implements RowSource {
    public ShadowBuffer(EvalContext context, ArrayReference ref, Operand[] values, int offset, int length) {
        super(context, ref, values, offset, length);
        // Starts out sharing the live array; captureSnapshot swaps in a copy only when visible.
        snapshot = values;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void captureSnapshot() {
        if (visible) {
            Operand[] src = values;
            Operand[] copy = new Operand[src.length];
            snapshot = copy;
            System.arraycopy(src, 0, copy, 0, copy.length);
        }
    }

    @Override
    public Operand buildPage() {
        if (visible) {
            return new ArrayReference(reference.getContext(), reference.getFunc(), snapshot);
        }
        reference.clearCache();
        return reference;
    }

    @Override
    public void setHidden(boolean v) {
        visible = v;
        if (!v) {
            // Hiding drops the private copy, so later restores copy nothing new.
            snapshot = values;
        }
    }

    @Override
    public Operand peekPage() {
        return null;
    }

    @Override
    public Operand restorePage(boolean flag) {
        Operand rows;
        if (visible) {
            // Writes the saved operands back into the live array before the reference is asked for
            // its value.
            System.arraycopy(snapshot, 0, values, 0, snapshot.length);
            if (!reference.checkFlag(index, true)) {
                reference.clearCache();
                rows = reference.getOperand(index);
            } else if (flag) {
                rows = null;
            } else {
                // Builds from a fresh copy so the caller can't change the snapshot through the
                // returned reference.
                Operand[] addArray = snapshot;
                Operand[] copyArray = new Operand[addArray.length];
                System.arraycopy(addArray, 0, copyArray, 0, copyArray.length);
                rows = new ArrayReference(reference.getContext(), reference.getFunc(), copyArray);
            }
        } else {
            if (flag && reference.checkFlag(index, true)) {
                rows = null;
            } else {
                reference.clearCache();
                rows = reference.getOperand(index);
            }
        }
        return rows;
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    protected Operand[] snapshot;
}
