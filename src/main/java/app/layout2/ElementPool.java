/*
 * A typed sparse array in which each item is a ShortPairRecord built from the reader; the base
 * class is given 4.
 */
package app.layout2;

import app.core.DataReader;

final class ElementPool extends TypedSparseArray<ShortPairRecord>
{
    ElementPool()
    {
        super(4);
    }

    @Override
    protected final Visitor2 createItem(DataReader reader)
    {
        return new ShortPairRecord(reader);
    }
}
