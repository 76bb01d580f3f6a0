package app.layout2;

/**
 * Builds a field's result from a range of the document: the nodes of the range are copied in
 * front of the field's end node (as a separator writer does with its range), with their own
 * formatting.
 */
final class RangeRun extends ActionBase
{
    private NodeRange range;

    RangeRun(FieldBase field, NodeRange range)
    {
        super(field);
        this.range = range;
    }

    @Override
    protected final void run()
    {
        FieldResultBuilder.run(this.range, this.getOwner().getParagraph());
    }
}
