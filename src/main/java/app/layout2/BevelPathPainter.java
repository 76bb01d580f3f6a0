package app.layout2;

/**
 * The path part of a 3-D bevel: the bevel settings, the bevel depth (extrusion depth plus contour
 * width), whether the built paths have a body (a fill or a stroke), and the log that unsupported
 * cases are reported to. BevelEffectNode hands it to PathCommandSink.addPath after the bevel
 * curve.
 */
final class BevelPathPainter implements Visitable {
	private final LayoutSettings2 settings;
	private final float depth;
	private final boolean hasBody;
	private final EventHandler logger;

	BevelPathPainter(LayoutSettings2 settings, float depth, boolean hasBody, EventHandler logger) {
		this.settings = settings;
		this.depth = depth;
		this.hasBody = hasBody;
		this.logger = logger;
	}
}
