/*
 * Lays out a chart frame shape into a RenderContext node tree. layoutElement wraps one run in
 * try/finally, switching the document's revision view off when it is on and back on afterwards.
 * run creates each plot's renderer and draws the background. prepare then appends an Options node,
 * runs the ElementMover, and builds the visible frame box, the section label layout, one painter
 * per visible axis label and marker, and the BlockLayout. After the block renders, painters are
 * laid out, child shapes become rescaled views, and the node is popped. The four margins are
 * shared state that getBounds reads afresh on every call.
 */
package app.layout2;

import app.core.ArcPath;
import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.FixedMath;
import app.core.FloatPacker;
import app.core.Lists;
import app.core.MathUtil;
import app.layout2.NodeCollection;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathElement;
import app.core.PathSegments;
import app.core.Rectangle;
import app.core.StringUtils3;
import app.core.TransformAccumulator;
import java.util.ArrayList;
import java.util.Iterator;

final class FrameLayouter
{
	private RenderContext context;
	private LabelLayout section;
	private BlockLayout layout;
	private ShapeBase element;
	private StyleProperties document;
	private ContainerNode5 settings;
	/**
	 * Margins define the inner rectangle returned by getBounds; they start at zero and only the
	 * setters below change them.
	 */
	private float marginRight;
	private float marginLeft;
	private float marginBottom;
	private float marginTop;
	/**
	 * Padding added around the painter area in computeBounds and handed out by
	 * PlotPlacement.getMetrics; it is not final, so getMetrics reflects its value at call time.
	 */
	float spacing = CoordinateCodec.convert(1.5D);
	/**
	 * Painters in insertion order: the section's frame box first, then, for each axis, its label
	 * painter followed by its marker painter; paintAll lays them out in this order.
	 */
	private ArrayList<ShapeGeometry3> painters = new ArrayList<>();
	private ElementMover sink;
	private final PlotPlacement placement = new PlotPlacement();

	private FrameLayouter(ShapeBase shape, RenderContext context)
	{
		this.element = shape;
		// tryCast yields null when the snapshot is not a ContainerNode5; the ElementMover is
		// handed this layouter.
		this.settings = Casts.tryCast(shape.getCanvasSnapshot(), ContainerNode5.class);
		this.context = context;
		this.sink = new ElementMover(this);
	}

	private void prepare()
	{
		// Order matters: the Options node gets the frame transform before anything is drawn into
		// it. The mover runs before the frame box, section and painters read getBounds. The
		// BlockLayout is built last, so it sees the margins as the earlier steps left them.
		Options options = new Options();
		options.setTransform(PathSegments.fromRect(this.getBounds()));
		this.context.appendNode(options);
		this.sink.moveAll();
		this.addVisibleFrame(this.settings.getSection());
		this.section = this.createSection();
		this.populatePainters();
		this.layout = new BlockLayout(this.settings.getSection(), this.context, this.getBounds());
	}

