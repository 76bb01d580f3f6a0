/*
 * Matches an AttributeSet2 when either condition does, trying left first so that right runs only
 * when left fails; toString joins both as 'left | right'.
 */
package app.layout2;

final class UnionCondition extends VectorChartBuilder
{
    UnionCondition(VectorChartBuilder first, VectorChartBuilder second)
    {
        left = first;
        right = second;
    }

    @Override
    final boolean matches(AttributeSet2 e)
    {
        return left.matches(e) || right.matches(e);
    }

    private VectorChartBuilder left;
    private VectorChartBuilder right;

    @Override
    public final String toString()
    {
        return left.toDisplayString() + " | " + right.toDisplayString();
    }
}
