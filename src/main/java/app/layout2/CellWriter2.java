/*
 * Renders a shape tree into nested Options content and records each shape's result in a shared
 * cache keyed by shape. renderSafely and renderNode enter at the root shape, and renderDispatch
 * then recurses: groups go to renderGroup, which builds child transforms, and all other shapes go
 * to renderLeaf. A leaf first gets a fresh LayoutContext4 from prepareNode, which every later
 * helper reads through renderContext. buildEffects then turns the path into fills, strokes, image
 * streams, labels and an optional wrap polygon. Each result is stored with register and read back
 * with resolveState. The complete flag must be set with markComplete before rendering for it to
 * reach the contexts.
 */
package app.layout2;

import app.core.ActionGroup;
import app.core.TilingPattern;
import app.core.BoundsCalculator;
import app.core.BoxElement;
import app.core.Casts;
import app.core.Color2;
import app.core.GrayConverter;
import app.core.ColorRange;
import app.core.ContentOperator;
import app.core.DecoderFactory;
import app.core.ExclusionFilter;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.GradientStop2;
import app.core.Lists;
import app.core.MathUtil;
import app.core.NamedValue3;
import app.core.OffsetFilter;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Options;
import app.core.PdfStreamObject;
import app.core.PointOptions;
import app.core.Rectangle;
import app.core.SegmentBuilder;
import app.core.StreamFilter;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.ThresholdFilter;
import app.core.TransformAccumulator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

final class CellWriter2 extends app.layout2.AbstractFieldProcessor {

	// Offset that keeps the content centred while the overflow is scaled away.
	private static float computeCenterOffset(float totalOverflow, float size, float farOverflow, float nearOverflow) {
		float offset;
		// With no overflow the pivot is simply the midpoint of the size, so scaling leaves the
		// content centred.
		if (MathUtil.isNearZero(totalOverflow)) {
			offset = size / 2.0F;
		} else {
			// Worked example: total overflow 10, size 100, far side 6, near side 4 gives
			// (6-4)/10*50 = 10, and the next line returns 50-10 = 40, which moves the pivot toward
			// the larger overflow.
			offset = (farOverflow - nearOverflow) / totalOverflow * (size / 2.0F);
			offset = (size / 2.0F) - offset;
		}
		return offset;
	}

	/**
	 * Returns a ColorRange over the picture store only when the format has a picture;
	 * addDecorations adds an ExclusionFilter only for a non-null result.
	 */
	private static ColorRange createHyperlink(app.layout2.MathUtil2 format) {
		if (!format.hasPicture()) {
			return null;
		} else {
			return new ColorRange(format.getPictureStore(), 10);
		}
	}

	/**
	 * Created on first use and then shared by every shape this writer renders, so all bounds
	 * queries go through one accumulator.
	 */
	private TransformAccumulator getBoundsCalculator() {
		if (this.boundsCalc == null) {
			this.boundsCalc = new TransformAccumulator();
		}

		return this.boundsCalc;
	}

	/**
	 * Sets the wrapper size and builds the rendering context for one leaf. For an unrotated or
	 * flipped anchored shape outside draft mode, label fitting can resize the shape, and the
	 * context is then rebuilt. The first context must exist before computeRotatedSize runs,
	 * because the label measurement reads this.renderContext. The complete flag is applied last,
	 * so it lands on whichever context survives.
	 */
	private void prepareNode(ShapeWrapper wrapper, Transform2 transform) {
		ChartPart shape = (ChartPart)wrapper.getNode();
		long size = computeSize(wrapper, shape);
		wrapper.setSize(size);
		this.renderContext = new LayoutContext4(wrapper, transform, this.context);
		boolean straight;
		if (MathUtil.isZero(shape.getRotation()) || shape.isFlipped()) {
			straight = true;
		} else {
			straight = false;
		}

		if (straight && shape.isAnchored() && !this.options.isDraft()) {
			boolean fitWidth = LabelRenderer.shouldFitWidth(shape, this.options);
			boolean fitHeight = LabelRenderer.shouldFitHeight(shape, this.options);
			if (fitHeight || fitWidth) {
				size = this.computeRotatedSize(wrapper, shape, fitWidth, fitHeight);
				wrapper.setSize(size);
				this.renderContext = new LayoutContext4(wrapper, transform, this.context);
			}
		}

		this.renderContext.setComplete(this.complete);
	}

	/**
	 * Runs only when a wrap builder exists and nothing has been added to it yet. The label bounds
	 * are widened to at least the path width minus both insets. For example, a path end width of
	 * 200 with insets x 5 and y 7 gives a minimum width of 188. Label bounds 150 wide then become
	 * 188 wide, with the same x, y and height.
	 */
	private void updateBounds(LayoutContext4 path, WrapShapeBuilder wrapBuilder, Options content, FloatPair insets) {
		if (wrapBuilder != null && !wrapBuilder.hasContent()) {
			Rectangle bounds = getBoundsCalculator().getBounds(content);
			float minWidth;
			// The low 32 bits of the packed path end hold the width as float bits.
			minWidth = Float.intBitsToFloat((int)path.getPathData().getEnd());
			minWidth = minWidth - insets.getY() - insets.getX();
			Rectangle result = bounds;
			if (bounds.getWidth() < minWidth) {
				result = new Rectangle(bounds.getX(), bounds.getY(), minWidth, bounds.getHeight());
			}

			wrapBuilder.setBounds(result);
		}
	}