	private void scaleElements()
	{
		// Each child is scaled so that its size spans the two packed corner points, drawn as a
		// view, and then given back its original bounds.
		long l = 0L;
		StatsHolder stats = new StatsHolder(this.context.getSourceHandle());
		Iterable<ShapeBase> iterator = this.element.getChildren();
		Iterator<ShapeBase> iterator1 = iterator.iterator();

		while (iterator1.hasNext())
		{
			ShapeBase child = (ShapeBase) iterator1.next();
			// First corner: the child's packed x/y value scaled by the context dimensions, whose
			// low 32 bits hold the width factor and whose high float holds the height factor.
			l = PackedPoint.pack(Float.intBitsToFloat((int) child.getBoundsXValue()) * Float.intBitsToFloat((int) this.context.getDimensions()),
					PackedPoint.getY(child.getBoundsXValue()) * FloatPacker.highFloat(this.context.getDimensions()));
			// Second corner; the gap between the two points is the size the child must take.
			long l1 = this.encodeBounds(child);
			ShapeGeometry2 geometry = child.getCanvasSnapshot().getBounds();
			// On a quarter turn the stored width and height are swapped before the ratios are
			// taken.
			boolean flag = PageLayout.isQuarterTurn((float) geometry.getTransform().getMinutes());
			float f = (float) (flag ? geometry.getHeight() : geometry.getWidth());
			float f1 = (float) (flag ? geometry.getWidth() : geometry.getHeight());
			float f2 = Math.abs(Float.intBitsToFloat((int) l1) - Float.intBitsToFloat((int) l));
			float f3 = Math.abs(PackedPoint.getY(l1) - PackedPoint.getY(l));
			// When the span is zero in both directions, the child is skipped and no view is added
			// for it.
			if (MathUtil.isZero(f2) && MathUtil.isZero(f3))
			{
				continue;
			}

			// Each ratio is target span over current size, falling back to 1 when the size is zero
			// so nothing is divided by zero. Example: width 100 with x points 10 and 60 gives f2
			// 50 and d 0.5.
			double d = MathUtil.isZero(f) ? 1.0D : (f2 / f);
			double d1 = MathUtil.isZero(f1) ? 1.0D : (f3 / f1);
			// The snapshot bounds are changed only while the view is built, and this copy restores
			// them afterwards.
			ShapeGeometry2 original = geometry.copy();
			// When rotated, the stored width matches the vertical span, so it is scaled by d1.
			geometry.setWidth(geometry.getWidth() * (flag ? d1 : d));
			geometry.setHeight(geometry.getHeight() * (flag ? d : d1));
			FrameLayouter.setPosition(geometry, l, flag);
			this.collectFromElement(child);
			ViewProvider viewprovider = ObjectFactory.create(child);
			this.context.currentNode().add(viewprovider.createView(stats));
			child.getCanvasSnapshot().setBounds(original);
		}
	}

	private void renderBackground()
	{
		// The background is added to whichever node is current before prepare appends the frame's
		// Options node.
		PathElement path = this.buildRoundedPath(this.getBounds());
		Formats.applyFill(path, this.settings.getProperties(), null, this.context.getLayout().getZoomPresets(), 0);
		this.context.currentNode().add(path);
	}

	private void releaseResources()
	{
		// Calls createRenderer on each plot of the chart data before any drawing in run.
		Iterator<Parent> iterator = this.getLayoutContext().getPlots().iterator();
		while (iterator.hasNext())
		{
			Parent plot = iterator.next();
			plot.createRenderer();
		}
	}

	private void replaceSection()
	{
		// The section label layout is rebuilt against its previous bounds only when the section
		// reports isDirty after the block layout has rendered.
		if (this.settings.getSection().isDirty())
		{
			this.section = new LabelLayout(this.settings, this.context, this.section.getBounds());
		}
	}

	private void applyStyles(GraphicsState4 effects)
	{
		// Adds the shared StyleProperties from getDocument to the layout of each text item group;
		// null effects do nothing.
		if (effects == null)
		{
			return;
		}

		Iterable<ElementGroup> iterator = effects.getTextState().getItems();
		Iterator<ElementGroup> iterator1 = iterator.iterator();

		while (iterator1.hasNext())
		{
			ElementGroup group = iterator1.next();
			group.getLayout().addAll(this.getDocument());
		}
	}

	private void collectFromGroup(ShapeBase shape)
	{
		// The cast relies on collectFromElement having found a ShapeGroup3. Nested groups recurse,
		// so styles reach shapes at any depth, and DmlShape children contribute their owner's
		// effects.
		ShapeGroup3 group = (ShapeGroup3) shape.getCanvasSnapshot();
		this.applyStyles(group.getEffects());
		Iterator<ShapeBase> iterator = shape.getChildren().iterator();

		while (iterator.hasNext())
		{
			ShapeBase child = iterator.next();
			if (child.getCanvasSnapshot() instanceof ShapeGroup3)
			{
				this.collectFromGroup(child);
			}

			if (child.getCanvasSnapshot() instanceof DmlShape)
			{
				DmlShape dml = (DmlShape) child.getCanvasSnapshot();
				this.applyStyles(dml.getOwner());
			}
		}
	}

