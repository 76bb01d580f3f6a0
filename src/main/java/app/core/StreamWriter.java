/*
 * Prepares one image for a PclXlWriter and writes it as header attributes, data bytes and trailer
 * attributes. setStream must be called first: it stores the position and fills data, width and
 * height, which writeHeader, writeData and writeTrailer then read.
 */
package app.core;

final class StreamWriter
	{
	private byte[] data;
	private int width;
	private int height;
	private byte format;
	private long position = 0;
	private PclXlWriter writer;

	StreamWriter(PclXlWriter docWriter)
		{
		this.writer = docWriter;
		}

	private void parseStream(byte[] stream, Insets crop)
		{
		PageBox info = ImageFormats.readImageInfo(stream);
		int imageType = ImageFormats.detectFormat(stream);
		// A stream of detected type 5 is kept as is unless a crop applies; any other type, or any
		// crop, is re-encoded through BitmapImage at quality 90, and width and height then come
		// from the resulting image.
		boolean needToDecode = imageType == 5;
		boolean cropImage = crop != null && crop.hasAny();

		this.data = needToDecode ? stream : null;
		this.width = info.getWidth();
		this.height = info.getHeight();
		if (!needToDecode || cropImage)
			{
			BitmapImage image = cropImage ? crop.cropImage(stream) : new BitmapImage(stream);
			try
				{
				Buffer2 output = new Buffer2();
				try
					{
					image.saveWithQuality(output, 90);
					this.data = output.toByteArray();
					}
				finally
					{
					output.dispose();
					}
				this.width = image.getWidth();
				this.height = image.getHeight();
				}
			finally
				{
				if (image != null)
					image.dispose();
				}
			}
		// The format is 2 whichever branch ran.
		this.format = (byte)2;
		}

	final void setStream(byte[] stream, Insets crop, long dataSource)
		{
		this.position = dataSource;
		this.parseStream(stream, crop);
		}

	final void writeData()
		{
		this.writer.writeByteArray(this.data);
		}

	final void writeHeader()
		{
		this.writer.writeRawAttribute(this.format);
		this.writer.writeAttributeByte((byte)101);
		this.writer.writeAttributeInt16((short)0);
		this.writer.writeAttributeByte((byte)109);
		// The (short) cast keeps the low 16 bits, so a height above 32767 wraps, e.g. 40000 is
		// written as -25536.
		this.writer.writeAttributeInt16((short)this.height);
		this.writer.writeAttributeByte((byte)99);
		}

	final void writeTrailer()
		{
		this.writer.writeRawAttribute((byte)0);
		this.writer.writeAttributeByte((byte)100);

		this.writer.writeRawAttribute((byte)2);
		this.writer.writeAttributeByte((byte)98);
		this.writer.writeAttributeInt16((short)this.width);
		this.writer.writeAttributeByte((byte)108);
		this.writer.writeAttributeInt16((short)this.height);
		this.writer.writeAttributeByte((byte)107);
		this.writer.writeRealPairSingle(this.position);
		this.writer.writeAttributeByte((byte)103);
		}
	}
