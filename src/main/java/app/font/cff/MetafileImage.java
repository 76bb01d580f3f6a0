package app.font.cff;

import app.layout.ByteStream;
import app.layout.ConverterFactory;

/**
 * A metafile picture (EMF or placeable WMF) kept as its file bytes. Its size in pixels at 96 dpi
 * comes from the header: the EMF frame (in 0.01 mm) or the placeable WMF bounding box (in units
 * per inch). It is saved only in its own format.
 */
public class MetafileImage extends ConverterFactory {
	private final byte[] data;
	private final int format;
	private final int width;
	private final int height;

	public MetafileImage(byte[] data) {
		this.data = data;
		this.format = ImageFactory.detectFormat(data);
		if (this.format == ImageFactory.EMF) {
			// rclFrame at byte 24: left, top, right, bottom in 0.01 mm
			this.width = (int) Math.round((readInt(32) - readInt(24)) * 96.0 / 2540.0);
			this.height = (int) Math.round((readInt(36) - readInt(28)) * 96.0 / 2540.0);
		} else if (this.format == ImageFactory.WMF && data.length >= 22 && (data[0] & 0xFF) == 0xD7) {
			int unitsPerInch = readShort(14) & 0xFFFF;
			this.width = unitsPerInch == 0 ? 0 : Math.round((readShort(10) - readShort(6)) * 96f / unitsPerInch);
			this.height = unitsPerInch == 0 ? 0 : Math.round((readShort(12) - readShort(8)) * 96f / unitsPerInch);
		} else {
			this.width = 0;
			this.height = 0;
		}
	}

	/**
	 * The metafile's file bytes.
	 */
	public byte[] getData() {
		return this.data;
	}

	@Override
	public int getWidth() {
		return this.width;
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	/**
	 * Metafiles report 32 bits RGB.
	 */
	@Override
	public int getPixelFormat() {
		return PIXEL_FORMAT_32BPP_RGB;
	}

	/**
	 * Writes the file bytes when imageFormat is the metafile's own (2 EMF, 3 WMF); a metafile is not
	 * rasterized, so other formats throw.
	 */
	@Override
	public void save(ByteStream stream, int imageFormat) {
		if (imageFormat != this.format) {
			throw new IllegalStateException("Cannot save in this image format.");
		}
		stream.write(this.data, 0, this.data.length);
	}

	private int readInt(int offset) {
		return (this.data[offset] & 0xFF) | (this.data[offset + 1] & 0xFF) << 8 | (this.data[offset + 2] & 0xFF) << 16
				| (this.data[offset + 3] & 0xFF) << 24;
	}

	private short readShort(int offset) {
		return (short) ((this.data[offset] & 0xFF) | (this.data[offset + 1] & 0xFF) << 8);
	}
}
