/*
 * A sparse array of BkdRecord entries, each built straight from the DataReader by createItem; 6 is
 * passed to the base constructor.
 */
package app.layout2;

import app.core.DataReader;

final class RecordFactory extends TypedSparseArray<BkdRecord>
{
    RecordFactory()
    {
        super(6);
    }

    @Override
    protected final Visitor2 createItem(DataReader reader)
    {
        return new BkdRecord(reader);
    }
}
