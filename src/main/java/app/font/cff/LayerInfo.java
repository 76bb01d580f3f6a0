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

	public LayerInfo(ConverterFactory image, Rect3 bounds, int tileMode) {
		this.image = image;
		this.bounds = bounds;
		this.tileMode = tileMode;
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
