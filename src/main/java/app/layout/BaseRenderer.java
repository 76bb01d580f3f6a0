package app.layout;

/**
 * Base of the element transforms that evaluate one function call per element of an array
 * argument (IndexedArrayValue and its kin): the call, its argument array with the slots the
 * elements fill, the arguments as given (originals), and the context. shared marks an argument
 * array other views also hold, so a transform must work on a copy of it; setHidden sets it.
 */
abstract class BaseRenderer implements ImageFilter {
    protected EvalContext context;
    /** The function call the elements are passed to. */
    protected final ArrayReference function;
    /** The argument array handed to the call; element slots are written into it. */
    protected Operand[] args;
    /** The arguments as given, from which detachFrom rebuilds the other slots. */
    protected final Operand[] originals;
    /** The row and column of the cell the call is evaluated for. */
    protected final int argStart;
    protected final int argEnd;
    /** Whether the argument array is shared with other views. */
    protected boolean shared;

    BaseRenderer(EvalContext context, ArrayReference function, Operand[] args, int argStart, int argEnd) {
        this.context = context;
        this.function = function;
        this.args = args;
        this.originals = new Operand[args.length];
        System.arraycopy(args, 0, this.originals, 0, args.length);
        this.argStart = argStart;
        this.argEnd = argEnd;
    }

    /** Binds the transform to context (the context the view it serves evaluates in). */
    @Override
    public void detachFrom(EvalContext context) {
        if (context != null) {
            this.context = context;
        }
    }

    /** The function call's results are values of any type (15). */
    @Override
    public int getIndex() {
        return 15;
    }

    @Override
    public boolean isVisible() {
        return this.shared;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.shared = hidden;
    }
}