	/**
	 * Flattens the elements of every decoded segment into one list, builds the image content, and
	 * then picks exactly one layout. Extruded shapes use addShapes, shapes with a shadow use
	 * layoutGroup, and all other shapes use renderPlain.
	 */
	private void renderShape(ChartPart shape, WrapShapeBuilder wrapBuilder, Transform2 transform, Options content) {
		Collection<SegmentBuilder> segments = this.collectSegments(shape);
		ArrayList elements = new ArrayList();
		Iterator<SegmentBuilder> iterator = segments.iterator();

		while(iterator.hasNext()) {
			SegmentBuilder segment = iterator.next();
			ArrayList segmentElements = segment.getElements();
			if (segmentElements != null) {
				Lists.addAll(elements, segmentElements);
			}
		}

		Options textContent = this.renderText(shape, transform, wrapBuilder);
		if (shape.isExtruded()) {
			addShapes(shape, content, elements);
		} else if (shape.hasShadow()) {
			this.layoutGroup(shape, content, elements, textContent);
		} else {
			this.renderPlain(wrapBuilder, content, elements, textContent);
		}

	}

	/**
	 * Used for shadowed shapes. When there are elements, a text-box transform is computed over all
	 * of them and stored on the geometry, and each element then takes that matrix before being
	 * appended.
	 */
	private void layoutGroup(ChartPart shape, Options content, ArrayList<PathElement> elements, Options textContent) {
		if (elements.size() != 0) {
			Options group = new Options();
			group.addAll(elements);
			this.renderContext.getGeometry().setTextMatrix(this.computeTextBoxTransform(group, shape));
		}

		Iterator<PathElement> iterator = elements.iterator();

		while(iterator.hasNext()) {
			PathElement element = iterator.next();
			if (this.renderContext.getGeometry().getTextMatrix() != null) {
				element.setTransform(this.renderContext.getGeometry().getTextMatrix());
			}

			content.add(element);
		}

		// The elements the Finder picks out of the content are gathered into a group that carries
		// a duplicate of the content matrix. That group is inserted at index 0, so it is drawn
		// first.
		Options shadowGroup = new Options();
		iterator = this.findElements(content).iterator();

		while(iterator.hasNext()) {
			shadowGroup.add(iterator.next());
		}

		if (content.getMatrix() != null) {
			shadowGroup.setMatrix(content.getMatrix().duplicate());
		}

		int index = 0;
		content.insert(0, shadowGroup);
		// The image content is appended at the end, but its found elements are inserted at
		// positions 0, 1, 2 and so on. They keep their order and sit ahead of the shadow group.
		if (textContent != null) {
			content.add(textContent);
			Iterator<PathElement> textIterator = this.findElements(textContent).iterator();

			while(textIterator.hasNext()) {
				PathElement element = textIterator.next();
				content.insert(index, element);
				++index;
			}
		}

	}

	/**
	 * Adds all elements, then lets applyShapeEffect wrap the whole content for the shape's
	 * projection.
	 */
	private static void addShapes(ChartPart shape, Options content, Collection<PathElement> elements) {
		content.addAll(elements);
		applyShapeEffect(shape, content);
	}

	/**
	 * Filters are appended in a fixed order: exclusion, threshold, brightness and contrast offset,
	 * gray conversion, then colour. Gray conversion is skipped whenever the threshold filter is
	 * on, and the colour operator is added only when the shape colour isn't transparent.
	 */
	private static void addDecorations(ChartPart shape, app.core.PdfStreamObject stream) {
		Collection<StreamFilter> filters = stream.getFilters();
		MathUtil2 format = shape.getImageData();

		ColorRange excluded = createHyperlink(format);
		if (excluded != null) {
			filters.add(new ExclusionFilter(excluded));
		}

		if (format.isThresholdEnabled()) {
			filters.add(new ThresholdFilter());
		}

		if (!GradientStop2.isNearMidpoint((float)format.getContrast()) || !GradientStop2.isNearMidpointCheck((float)format.getBrightness())) {
			filters.add(new OffsetFilter((float)format.getBrightness(), (float)format.getContrast()));
		}

		if (!format.isThresholdEnabled() && format.isColorProcessed()) {
			filters.add(new GrayConverter());
		}

		if (!Color2.equalsColor(shape.getColor(), Color2.TRANSPARENT)) {
			filters.add(new ContentOperator(shape.getColor()));
		}

	}

	/**
	 * Decodes every stroked or filled path element in the context content into segment builders.
	 * The decoding uses the point options built from the context shape's property 136, the
	 * extrusion and shadow flags, and whether the shape is extruded with projection type 0.
	 */
	private Collection<SegmentBuilder> collectSegments(ChartPart shape) {
		PointOptions pointOptions = new PointOptions((Integer) this.renderContext.getShape().getPropertyValue(136), shape.isExtruded(), shape.hasShadow(), shape.isExtruded() && shape.getProjectionType() == 0);
		ArrayList segments = new ArrayList();

		for(int i = 0; i < this.renderContext.getContent().getCount(); ++i) {
			// Items whose cast yields null are skipped by the check below.
			PathElement element = (PathElement)Casts.cast(this.renderContext.getContent().get(i), PathElement.class);
			if (element != null && (element.getStroke() != null || element.getFill() != null)) {
				BoxElement box = (BoxElement)Casts.cast(element.getFill(), BoxElement.class);
				// A box fill is resized to its element's bounds only for a rotated context shape
				// that is not word art, has no text body and is not special code.
				if (box != null && !MathUtil.isZero(this.renderContext.getShape().getRotation()) && !this.renderContext.getShape().isWordArt() && !this.renderContext.getShape().hasTextBody() && !this.renderContext.getShape().isSpecialCode()) {
					box.setBounds(this.getBoundsCalculator().getBounds(element));
				}

				Lists.appendAll(segments, DecoderFactory.decode(element, pointOptions));
			}
		}

		return segments;
	}

