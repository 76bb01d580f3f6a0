package app.layout;

/**
 * The base of the elements that stand for a reference while a formula is evaluated element by
 * element (CellReferenceNode: the combining element of a comparison over two ranges): the context
 * it evaluates in (frame), whether that evaluation runs over an array (grid: the element's first
 * value then stands for itself), and the block and index it was made for (fromIndex, toIndex: the
 * cell's row and column). The ChartElement side: detachFrom rebinds the frame, the result type is
 * any value (15), and the hidden flag is kept.
 */
abstract class ReferenceBase implements ChartElement {

    protected EvalContext frame;

    /** Set when the reference is evaluated over an array. */
    protected final boolean grid;

    protected final int fromIndex;

    protected final int toIndex;

    private boolean hidden;

    /** An element not bound to an evaluation (no frame, block 0). */
    protected ReferenceBase() {
        this(null, 0, 0);
    }

    protected ReferenceBase(EvalContext frame, int fromIndex, int toIndex) {
        this.frame = frame;
        this.grid = frame != null && frame.arrayEvaluation;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    public ChartElement withParent(EvalContext context) {
        return this;
    }

    @Override
    public void detachFrom(EvalContext context) {
        if (context != null) {
            this.frame = context;
        }
    }

    /** The results are values of any type (15). */
    @Override
    public int getIndex() {
        return 15;
    }

    @Override
    public boolean isVisible() {
        return !this.hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
