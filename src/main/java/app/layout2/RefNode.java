package app.layout2;

/**
 * One end of a connector (a:stCxn or a:endCxn): the id of the shape it is glued to and the index
 * of that shape's connection site.
 */
final class RefNode
{
    private final int id;
    private final int index;

    RefNode(int id, int index)
    {
        this.id = id;
        this.index = index;
    }

    /** The id of the connected shape (its cNvPr id). */
    final int getId()
    {
        return id;
    }

    /** The index of the connection site on the connected shape. */
    final int getIndex()
    {
        return index;
    }
}
