/*
 * Pairs an integer index with a name, both fixed at construction and only read afterwards.
 */
package app.layout2;

final class IndexedName
{
    private int index;
    private String name;

    IndexedName(int index, String name)
    {
        this.index = index;
        this.name = name;
    }

    final String getName()
    {
        return name;
    }

    final int getIndex()
    {
        return index;
    }
}
