/*
 * A FloatOperation with fixed formulas: add returns f1, multiply returns f, subtract gives f +
 * f1/2 and divide gives f - f1/2, so f=10 and f1=4 give 12 and 8.
 */
package app.layout2;

final class CenterAlignment extends FloatOperation
{
    @Override
    protected final float add(float f, float f1)
    {
        return f1;
    }

    @Override
    protected final float subtract(float f, float f1)
    {
        return f + f1 / 2;
    }

    @Override
    protected final float multiply(float f, float f1)
    {
        return f;
    }

    @Override
    protected final float divide(float f, float f1)
    {
        return f - f1 / 2;
    }

    public CenterAlignment(boolean p)
    {
        super(p);
    }
}
