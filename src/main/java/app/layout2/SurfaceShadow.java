package app.layout2;

import app.core.Color2;

/**
 * The shadow part of a 3-D bevel: the bevel's colour, whether the built paths have a body (a fill
 * or a stroke) for the shadow to fall from, and the log that unsupported cases are reported to.
 * It is the tag BevelEffectNode passes with the bevel sizes and angle in ShadowParams.
 */
final class SurfaceShadow implements Tag {
	private final Color2 color;
	private final boolean hasBody;
	private final EventHandler logger;

	SurfaceShadow(Color2 color, boolean hasBody, EventHandler logger) {
		this.color = color;
		this.hasBody = hasBody;
		this.logger = logger;
	}
}
