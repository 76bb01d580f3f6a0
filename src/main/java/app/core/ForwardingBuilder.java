/*
 * Wraps a PathSegments as an IdList. transform draws the matrix onto a copy and wraps that copy in
 * a new instance, and buildSegments returns a fresh copy on each call.
 */
package app.core;

public final class ForwardingBuilder extends IdList
{
    private PathSegments builder;

    public ForwardingBuilder(final PathSegments deflaterOutputStream)
    {
        builder = deflaterOutputStream;
    }

    @Override
    public final IdList transform(final FloatMatrix value)
    {
        // Extend a copy, leaving this instance's builder untouched.
        final PathSegments copy = builder.copy();
        copy.drawTo(value);

        return new ForwardingBuilder(copy);
    }

    @Override
    protected final PathSegments buildSegments()
    {
        return builder.copy();
    }

    @Override
    public final void accept(final PathVisitor2 visitor)
    {
        visitor.visitBuilder(this);
    }

    /**
     * Returns the held instance itself, not a copy, so changes made through it show up in later
     * copies.
     */
    public final PathSegments getBuilder()
    {
        return builder;
    }
}