	private void collectFromElement(ShapeBase shape)
	{
		if (shape == null)
		{
			return;
		}

		// A DmlShape snapshot is checked before the group case; snapshots of other types are
		// ignored.
		DmlShape dml = Casts.tryCast(shape.getCanvasSnapshot(), DmlShape.class);
		if (dml != null)
		{
			this.applyStyles(dml.getOwner());
			return;
		}

		ShapeGroup3 group = Casts.tryCast(shape.getCanvasSnapshot(), ShapeGroup3.class);
		if (group != null)
		{
			this.collectFromGroup(shape);
		}
	}

	private long encodeBounds(ShapeBase shape)
	{
		// Depth 0 returns the raw packed value; deeper shapes get it scaled by the context
		// dimensions, the same way as the first corner in scaleElements.
		return shape.getDepthValue() == 0 ? shape.getBoundsYValue()
				: PackedPoint.pack(Float.intBitsToFloat((int) shape.getBoundsYValue()) * Float.intBitsToFloat((int) this.context.getDimensions()),
						PackedPoint.getY(shape.getBoundsYValue()) * FloatPacker.highFloat(this.context.getDimensions()));
	}

	private ArrayList<ChartSeries2> collectFrames(boolean flag)
	{
		// Keeps axes whose isOffset equals flag. Deleted ones are inserted at the front, so they
		// come first in reverse order of appearance: A deleted, B, C deleted yields C, A, B.
		ArrayList arraylist = new ArrayList();
		Iterable<ChartSeries2> iterator = this.getLayoutContext().getAxes();
		Iterator<ChartSeries2> iterator1 = iterator.iterator();

		while (iterator1.hasNext())
		{
			ChartSeries2 item = iterator1.next();
			if (item.isOffset() == flag)
			{
				if (item.isDeleted())
				{
					arraylist.add(0, item);
				} else
				{
					Lists.addAndGetIndex(arraylist, item);
				}
			}
		}

		return arraylist;
	}

	private void addVisibleFrame(Titled frame)
	{
		// An invisible frame adds nothing; a visible one is nudged, moved by the mover and
		// appended to painters.
		if (!frame.isVisible())
		{
			return;
		} else
		{
			this.sink.nudge();
			FrameLayoutBox box = new FrameLayoutBox(frame, this.context, this.getBounds());
			this.sink.moveByEvent(box, false);
			this.sink.moveHorizontal(box);
			Lists.addAndGetIndex(this.painters, box);
			return;
		}
	}

	static Options layoutElement(ShapeBase shape, RenderContext context)
	{
		FrameLayouter layouter = new FrameLayouter(shape, context);
		Document doc = (Document) context.getSourceHandle().getDocument();
		// The revision view is restored in finally, and only if it was active on entry, so a
		// failing run does not leave it off. The method returns the node that is current after run
		// pops its own.
		boolean flag = revisionsActive(doc);
		try
		{
			if (flag)
			{
				disableRevisions(doc);
			}

			layouter.run();
		} finally
		{
			if (flag)
			{
				enableRevisions(doc);
			}
		}

		return context.currentNode();
	}

	private void addPainter(ChartSeries2 item, boolean flag)
	{
		// flag selects the marker style instead of the axis itself, and the floating setting
		// applies only to markers. In fixed layout the move code is the axis position plus 4 for
		// markers, so position 2 gives 6.
		Titled frame = flag ? item.getMarkerStyle() : item;
		boolean flag1 = flag && item.getMarkerStyle().isFloating();
		if (!frame.isVisible())
		{
			return;
		}

		if (this.getLayoutContext().isFixedLayout())
		{
			this.sink.applyMove(item.getEffectivePosition() + (flag ? 4 : 0), flag1);
		}

		ShapeGeometry3 painter = null;
		if (flag)
		{
			painter = new AlignedLayout(item.getMarkerStyle(), this.context, this.getBounds());
		} else
		{
			painter = new LabelPlacement(item, this.context, this.getBounds());
		}

		this.sink.moveByEvent(painter, flag1);
		Lists.addAndGetIndex(this.painters, painter);
	}

