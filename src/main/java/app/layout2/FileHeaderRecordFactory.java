/*
 * Defines a TypedSparseArray constructed with 12 whose createItem reads each item as a new
 * FileHeaderRecord2 from the given DataReader.
 */
package app.layout2;

import app.core.DataReader;

final class FileHeaderRecordFactory extends TypedSparseArray<FileHeaderRecord2>
{
    FileHeaderRecordFactory()
    {
        super(12);
    }

    @Override
    protected final Visitor2 createItem(DataReader source)
    {
        return new FileHeaderRecord2(source);
    }
}
