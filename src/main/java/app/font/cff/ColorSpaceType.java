package app.font.cff;

/**
 * The colour spaces an image or a fill can be written in. There is one instance of each, so
 * they compare by reference.
 */
public final class ColorSpaceType {
	private static final ColorSpaceType NONE = new ColorSpaceType(null, 0);
	private static final ColorSpaceType DEVICE_GRAY = new ColorSpaceType("/DeviceGray", 1);
	private static final ColorSpaceType RGB = new ColorSpaceType("/DeviceRGB", 3);
	private static final ColorSpaceType INDEXED = new ColorSpaceType("/Indexed", 1);
	private static final ColorSpaceType PATTERN = new ColorSpaceType("/Pattern", 0);

	private final String name;
	private final int components;

	private ColorSpaceType(String name, int components) {
		this.name = name;
		this.components = components;
	}

	public static ColorSpaceType none() {
		return NONE;
	}

	public static ColorSpaceType deviceGray() {
		return DEVICE_GRAY;
	}

	public static ColorSpaceType rgb() {
		return RGB;
	}

	public static ColorSpaceType indexed() {
		return INDEXED;
	}

	public static ColorSpaceType pattern() {
		return PATTERN;
	}

	/**
	 * The PDF name, such as "/DeviceRGB"; null for none.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Colour values per pixel: 3 for RGB, 1 for gray and for a palette index.
	 */
	public int getComponents() {
		return this.components;
	}
}