	/**
	 * Sends warnings through the handler for shadow effects and for extrusion with projection type
	 * 2. Nothing is reported when no handler is set.
	 */
	private void reportUnsupported(ChartPart shape) {
		if (this.context != null) {
			if (shape.hasShadow()) {
				this.context.handle(new FormatMapper(65536, 4, "Shape shadow effects are not supported in full"));
			}

			if (shape.isExtruded() && shape.getProjectionType() == 2) {
				this.context.handle(new FormatMapper(65536, 4, "Shape 3D effects are not supported in full"));
			}

		}
	}

	/**
	 * When the context has a fill, builds a filled four-corner path that spans the shape's
	 * coordinate size. The low half of the coordinate size is read as the width and the high half
	 * as the height, giving corners (0,0), (w,0), (w,h) and (0,h) before the geometry transform.
	 */
	private void addPlaceholder(ChartPart shape) {
		if (this.renderContext.getFill() != null) {
			long[] corners = new long[]{0L, PackedPoint.pack((int)shape.getCoordSize(), 0.0F), PackedPoint.pack((int)shape.getCoordSize(), (int)(shape.getCoordSize() >>> 32)), PackedPoint.pack(0.0F, (int)(shape.getCoordSize() >>> 32))};
			this.renderContext.getGeometry().transformPoints(corners, SpanBuilder.createSpans(corners, shape.getFitWidth(), shape.getFitHeight()));
			PathElement element = PathElement.fromPoints(corners, false, true);
			element.setFill(this.renderContext.getFill());
			this.renderContext.getContent().add(element);
		}

	}

	private static byte[] getImageBytes(ChartPart shape) {
		byte[] bytes = null;
		if (shape.getImageData() != null) {
			bytes = shape.getImageData().getPictureBytes();
		}

		return bytes;
	}

	private static boolean hasImage(ChartPart shape) {
		return shape.getImageData() != null;
	}

	/**
	 * Runs any pending stream actions with an ErrorListener on the handler, then clears them so
	 * they are not run again.
	 */
	private static void applyTexture(app.core.PdfStreamObject stream, EventHandler handler) {
		if (stream.getActions() != null) {
			if (stream.getActions() != null && stream.getActions().size() != 0) {
				ActionGroup.execute(stream, stream.getActions(), new ErrorListener(handler));
				stream.clearActions();
			}

		}
	}

	/**
	 * For projection types other than 2, the content is handed to an effect node with its matrix
	 * detached. The content is then emptied and refilled with only the attached result, and the
	 * saved matrix is put back so it applies once, outside the effect.
	 */
	private static void applyShapeEffect(ChartPart shape, Options content) {
		if (shape.getProjectionType() != 2) {
			TextRenderNode node = ElementFactory3.create(ShapeMapper.fromShapeProps(shape), shape.getProjectionType());
			FloatMatrix matrix = content.getMatrix().copy();
			content.setMatrix((FloatMatrix)null);
			Options attached = node.attachNodeDefault(content);
			content.clear();
			content.setMatrix(matrix);
			content.add(attached);
		}

	}

	/**
	 * Maps the shape's own path points through the context geometry. A result that is a single
	 * origin point counts as no path, which makes createFill fall back to the wrap builder or to
	 * no polygon.
	 */
	private long[] getPathPoints(ChartPart shape) {
		long[] vertices = shape.getPathPoints();
		long[] points = null;
		if (vertices != null) {
			points = shape.getPathPoints();
			this.renderContext.getGeometry().transformPoints(points, SpanBuilder.createSpans(points, shape.getFitWidth(), shape.getFitHeight()));
			if (points.length == 1 && PackedPoint.isOrigin(points[0])) {
				points = null;
			}
		}

		return points;
	}

	/**
	 * The order fixes the z-order: fills first, then the image content, then strokes drawn on top.
	 */
	private void renderPlain(WrapShapeBuilder wrapBuilder, Options content, ArrayList<PathElement> elements, Options textContent) {
		addShapeParts(content, elements, wrapBuilder);
		if (textContent != null) {
			content.add(textContent);
		}

		addOutlines(content, elements, wrapBuilder);
	}

	/**
	 * For wrap types 4 and 5, each stroke path is added to the wrap builder separately. For every
	 * other wrap type, the stroke bounds are merged into one rectangle and set once after the
	 * loop. Each stroke is copied into the content either way.
	 */
	private void addOutlines(Options content, ArrayList<PathElement> elements, WrapShapeBuilder wrapBuilder) {
		boolean mergeBounds = this.renderContext.getShape().getWrapType() != 4 && this.renderContext.getShape().getWrapType() != 5;
		Rectangle bounds = new Rectangle();

		for (PathElement element : elements) {
			if (element.getStroke() != null) {
				if (wrapBuilder != null) {
					if (mergeBounds) {
						bounds = Rectangle.union(bounds, this.getBoundsCalculator().getBounds(element));
					} else {
						wrapBuilder.addStrokePath(element);
					}
				}

				content.add(CopyHelper.copyWithOptions(element, true, false));
			}
		}

		if (mergeBounds && wrapBuilder != null) {
			wrapBuilder.setBounds(bounds);
		}

	}

