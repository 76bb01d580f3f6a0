package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StorageDirectory;

final class Ole10NativeData extends PartWriter
{
	private byte[] data;

	Ole10NativeData()
	{
	}

	private Ole10NativeData(DataReader input)
	{
		data = input.readByteArray(input.readInt());
	}

	static Ole10NativeData fromDocument(StorageDirectory dir)
	{
		if (dir.hasStream("\u0001Ole10Native"))
		{
			DataReader input = new DataReader(dir.openStream("\u0001Ole10Native"));
			return new Ole10NativeData(input);
		}
		return null;
	}

	@Override
	protected final String partName()
	{
		return "\u0001Ole10Native";
	}

	@Override
	protected final void writeBody(PrimitiveWriter output)
	{
		output.writeLittleEndianInt(data.length);
		output.writeBytes(data);
	}

	final void setData(byte[] data)
	{
		this.data = data;
	}

	final byte[] getData()
	{
		return data;
	}
}
