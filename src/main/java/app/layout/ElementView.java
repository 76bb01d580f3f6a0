package app.layout;

/**
 * A grid evaluated in a context, kept cell by cell in a filler (SchemaBuilder: MatrixFiller,
 * ElementFiller, SparseGridCursor): every value read through the view, by a walk or by position,
 * is stored in the filler, so it is evaluated once; resolve walks what is left, gives the unset
 * cells the filler's default and returns the filler's compact grid (a constant, a run, a matrix).
 */
class ElementView extends SpanDecorator {
    private final SchemaBuilder cells;
    private final EvalContext context;

    ElementView(Grid inner, SchemaBuilder cells, EvalContext context) {
        super(inner);
        this.cells = cells;
        this.context = context;
    }

    @Override
    protected Grid wrap(Grid inner) {
        return new ElementView(inner, this.cells.select(inner), this.context);
    }

    /** Steps the walk to the next cell and stores its value at its row and column. */
    @Override
    public boolean isEmptyRange() {
        if (!this.inner.isEmptyRange()) {
            return false;
        }
        this.cells.setValueAt(this.inner.stride(), this.inner.limit(), this.inner.values());
        return true;
    }

    /** The stored value of the cell, evaluated and stored on first read. */
    @Override
    public Operand valueAt(int i, int j) {
        Operand stored = this.cells.valueAt(i, j);
        if (stored != null) {
            return stored;
        }
        Operand value = this.inner.valueAt(i, j);
        if (value != null) {
            this.cells.setValueAt(i, j, value);
        }
        return value;
    }

    /**
     * The evaluated grid in compact form: the rest of the cells walked and stored, the unset ones
     * given the default; this view when the filler cannot build one.
     */
    @Override
    public Accessor resolve(EvalContext context) {
        this.inner.reset();
        while (this.isEmptyRange()) {
            // every walked cell is stored by isEmptyRange
        }
        this.cells.clear();
        this.cells.finish();
        Grid result = this.cells.resolve(context == null ? this.context : context, this.kind());
        return result != null ? result : this;
    }
}