	/**
	 * Adds a copy of each filled element and registers it as a clip path for wrapping. A tiling
	 * pattern whose path differs from the element geometry is scaled up to the element's bounds,
	 * but never down. For example, an element 300x100 with a pattern 150x200 gives ratios 2 and
	 * 0.5, so the pattern scales by (2, 1).
	 */
	private void addShapeParts(Options content, ArrayList<PathElement> elements, WrapShapeBuilder wrapBuilder) {
		for (PathElement element : elements) {
			if (element.getFill() != null) {
				TilingPattern geometry = (TilingPattern)Casts.cast(element.getFill(), TilingPattern.class);
				if (geometry != null && geometry.getPath() != element.getGeometry()) {
					Rectangle original = BoundsCalculator.getBounds(geometry.getPath());
					Rectangle actual = this.getBoundsCalculator().getBounds(element);
					float widthRatio = actual.getWidth() / original.getWidth();
					float heightRatio = actual.getHeight() / original.getHeight();
					float scaleX;
					if (widthRatio > 1.0F) {
						scaleX = widthRatio;
					} else {
						scaleX = 1.0F;
					}

					float scaleY;
					if (heightRatio > 1.0F) {
						scaleY = heightRatio;
					} else {
						scaleY = 1.0F;
					}

					geometry.getMatrix().scale(scaleX, scaleY, 0);
				}

				PathElement copy = CopyHelper.copyWithOptions(element, false, true);
				content.add(copy);
				if (wrapBuilder != null) {
					wrapBuilder.addClipPath(copy);
				}
			}
		}

	}

	/**
	 * A relative width with a positive percentage takes that share of the wrapper width; for
	 * example, 50 on a wrapper width of 400 gives 200. A non-positive percentage falls back to the
	 * shape's own width, and a non-relative shape keeps the wrapper size.
	 */
	private static long computeSize(ShapeWrapper wrapper, ChartPart shape) {
		long size;
		if (shape.isRelativeWidth()) {
			if (shape.getRelativeWidthPercent() > 0.0D) {
				size = FloatPacker.pack((float)shape.getRelativeWidthPercent() * 0.01F * wrapper.getWidth(), (float)shape.getHeight());
			} else {
				size = FloatPacker.pack((float)shape.getWidth(), (float)shape.getHeight());
			}
		} else {
			size = wrapper.getSize();
		}

		return size;
	}

	/**
	 * Uses the measured label size, swapped for odd rotations, for each dimension that should fit.
	 * The fit flags trade places when exactly one of these holds: the shape isn't straight, or the
	 * rotation is a quarter turn. A dimension that doesn't fit keeps the node's current size.
	 */
	private long computeRotatedSize(ShapeWrapper wrapper, ChartPart shape, boolean fitWidth, boolean fitHeight) {
		long fitted = PageLayout.swapIfOddRotation(shape, LabelRenderer.measure(this.options, this.renderContext));
		boolean rotates = !ShapeGeometry4.isStraightShape(shape);
		if (rotates ^ PageLayout.isQuarterTurn((float)shape.getRotation())) {
			boolean swap = fitHeight;
			fitHeight = fitWidth;
			fitWidth = swap;
		}

		float width;
		if (fitWidth) {
			width = Float.intBitsToFloat((int)fitted);
		} else {
			width = Float.intBitsToFloat((int)wrapper.getNode().getSize());
		}

		float height;
		if (fitHeight) {
			height = FloatPacker.getHeight(fitted);
		} else {
			height = FloatPacker.getHeight(wrapper.getNode().getSize());
		}

		return FloatPacker.pack(width, height);
	}

	/**
	 * Only image shapes produce content here; for all other shapes the result is null. An image
	 * with an outline is rendered from a clone, so its frame goes through the image border rather
	 * than the stroke. The stream spans from the origin to the path end, and it gets decorations
	 * and runs its actions before being added.
	 */
	private Options renderText(ChartPart shape, Transform2 transform, WrapShapeBuilder wrapBuilder) {
		if (shape.isImage() && shape.hasOutline()) {
			shape = cloneShape(shape);
		}

		Options content = null;
		if (shape.isImage()) {
			content = new Options();
			content.setMatrix(PageLayout.buildRotatedTransform(shape, transform));
			MathUtil2 format = shape.getImageData();

			byte[] bytes;
			if (hasImage(shape)) {
				bytes = getImageBytes(shape);
			} else {
				bytes = format.getBytesData();
			}

			app.core.PdfStreamObject stream = new PdfStreamObject(0L, this.renderContext.getPathData().getEnd(), bytes, format.getMargins());
			addDecorations(shape, stream);
			applyTexture(stream, this.renderContext.getEventHandler());
			content.add(stream);
			if (wrapBuilder != null) {
				// The wrap builder gets the image bytes and the stream bounds mapped through the
				// rotated content matrix.
				wrapBuilder.setImage(bytes, content.getMatrix().transformRect(stream.getBounds()));
			}
		}

		return content;
	}

	/**
	 * Makes a copy without its children, sets property 4155 to 75, moves the stroke colour onto
	 * the image border and hides the stroke.
	 */
	private static app.layout2.ChartPart cloneShape(app.layout2.ChartPart original) {
		ChartPart copy = (ChartPart)original.copy(false);
		copy.getPropertyTable().set(4155, 75);
		copy.getImageData().setBorderColor(original.getStroke().getColor());
		copy.getStroke().setVisible(false);
		copy.removeAllChildren();
		return copy;
	}

	/**
	 * The Finder is keyed on the context shape, so the elements returned depend on which leaf is
	 * current.
	 */
	private Collection<PathElement> findElements(Options content) {
		return (new Finder(this.renderContext.getShape())).find(content);
	}

	/**
	 * Builds a text layout from the context and makes it the context's content; the argument comes
	 * back unchanged.
	 */
	private Options attachTextLayout(Options content) {
		Options layout = TextLayoutBuilder2.create(this.renderContext);

		this.renderContext.setContent(layout);
		return content;
	}

	/**
	 * Alignment 1 shifts right by half the spare width and alignment 2 by all of it; any other
	 * value adds no shift. For example, a width of 200 in a target of 400 shifts by 100 for
	 * alignment 1 and by 200 for alignment 2.
	 */
	private static void applyStretch(int alignment, float width, float targetWidth, Options content) {
		if (content.getMatrix() == null) {
			content.setMatrix(new FloatMatrix());
		}

		if (alignment != 1) {
			if (alignment == 2) {
				content.getMatrix().translate(targetWidth - width, 0.0F, 1);
			}
		} else {
			content.getMatrix().translate((targetWidth - width) * 0.5F, 0.0F, 1);
		}

	}

