/*
 * Typed sparse array whose items are created as ShapeAnchor objects read from a DataReader.
 */
package app.layout2;

import app.core.DataReader;

final class RecordFactory2 extends TypedSparseArray<ShapeAnchor>
{
    RecordFactory2()
    {
        super(26);
    }

    @Override
    protected final Visitor2 createItem(DataReader reader)
    {
        return new ShapeAnchor(reader);
    }
}
