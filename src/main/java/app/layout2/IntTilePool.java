/*
 * A sparse array of values read as 16-bit integers for Word 95 versions and 32-bit otherwise, with
 * item size 2 or 4 to match.
 */
package app.layout2;

import app.core.DataReader;

final class IntTilePool extends TypedSparseArray<FixedValueEffect>
{
	private int version;
	
	final int getBlockSize(int i)
	{
		// A stored 3 gives 3 * 512 = 1536.
		return get(i).getValue() * 512;
	}

	@Override
	protected final Visitor2 createItem(DataReader reader)
	{
		return new FixedValueEffect(
			FileInformationBlock.isWord95(version) ? (int) reader.readInt16() : reader.readInt32()
		);
	}

	IntTilePool(int version)
	{
		super(FileInformationBlock.isWord95(version) ? 2 : 4);

		this.version = version;
	}
}
