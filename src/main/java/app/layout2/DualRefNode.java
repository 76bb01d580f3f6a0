/*
 * Styled node carrying two RefNode references, first and second, each set and read on its own,
 * with a kind of 0.
 */
package app.layout2;

final class DualRefNode extends StyledNode2
{
    private RefNode first;
    private RefNode second;

    @Override
    final int getKind()
    {
        return 0;
    }

    final void setSecond(RefNode second)
    {
        this.second = second;
    }

    final void setFirst(RefNode first)
    {
        this.first = first;
    }

    final RefNode getSecond()
    {
        return second;
    }

    final RefNode getFirst()
    {
        return first;
    }
}
