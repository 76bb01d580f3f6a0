/*
 * Shared empty IdList: it reports empty, returns itself from transform because there is nothing to
 * map, and on accept only calls the visitor's begin.
 */
package app.core;

/**
 * Empty singleton result
 */
public final class EmptyResult extends IdList
{
    private static EmptyResult INSTANCE = new EmptyResult();

    private EmptyResult()
    {
    }

    public static EmptyResult getInstance()
    {
        return INSTANCE;
    }

    @Override
    public final boolean isEmpty()
    {
        return true;
    }

    @Override
    public final IdList transform(FloatMatrix parent)
    {
        return this;
    }

    @Override
    public final void accept(PathVisitor2 visitor)
    {
        visitor.begin();
    }
}
