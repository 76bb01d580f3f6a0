/*
 * Sizes, places and draws a text surface inside a chart shape. The constructor does all the work
 * through drawIfVisible: renderLayer lays the surface out and sets the painter state's placement,
 * drawLayer asks the surface for its drawing, and the result gets a rotation matrix and a clip
 * path from computeBounds. measure and render each build a renderer, so both draw; measure then
 * returns the size from computeSize, and render returns the drawing, or null when nothing was
 * drawn. Packed longs hold the first value as float bits in the low 32 bits.
 */
package app.layout2;

import app.core.Color2;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathSegments;
import app.core.Rectangle;

final class LabelRenderer {

	private Options layer;
	private Renderable surface;
	private LayoutContext4 context;

	private LabelRenderer(Renderable surface, LayoutContext4 context) {
		this.surface = surface;
		this.context = context;
		drawIfVisible();
	}

	/**
	 * Shifts the frame's origin with adjustPoint, using the surface's measured size and the linked
	 * textbox's column count as the direction.
	 */
	private Rectangle adjustFrame(int index, Rectangle frame) {
		LinkedTextbox linked = context.getRoot().getTextbox();
		long bounds = FloatPacker.pack(surface.getWidth(), surface.getHeight());
		long origin = adjustPoint(frame, bounds, index, linked.getColumnCount());
		return new Rectangle(origin, frame.getSize());
	}

	/**
	 * finishLayout runs before the packed size is read. The surface gets the width, at least 1, as
	 * its scale and the height, at least 0, as its alpha. Unless compatibility option 62 is set,
	 * the origin is shifted by adjustFrame with property 135 as the alignment index. On each axis
	 * the placement size uses the surface's own measure where the shape fits to text, and the
	 * packed size otherwise.
	 */
	private Object renderLayer(LayoutContext4 context2) {
		if (surface == null || !surface.matches(context2.getRoot())) {
			return null;
		}
		ChartPart box = context2.getRoot();
		box.finishLayout();
		long size = context2.getPainterState().getPackedSize();
		float width = Math.max(1.0f, Float.intBitsToFloat((int)size));
		float height = Math.max(0f, FloatPacker.highFloat(size));
		boolean useWidth = canUseWidth(box);
		boolean useHeight = canUseHeight(box);
		surface.setScale(width);
		surface.setAlpha(height);
		surface.setEnabled(useWidth);
		Object resolved = surface.resolve(box);
		long topLeft = context2.getPainterState().getContentFrame().getOrigin();
		long outerTopLeft = topLeft;
		if (!context2.getRoot().getDocument().requireMainDocument().getCompatibilityOptions().getOption62()) { // doNotVertAlignInTxbx
			Rectangle original = new Rectangle(context2.getPainterState().getContentFrame().getOrigin(), size);
			outerTopLeft = adjustFrame((Integer) context2.getRoot().getPropertyValue(135), original).getOrigin();
		}
		float runWidth = useWidth ? surface.getWidth() : Float.intBitsToFloat((int)size);
		float runHeight = useHeight ? surface.getHeight() : FloatPacker.highFloat(size);
		context2.getPainterState().setPlacement(outerTopLeft, FloatPacker.pack(runWidth, runHeight));
		return resolved;
	}

	static long measure(Renderable surface, LayoutContext4 context) {
		LabelRenderer layer = new LabelRenderer(surface, context);
		return layer.computeSize();
	}

	/**
	 * The clip rectangle reaches left of the text by the badge width and widens by both badge
	 * values. A border of at most 1 adds half its width on each side. Example: badge (10, 6),
	 * border 1 and inner bounds 100 by 50 give x -10.5, y -0.5, width 117 and height 51.
	 */
	private static Rectangle computeBounds(LayoutContext4 context) {
		FloatPair sizePair = computeBadgeSize(context);
		ChartPart root = context.getRoot();
		float offset = (root.getBorderWidth() <= 1.0) ? ((float)root.getBorderWidth() / 2) : 0.0f;
		long shapeLimits = context.getPainterState().getPackedBounds(true);
		float border = offset * 2.0f;
		float baseX = -sizePair.getX() - offset;
		float baseY = 0.0f - offset;
		float width = sizePair.getX() + sizePair.getY() + Float.intBitsToFloat((int)shapeLimits) + border;
		float height = FloatPacker.highFloat(shapeLimits) + border;
		return new Rectangle(baseX, baseY, width, height);
	}

