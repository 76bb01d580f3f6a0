package app.font.cff;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.layout.ConverterFactory;
import app.layout.DocumentConverter;
import app.layout.Rect2;
import app.layout.Rect3;

/**
 * Draws images onto a bitmap, as Graphics.FromImage does: sources are scaled into the destination
 * rectangle with bitmap filtering. Only bitmaps can be drawn on or drawn.
 */
public class Canvas {
	private android.graphics.Canvas target;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private Canvas(DocumentConverter image) {
		image.prepare();
		this.target = new android.graphics.Canvas(image.getBitmap());
	}

	public static Canvas create(ConverterFactory image) {
		return new Canvas(asBitmap(image));
	}

	/**
	 * The whole of image, scaled to the destination rectangle.
	 */
	public void drawImage(ConverterFactory image, Rect2 destination) {
		this.target.drawBitmap(asBitmap(image).getBitmap(), null, new Rect(destination.getLeft(), destination.getTop(),
				destination.getRight(), destination.getBottom()), this.paint);
	}

	/**
	 * The source part of image scaled to the destination; unit is the GraphicsUnit of the
	 * rectangles, only 2 (pixels) being supported.
	 */
	public void drawImageScaled(ConverterFactory image, Rect3 destination, Rect3 source, int unit) {
		if (unit != 2) {
			throw new IllegalArgumentException("Only pixel units are supported.");
		}
		Rect from = new Rect(Math.round(source.getX()), Math.round(source.getY()),
				Math.round(source.getX() + source.getWidth()), Math.round(source.getY() + source.getHeight()));
		RectF to = new RectF(destination.getX(), destination.getY(), destination.getX() + destination.getWidth(),
				destination.getY() + destination.getHeight());
		this.target.drawBitmap(asBitmap(image).getBitmap(), from, to, this.paint);
	}

	/**
	 * Ends drawing; the bitmap keeps what was drawn.
	 */
	public void dispose() {
		this.target = null;
	}

	private static DocumentConverter asBitmap(ConverterFactory image) {
		if (!(image instanceof DocumentConverter)) {
			throw new IllegalArgumentException("Only bitmaps can be drawn.");
		}
		return (DocumentConverter) image;
	}
}
