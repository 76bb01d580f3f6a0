/*
 * Renders a shape to an Options result through the caching base class. render first lays out the
 * shape's root in its document, then renderWithOptions returns a cached state or calls
 * renderShape. renderShape builds the shape, gives it an outline from its path points or a wrap
 * shape, and registers a rectangle-only entry for each child shape found while building. The shape
 * itself is registered last. zOrder, pageIndex and canvas are copied into every RenderState this
 * renderer creates.
 */
package app.layout2;

import app.core.Casts;
import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.MathUtil;
import app.core.Options;
import app.core.Rectangle;
import app.core.TransformAccumulator;
import java.util.HashMap;
import java.util.Map;

final class DmlShapeRenderer extends AbstractFieldProcessor {
	private TransformAccumulator pathCache;
	private int zOrder;
	private int pageIndex;
	private Renderable canvas;

	DmlShapeRenderer(EventHandler zone, int zOrder, int pageIndex, Renderable canvas, Map<ShapeBase, CacheEntry> map) {
		super(zone, map);
		this.zOrder = zOrder;
		this.pageIndex = pageIndex;
		this.canvas = canvas;
	}

	/**
	 Shrinks the bounds of a text box to the space inside its insets.
	 */
	private static Rectangle adjustBounds(ShapeBase shap, Rectangle shapeBounds) {
		// Shape codes 202 and 1 are the ones handled as text boxes.
		boolean isTextBox = shap.getShapeCode() == 202 || shap.getShapeCode() == 1;
		ChartPart shapeWithLine = Casts.cast(shap, ChartPart.class);
		// Non-ChartPart, invisible, hidden or placeholder shapes give the incoming bounds back for
		// text boxes and an empty rectangle for all other shapes.
		if(shapeWithLine == null || !shapeWithLine.isVisible() || shapeWithLine.isHidden() || shapeWithLine.isPlaceholder()) {
			if(isTextBox)
				return shapeBounds;
			else
				return Rectangle.EMPTY;
		}
		float paddingX = (float)shapeWithLine.getPadding().getLeft();
		float paddingY = (float)shapeWithLine.getPadding().getTop();
		float paddingX2 = (float)shapeWithLine.getPadding().getRight();
		float paddingY2 = (float)shapeWithLine.getPadding().getBottom();

		// Both this width test and the width returned below subtract the left and right insets.
		boolean withInMargins =
			((paddingY + paddingY2) < shapeWithLine.getHeight()) &&
			((paddingX + paddingX2) < shapeWithLine.getWidth());

		// Shapes that are not text boxes, and text boxes whose insets fill the whole width or
		// height, get their full frame.
		if(!isTextBox || !withInMargins)
			return new Rectangle((float) shapeWithLine.getLeft(), (float) shapeWithLine.getTop(),
								 (float)shapeWithLine.getWidth(), (float)shapeWithLine.getHeight());

		final float prevMargin, nextMargin;
		prevMargin = (shapeWithLine.getFirstParagraph() == null) ? 0 : (float)shapeWithLine.getFirstParagraph().getMetrics().getSpaceBefore();
		nextMargin = (shapeWithLine.getLastParagraph() == null) ? 0 : (float)shapeWithLine.getLastParagraph().getMetrics().getSpaceAfter();

		// Despite its name, this holds a height: the laid-out content plus the first paragraph's
		// space before and the last paragraph's space after. With a frame 100 high, insets of 10
		// and 10, content 90 and spacing 5 and 5, the result is min(100, 80) = 80.
		float width  = shapeBounds.getHeight() + prevMargin + nextMargin;
		float width2 = (float)(shapeWithLine.getHeight() - paddingY - paddingY2);

		// The height is limited to the space inside the insets.
		return new Rectangle(
			(float) shapeWithLine.getLeft() + paddingX, shapeBounds.getY() - paddingY - prevMargin,
			(float)(shapeWithLine.getWidth() - paddingX2 - paddingX), Math.min(width, width2));
	}

	/**
	 Returns the packed points of the shape's path, or null when it has none.
	 */
	private static long[] buildPathData(ShapeWrapper p, ShapeBase shape, CacheEntry cache) {
		// A shape with no polygon has no path, which lets buildOutline use a wrap shape for
		// line-like wrappers.
		if(shape.getPathPoints() == null) {
			return null;
		}

		long[] path = shape.getPathPoints();
		// A path with an empty bounding box is replaced by the rectangle of the cached bounds.
		if(FixedMath.boundingBox(path).isEmpty())
			return FixedMath.fromRectangle(cache.getBounds());
		// Only a visible, unrotated shape with non-empty evaluated bounds skips the matrix below.
		// Line-like wrappers first get those bounds trimmed by adjustBounds.
		if(shape.isVisible()) {
			if(shape.getRotation() == 0) {
				Rectangle pathBounds = new TransformAccumulator(false, true).evaluate(cache.getOptions());
				if(p.isLineLike())
					pathBounds = adjustBounds(shape, pathBounds);
				if(!pathBounds.isEmpty())
					return FixedMath.fromRectangle(pathBounds);
			}
		}

		// Scale the path out of the 21600-unit coordinate space and rotate it about its centre.
		FloatMatrix matrix = new FloatMatrix();
		// The bounds key holds two floats: the low 32 bits give the x size and the high 32 bits
		// give the y size.
		float xScale = Float.intBitsToFloat((int) (shape.getBoundsKey()));
		float yScale = FloatPacker.highFloat(shape.getBoundsKey());
		float xScale2 = xScale / 21600;
		float yScale2 = yScale / 21600;
		matrix.translate(-10800, -10800, 1);
		matrix.scale(xScale2, yScale2, 1);
		matrix.rotate((float) shape.getRotation(), 1);
		// For an unrotated shape 200 wide, x 0 maps to (0 - 10800) * 200/21600 + 100 = 0, and x
		// 21600 maps to 200.
		matrix.translate((xScale2) * 10800, (yScale2) * 10800, 1);
		matrix.mapPackedPoints(path);
		return path;
	}

