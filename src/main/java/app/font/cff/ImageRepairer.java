/*
 * Checks whether JPEG, PNG or BMP bytes are well formed and re-encodes them if not. repair()
 * detects the format and runs the matching structural check. Bytes that pass are returned
 * unchanged; others are loaded into an ImageWriter, re-saved through rewrite(), and the writer is
 * released. Any exception yields a default empty image.
 */
package app.font.cff;

import app.layout.ByteBuffer2;
import app.text.codec.ImageWriter;
import app.text.codec.StreamUtils;

public class ImageRepairer {
	public static byte[] rewrite(ImageWriter writer) {
		ByteBuffer2 ms = new ByteBuffer2();

		// The value from getPageCount() chooses the save: 5 and 6 are saved with that value, 66 is
		// saved as 6, 67 keeps its value, and anything else falls back to a quality-100 save.
		switch (writer.getPageCount()) {
			case 6:
			case 5: {
				writer.save(ms, writer.getPageCount());
				break;
			}
			case 66: {
				writer.save(ms, 6);
				break;
			}
			case 67: {
				writer.save(ms, writer.getPageCount());
				break;
			}
			default:
				writer.saveQuality(ms, 100);
		}

		return StreamUtils.readBytes(ms, false);
	}

	public static byte[] repair(final byte[] image) {
		if (isWellFormed(image)) {
			return image;
		}

		try {
			ImageWriter reader = new ImageWriter(image);

			try {
				return rewrite(reader);
			}
			finally {
				reader.release();
			}
		}
		catch (Exception e) {
			return DefaultImages.emptyImage();
		}
	}

	/**
	 * Walks JPEG segments after the first marker. It returns false on a start-of-frame marker and
	 * true on the first APP0, APP1, APP2, APP13 or APP14 marker, skipping every other segment by
	 * its length.
	 */
	public static boolean isJpeg(final byte[] jpeg) {
		assert ImageFactory.hasJpegSignature(jpeg);

		ByteBuffer2 in = new ByteBuffer2(jpeg);

		try {
			StreamReader3 inputStream = new StreamReader3(in);

			// skip the start-of-image marker
			inputStream.readUnsignedInt();

			for (;;) {
				int marker = inputStream.readUnsignedInt();
				int marker16 = marker & 0xFFFF;

				// a start-of-frame marker (0xFFC0-0xFFCF except DHT and DAC) before any accepted APPn segment
				if ((marker16 & 0xFFF0) == 0xFFC0
						&& marker16 != 0xFFC4
						&& marker16 != 0xFFCC) {
					return false;
				}

				// APP0, APP1, APP2, APP13 and APP14 segments
				switch (marker) {
					case 0xFFE0:
					case 0xFFE1:
					case 0xFFE2:
					case 0xFFED:
					case 0xFFEE:
						return true;
				}

				int chunkLength = inputStream.readUnsignedInt();
				// The length field counts its own two bytes, so two are subtracted; a length of 16
				// skips 14 bytes.
				long skipBytes = (chunkLength & 0xFFFF) - 2;
				in.seek(skipBytes, 1);
			}
		}
		finally {
			in.close();
		}
	}

	/**
	 * Well formed only when the first chunk type read is IHDR and the last is IEND.
	 */
	public static boolean isPng(final byte[] png) {
		assert ImageFactory.hasPngSignature(png);

		ByteBuffer2 in = new ByteBuffer2(png);

		try {
			StreamReader3 inputStream = new StreamReader3(in);

			// skip the PNG signature
			in.setPosition(8L);

			String firstChunknName = "";
			String lastChunknName = "";

			boolean firstChunk = true;

			// A chunk header needs eight bytes, four for the length and four for the type, so the
			// walk stops once fewer remain.
			while (in.getPosition() <= in.getLength() - 8L) {
				long chunkLength = inputStream.readLong();
				lastChunknName = new String(inputStream.readChars(4));

				if (firstChunk) {
					firstChunknName = lastChunknName;
					firstChunk = false;
				}

				// skip the chunk data and its CRC
				long chunkLength32 = chunkLength & 0xFFFFFFFFL;
				in.seek(chunkLength32 + 4L, 1);
			}

			if ("IHDR".equals(firstChunknName) && "IEND".equals(lastChunknName)) {
				return true;
			}

			return false;
		}
		finally {
			in.close();
		}
	}

	public static boolean isBitmap(final byte[] bmp) {
		assert ImageFactory.hasBmpSignature(bmp);

		BitmapFile file = new BitmapFile(bmp);
		boolean wellFormed = file.isWellFormed();

		return wellFormed;
	}

	/**
	 * Unrecognised format codes count as malformed, which sends the image through re-encoding.
	 */
	private static boolean isWellFormed(final byte[] image) {
		int type = ImageFactory.detectFormat(image);

		switch (type) {
			case 5:
				return isJpeg(image);
			case 6:
				return isPng(image);
			case 67:
				return isBitmap(image);
		}

		return false;
	}
}
