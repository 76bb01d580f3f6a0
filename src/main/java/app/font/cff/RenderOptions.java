package app.font.cff;

/**
 * The device a metafile is played onto: the group that drawn shapes are added to, and the device
 * state whose transform places them on the page.
 */
public class RenderOptions {
	private final DrawGroup canvas;
	private final DeviceState state = new DeviceState();
	private NameMapper fontNames;

	public RenderOptions() {
		this(new DrawGroup());
	}

	public RenderOptions(DrawGroup canvas) {
		this.canvas = canvas;
	}

	public DrawGroup getCanvas() {
		return this.canvas;
	}

	public DeviceState getState() {
		return this.state;
	}

	/**
	 * Maps the font names of the metafile to the fonts of the target, or null to keep them.
	 */
	public NameMapper getFontNames() {
		return this.fontNames;
	}

	public void setFontNames(NameMapper fontNames) {
		this.fontNames = fontNames;
	}
}