	/**
	 * True only when the textbox's start index is 2 and the surface is missing or not ready.
	 */
	static boolean canRender(ChartPart box, Renderable surface) {
		LinkedTextbox linked = box.getTextbox();
		int order = linked.getStartIndex();
		if (order == 2 && !hasSurface(surface)) {
			return true;
		}
		return false;
	}

	private static boolean hasSurface(Renderable surface) {
		if (surface != null && surface.isReady()) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the margins to the packed bounds. Example for a nested shape: a bounds width of 100
	 * with margins of 5 and 5 gives 110, and a width value of 50 against a transformed width of
	 * 100 halves it to 55.
	 */
	private long computeSize() {
		TextFrame painterState = context.getPainterState();
		long shapeLimits = painterState.getPackedBounds(false);
		Bounds2 margins = context.getPainterState().getMargins();
		float baseWidth = Float.intBitsToFloat((int)shapeLimits) + margins.left + margins.right;
		float baseHeight = FloatPacker.highFloat(shapeLimits) + margins.top + margins.bottom;
		ShapeBase shape = context.getRoot();
		if (!shape.isRootLevel()) {
			// Nested shapes scale width by their width ratio and height by their height ratio.
			baseWidth = (float)(baseWidth * (shape.getWidthValue() / Float.intBitsToFloat((int)shape.getTransformedRect().getSize())));
			baseHeight = (float)(baseHeight * (shape.getHeightValue() / FloatPacker.highFloat(shape.getTransformedRect().getSize())));
		}
		return FloatPacker.pack(baseWidth, baseHeight);
	}

	/**
	 * When the frame is no taller than the size, the origin is kept. Otherwise the excess height
	 * is the shift: half of it for index 1, all of it for index 2, none for 0 and 3 to 9, and any
	 * other index throws. Directions 1, 3 and 5 subtract the shift from x, direction 2 adds it to
	 * x, and all others add it to y. Example: frame height 80, size height 50, index 1 and
	 * direction 0 add 15 to y.
	 */
	private static long adjustPoint(Rectangle frame, long size, int index, int direction) {
		long bounds = frame.getSize();
		long origin = frame.getOrigin();
		if (FloatPacker.highFloat(bounds) <= FloatPacker.highFloat(size)) {
			return origin;
		}
		float x = 0.0f;
		switch (index) {
			case 0:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				break;
			case 1:
				x = (FloatPacker.highFloat(bounds) - FloatPacker.highFloat(size)) * 0.5f;
				break;
			case 2:
				x = FloatPacker.highFloat(bounds) - FloatPacker.highFloat(size);
				break;
			default:
				throw new IllegalArgumentException();
		}
		switch (direction) {
			case 1:
				return PackedPoint.pack(Float.intBitsToFloat((int)origin) - x, PackedPoint.getY(origin));
			case 3:
			case 5:
				return PackedPoint.pack(Float.intBitsToFloat((int)origin) - x, PackedPoint.getY(origin));
			case 2:
				return PackedPoint.pack(Float.intBitsToFloat((int)origin) + x, PackedPoint.getY(origin));
		}
		return PackedPoint.pack(Float.intBitsToFloat((int)origin), PackedPoint.getY(origin) + x);
	}

	/**
	 * The height passed to the surface is the inner bounds height less the frame origin's y plus
	 * the content origin's y. The border is null when the shape has no outline.
	 */
	private Options drawLayer(LayoutContext4 context2, Object doc) {
		BorderDescriptor border = resolveStyle(context2.getRoot());
		long frame = context2.getPainterState().getContentFrame().getOrigin();
		long origin = context2.getPainterState().getFrame().getOrigin();
		long inner = context2.getPainterState().getPackedBounds(true);
		float height = FloatPacker.highFloat(inner) - PackedPoint.getY(origin) + PackedPoint.getY(frame);
		long size = FloatPacker.pack(surface.getWidth(), surface.getHeight());
		return surface.createSurface(doc, size, height, border, false);
	}

	static Options render(Renderable surface, LayoutContext4 context) {
		LabelRenderer layer = new LabelRenderer(surface, context);
		return layer.layer;
	}

	/**
	 * Rotates by the frame's rotation. For 90 it then shifts along x by the bounds height, for 270
	 * it shifts along y by the bounds width, and finally it moves to the frame origin.
	 */
	private static FloatMatrix rotationMatrix(TextFrame frame) {
		int rotation = frame.getRotation();

		FloatMatrix matrix = new FloatMatrix();
		matrix.rotate(rotation, 1);
		long origin = frame.getFrame().getOrigin();
		long bounds = frame.getPackedBounds(true);
		switch (rotation) {
			case 90:
				matrix.translate(FloatPacker.highFloat(bounds), 0.0f, 1);
				break;
			case 270:
				matrix.translate(0.0f, Float.intBitsToFloat((int)bounds), 1);
				break;
		}
		matrix.translate(Float.intBitsToFloat((int)origin), PackedPoint.getY(origin), 1);
		return matrix;
	}

	/**
	 * Column counts 1 and 3 start from gutter and spacing, 2 from the same values swapped, and
	 * others from margin and padding. Any child of type 8 with a larger border width plus spacing
	 * raises them, and the shape's border width plus 5 is added to both. Example: count 2, spacing
	 * 4, gutter 3, one child whose left border sums to 7 and padding to 2, and border 1 give (13,
	 * 9).
	 */
	static FloatPair computeBadgeSize(LayoutContext4 context) {
		ChartPart box = context.getRoot();
		LinkedTextbox linked = box.getTextbox();
		float badgeWidth = 0.0f;
		float badgeHeight = 0.0f;
		int shape = linked.getColumnCount();
		switch (shape) {
			case 1:
				badgeWidth = (float)linked.getGutter();
				badgeHeight = (float)linked.getSpacing();
				break;
			case 2:
				badgeWidth = (float)linked.getSpacing();
				badgeHeight = (float)linked.getGutter();
				break;
			case 3:
				badgeWidth = (float)linked.getGutter();
				badgeHeight = (float)linked.getSpacing();
				break;
			default:
				badgeWidth = (float)linked.getMargin();
				badgeHeight = (float)linked.getPadding();
				break;
		}
		for (StyledBox b : (NodeCollection<StyledBox>) box.getChildNodes(8, false)) {
			float w = (float)(b.getProps().getLeftBorder().getWidth() + b.getProps().getLeftBorder().getSpacing());
			if (w > badgeWidth) {
				badgeWidth = w;
			}
			float h = (float)(b.getProps().getPaddingData().getWidth() + b.getProps().getPaddingData().getSpacing());
			if (h > badgeHeight) {
				badgeHeight = h;
			}
		}
		float padding = (float)(box.getBorderWidth() + 5.0);
		badgeWidth = badgeWidth + padding;
		badgeHeight = badgeHeight + padding;
		return new FloatPair(badgeWidth, badgeHeight);
	}

	/** Whether the shape's width is fitted to its text when it is laid out (the canRender test). */
	static boolean shouldFitWidth(ChartPart box, Renderable surface) {
		return canRender(box, surface);
	}

	/** Whether the shape's height is fitted to its text when it is laid out (the canShowText test). */
	static boolean shouldFitHeight(ChartPart box, Renderable surface) {
		return canShowText(box, surface);
	}

	/** The room the label takes around the text on the left and top (the badge size). */
	static FloatPair getInsets(LayoutContext4 context) {
		return computeBadgeSize(context);
	}

	/**
	 * True only for an auto-fit shape whose surface is missing or not ready.
	 */
	static boolean canShowText(ChartPart box, Renderable surface) {
		if (box.isAutoFit() && !hasSurface(surface)) {
			return true;
		}
		return false;
	}

	/**
	 * The renderLayer result is passed to drawLayer as the document object. When drawLayer returns
	 * null, layer stays null and render returns null.
	 */
	private void drawIfVisible() {
		LayoutContext4 context2 = context;
		if (surface != null && surface.matches(context2.getRoot())) {
			Object doc = renderLayer(context2);
			Options result = drawLayer(context2, doc);
			if (result == null) {
				return;
			}
			result.setCurrent(rotationMatrix(context2.getPainterState()));
			result.setTransform(PathSegments.fromRect(computeBounds(context2)));
			layer = result;
		}
	}

	/**
	 * No outline gives a null border. Shape type 1 with an empty fill handle gets an empty token
	 * in the default colour; otherwise the fill source builds the border layer.
	 */
	private static BorderDescriptor resolveStyle(ChartPart box) {
		if (!box.hasOutline()) {
			return null;
		}
		if (box.getShapeType() == 1 && box.getFillSource().getHandle().isEmpty()) {
			return TokenFactory.createEmptyToken(Color2.DEFAULT);
		}
		return box.getFillSource().createLayer(null);
	}

	private boolean canUseWidth(ChartPart box) {
		return canRender(box, surface);
	}

	private boolean canUseHeight(ChartPart box) {
		return canShowText(box, surface);
	}
}
