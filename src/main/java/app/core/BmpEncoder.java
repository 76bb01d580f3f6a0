/*
 * Writes an ARGB_8888 Android bitmap as an uncompressed 24-bit BMP to the sink given to setOutput,
 * which must be called before encode. encode writes a 14-byte file header and a 40-byte info
 * header, then reads the bitmap one row at a time. Each pixel becomes blue, green and red bytes,
 * each row gets zero padding, and the output is flushed at the end. Alpha is dropped.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Very limited BMP encoder with limited input data support.
 */
public final class BmpEncoder
{
	private Bitmap bitmap;
	private ByteOrderWriter writer;
	private byte[] rowBuffer;
	private int compression;
	private int width;
	private int height;
	private boolean bottomUp;
	
	public final void flush()
	{
		writer.getStream().flush();
	}
	
	/**
	 * Only ARGB_8888 supported.
	 */
	public final void encode(Bitmap image) throws IOException
	{
		if (image == null)
		{
			throw new IllegalArgumentException("Image cannot be null");
		}
		
		this.bitmap = image;
		
		if (bitmap.getConfig() != Bitmap.Config.ARGB_8888)
		{
			throw new IllegalArgumentException("ARGB_8888 is supported only.");
		}
		
		compression = 0;
		
		IntRect bounds = new IntRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		BitmapInfo bitmapInfo = new BitmapInfo(bitmap);
		
		width = (bounds.getWidth() + 1 - 1) / 1;
		height = (bounds.getHeight() + 1 - 1) / 1;
		
		int x = bounds.getX() % 1;
		int y = bounds.getY() % 1;
		
		int scanLineSize = width * 3;
		int resHorz = bitmapInfo.width;
		int resVert = bitmapInfo.height;
		int pxPerMeter = bitmapInfo.stride <= 0? 0: bitmapInfo.stride;
		// Each row is padded to a multiple of 4 bytes
		int padding = scanLineSize % 4;
		// For a width of 5, a row holds 15 bytes; 15 % 4 is 3, so 1 padding byte makes each row 16
		// bytes and imageSize 16 times the height.
		if (padding != 0) padding = 4 - padding;
		int imageSize = (scanLineSize + padding) * height;
		
		// Pixel data starts right after the 14-byte file header and the 40-byte info header.
		int dataSize = 54 + imageSize;
		
		bottomUp = false;
		
		writeFileHeader(dataSize);
		writeInfoHeader();
		writer.writeInt(compression);
		writer.writeInt(imageSize);
		// These fields complete the 40-byte info header: 16 bytes come from writeInfoHeader and
		// six 4-byte fields are written here.
		writer.writeInt(0);
		writer.writeInt(0);
		writer.writeInt(0);
		int colorsUsed = 0;
		writer.writeInt(colorsUsed);
		
		int rawW = scanLineSize;
		int rawH = 1;

		int[] rawData = new int[rawW * rawH];
		rowBuffer = new byte[scanLineSize];
		
		for (int i = 0; i < height; i++)
		{
			int rawX = 0;
			int rawY = i;
			
			rawX += x;
			
			if (!bottomUp)
			{
				// A positive header height tells BMP readers that rows are stored bottom-up, so
				// the first row written is the bitmap's last row.
				rawY = height - rawY - 1;
			}
			
			rawX = (rawX) * 1;
			rawY = y + (rawY * 1);
			
			int rawWidth = (width - 1) * 1 + 1;
			int rawHeight = 1;
			
			IntRect rawBounds = new IntRect(rawX, rawY, rawWidth, rawHeight);
			readPixels(rawBounds.getX(), rawBounds.getY(), rawBounds.getWidth(), rawBounds.getHeight(), rawData);
			writeRow(0, rawW, rawData, padding);
		}
		flush();
	}

	/**
	 * Sets the output the encoded image is written to.
	 */
	public final void setOutput(ByteSink2 output)
	{
		if (output == null)
		{
			throw new IllegalStateException("output == null!");
		}
		
		writer = new ByteOrderWriter(ByteOrder.LITTLE_ENDIAN, output);
	}
	
	private void writeFileHeader(int dataSize) 
	{
		writer.writeByte('B');
		writer.writeByte('M');
		writer.writeInt(dataSize);
		writer.writeInt(0);
		int offset = 54;
		writer.writeInt(offset);
	}
	
	private void writeInfoHeader()
	{
		writer.writeInt(40);
		writer.writeInt(width);
		writer.writeInt(bottomUp? -height: height);
		writer.writeShort(1); // Plane count
		writer.writeShort(24);
	}
	
	private void writeRow(int offs, int rawW, int[] rawData, int padding) throws IOException 
	{
		for (int rawX = 0, bufferPos = 0; rawX < rawW; rawX += 3)
		{
			// readPixels stored red, green and blue for each pixel, so reading offsets 2, 1 and 0
			// writes them in the blue, green, red order that BMP uses.
			rowBuffer[bufferPos++] = (byte)rawData[offs + rawX + 2];
			rowBuffer[bufferPos++] = (byte)rawData[offs + rawX + 1];
			rowBuffer[bufferPos++] = (byte)rawData[offs + rawX + 0];
		}
		
		writer.writeRange(rowBuffer, 0, rawW);
		if (compression == 0 || compression == 3)
		{
			for (int i = 0; i < padding; i++)
			{
				writer.writeByte(0);
			}
		}
	}
	
	/**
	 * Fills the target array with three ints per pixel, red, green and blue from 0 to 255, so it
	 * must hold 3·w·h entries.
	 */
	private void readPixels(int x, int y, int w, int h, int[] cleared) 
	{
		int[] rgb = new int[w * h];
		bitmap.getPixels(rgb, 0, w, x, y, w, h);
		for (int i = 0, pos = 0, len = rgb.length; i < len; i++) 
		{
			int c = rgb[i]; // In ARGB format
			cleared[pos++] = Color.red(c);
			cleared[pos++] = Color.green(c);
			cleared[pos++] = Color.blue(c);
		}
	}
}
