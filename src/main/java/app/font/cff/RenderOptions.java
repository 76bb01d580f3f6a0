package app.font.cff;

/**
 * The device a metafile is played onto: the group that drawn shapes are added to, and the device
 * state whose transform places them on the page.
 */
public class RenderOptions {
	private final DrawGroup canvas;
	private final DeviceState state = new DeviceState();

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
}
