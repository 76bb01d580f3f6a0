/*
 * Holds an 8-byte record header, read from a DataReader or filled by setters and written back to a
 * SpanWriter. It consists of a packed 32-bit word with version, instance and type, followed by a
 * 32-bit length.
 */
package app.layout2;

import app.core.DataReader;
import app.core.StreamUtil;
import app.core.StringUtils2;

// Record header: packed version, instance and type, followed by the length
final class RecordHeader
	{
		private int type;
		private int length;
		private int version;
		private int instance;
		
		RecordHeader(DataReader source)
		{
			readHeader(source);
		}
		
		RecordHeader()
		{
		}
		
		/**
		 * With fewer than 8 bytes left, the stream is sought instead of read and every field stays
		 * 0. Example: raw 0x12345678 gives version 8, instance 0x567 and type 0x1234.
		 */
		private void readHeader(DataReader source)
		{
			if (!StreamUtil.hasBytes(source, 8))
			{
				source.getStream().seek(0L, 2);
				return;
			}
			int raw = source.readInt();
			version = raw & 0xF;
			instance = (raw & 0xFFF0) >> 4;
			// Masking with a long keeps type unsigned, so a set top bit gives a value up to 0xFFFF
			// rather than a negative one.
			type = (int)((raw & 0xffff0000L) >> 16);
			length = source.readInt();
		}
		
		final int getLength()
		{
			return length;
		}
		
		final int getType()
		{
			return type;
		}
		
		final void setLength(int value)
		{
			length = value;
		}
		
		final void setType(int value)
		{
			type = value;
		}
		
		final void setVersion(int value)
		{
			version = value;
		}
		
		final void setInstance(int value)
		{
			instance = value;
		}
		
		final void write(SpanWriter dest)
		{
			int raw = 0;
			raw = raw | version;
			raw = raw | instance << 4;
			raw = (int)(raw | type << 16);
			dest.writeInt(raw);
			dest.writeInt(length);
		}
		
		final int getInstance()
		{
			return instance;
		}
		
		final void setContainerVersion()
		{
			version = 0xF;
		}
		
		@Override
			public final String toString()
		{
			return StringUtils2.format("EsHeader, Type:{0:X}, Version:{1}, Instance:{2}, Length:{3}", type, version, instance, length);
		}
	}
