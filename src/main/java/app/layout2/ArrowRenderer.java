package app.layout2;

import app.core.Options;
import app.core.PathSegments;
import app.core.Rectangle;
import app.core.TransformAccumulator;
import app.core.Path2;

/**
 * Lays out the text of a DmlShape whose text warp gives an odd number of guide paths, so that the
 * text follows its paths (arches, circles, buttons) instead of filling the text box: the text is
 * laid out unwrapped, and its bounds are the box the path warp (DocumentConverter) maps onto the
 * paths. The content is cut to the frame's crop area when it has one.
 *
 * @see ShapeLayout2
 */
final class ArrowRenderer
{
	private final Options content;
	private final Rectangle bounds;

	ArrowRenderer(DmlShape frame, StatsHolder stats, Path2[] paths, ClipRegion crop)
	{
		Options laidOut = WrapLayout2.applyLayout(stats, frame, new Options(), false);
		if (crop != null && !crop.isEmpty())
			laidOut.setClipPath(PathSegments.fromRect(crop.getBounds()));
		this.content = laidOut;
		// Without paths there is nothing to warp onto, and the converter measures the content itself.
		this.bounds = paths.length == 0 ? Rectangle.EMPTY : new TransformAccumulator().evaluate(laidOut);
	}

	/** The laid-out text, before it is warped onto the paths. */
	final Options getContent()
	{
		return content;
	}

	/** The box of the laid-out text that is mapped onto the paths. */
	final Rectangle getBounds()
	{
		return bounds;
	}
}
