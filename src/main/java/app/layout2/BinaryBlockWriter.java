package app.layout2;

final class BinaryBlockWriter extends RenderContext6
{
	/** 
	 Writes a binary block: the length of the block followed by its data.
	 
	 @param header
	 The block to write.
	*/
	final void writeBlock(MobiNavEntry header)
	{
		// The length prefix tells a reader how many data bytes follow.
		byte[] headerBuffer = header.getBytes();

		//Write the block's length
		getRenderer().writeBytes(app.core.BitConverter.toBytes(headerBuffer.length));

		//Write the block's data
		getRenderer().writeBytes(headerBuffer);
	}
}
