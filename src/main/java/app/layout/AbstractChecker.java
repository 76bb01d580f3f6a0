/*
 * Checks one cell of a chunk: excluded chunks and blocked array values are rejected, and otherwise
 * a translation-table hit or a looked-up value is passed through the aggregator. Once any call
 * yields a valid operand, the checker counts as matched and getResult returns the stored operand;
 * before that it returns the aggregator's default. setDocument must run before matches, because
 * destination builds both the table key and the lookup.
 */
package app.layout;

abstract class AbstractChecker implements RowMatcher {
    private final Aggregator combiner;

    private final CellValue3 location = new CellValue3();

    private boolean visited = false;

    protected final EvalContext context;

    private Operand result;
    protected Sheet       destination;

    AbstractChecker( EvalContext context, Aggregator combiner )
    {
        this.context  = context;
        this.combiner = combiner;
    } // AbstractChecker

    public boolean matches( ChunkReader chunk, int mask )
    {
        if (isExcluded(chunk))
            return false;

        CellValue3 result = chunk.cellAt(mask, location, 0x04);

        // Only values of type 0x05 are cast to ArrayValue2, so isBlocked never receives any other
        // type.
        if (result.type == 0x05 && isBlocked((ArrayValue2) result.value))
            return false;

        RenderContext xfContext = context.renderContext;

        if (xfContext.hasTable)
        {
            // An entry in the translation table, keyed by sheet, chunk and column, takes the place
            // of the lookup.
            Object object = xfContext.transTable.entries.get(Cell.toKey(destination.getIndex(), chunk.getIndex(), chunk.getColumn(mask)));

            if (object != null)
                this.result = combiner.apply((Operand) object, context, true);
            else
                this.result = combiner.apply(ArgumentHelper.evaluateLookup(destination, result, false, context),
                        context, true);
        }
        else
            this.result = combiner.apply(ArgumentHelper.evaluateLookup(destination, result, false, context),
                    context, true);

        // A null or invalid result returns false, and visited keeps any true value set by an
        // earlier call.
        if (this.result != null && this.result.isValid())
            visited = true;
        else
            return false;

        return true;
    } // matches

    void setDocument(Sheet document)
    {
        destination = document;
    } // setDocument

    public boolean isMatched()
    {
        return visited;
    } // isMatched

    protected abstract boolean isExcluded(ChunkReader chunk);

    protected abstract boolean isBlocked(ArrayValue2 value);

    public Operand getResult()
    {
        if (visited)
            return result;
        else
            return combiner.getDefault();
    } // getResult
} // AbstractChecker