	private static void setPosition(ShapeGeometry2 geometry, long l, boolean flag)
	{
		// Translates the geometry so that its top-left corner, or the corner of its rotated
		// bounding box on a quarter turn, lands on the packed point. Example: left 5 and target x
		// 20 translate by 15.
		Rectangle rectanglef = FixedMath.rotateBounds(geometry.getBounds(), (float) geometry.getTransform().getMinutes());
		geometry.translate(Float.intBitsToFloat((int) l) - (flag ? rectanglef.getX() : (float) geometry.getLeft()),
				PackedPoint.getY(l) - (flag ? rectanglef.getY() : (float) geometry.getTop()));
	}

	private PathElement buildRoundedPath(Rectangle rectanglef)
	{
		// Unlocked settings give a plain rectangle. Otherwise each corner is a 90-degree arc whose
		// box side f is the smallest of 254000, the height and the width, so a 100000 by 400000
		// rectangle gives f 100000. The arcs run top-left, top-right, bottom-right, bottom-left,
		// and the figure is then closed.
		if (!this.settings.isLocked2())
		{
			return PathElement.fromRect(rectanglef);
		}

		float f = Math.min(Math.min(254000.0F, rectanglef.getHeight()), rectanglef.getWidth());
		PathElement path = new PathElement();
		Path2 figure = new Path2();
		Lists.addAndGetIndex(path.getPath().getFigures(), figure);
		ArcPath topLeft = new ArcPath(new Rectangle(rectanglef.getLeft(), rectanglef.getTop(), f, f), 180.0D, 90.0D);
		ArcPath topRight = new ArcPath(new Rectangle(rectanglef.getRight() - f, rectanglef.getTop(), f, f), 270.0D, 90.0D);
		ArcPath bottomRight = new ArcPath(new Rectangle(rectanglef.getRight() - f, rectanglef.getBottom() - f, f, f), 0.0D, 90.0D);
		ArcPath bottomLeft = new ArcPath(new Rectangle(rectanglef.getLeft(), rectanglef.getBottom() - f, f, f), 90.0D, 90.0D);
		figure.addArc(topLeft);
		figure.addArc(topRight);
		figure.addArc(bottomRight);
		figure.addArc(bottomLeft);
		figure.setClosed(true);
		return path;
	}

	private Rectangle computeBounds(Rectangle rectanglef)
	{
		// Only axes that are neither offset nor deleted count. Position 3 off the opposite side
		// adds size plus label offset to both the upward shift f and the extra height f1. Position
		// 0 on the opposite side adds font height plus label offset to f1 only, and every other
		// axis is skipped. Example: block y 50 and height 200 with one position-3 axis of size 20
		// and offset 5 give y 25 and height 225 plus spacing.
		float f = 0.0F;
		float f1 = 0.0F;
		Iterable<ChartSeries2> iterator = this.getLayoutContext().getAxes();

		for (Iterator<ChartSeries2> iterator1 = iterator.iterator(); iterator1.hasNext();)
		{
			ChartSeries2 item = (ChartSeries2) iterator1.next();
			if (!item.isOffset() && !item.isDeleted())
			{
				float extra;
				if ((item.getEffectivePosition() == 3) && !item.isOnOppositeSide())
				{
					extra = item.getLayout().getSize() + item.getLabelOffset();
					f += extra;
				} else
				{
					if ((item.getEffectivePosition() != 0) || !item.isOnOppositeSide())
					{
						continue;
					}

					extra = item.getFontHeight() + item.getLabelOffset();
				}

				f1 += extra;
			}
		}

		float f2 = rectanglef.getX() - spacing;
		float f3 = rectanglef.getWidth() + (spacing * 2.0F);
		float f4 = layout.getBounds().getY() - f;
		float f5 = layout.getBounds().getHeight() + f1 + spacing;
		// If the grown height is still below the given rectangle's, the rectangle's own top and
		// height plus spacing are used instead.
		if (f5 < rectanglef.getHeight())
		{
			f4 = rectanglef.getY();
			f5 = rectanglef.getHeight() + spacing;
		}

		return new Rectangle(f2, f4, f3, f5);
	}

