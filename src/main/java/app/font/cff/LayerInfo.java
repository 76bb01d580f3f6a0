package app.font.cff;

import app.layout.ConverterFactory;
import app.layout.ImageResource;
import app.layout.Rect3;

/**
 * A texture brush: fills an area with an image, the area in pixels and how the image covers it
 * (tile mode 0 repeats it from the top-left corner, any other mode stretches it once).
 */
public class LayerInfo extends ImageResource {
	private final ConverterFactory image;
	private final Rect3 bounds;
	private final int tileMode;

	/** The left edge of the part of the image shown, in percent of its width (0: its left edge). */
	private float cropOffset;

	/** The width of the part of the image shown, in percent of its width; 0 shows the whole width. */
	private float cropWidth;

	/** Set by the cropped constructor: the shown part is stretched once over the bounds, whatever the tile mode. */
	private boolean cropped;

	public LayerInfo(ConverterFactory image, Rect3 bounds, int tileMode) {
		this.image = image;
		this.bounds = bounds;
		this.tileMode = tileMode;
	}

	/**
	 * A cropped picture: the part of the image from offset to offset + cropWidth (both in percent
	 * of its width) stretched over the area x, y, width, height; tileMode is kept as given.
	 */
	public LayerInfo(ConverterFactory image, int tileMode, float x, float y, float width, float height, float offset,
			float cropWidth) {
		this(image, new Rect3(x, y, width, height), tileMode);
		this.cropOffset = offset;
		this.cropWidth = cropWidth;
		this.cropped = true;
	}

	public float getCropOffset() {
		return this.cropOffset;
	}

	public float getCropWidth() {
		return this.cropWidth;
	}

	/** Whether the image is a cropped picture (the cropped constructor), stretched over the bounds. */
	public boolean isCropped() {
		return this.cropped;
	}

	/**
	 * The image tiled over bounds.
	 */
	public LayerInfo(ConverterFactory image, Rect3 bounds) {
		this(image, bounds, 0);
	}

	public ConverterFactory getImage() {
		return this.image;
	}

	public Rect3 getBounds() {
		return this.bounds;
	}

	public int getTileMode() {
		return this.tileMode;
	}
}
