/*
 * Turns a bitmap into the arrays an image source exposes: three color bytes per pixel in data and
 * one alpha byte per pixel in alphaData. The constructor first redraws the bitmap into a new
 * converter when its format is neither of the two that decodePlain reads, then decodes it. For a
 * pixel with alpha below 255, premultiplied input is composited over 255; otherwise the alpha is
 * kept and the image is marked transparent. Width and height are fixed at construction, and
 * release drops the source and the arrays.
 */
package app.font.cff;

import app.core.Color2;
import app.layout.ConverterFactory;
import app.layout.DocumentConverter;

public class PixelImage extends ImageSource {

	private int pixelFormat;
	private boolean transparent = false;
	private boolean premultiplied = false;
	private DocumentConverter source;
	private int width;
	private int height;

	public PixelImage(DocumentConverter converter, boolean premultiplied) {
		this.source = converter;
		this.width = converter.getWidth();
		this.height = this.source.getHeight();
		this.premultiplied = premultiplied;
		this.normalizeSource();
		this.decodeImage();
	}

	private void normalizeSource() {
		// Other formats are redrawn at the same size into a fresh converter, and the format is
		// then read from that copy.
		if (this.source.getPixelFormat() != 2498570 && this.source.getPixelFormat() != 139273) {
			DocumentConverter converted = new DocumentConverter(this.source.getWidth(), this.source.getHeight());
			converted.drawImage(this.source, 0, 0);
			this.source = converted;
		}

		this.pixelFormat = this.source.getPixelFormat();
	}

	private void decodeImage() {
		if (this.isPalette()) {
			this.decodeIndexed();
			throw null;
		}
		this.decodePlain();
	}

	private void decodePlain() {
		byte[][] chunks = { new byte[0] };
		int[] strides = { 0 };
		// split fills the one-element arrays with the pixel bytes and the row stride. A negative
		// stride makes the rows fill the output from the last row upward.
		PixelSplitter.split(this.source, chunks, strides);
		byte[] pixels = chunks[0];
		int stride = strides[0];
		this.data = new byte[this.width * this.height * 3];
		this.alphaData = new byte[this.height * this.width];
		this.palette = new Color2[0];
		// A negative stride starts writing at the last row: for width 4 and height 3, data has 36
		// bytes and the first row goes to offset 36 - 12 = 24.
		int dataPos = stride < 0 ? this.data.length - this.width * 3 : 0;
		int alphaPos = stride < 0 ? this.alphaData.length - this.width * 1 : 0;
		this.transparent = false;
		// Format 139273 carries a fourth byte per pixel, which is skipped instead of being read as
		// alpha; alphaData is then left unwritten.
		int noAlpha = this.source.getPixelFormat() == 139273 ? 1 : 0;
		int pixelPos = 0;

		for (int row = 0; row < this.height; ++row) {
			for (int col = 0; col < this.width; ++col) {
				byte[] data = this.data;
				// each source pixel's first three bytes are stored in reverse order
				int first = dataPos + 2;
				int second = dataPos + 1;
				int third = dataPos + 0;
				data[first] = pixels[pixelPos++];
				data[second] = pixels[pixelPos++];
				data[third] = pixels[pixelPos++];
				if (noAlpha != 0) {
					++pixelPos;
				} else {
					byte alphaByte = pixels[pixelPos++];
					this.alphaData[alphaPos++] = alphaByte;
					int alpha = alphaByte & 255;
					if (alpha < 255) {
						if (this.premultiplied) {
							// Composites over 255: a channel of 100 at alpha 128 gives round(100 *
							// 0.502 + 127.0) = 177.
							double factor = alpha / 255.0;
							double background = (1.0 - factor) * 255.0;
							data[first] = (byte) (int) Math.round((data[first] & 255) * factor + background);
							data[second] = (byte) (int) Math.round((data[second] & 255) * factor + background);
							data[third] = (byte) (int) Math.round((data[third] & 255) * factor + background);
						} else {
							this.transparent = true;
							// A fully transparent black pixel is stored as 255 in all three
							// channels; the byte -1 is 255.
							if (alpha == 0 && (data[first] & 255) == 0 && (data[second] & 255) == 0
									&& (data[third] & 255) == 0) {
								data[first] = -1;
								data[second] = -1;
								data[third] = -1;
							}
						}
					}
				}

				dataPos += 3;
			}

			// After a row, both positions have moved one row forward, so stepping back two rows
			// reaches the start of the row above.
			if (stride < 0) {
				dataPos -= this.width * 3 * 2;
				alphaPos -= this.width * 2;
			}
		}
	}

	private void decodeIndexed() {
		byte[][] chunks = { null };
		int[] strides = { 0 };
		PixelSplitter.split(this.source, chunks, strides);
		byte[] pixels = chunks[0];
		int stride = strides[0];
		int rowBytes = (int) Math.ceil((float) this.width * this.getBitsPerComponent() / 8.0F);
		this.data = new byte[rowBytes * this.height];
		this.alphaData = new byte[this.hasAlphaChannel() ? this.width * this.height * 1 : 0];
		this.source.prepare();
		throw null;
	}

	@Override
	public ConverterFactory getParams() {
		return this.source;
	}

	@Override
	public int getWidth() {
		return this.width;
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	@Override
	public int getBitsPerComponent() {
		try {
			switch (this.pixelFormat) {
				case 1060876:
				case 1851406:
				case 3424269:
					return 16;
				case 139273:
				case 2498570:
					return 8;
				case 196865:
					return 1;
				case 197634:
					return 4;
				case 137224:
				case 198659:
				case 925707:
					return 8;
				default:
					// An unknown format raises a checked Exception, which sneakyThrow passes out
					// unchanged.
					throw new Exception("Unexpected pixel format.");
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public ColorSpaceType getColorSpace() {
		return this.isPalette() ? ColorSpaceType.indexed() : ColorSpaceType.rgb();
	}

	@Override
	public boolean isExternal() {
		// True once decoding has met a non-premultiplied pixel with alpha below 255.
		return this.transparent;
	}

	@Override
	public boolean isStencil() {
		// True only for pixel data under 4096 bytes with no transparent pixel recorded.
		return this.getDataSize() < 4096 && !this.transparent;
	}

	@Override
	public void release() {
		this.source = null;
		this.data = null;
		this.palette = null;
	}

	public boolean hasAlphaChannel() {
		if (!ConverterFactory.isAlphaFormat(this.pixelFormat)) {
			if (this.isPalette()) {
				this.source.prepare();
				throw null;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public boolean isPalette() {
		// A format counts as indexed when its 65536 bit is set.
		return (this.pixelFormat & 65536) == 65536;
	}

	public int getDataSize() {
		// Byte size from the format's bits per pixel: 10 by 10 pixels at 32 bits gives 400.
		return this.width * this.height * ConverterFactory.bitsPerPixel(this.pixelFormat) / 8;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception leave a method that declares none; the
		// RuntimeException return type lets callers write throw.
		throw (T) thrown;
	}
}
