package app.layout2;

import app.core.PrimitiveWriter;

final class OcxDataPart extends PartWriter
{
	private byte[] data;

	@Override
	protected final String partName()
	{
		return "\u0003OCXDATA";
	}

	@Override
	protected final void writeBody(PrimitiveWriter writer)
	{
		writer.writeBytes(data);
	}

	final void setData(byte[] data)
	{
		this.data = data;
	}
}
