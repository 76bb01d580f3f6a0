package app.layout2;

import app.core.StreamUtil;

final class MetafilePictData extends PresentationObjectReader
{
	private byte[] data;

	MetafilePictData(app.core.DataReader stm)
	{
		// Skips two ints before the size and two reserved ints after it. The stored size counts 8 bytes more than the data, so 108 gives 100 data
		// bytes.
		stm.readInt();
		stm.readInt();
		int size = stm.readInt() - 8;
		stm.readInt();
		stm.readInt();
		StreamUtil.checkAvailable(stm, size);
		data = stm.readBytes(size);
	}

	MetafilePictData(byte[] buffer)
	{
		data = buffer;
	}

	@Override
	final void writeTo(app.core.PrimitiveWriter w)
	{
		w.writeLittleEndianInt(1281);
		w.writeLittleEndianInt(5);
		OleObjectHelper.writeOptionalString(w, "METAFILEPICT");
		w.writeLittleEndianInt(0);
		w.writeLittleEndianInt(0);
		// Length plus 8, matching what the reading constructor subtracts.
		w.writeLittleEndianInt(data.length + 8);
		w.writeLittleEndianInt(0);
		w.writeLittleEndianInt(0);
		w.writeBytes(data);
	}
}