	/**
	 * Renders one non-group shape. Line shapes copy their line data onto the wrapper first, and
	 * warnings are reported before the context is built. Images get a frame and a placeholder
	 * fill. Other shapes interpret their path segments, or register an empty entry when they have
	 * no segments.
	 */
	private Options renderLeaf(ShapeWrapper wrapper, Transform2 transform, boolean wrapRequested) {
		ChartPart shape = (ChartPart)wrapper.getNode();
		if (shape.isLineShape()) {
			wrapper.setLineShape(shape.isLineShape());
			wrapper.setInset(shape.getPadding());
			wrapper.setLineWidth((float)wrapper.getDefaultLineWidth());
		}

		this.reportUnsupported(shape);
		this.prepareNode(wrapper, transform);
		if (shape.isImage()) {
			if (shape.isLineShape()) {
				this.applyRotatedFrame();
			} else {
				this.applyFrameTransform();
			}

			this.addPlaceholder(shape);
		} else {
			PathSegmentType[] segments = this.renderContext.getPathData().getItems();
			if (segments == null) {
				Options empty = new Options();
				CacheEntry entry = BorderBoxLayout.createEntry(empty, wrapper);
				this.register(wrapper.getNode(), entry);
				return entry.getOptions();
			}

			// The cursor carries the running index from one segment to the next, so each segment
			// continues where the previous one stopped.
			if (this.renderContext.getPathData().getOffsets() != null && this.renderContext.getPathData().getOffsets().length > 0) {
				PathInterpreter interpreter = new PathInterpreter(this.renderContext);
				int index = 0;

				for(int i = 0; i < segments.length; ++i) {
					PathSegmentType segment = segments[i];
					Cursor2 cursor = new Cursor2(index);
					interpreter.process(segment, cursor);
					index = cursor.getIndex();
				}
			}
		}

		Options content = new Options();
		// A translation-only matrix that moves the content to the geometry's centre offset: x from
		// the low bits, y from the high bits.
		content.setMatrix(new FloatMatrix(1.0F, 0.0F, 0.0F, 1.0F, Float.intBitsToFloat((int)this.renderContext.getGeometry().getCenterOffset()), PackedPoint.getY(this.renderContext.getGeometry().getCenterOffset())));
		if (this.renderContext.getShape().hasTextBody()) {
			this.attachTextLayout(content);
		}

		if (shape.hasFlags()) {
			FlagValue flags = new FlagValue(this.renderContext.getEventHandler());
			LayoutContext4 path = this.renderContext;
			Options pathContent = path.getContent();
			flags.apply(pathContent, shape.getShapeType());
			path.setContent(pathContent);
		}

		Polygon polygon = this.buildEffects(wrapper, transform, content, wrapRequested);
		CacheEntry entry = BorderBoxLayout.createEntry(content, wrapper);
		entry.setShape(polygon);
		this.register(wrapper.getNode(), entry);
		return content;
	}

	/**
	 * Maps a point in shape coordinates through the geometry, with overflow flags derived from the
	 * point and the shape's fit sizes.
	 */
	private long snapToGrid(long point) {
		int coordLeft = this.renderContext.getShape().getFitWidth();
		int coordTop = this.renderContext.getShape().getFitHeight();
		OverflowFlags flags = OverflowFlags.fromLong(point, coordLeft, coordTop);
		return this.renderContext.getGeometry().mapPoint(point, flags, false);
	}

