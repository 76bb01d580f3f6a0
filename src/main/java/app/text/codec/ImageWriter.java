/*
 * Holds one DocumentConverter image, obtained from ImageFactory for a given size, from an
 * ImageHolder's value, or by parsing a byte array, and exposes it through ImageAccess. Each
 * constructor funnels into setImage, which also caches getRawFormat as the page count. Pixels are
 * set with transform, output goes through save or saveQuality, and release disposes the image; the
 * other calls use the image, so they must come before release.
 */
package app.text.codec;

import app.core.Color2;
import app.layout.ConverterFactory;
import app.text.codec.ImageAccess;
import app.layout.DocumentConverter;
import app.font.cff.ImageHolder;
import app.layout.ByteBuffer2;
import app.layout.ByteStream;
import app.core.LogConfig;
import app.font.cff.ImageFactory;

public class ImageWriter implements ImageAccess {
    private DocumentConverter image;
    private int pageCount;

	public ImageWriter(int width, int height) {
		DocumentConverter image = ImageFactory.createImage(width, height);
		setImage(image);
	}

	public ImageWriter(ImageHolder variant) {
		// The holder's value must be a DocumentConverter or the cast throws ClassCastException.
		DocumentConverter image = (DocumentConverter) variant.getValue();
		setImage(image);
	}

	public ImageWriter(byte[] data) {
		DocumentConverter image = new DocumentConverter(new ByteBuffer2(data));
		setImage(image);
	}

	private void setImage(DocumentConverter image) {
		// pageCount is read once here and is not refreshed later.
		this.image = image;
		int frameCount = image.getRawFormat();
		this.pageCount = frameCount;
	}

	private static void saveJpeg(DocumentConverter image, ByteStream stream) {
		try {
			// Failures here are logged and rethrown; failures in saveWithQuality are only logged, so
			// callers of save cannot tell that output is missing or partial.
			image.save(stream, ConverterFactory.FORMAT_PNG);
		} catch (Exception e) {
			LogConfig.logSevereError(e);
			throw new IllegalStateException("Cannot save the image.", e);
		}
	}

	private static void saveWithQuality(DocumentConverter image, ByteStream stream, int quality) {
		try {
			ImageFactory.saveImage(image, stream, quality);
		} catch (Exception e) {
			LogConfig.logSevereError(e);
		}
	}

	private static void saveUncompressed(DocumentConverter image, ByteStream stream, int color, boolean reverse) {
	}

	public void saveQuality(ByteStream stream, int quality) {
		saveWithQuality(image, stream, quality);
	}

	@Override
	public void release() {
		if (image != null) {
			image.dispose();
			// Clearing the field makes a second release do nothing.
			image = null;
		}
	}

	@Override
	public int getPageCount() {
		return pageCount;
	}

	@Override
	public void transform(int x, int y, Color2 color) {
		image.setPixel(x, y, color);
	}

	@Override
	public void save(ByteStream byteStream, int imageFormat) {
		// Format code 5 saves through ImageFactory at fixed quality 80, 6 through saveJpeg and 67
		// through saveUncompressed; any other code throws IllegalStateException.
		if (imageFormat == 5) {
			saveWithQuality(image, byteStream, 80);
		} else if (imageFormat == 6) {
			saveJpeg(image, byteStream);
		} else if (imageFormat == 67) {
			saveUncompressed(image, byteStream, 5, false);
		} else {
			throw new IllegalStateException("Cannot save in this image format.");
		}
	}
}
