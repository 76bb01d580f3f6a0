/*
 * Sparse array whose items are ShortPairRecord2 records, each read from a DataReader.
 */
package app.layout2;

final class RecordFactory3 extends TypedSparseArray<ShortPairRecord2>
{
	RecordFactory3()
	{
		super(4);
	}

	@Override
	protected final Visitor2 createItem(app.core.DataReader reader)
	{
		return new ShortPairRecord2(reader);
	}
}