	/**
	 * Renders a group by rendering each child with a transform derived from the group size and its
	 * coordinate space. It then builds the group's wrap polygon from its own outline or from the
	 * children's polygons.
	 */
	private Options renderGroup(ShapeWrapper wrapper, Transform2 transform, boolean wrapRequested) {
		GroupShape group = (GroupShape)wrapper.getNode();
		// Packed sizes keep the width in the low 32 bits and the height in the high 32 bits.
		long size;
		if (FloatPacker.isZero(wrapper.getSize())) {
			size = group.getSize();
		} else {
			size = wrapper.getSize();
		}

		// Zero dimensions are raised to 1; for example, a size of (0, 50) becomes (1, 50). This
		// keeps the later divisions and scales finite.
		if (MathUtil.isNearZero(Float.intBitsToFloat((int)size)) || MathUtil.isNearZero(FloatPacker.getHeight(size))) {
			size = FloatPacker.pack(Math.max(Float.intBitsToFloat((int)size), 1.0F), Math.max(FloatPacker.getHeight(size), 1.0F));
		}

		FloatMatrix childMatrix = PageLayout.buildTransform(group, size, false);
		childMatrix.multiply(transform.getMatrix(), 1);
		PageLayout.buildTransform(group, size, true).multiply(transform.getMatrix(), 1);
		long scale = PageLayout.packOrientedSize(group, transform.getScaleX(), transform.getScaleY());
		float scaleX = Float.intBitsToFloat((int)scale);
		float scaleY = FloatPacker.getHeight(scale);
		float childScaleX = Float.intBitsToFloat((int)size);
		int coordWidth = (int)group.getCoordSize();
		// A child scale is the group size per coordinate unit times the oriented parent scale. For
		// example, a width of 200 over 1000 coordinate units with a parent scale of 1 gives 0.2.
		childScaleX = childScaleX / (float)coordWidth * scaleX;
		float childScaleY = FloatPacker.getHeight(size);
		int coordHeight = (int)(group.getCoordSize() >>> 32);
		childScaleY = childScaleY / (float)coordHeight * scaleY;
		float rotation = (float)(group.getRotation() + transform.getRotation());
		boolean needsWrap = wrapper.needsWrap();
		byte collectWraps;
		if (wrapRequested || wrapper.needsWrap()) {
			collectWraps = 1;
		} else {
			collectWraps = 0;
		}

		ContourSet wraps = new ContourSet();
		Options content = new Options();
		long[] outline = buildPathOutline(group, size, needsWrap, rotation);
		Iterator<ShapeBase> iterator = group.getChildren().iterator();

		boolean childWrap = false;
		while(iterator.hasNext()) {
			ShapeBase child = iterator.next();
			ShapeWrapper childWrapper = new ShapeWrapper(child);
			Transform2 childTransform = new Transform2(childMatrix, childScaleX, childScaleY, rotation);
			// Children are asked for wrap polygons only when the group has no outline of its own
			// and wraps are being collected.
			if (outline == null && collectWraps != 0) {
				childWrap = true;
			}

			Options childContent = this.renderDispatch(childWrapper, childTransform, childWrap);
			// The group counts as a line shape only when its single child is one, and it then
			// takes over that child's line width and inset.
			wrapper.setLineShape(childWrapper.isLineShape() && group.getCount() == 1);
			if (wrapper.isLineShape()) {
				wrapper.setLineWidth(childWrapper.getLineWidth());
				wrapper.setInset(childWrapper.getInset());
			}

			Options rendered = this.resolveState(childWrapper, false);
			Polygon childPolygon = childWrapper.getWrapPolygon();
			if (childPolygon != null && collectWraps != 0) {
				// The child's polygon is mapped by the matrix of its cached result before being
				// merged.
				childPolygon.transform(rendered.getMatrix());
				wraps.addSegment(childPolygon);
			}

			content.add(childContent);
			childWrap = false;
		}

		CacheEntry entry = BorderBoxLayout.createEntry(content, wrapper);
		Polygon polygon;
		// An explicit outline wins, then the merged child contours; otherwise the group has no
		// wrap polygon.
		if (outline != null) {
			polygon = new Polygon(outline);
		} else if (collectWraps != 0) {
			polygon = ContourMerger.resolve(wraps);
		} else {
			polygon = null;
		}

		entry.setShape(polygon);
		this.register(wrapper.getNode(), entry);
		return content;
	}

	/**
	 * Runs after the context is prepared. It renders the shape into the content, finishes the
	 * path, appends labels, and attaches a link area for shapes under a parent of node type 17
	 * that have a URL. It returns the wrap polygon. A wrap builder is created only when wrapping
	 * is wanted and the shape has no path points of its own.
	 */
	private Polygon buildEffects(ShapeWrapper wrapper, Transform2 transform, Options content, boolean wrapRequested) {
		ChartPart shape = (ChartPart)wrapper.getNode();
		long[] points = this.getPathPoints(shape);
		WrapShapeBuilder wrapBuilder = null;
		if (points == null && (wrapRequested || wrapper.needsWrap())) {
			wrapBuilder = new WrapShapeBuilder(this.context);
		}

		if (this.renderContext.getContent() != null) {
			if (shape.isRelativeWidth()) {
				content = applyAlignment(wrapper, shape, content);
			}

			this.renderShape(shape, wrapBuilder, transform, content);
		}

		this.renderContext.finishPath();
		Options labels = LabelRenderer.render(this.options, this.renderContext);
		if (labels != null) {
			LayoutContext4 path = this.renderContext;
			this.updateBounds(path, wrapBuilder, labels, LabelRenderer.getInsets(path));
			content.add(labels);
		}

		if (shape.getParentNode() != null && shape.getParentNode().getNodeType() == 17 && StringUtils3.hasText(shape.getUrl())) {
			Rectangle area = new Rectangle(0L, this.renderContext.getPathData().getEnd());
			content.setNamedValue(new NamedValue3(area, shape.getUrl(), shape.getTarget(), shape.getTooltip()));
		}

		return createFill(wrapper, points, wrapBuilder);
	}

	/**
	 * Returns a new nested container added to the content. Later rendering goes into it and is
	 * shifted by the relative alignment, comparing the wrapper size width with the wrapper width.
	 */
	private static Options applyAlignment(ShapeWrapper wrapper, ChartPart shape, Options content) {
		Options aligned = new Options();
		content.add(aligned);
		applyStretch(shape.getRelativeAlignment(), Float.intBitsToFloat((int)wrapper.getSize()), wrapper.getWidth(), aligned);
		return aligned;
	}

	/**
	 * Returns group path points mapped to the group box, but only when enabled; otherwise it
	 * returns null.
	 */
	private static long[] buildPathOutline(GroupShape group, long size, boolean enabled, float rotation) {
		long[] vertices = null;
		if (enabled) {
			vertices = group.getPathPoints();
		}

		if (vertices != null) {
			// Vertices come in a 21600-unit space and are scaled to the group size.
			FloatMatrix matrix = new FloatMatrix();
			matrix.scale(Float.intBitsToFloat((int)size) / 21600.0F, FloatPacker.getHeight(size) / 21600.0F, 1);
			// Rotation is applied about the centre of the group size; for a 200x100 group that is
			// (100, 50).
			matrix.rotateAt(rotation, PackedPoint.pack(Float.intBitsToFloat((int)size) / 2.0F, FloatPacker.getHeight(size) / 2.0F), 1);
			matrix.transformPoints(vertices);
		}

		return vertices;
	}

