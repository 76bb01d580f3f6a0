package app.font.cff;

/**
 * The headers of a BMP file, read to tell whether the file is complete and consistent. Numbers
 * in BMP files are little-endian.
 */
public class BitmapFile {
	private final byte[] data;

	public BitmapFile(byte[] data) {
		this.data = data;
	}

	private int readInt(int offset) {
		return (this.data[offset] & 0xFF) | ((this.data[offset + 1] & 0xFF) << 8)
				| ((this.data[offset + 2] & 0xFF) << 16) | ((this.data[offset + 3] & 0xFF) << 24);
	}

	private int readShort(int offset) {
		return (this.data[offset] & 0xFF) | ((this.data[offset + 1] & 0xFF) << 8);
	}

	/**
	 * True when the file header and the info header are whole, the sizes are positive, the bit
	 * depth is one BMP allows, and the pixel data of an uncompressed image is all there.
	 */
	public boolean isWellFormed() {
		if (this.data == null || this.data.length < 26 || this.data[0] != 'B' || this.data[1] != 'M') {
			return false;
		}
		int pixelOffset = this.readInt(10);
		int headerSize = this.readInt(14);
		if (headerSize != 12 && headerSize != 40 && headerSize != 52 && headerSize != 56 && headerSize != 108
				&& headerSize != 124) {
			return false;
		}
		if (this.data.length < 14 + headerSize || pixelOffset < 14 + headerSize || pixelOffset > this.data.length) {
			return false;
		}
		long width;
		long height;
		int bitCount;
		int compression = 0;
		if (headerSize == 12) {
			width = this.readShort(18);
			height = this.readShort(20);
			bitCount = this.readShort(24);
		} else {
			width = this.readInt(18);
			height = Math.abs((long) this.readInt(22));
			bitCount = this.readShort(28);
			compression = this.readInt(30);
		}
		if (width <= 0 || height <= 0) {
			return false;
		}
		if (bitCount != 1 && bitCount != 4 && bitCount != 8 && bitCount != 16 && bitCount != 24 && bitCount != 32) {
			return false;
		}
		if (compression == 0) {
			// Rows are padded to whole 32-bit words.
			long rowBytes = (width * bitCount + 31) / 32 * 4;
			return pixelOffset + rowBytes * height <= this.data.length;
		}
		return true;
	}
}