	final StyleProperties getDocument()
	{
		// Built once and reused by every applyStyles call; when the column source gives an empty
		// name, the right border label falls back to a fixed font name.
		if (this.document == null)
		{
			this.document = new StyleProperties();
			this.document.setRightBorder(new CloneableState());
			this.document.getRightBorder().setLabel(this.context.getSourceHandle().getColumnSource().getName(131073));
			if (!StringUtils3.isNotEmpty(this.document.getRightBorder().getLabel()))
			{
				this.document.getRightBorder().setLabel("Calibri");
			}

			Color3 s = this.context.getSourceHandle().getColumnSource().getFormat(12);
			this.document.setFrameSpec(new WrapperNode(s));
		}

		return this.document;
	}

	private Rectangle getBounds()
	{
		// Width and height are clamped at zero, so margins larger than the context give an empty
		// rectangle: width 1000 with margins 100 and 950 gives 0.
		return new Rectangle(this.marginLeft, this.marginTop, this.availableWidth(), this.availableHeight());
	}

	private LabelLayout createSection()
	{
		// The title's layout predicate is detached while the first LabelLayout is built, so the
		// mover's action applies to the section without it. The predicate is then restored and the
		// section is rebuilt against the bounds as that action left them.
		Predicate override = null;
		LabelLayout result = null;
		if (this.settings.getSection().getTitle() != null && (this.settings.getSection().getTitle()).getLayout() != null)
		{
			override = (this.settings.getSection().getTitle()).getLayout();
			(this.settings.getSection().getTitle()).setLayout(null);
		}

		result = new LabelLayout(this.settings, this.context, this.getBounds());
		this.sink.applyAction(result);
		if (override != null)
		{
			(this.settings.getSection().getTitle()).setLayout(override);
			result = new LabelLayout(this.settings, this.context, this.getBounds());
		}

		return result;
	}

	private void populatePainters()
	{
		// Offset axes come first, and each axis adds its label painter before its marker painter.
		ArrayList arraylist = new ArrayList();
		Lists.addAllFrom(arraylist, this.collectFrames(true));
		Lists.addAllFrom(arraylist, this.collectFrames(false));
		Iterator iterator = arraylist.iterator();

		while (iterator.hasNext())
		{
			ChartSeries2 item = (ChartSeries2) iterator.next();
			this.addPainter(item, false);
			this.addPainter(item, true);
		}
	}

	private void run()
	{
		// Steps depend on this order: the block must render before the section is checked for
		// rebuilding, and paintAll needs the Options result of that render. popNode closes the
		// node that prepare appended.
		this.releaseResources();
		this.renderBackground();
		this.prepare();
		app.core.Options options = this.layout.render();
		this.replaceSection();
		this.section.render();
		this.paintAll(options);
		this.scaleElements();
		this.context.popNode();
	}

