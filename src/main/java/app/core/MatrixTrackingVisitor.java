/*
 * Keeps a stack of accumulated transforms while options are visited, so currentMatrix always gives
 * the combined matrix of every enclosing options. beginOptions pushes and endOptions pops, both
 * skipping identity or null matrices, so each pair stays balanced only if getCurrent returns an
 * equivalent matrix at both calls.
 */
package app.core;

public final class MatrixTrackingVisitor
    extends DelegatingWriter
{
    /**
     * Never empty: the constructor pushes a base matrix that is never popped.
     */
    private ReverseStack<FloatMatrix> matrixStack = new ReverseStack<FloatMatrix>();

    public MatrixTrackingVisitor()
    {
        matrixStack.push(new FloatMatrix());
    }

    private void popMatrix(FloatMatrix matrix)
    {
        if (FloatMatrix.isIdentityOrNull(matrix))
        {
            return;
        }

        matrixStack.pop();
    }

    private void pushMatrix(FloatMatrix matrix)
    {
        if (FloatMatrix.isIdentityOrNull(matrix))
        {
            return;
        }

        // Concatenates onto a copy, so the entry below on the stack stays unchanged for when this
        // one is popped.
        FloatMatrix last = currentMatrix().copy();

        last.concat(matrix, 0);

        matrixStack.push(last);
    }

    /**
     * With null it returns the stack's top matrix itself, not a copy, so callers must not change
     * it. Otherwise it returns a new combined matrix.
     */
    public final FloatMatrix copyOrCurrent(FloatMatrix matrix)
    {
        if (matrix == null)
        {
            return currentMatrix();
        }

        FloatMatrix copy = currentMatrix().copy();
        copy.concat(matrix, 0);

        return copy;
    }

    public final FloatMatrix currentMatrix()
    {
        return matrixStack.peek();
    }

    @Override
    public final void beginOptions(Options options)
    {
        super.beginOptions(options);
        // Pushed after the delegate has begun the options, and popped before the delegate ends
        // them, so nesting mirrors the delegate's.
        pushMatrix(options.getCurrent());
    }

    @Override
    public final void endOptions(Options options)
    {
        popMatrix(options.getCurrent());
        super.endOptions(options);
    }
}
