package app.layout2;

import app.core.DataReader;

final class OffsetSkipper
{
	OffsetSkipper(DataReader reader)
	{
		// the first value is not used; the second gives the number of bytes to skip
		reader.readShort();
		int skipBytes = reader.readShort();
		skipBytes &= 0xFFFF;
		reader.getStream().setPosition(reader.getStream().getPosition() + (skipBytes & 0xFFFFFFFFL));
	}


}