	/**
	 * Chooses the wrap polygon in this order: explicit path points, then the wrap builder's shape,
	 * then a plain rectangle of the wrapper's size. The last case uses the node's transformed size
	 * when the wrapper size is zero. The result is null when there is neither points nor a
	 * builder.
	 */
	private static Polygon createFill(ShapeWrapper wrapper, long[] points, WrapShapeBuilder wrapBuilder) {
		Polygon polygon;
		if (points != null) {
			polygon = new Polygon(points, (byte)0);
		} else if (wrapBuilder != null) {
			long size;
			if (FloatPacker.isZero(wrapper.getSize())) {
				size = wrapper.getNode().getTransformedRect().getSize();
			} else {
				size = wrapper.getActualSize();
			}

			if (wrapBuilder.getWrapShape().size() != 0) {
				polygon = wrapBuilder.getWrapShape();
			} else {
				polygon = new Polygon(Float.intBitsToFloat((int)size), FloatPacker.getHeight(size));
			}
		} else {
			polygon = null;
		}

		return polygon;
	}

	/**
	 * Invisible shapes get an empty cached entry. A node equal to the one passed to renderSafely
	 * is rendered through that original wrapper, so the size and line data set during rendering
	 * land on the caller's wrapper. Shape type -1 selects group rendering.
	 */
	private Options renderDispatch(ShapeWrapper wrapper, Transform2 transform, boolean wrapRequested) {
		if (isInvisible(wrapper.getNode())) {
			Options empty = new Options();
			this.register(wrapper.getNode(), new CacheEntry(empty));
			return empty;
		} else {
			ShapeWrapper target = wrapper;
			if (wrapper.getNode() == this.currentNode.getNode()) {
				target = this.currentNode;
			}

			Options content;
			if (target.getNode().getShapeType() == -1) {
				content = this.renderGroup(target, transform, wrapRequested);
			} else {
				content = this.renderLeaf(target, transform, wrapRequested);
			}

			return content;
		}
	}

	/**
	 * Hidden shapes are invisible, and shapes with any non-zero width or height are visible. A
	 * zero-size shape is invisible when it is empty-hidden, or when it is a ChartPart other than a
	 * horizontal rule.
	 */
	private static boolean isInvisible(ShapeBase node) {
		if (node.isHidden()) {
			return true;
		}

		if (!MathUtil.isZero(node.getWidth()) || !MathUtil.isZero(node.getHeight())) {
			return false;
		}

		if (node.isEmptyHidden()) {
			return true;
		}

		if (node instanceof ChartPart) {
			ChartPart shape = (ChartPart)Casts.cast(node, ChartPart.class);
			if (shape == null) {
				return false;
			}

			return !shape.isHorizontalRule();
		}

		return false;
	}

	/**
	 * Draws the image border as edges around the coordinate box. Each border width is divided by
	 * the geometry scale in its axis. For example, a width of 2 at a scale of 0.5 becomes 4 units,
	 * and the frame grows outward by that much on that side before snapping.
	 */
	private void applyFrameTransform() {
		BorderSet2 borders = this.renderContext.getShape().getImageData().getSettings();
		LineFormat top = borders.getAt(3);
		LineFormat left = borders.getAt(1);
		LineFormat right = borders.getAt(2);
		LineFormat bottom = borders.getAt(0);
		long scale = this.renderContext.getGeometry().getScaleFactor();
		float topInset = (float) top.getWidth() / PackedPoint.getY(scale);
		float bottomInset = (float) bottom.getWidth() / PackedPoint.getY(scale);
		float leftWidth = (float) left.getWidth();
		int scaleXBits = (int)scale;
		float leftInset = leftWidth / Float.intBitsToFloat(scaleXBits);
		float rightInset = (float) right.getWidth() / Float.intBitsToFloat(scaleXBits);
		long start = this.snapToGrid(PackedPoint.pack(-leftInset, -topInset));
		long end = this.snapToGrid(PackedPoint.pack((int)this.renderContext.getShape().getCoordSize() + rightInset, (int)(this.renderContext.getShape().getCoordSize() >>> 32) + bottomInset));
		Rectangle frame = new Rectangle(start, FloatPacker.pack(Float.intBitsToFloat((int)end) - Float.intBitsToFloat((int)start), PackedPoint.getY(end) - PackedPoint.getY(start)));
		EdgeListBuilder edges = new EdgeListBuilder(3);
		edges.reset();
		edges.addRectangle(frame, left, top, right, bottom);
		edges.render(this.renderContext.getContent());
	}

	/**
	 * Builds a frame centred on the coordinate box edge, extended by half the border width on each
	 * side. For example, a border of 4 at an x scale of 2 gives lineX 2, so left is -1 and right
	 * is the width plus 1. The snapped corners go to the shape effects.
	 */
	private void applyRotatedFrame() {
		long scale = this.renderContext.getGeometry().getScaleFactor();
		float lineX = (float)this.renderContext.getShape().getBorderWidth() / Float.intBitsToFloat((int)scale);
		float lineY = (float)this.renderContext.getShape().getBorderWidth() / PackedPoint.getY(scale);
		long coordSize = this.renderContext.getShape().getCoordSize();
		float left = -lineX * 0.5F;
		float right = (int)coordSize + lineX * 0.5F;
		float top = -lineY * 0.5F;
		float bottom = (int)(coordSize >>> 32) + lineY * 0.5F;
		long topLeft = this.snapToGrid(PackedPoint.pack(left, top));
		long topRight = this.snapToGrid(PackedPoint.pack(right, top));
		long bottomRight = this.snapToGrid(PackedPoint.pack(right, bottom));
		long bottomLeft = this.snapToGrid(PackedPoint.pack(left, bottom));
		long[] corners = new long[]{topLeft, topRight, bottomRight, bottomLeft};
		ShapeEffects.applyEffectList(this.renderContext, corners);
	}

