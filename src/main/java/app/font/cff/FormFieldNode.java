package app.font.cff;

/**
 * An image form of the page, and the writer of small images inline in the content stream.
 */
public class FormFieldNode extends Container2 {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private final ImageSource image;

	public FormFieldNode(String name, ImageSource image) {
		super(name);
		this.image = image;
	}

	public ImageSource getImage() {
		return this.image;
	}

	/**
	 * Writes image between BI and EI, its data hex encoded; a palette image carries its colours
	 * in an indexed colour space.
	 */
	public static void writeInlineImage(StructTags stream, ImageSource image) {
		StringBuilder header = new StringBuilder("BI /W ").append(image.getWidth()).append(" /H ")
				.append(image.getHeight()).append(" /BPC ").append(image.getBitsPerComponent()).append(" /CS ");
		ColorSpaceType space = image.getColorSpace();
		if (space == ColorSpaceType.indexed() && image.getPalette() != null) {
			app.core.Color2[] palette = image.getPalette();
			StringBuilder colors = new StringBuilder();
			for (app.core.Color2 color : palette) {
				appendHex(colors, (byte) color.getRed());
				appendHex(colors, (byte) color.getGreen());
				appendHex(colors, (byte) color.getBlue());
			}
			header.append("[/I /RGB ").append(palette.length - 1).append(" <").append(colors).append(">]");
		} else if (space == ColorSpaceType.rgb()) {
			header.append("/RGB");
		} else {
			header.append("/G");
		}
		header.append(" /F /AHx");
		stream.write(header.toString());
		stream.write("ID");
		StringBuilder data = new StringBuilder();
		byte[] bytes = image.getData();
		if (bytes != null) {
			for (byte b : bytes) {
				appendHex(data, b);
			}
		}
		data.append('>');
		stream.write(data.toString());
		stream.write("EI");
	}

	private static void appendHex(StringBuilder builder, byte value) {
		builder.append(HEX[(value >> 4) & 0xF]).append(HEX[value & 0xF]);
	}
}