	/**
	 Renders the shape held by the wrapper.
	 */
	static Options render(ShapeWrapper p) {
		ShapeBase shap = p.getShape();
		HashMap<ShapeBase, CacheEntry> emptyMap = new HashMap<ShapeBase, CacheEntry>();
		Map<ShapeBase, CacheEntry> map = null;
		int depth;

		// Layout runs, and the document's property map and lifecycle depth are used, only when the
		// shape belongs to a Document. Otherwise the depth is 0 and the map is a new empty one.
		Document doc = Casts.cast(shap.getDocument(), Document.class);
		if(doc != null) {
			LayoutBuilder2 layout = doc.getLayoutStateOrCreate(shap.hasLinkedText());
			if(layout != null) {
				ShapeBase rootNode = shap.getRootShape();
				// The lifecycle hook is switched on just while the root shape's bounds are
				// computed, then set back to its earlier state.
				boolean isEnabled = doc.getLifecycleHook().isEnabled();
				doc.getLifecycleHook().setEnabled(true);
				layout.getShapeBounds(rootNode);
				doc.getLifecycleHook().setEnabled(isEnabled);
			}
			map = doc.getPropertyMap();
			depth = doc.getLifecycleHook().getDepth();
		}
		else {
			depth = 0;
			map = emptyMap;
		}
		// The depth becomes the page index, z-order is 0 and there is no canvas. keepRef true
		// leaves the shape's tree in place.
		DmlShapeRenderer renderer = new DmlShapeRenderer(shap.getDocument().getExporterValue(), 0, depth, null, map);
		return renderer.renderWithOptions(p, true);
	}

	private Polygon buildOutline(ShapeWrapper p, ShapeBase shape, CacheEntry cache) {
		long[] pathData = buildPathData(p, shape, cache);

		WrapShapeBuilder wrapBuilder = null;
		// A wrap shape is used only when there are no path points and the wrapper is line-like.
		// Otherwise the outline is a polygon over the points, or null when both tests fail.
		if(pathData == null && p.isLineLike())
			wrapBuilder = new WrapShapeBuilder(context);
		Polygon outline = null;
		if(wrapBuilder != null) {
			Rectangle bounds = cache.getBounds();
			wrapBuilder.setCanvas(cache.getOptions(), bounds);
			outline = wrapBuilder.getWrapShape();
		}
		else if(pathData != null)
			outline = new Polygon(pathData);
		return outline;
	}

	private void renderChild(ShapeBase child, app.core.Document item) {
		Options group = new Options();
		group.add(item);
		TransformAccumulator builder = this.getPathBuilder();
		// Every child shares the lazily created pathCache builder. Its bounds, clip and outline
		// are all the rectangle evaluated from a one-item Options.
		Rectangle bounds = builder.evaluate(group);

		CacheEntry entry = new CacheEntry(group);

		entry.setBounds(bounds);
		entry.setClip(bounds);
		entry.setShape(new Polygon(bounds));
		this.register(child , entry);
	}

	private void renderShape(ShapeBase shape, ShapeWrapper wrapper) {
		RenderStateSource options = this.createOptions();
		CacheEntry entry = ShapeRenderer5.buildShape(shape, options);
		if(entry != null) {
			ItemListCollector.install(entry.getOptions());
			entry.setShape(this.buildOutline(wrapper, shape, entry));
		}
		else {
			// A failed build still registers an entry, with empty options.
			entry = new CacheEntry(new Options());
		}
		Map<ShapeBase, app.core.Document> hashtable = options.getShapeMap();
		// Child shapes gathered in the options' shape map during the build are registered before
		// the parent shape.
		for(Map.Entry<ShapeBase, app.core.Document> pair : hashtable.entrySet()) {
			ShapeBase child = pair.getKey();
			app.core.Document item = pair.getValue();
			this.renderChild(child, item);
		}
		this.register(shape , entry);
	}

	private TransformAccumulator getPathBuilder() {
		if(pathCache == null) {
			pathCache = new TransformAccumulator();
		}
		return pathCache;
	}

	private RenderStateSource createOptions() {
		RenderState state = new RenderState();

		// Each state gets its own ErrorListener over this renderer's context.
		ErrorListener errorListener = new ErrorListener(this.context);
		state.setSettings(errorListener);

		state.setZOrder(zOrder);
		state.setPageIndex(pageIndex);
		state.setCanvas(canvas);
		return state;
	}

	final Options renderWithOptions(ShapeWrapper p, boolean keepRef) {
		ShapeBase shape = p.getShape();
		if(shape == null)
			throw new IllegalArgumentException("DmlShape");
		// An already resolved state is returned without rendering the shape again.
		Options options = this.resolveState(p, true);
		if(options != null)
			return options;
		this.renderShape(shape, p);
		options = this.resolveState(p, true);

		// With keepRef false, removeTree runs only after the result has been read.
		if(!keepRef)
			this.removeTree(shape);
		return options;
	}
}