	/**
	 * Measures how far the found elements stick out of the group bounds on each side. It builds a
	 * matrix that shrinks the overflow away around the pivot from computeCenterOffset. Horizontal
	 * fitting needs property 1984 to be non-zero, and vertical fitting also needs the shape to be
	 * auto-sized.
	 */
	private FloatMatrix computeTextBoxTransform(Options group, ChartPart shape) {
		FloatMatrix matrix = new FloatMatrix();
		Rectangle bounds = this.getBoundsCalculator().getBounds(group);
		ArrayList elements = new ArrayList();
		Lists.addAll(elements, this.findElements(group));
		Lists.addAll(elements, this.findElements(group));
		float left = bounds.getLeft();
		float top = bounds.getTop();
		float right = bounds.getRight();
		float bottom = bounds.getBottom();

		for (PathElement element : (ArrayList<PathElement>)elements) {
			Rectangle elementBounds = this.getBoundsCalculator().getBounds(element);
			left = Math.min(elementBounds.getLeft(), left);
			top = Math.min(elementBounds.getTop(), top);
			right = Math.max(elementBounds.getRight(), right);
			bottom = Math.max(elementBounds.getBottom(), bottom);
		}

		float leftOverflow = bounds.getLeft() - left;
		float topOverflow = bounds.getTop() - top;
		float rightOverflow = right - bounds.getRight();
		float bottomOverflow = bottom - bounds.getBottom();
		Object horizontalFit = shape.getProperty(1984);
		float verticalOverflow = 0.0F;
		float scaleY = 1.0F;
		float horizontalOverflow;
		float scaleX;
		if (horizontalFit != null && (Integer)shape.getProperty(1984) != 0) {
			horizontalOverflow = leftOverflow + rightOverflow;
			// Worked example: width 100 with left overflow 5 and right overflow 15 gives an
			// overflow of 20 and scaleX 0.8. The pivot becomes 50 - (15-5)/20*50 = 25.
			scaleX = 1.0F - horizontalOverflow / bounds.getWidth();
		} else {
			horizontalOverflow = 0.0F;
			scaleX = 1.0F;
		}

		if (shape.isAutoSized() && shape.getProperty(1985) != null && (Integer)shape.getProperty(1985) != 0) {
			verticalOverflow = topOverflow + bottomOverflow;
			scaleY = 1.0F - verticalOverflow / bounds.getHeight();
		}

		float offsetX = computeCenterOffset(horizontalOverflow, bounds.getWidth(), rightOverflow, leftOverflow);
		float offsetY = computeCenterOffset(verticalOverflow, bounds.getHeight(), bottomOverflow, topOverflow);
		matrix.translate(-offsetX, -offsetY, 1);
		matrix.scale(scaleX, scaleY, 1);
		matrix.translate(offsetX, offsetY, 1);
		return matrix;
	}

	/**
	 * Replaced for every leaf in prepareNode and read by nearly every helper, so it always
	 * describes the shape being rendered.
	 */
	private LayoutContext4 renderContext;
	/**
	 * Null when created by renderNode.
	 */
	private Renderable options;
	private TransformAccumulator boundsCalc;
	/**
	 * Set once by markComplete and copied into each new context.
	 */
	private boolean complete;
	/**
	 * The wrapper passed to the latest renderSafely call; renderDispatch substitutes it for a
	 * matching node.
	 */
	private ShapeWrapper currentNode;
	
	/**
	 * The handler and cache go to the base class, which supplies the context handler and the
	 * register and resolveState cache.
	 */
	CellWriter2(Renderable options, EventHandler handler, Map<ShapeBase,CacheEntry> cache) {
		super(handler, cache);
		this.options = options;
	}

	/**
	 * Returns the cached result when present. Otherwise it renders from the root shape, so
	 * ancestor transforms apply, and then reads back the wrapper's entry. An exception is reported
	 * through the handler and yields empty content. Without keepCache, the whole root tree is
	 * removed from the cache after a successful render.
	 */
	final Options renderSafely(ShapeWrapper wrapper, boolean keepCache) {
		ShapeBase node = wrapper.getShape();
		this.currentNode = wrapper;
		Options rendered = this.resolveState(wrapper, false);
		if (rendered != null) {
			return rendered;
		}

		ShapeBase root = node.getRootShape();
		try {
			this.renderDispatch(root != node ? new ShapeWrapper(root) : wrapper, new Transform2(), false);
		} catch (Exception e) {
			EventHandler handler = this.context;
			if (handler != null) {
				handler.handle(new FormatMapper(16777216, 4, StringUtils2.format("Shape rendering failed with exception:'{0}'", e.getMessage())));
			}

			return new Options();
		}

		Options result = this.resolveState(wrapper, false);
		if (!keepCache) {
			this.removeTree(root);
		}

		return result;
	}

	/**
	 * Before rendering, the layout state computes the root's shape bounds while the lifecycle hook
	 * is enabled, and the previous hook setting is restored afterwards. A fresh writer without
	 * options then renders with the cache kept.
	 */
	static Options renderNode(ShapeWrapper wrapper) {
		ShapeBase node = wrapper.getShape();
		Document document = Casts.cast(node.getDocument(), Document.class);
		ShapeBase root = node.getRootShape();
		LayoutBuilder2 builder = document.getLayoutStateOrCreate(root.hasLinkedText());
		if (builder != null) {
			boolean suspended = document.getLifecycleHook().isEnabled();
			document.getLifecycleHook().setEnabled(true);
			builder.getShapeBounds(root);
			document.getLifecycleHook().setEnabled(suspended);
		}

		EventHandler handler = document.getEventHandler();
		return (new CellWriter2((Renderable)null, handler, document.getPropertyMap())).renderSafely(wrapper, true);
	}

	/**
	 * Affects only contexts built after this call, since prepareNode copies the flag when each
	 * context is created.
	 */
	final void markComplete() {
		this.complete = true;
	}
}