	private void paintAll(Options options)
	{
		// In non-fixed layout, painters are placed in the rendered extent, widened by
		// computeBounds when axes exist, against the block's bounds. In fixed layout they use the
		// frame bounds and the block's bounding box.
		Rectangle rectanglef = !this.getLayoutContext().isFixedLayout() ? this.layout.getBounds()
				: this.layout.getBoundingBox();
		Rectangle rectanglef1 = new TransformAccumulator().evaluate(options);
		if (!this.getLayoutContext().isFixedLayout())
		{
			if (!this.getLayoutContext().getAxes().isEmpty())
			{
				rectanglef1 = this.computeBounds(rectanglef1);
			}
		} else
		{
			rectanglef1 = this.getBounds();
		}

		ShapeGeometry3 painter;
		// The loop's update clause calls layoutShape on each painter after it is fetched.
		for (Iterator<ShapeGeometry3> iterator = this.painters.iterator(); iterator.hasNext(); painter.layoutShape(rectanglef1, rectanglef))
		{
			painter = (ShapeGeometry3) iterator.next();
		}
	}

	private static void enableRevisions(Document doc)
	{
		doc.getLayoutOptions().getRevisionOptions().setViewMode(0x20003);
		doc.setRevisionViewEnabled(true);
	}

	private static void disableRevisions(Document doc)
	{
		doc.getLayoutOptions().getRevisionOptions().setViewMode(0x20004);
		doc.setRevisionViewEnabled(false);
	}

	private static boolean revisionsActive(Document doc)
	{
		// Counts as active only when the view is enabled, shouldApply holds, and the view mode
		// equals the value that enableRevisions sets.
		return doc.isRevisionViewEnabled() && doc.getLayoutOptions().getRevisionOptions().shouldApply()
				&& doc.getLayoutOptions().getRevisionOptions().getViewMode() == 0x20003;
	}

	private float availableHeight()
	{
		// The high float of the packed dimensions is the height, and the low 32 bits (used in
		// availableWidth) are the width.
		return Math.max(FloatPacker.highFloat(this.context.getDimensions()) - (this.marginTop + this.marginBottom), 0.0F);
	}

	private float availableWidth()
	{
		return Math.max(Float.intBitsToFloat((int) this.context.getDimensions()) - (this.marginLeft + this.marginRight), 0.0F);
	}

	final float getMarginLeft()
	{
		return this.marginLeft;
	}

	final float getMarginBottom()
	{
		return this.marginBottom;
	}

	final float getMarginTop()
	{
		return this.marginTop;
	}

	final float getMarginRight()
	{
		return this.marginRight;
	}

	final RenderContext getContext()
	{
		return this.context;
	}

	final ChartPlotArea getLayoutContext()
	{
		return this.settings.getSection().getChartData();
	}

	final void setMarginBottom(float f)
	{
		this.marginBottom = f;
	}

	final void setMarginRight(float f)
	{
		this.marginRight = f;
	}

	final void setMarginLeft(float f)
	{
		this.marginLeft = f;
	}

	final void setMarginTop(float f)
	{
		this.marginTop = f;
	}

	/**
	 * Where the plot stands in the frame as the element mover arranges it: the legend position
	 * (layout type) it made room for, the horizontal offset of the plot and the shifts taken for
	 * legends on the right.
	 */
	final PlotPlacement getSection()
	{
		return placement;
	}

	/**
	 * The placement state of the plot; getMetrics gives the padding step the mover adds on every
	 * side.
	 */
	final class PlotPlacement
	{
		private float offset;
		private int kind;
		private float steps;

		final float getOffset()
		{
			return offset;
		}

		final void setOffset(float value)
		{
			offset = value;
		}

		final int getKind()
		{
			return kind;
		}

		final void setKind(int value)
		{
			kind = value;
		}

		/** Adds a shift taken on the right. */
		final void addStep(float shift)
		{
			steps += shift;
		}

		final float getSteps()
		{
			return steps;
		}

		final PaddingMetrics getMetrics()
		{
			// A new metrics object is built on each call from the current spacing.
			return new PaddingMetrics(spacing);
		}
	}

	/** The padding the plot keeps on each side. */
	static final class PaddingMetrics
	{
		final float width;

		PaddingMetrics(float width)
		{
			this.width = width;
		}
	}
}
