/*
 * Base for edge nodes built with Integer.MAX_VALUE as the third parent argument. Whether a node
 * can merge or is marked depends on its char class: class 1 merges, class 2 is marked, class 3
 * does both and class 0 is invalid. Weight and priority sit at the bottom of the int range.
 */
package app.layout2;

abstract class LengthBoundNode extends EdgeNode
{
    protected LengthBoundNode(InlineDelimiterParser parser, int kind)
    {
        super(parser, kind, Integer.MAX_VALUE);
    }

    @Override
    boolean canMerge(EdgeNode other)
    {
        if (isEmpty()) return false;
        if (getKindCode() != other.getKindCode()) return false;
        return getCharClass() == 1 || getCharClass() == 3;
    }

    @Override
    final int getWeight()
    {
        return Integer.MIN_VALUE;
    }

    @Override
    protected final boolean isMarked()
    {
        return !isEmpty() && (getCharClass() == 2 || getCharClass() == 3);
    }

    @Override
    final int getPriority()
    {
        return -2147483647;
    }

    @Override
    boolean isValid()
    {
        return getCharClass() != 0;
    }
}
