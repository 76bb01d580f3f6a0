/*
 * Record built for types 7 and 90 whose init reads a box and then a matrix of longs, which is
 * turned into compound path geometry on request.
 */
package app.core;

final class RunArray extends AbstractFieldNode {
    private long[][] runs;
    private boolean ascending;

    /**
     * Constructs a new run array.
     */
    public RunArray(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    protected final void init() {
        // The box is read and discarded so that the reader is positioned at the matrix.
        getContext().readBox();

        if (this.ascending)
            this.runs = getContext().readLongMatrixL();
        else
            this.runs = getContext().readLongMatrix();
    }

    @Override
    public final boolean isTagged() {
        return this.runs.length == 0;
    }

    @Override
    public final boolean isValid() {
        return false;
    }

    /**
     * Gets the data of this instance.
     */
    @Override
    public final PathSegments getDescriptor() {
        return PathGeometryFactory.compound(this.runs, false);
    }
}
