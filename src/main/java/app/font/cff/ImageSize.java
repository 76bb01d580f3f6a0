package app.font.cff;

/**
 * The size of a picture in points (1/72 inch): its pixel size at its resolution.
 */
public class ImageSize {
	private final float width;
	private final float height;

	public ImageSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * The size in points of width by height pixels at the given dots per inch.
	 */
	public static ImageSize fromPixels(int width, int height, float dpiX, float dpiY) {
		return new ImageSize(width * 72f / dpiX, height * 72f / dpiY);
	}

	public float getWidth() {
		return this.width;
	}

	public float getHeight() {
		return this.height;
	}
}
