package app.font.cff;

import app.layout.ByteStream;
import app.layout.ConverterFactory;
import app.layout.DocumentConverter;

/**
 * Tells image formats from their first bytes. The format codes are 2 EMF, 3 WMF, 5 JPEG, 6 PNG,
 * 7 TIFF, 66 GIF and 67 BMP; 0 is unknown.
 */
public class ImageFactory {
	public static final int UNKNOWN = 0;
	public static final int EMF = 2;
	public static final int WMF = 3;
	public static final int JPEG = 5;
	public static final int PNG = 6;
	public static final int TIFF = 7;
	public static final int GIF = 66;
	public static final int BMP = 67;

	private static boolean startsWith(byte[] data, int... signature) {
		if (data == null || data.length < signature.length) {
			return false;
		}
		for (int i = 0; i < signature.length; i++) {
			if ((data[i] & 0xFF) != signature[i]) {
				return false;
			}
		}
		return true;
	}

	public static boolean hasJpegSignature(byte[] data) {
		return startsWith(data, 0xFF, 0xD8);
	}

	public static boolean hasPngSignature(byte[] data) {
		return startsWith(data, 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n');
	}

	public static boolean hasBmpSignature(byte[] data) {
		return startsWith(data, 'B', 'M');
	}

	public static int detectFormat(byte[] data) {
		if (hasJpegSignature(data)) {
			return JPEG;
		}
		if (hasPngSignature(data)) {
			return PNG;
		}
		if (hasBmpSignature(data)) {
			return BMP;
		}
		if (startsWith(data, 'G', 'I', 'F', '8')) {
			return GIF;
		}
		if (startsWith(data, 'I', 'I', 42, 0) || startsWith(data, 'M', 'M', 0, 42)) {
			return TIFF;
		}
		// An EMF starts with record type 1 and carries " EMF" at byte 40.
		if (startsWith(data, 1, 0, 0, 0) && data.length >= 44 && data[40] == ' ' && data[41] == 'E'
				&& data[42] == 'M' && data[43] == 'F') {
			return EMF;
		}
		// A WMF starts with the placeable key or with a memory or disk metafile header.
		if (startsWith(data, 0xD7, 0xCD, 0xC6, 0x9A) || startsWith(data, 1, 0, 9, 0) || startsWith(data, 2, 0, 9, 0)) {
			return WMF;
		}
		return UNKNOWN;
	}

	/**
	 * A new transparent 32-bit ARGB bitmap.
	 */
	public static DocumentConverter createImage(int width, int height) {
		return new DocumentConverter(width, height);
	}

	/**
	 * A new bitmap reporting the GDI+ pixel format (see ConverterFactory).
	 */
	public static ConverterFactory create(int width, int height, int pixelFormat) {
		return new DocumentConverter(width, height, pixelFormat);
	}

	/**
	 * The size in points of the image file held from the position of stream on, read from its
	 * header at 96 dpi; the stream is left after what was read.
	 */
	public static ImageSize read(ByteStream stream) {
		java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int count;
		while ((count = stream.read(chunk, 0, chunk.length)) > 0) {
			data.write(chunk, 0, count);
		}
		byte[] bytes = data.toByteArray();
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IllegalArgumentException("Parameter is not valid.");
		}
		return ImageSize.fromPixels(options.outWidth, options.outHeight, 96f, 96f);
	}

	/**
	 * Saves image into stream as JPEG at quality 0 to 100.
	 */
	public static void saveImage(DocumentConverter image, ByteStream stream, int quality) {
		image.save(stream, JPEG, quality);
	}

	/**
	 * The file extension of a format code, with its dot; an unknown format gives ".bin".
	 */
	public static String extensionOf(int format) {
		switch (format) {
		case EMF:
			return ".emf";
		case WMF:
			return ".wmf";
		case JPEG:
			return ".jpg";
		case PNG:
			return ".png";
		case TIFF:
			return ".tif";
		case GIF:
			return ".gif";
		case BMP:
			return ".bmp";
		default:
			return ".bin";
		}
	}

	/**
	 * The MIME type of the image in data; an unknown format gives "application/octet-stream".
	 */
	public static String mimeTypeOf(byte[] data) {
		switch (detectFormat(data)) {
		case EMF:
			return "image/x-emf";
		case WMF:
			return "image/x-wmf";
		case JPEG:
			return "image/jpeg";
		case PNG:
			return "image/png";
		case TIFF:
			return "image/tiff";
		case GIF:
			return "image/gif";
		case BMP:
			return "image/bmp";
		default:
			return "application/octet-stream";
		}
	}

	/**
	 * The bitmap a metafile record carries, as a BMP file: its bitmap info (header and colour
	 * table, cbBmi bytes at stream position offBmi) followed by its bits (cbBits bytes at offBits).
	 * The reader's position is kept.
	 */
	public static byte[] extractBitmap(MapDataReader reader, long offBmi, long cbBmi, long offBits, long cbBits) {
		ByteStream stream = reader.getStream();
		long position = stream.getPosition();
		try {
			byte[] dib = new byte[(int) (cbBmi + cbBits)];
			stream.setPosition(offBmi);
			stream.read(dib, 0, (int) cbBmi);
			stream.setPosition(offBits);
			stream.read(dib, (int) cbBmi, (int) cbBits);
			return ValueParser.decode(dib);
		} finally {
			stream.setPosition(position);
		}
	}
}
