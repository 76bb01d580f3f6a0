package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Use writeHeader, then the payload writes, then sendPacket. The buffer never grows, so writing
 * past maxLength throws.
 */
class PacketWriter3
{
	private byte[] buffer;
	private int    position;
	private byte[] padding;
	private OutputSink output;

    /** @param maxLength of payload, excluding the 4-byte header */
	PacketWriter3( OutputSink writer, int maxLength )
	{
		buffer = new byte[ 4 + maxLength ];
		position = 0;
		padding = new byte[8];//zero bytes used for padding.
		output = writer;
	}
	
	/**
	 * The length is stored low byte first.
	 */
	void sendPacket()
	{
		// the payload length goes into bytes 2 and 3 of the header
		int length = position - 4;
		buffer[2] = (byte)length;
		buffer[3] = (byte)(length >> 8);
		output.writeBytesRange(buffer, 0, position);
	}

	void writeByte( byte value )
	{
		buffer[position++] = value;	
	}

	void writeDouble( double arg )
	{
        final byte[] bytes = ByteEncoder.toBytes( arg );
        System.arraycopy(bytes, 0, buffer, position, 8);
		position += 8;
	}

	void writeHeader( int recId )
	{
		buffer[0] = (byte)recId;
		buffer[1] = (byte)(recId>>8);
		// Skips bytes 2 and 3, which sendPacket fills with the length.
		position = 4;
	}
	
	void writeBytes( int value, int length )
	{
		final byte[] bytes = ByteEncoder.toBytes( value );
        // length must be at most 4, the size of an encoded int.
        System.arraycopy(bytes, 0, buffer, position, length );
		position += length ;		
	}

	/** Writes a cell range as MS-XLS Ref8U: first row, last row, first column, last column (2 bytes each). */
	void writeBounds( CellRange range )
	{
		writeBytes( range.firstRow, 2 );
		writeBytes( range.lastRow, 2 );
		writeBytes( range.firstColumn, 2 );
		writeBytes( range.lastColumn, 2 );
	}

	void writeBounds( CellRange2 bounds )
	{
		writeBytes( bounds.minX, 2 );
		writeBytes( bounds.minY, 2 );
		writeBytes( bounds.maxX, 2 );
		writeBytes( bounds.maxY, 2 );
	}

	void writeString(String value)
    {
		position += ByteWriter.writeString(buffer, position, value);
	}

	void writeByteArray( byte[] bytes )
    {
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
		position += bytes.length;
	}

	void writeZeros( int number )
	{
		// number must be at most 8, the size of padding.
		System.arraycopy(padding, 0, buffer, position, number );
		position += number;
	}

	/** used to send raw packet data. */
	void sendRaw( byte[] bytes )
	{
		// Writes past the buffer and leaves position unchanged.
		output.writeBytes( bytes );
	}
}
