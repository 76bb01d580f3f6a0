/*
 * Paints comment-style markup around a page layout in two passes driven by the Visitor before and
 * after calls, each of which first stores the painter that submitLayer draws on. The before pass
 * paints a background placeholder over the layout bounds, lays out the layout's items and fills
 * the geometry rectangles of each item whose range is not split across pages. The after pass
 * rescales the layout transform, then draws a rounded frame for the items owned by this layout's
 * node and a track of markers, arrows and dashed lines for every item. Both passes stop early when
 * the revision options say not to apply and skip item drawing when the layout has neither content
 * nor leading items.
 */
package app.layout2;

import app.core.ArcPath;
import app.core.Color2;
import app.core.ColorOperator;
import app.core.Document;
import app.core.DrawCommand2;
import app.core.ElementList3;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.Lists;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.StrokeStyle;

final class OverlayRenderer implements Visitor {
	/**
	 * Light grey used as both the stroke and the clip operator colour of the placeholder
	 * rectangle.
	 */
	private Color2 backgroundColor = new Color2(242, 242, 242);
	/**
	 * Visitor handed to each framed drawable's accept during the after pass.
	 */
	private NodeVisitor6 mapContext;
	/** The painter of the page being decorated, taken at each before/after call. */
	private Painter painter;

	OverlayRenderer(NodeVisitor6 mapContext) {
		this.mapContext = mapContext;
	}

	/**
	 * Wraps one element in a fresh Options command and draws it on the painter stored by the
	 * current before or after call, so it must not run before one of those has set the field.
	 */
	private void submitLayer(Document document) {
		DrawCommand2 command = new Options();
		command.add(document);
		this.painter.draw(command);
	}

	// Scales the layout transform by the paragraph ratio and offsets it
	private static void applyViewportTransform(ObjectLayout layout) {
		// Example: page width 500 and offset 100 give ratio 500 / 600 ≈ 0.833; an offset of zero
		// gives ratio 1, which leaves the scale unchanged.
		final float ratio = pageWidth(layout) / (pageWidth(layout) + layout.getOffset());
		float scaledWidth = layout.getWidth() * ratio;
		// The vertical shift centres the shrunken width inside the original width, for example
		// width 600 gives (600 − 500) / 2 = 50.
		float offsetY = (layout.getWidth() - scaledWidth) / 2.f;
		// Only right-to-left layouts shift horizontally, by the width lost to scaling: 500 − 500 ×
		// 0.833 ≈ 83.3.
		float offsetX = layout.isRtl() ? pageWidth(layout) - (pageWidth(layout) * ratio) : 0.f;

		if (layout.getTransform() == null)
			layout.setTransform(new FloatMatrix());

		// Scale and translate compose onto whatever transform the layout already holds rather than
		// replacing it.
		layout.getTransform().scale(ratio, ratio, 1);
		layout.getTransform().translate(offsetX, offsetY, 1);
	}

	/** The width of the page the layout stands for, in points. */
	private static float pageWidth(ObjectLayout layout) {
		return layout.node.getWidth() / 1000.0f;
	}

	/**
	 * The comment balloon colours of the painted document (its revision options): the primary
	 * one draws frames and tracks, the secondary one fills.
	 */
	private static Color2 primaryColor(Painter painter) {
		return painter.getOptions().getRevisionOptions().getDefaultStyle();
	}

	private static Color2 secondaryColor(Painter painter) {
		return painter.getOptions().getRevisionOptions().getDerivedStyle();
	}

	/**
	 * True when the commented range starts and ends on different pages, so the track is split
	 * between them.
	 */
	private static boolean isSplit(SpanComment comment) {
		return comment.getParentSpan2() != null && comment.getNextSpan() != null
				&& comment.getParentSpan2().getSectionAncestor() != comment.getNextSpan().getSectionAncestor();
	}

	/**
	 * True when the track of a split comment comes back from a later page onto this one: the range
	 * ends on this page but started on an earlier one.
	 */
	private static boolean isReversed(PathDrawable drawable, ObjectLayout layout) {
		return drawable.endsAt(layout) && !drawable.startsAt(layout);
	}

	/** Nothing is drawn while the revision options hide the comment markup. */
	private static boolean isHidden(ObjectLayout layout) {
		return !layout.owner.getLayoutOptions().getRevisionOptions().shouldApply();
	}

	private static PathElement createLeftMarker(Color2 color, Rectangle bounds) {
		// The bracket depth is 3% of the rectangle height, so a height of 20 gives a depth of 0.6.
		final float size = bounds.getHeight() * .03f;
		// Four points hug the right edge: they start inset at the top, run down that edge and end
		// inset at the bottom.
		return createPolygon(color, new long[] { //
				PackedPoint.pack(bounds.getRight() - size, bounds.getTop()), //
				PackedPoint.pack(bounds.getRight(), bounds.getTop() + size), //
				PackedPoint.pack(bounds.getRight(), bounds.getBottom() - size), //
				PackedPoint.pack(bounds.getRight() - size, bounds.getBottom()) })//
		;
	}

	private static PathElement createDirectionalTrail(Color2 color, Rectangle bounds, Rectangle anchor, boolean reversed, boolean rtl) {
		PathElement element = new PathElement(new StrokeStyle(color, 0.1f));
		element.setClip(new ColorOperator(color));

		Path2 path = new Path2();
		Lists.addAndGetIndex(element.getPath().getCommands(), path);
		// A reversed trail draws a small triangle at the top of the bounds, with its tip 2.6 to
		// the left of the end coordinate computed from the anchor. Otherwise the triangle's apex
		// sits at the bottom-right corner with its 2.6-wide base 2.6 above.
		if (reversed) {
			final MutableFloat startHolder = new MutableFloat(0);
			final MutableFloat endHolder = new MutableFloat(0);
			computeAngles(anchor, rtl, startHolder, endHolder);
			float startAngle = startHolder.get();
			float endAngle = endHolder.get();

			path.addPoints(new long[] { //
					PackedPoint.pack(endAngle - 2.6f, bounds.getTop()), //
					PackedPoint.pack(endAngle, bounds.getTop() - 1.3f), //
					PackedPoint.pack(endAngle, bounds.getTop() + 1.3f) //
			}, false);
		} else {
			path.addPoints(new long[] { //
					PackedPoint.pack(bounds.getRight(), bounds.getBottom()), //
					PackedPoint.pack(bounds.getRight() - 1.3f, bounds.getBottom() - 2.6f), //
					PackedPoint.pack(bounds.getRight() + 1.3f, bounds.getBottom() - 2.6f) //
			}, false);

		}

		return element;
	}

	private void renderPlaceholder(ObjectLayout layout) {
		PathElement element = new PathElement(new StrokeStyle(backgroundColor));
		element.setClip(new ColorOperator(backgroundColor));
		Path2 path = new Path2();
		Lists.addAndGetIndex(element.getPath().getCommands(), path);

		path.setClosed(true);
		// The path outlines the full rectangle returned by the layout's createBounds.
		path.append(Path2.rectangle(layout.createBounds()));

		submitLayer(element);
	}

	private void renderTrack(PathDrawable drawable, ObjectLayout layout, Painter painter) {
		assert !Color2.isSameColor(primaryColor(painter), Color2.TRANSPARENT);
		final Color2 color = primaryColor(painter);

		// The geometry must hold at least one rectangle, because the first and last entries are
		// read without a size check.
		ElementList3 geometry = drawable.buildGeometry(layout);
		Rectangle start = geometry.get(0);
		Rectangle end = geometry.get(geometry.size() - 1);
		final boolean rtl = layout.isRtl();

		// A split range anchors both its arrow and its dashed line to the last rectangle. A range
		// kept on one page draws its opening bracket only where it starts and its closing bracket
		// and line only where it ends.
		if (isSplit(drawable.getShape())) {
			PathElement command1 = createDirectionalTrail(color, end, drawable.getBounds(), isReversed(drawable, layout), rtl);
			PathElement command2 = createBranchTrail(color, end, drawable.getBounds(), isReversed(drawable, layout), rtl);

			submitLayer(command1);
			submitLayer(command2);
		} else {
			if (drawable.startsAt(layout))
				submitLayer(createRightMarker(color, start));

			if (drawable.endsAt(layout)) {
				submitLayer(createLeftMarker(color, end));
				submitLayer(createBranchTrail(color, end, drawable.getBounds(), false, rtl));
			}
		}

	}

	private static PathElement createRightMarker(Color2 color, Rectangle bounds) {
		final float size = bounds.getHeight() * .03f;
		// Mirror of createLeftMarker: the bracket hugs the left edge, inset by 3% of the height at
		// the top and bottom.
		return createPolygon(color, new long[] { //
				PackedPoint.pack(bounds.getLeft() + size, bounds.getTop()), //
				PackedPoint.pack(bounds.getLeft(), bounds.getTop() + size), //
				PackedPoint.pack(bounds.getLeft(), bounds.getBottom() - size), //
				PackedPoint.pack(bounds.getLeft() + size, bounds.getBottom())//
		});
	}

	private static PathElement createBranchTrail(Color2 color, Rectangle bounds, Rectangle anchor, boolean reversed, boolean rtl) {
		final MutableFloat startHolder = new MutableFloat(0);
		final MutableFloat endHolder = new MutableFloat(0);
		// The anchor yields two x positions: its left edge and 30 to the left of it, or in
		// right-to-left layouts its right edge and 30 to the right of that.
		computeAngles(anchor, rtl, startHolder, endHolder);
		float startAngle = startHolder.get();
		float endAngle = endHolder.get();

		StrokeStyle style = new StrokeStyle(color, 0.25f);
		style.setDashStyle(2);
		PathElement element = new PathElement(style);

		Path2 path = new Path2();
		Lists.addAndGetIndex(element.getPath().getCommands(), path);
		// A reversed line runs from the top of the bounds at the end x to 3 below the anchor's y
		// at the start x. Otherwise it runs along the bottom from the right edge to the end x,
		// then up to the same anchor point.
		if (reversed) {
			path.addPoints(new long[] { //
					PackedPoint.pack(endAngle, bounds.getTop()), //
					PackedPoint.pack(startAngle, anchor.getY() + 3.f) //
			}, false);
		} else {
			path.addPoints(new long[] { //
					PackedPoint.pack(bounds.getRight(), bounds.getBottom()), //
					PackedPoint.pack(endAngle, bounds.getBottom()), //
					PackedPoint.pack(startAngle, anchor.getY() + 3.f) //
			}, false);
		}

		return element;
	}

	private static PathElement createPolygon(Color2 color, long[] points) {
		// Unlike the other elements, no clip operator is set here, so only the 0.2 stroke is
		// given.
		PathElement element = new PathElement(new StrokeStyle(color, 0.2f));
		Path2 path = new Path2();
		Lists.addAndGetIndex(element.getPath().getCommands(), path);
		path.addPoints(points, false);

		return element;
	}

	/**
	 * Adds a quarter arc with radius 6 in both axes, sweeping 90 degrees from the given start
	 * angle around the packed centre.
	 */
	private static void addIconAt(Path2 path, long center, float startAngle) {
		ArcPath arc = new ArcPath();
		arc.setRadius(FloatPacker.pack(6.f, 6.f));
		arc.setStartAngle(startAngle);
		arc.setSweep(90.0);
		arc.setCenter(center);
		path.addArc(arc);
	}

	private static void computeAngles(Rectangle rect, boolean rtl, MutableFloat startHolder, MutableFloat endHolder) {
		// Example: an anchor with left 100 and width 50 gives start 100 and end 70 in
		// left-to-right layouts, or start 150 and end 180 in right-to-left ones.
		float angle = rect.getLeft();
		startHolder.set(rtl ? angle + rect.getWidth() : angle);
		endHolder.set(rtl ? startHolder.get() + 30.f : startHolder.get() - 30.f);
	}

	/**
	 * Fills each geometry rectangle of the drawable
	 */
	private void renderPoints(PathDrawable drawable, ObjectLayout layout, Painter painter) {
		assert !Color2.isSameColor(secondaryColor(painter), Color2.TRANSPARENT);
		final Color2 color = secondaryColor(painter);

		ElementList3 geometry = drawable.buildGeometry(layout);
		for (int i = 0; i < geometry.size(); i++) {
			Rectangle rect = geometry.get(i);
			PathElement element = new PathElement(new StrokeStyle(color, 0.2f));
			element.setClip(new ColorOperator(color));
			Path2 path = new Path2();
			Lists.addAndGetIndex(element.getPath().getCommands(), path);

			path.setClosed(true);
			path.append(Path2.rectangle(rect));

			submitLayer(element);
		}
	}

	private void renderHighlightFrame(PathDrawable drawable, Painter painter) {
		assert !Color2.isSameColor(secondaryColor(painter), Color2.TRANSPARENT);
		assert !Color2.isSameColor(primaryColor(painter), Color2.TRANSPARENT);

		// Split ranges get a white fill instead of the secondary colour, while the stroke always
		// uses the primary colour.
		final Color2 fillColor = isSplit(drawable.getShape()) ? Color2.WHITE : secondaryColor(painter);
		final Color2 strokeColor = primaryColor(painter);
		Rectangle rect = drawable.getBounds();

		PathElement element = new PathElement(
				new StrokeStyle(strokeColor, 0.5f));
		element.setClip(new ColorOperator(fillColor));

		Path2 path = new Path2();
		Lists.addAndGetIndex(element.getPath().getCommands(), path);
		path.setClosed(true);
		// The arcs go around the corners clockwise from the top left. Their centres on the right
		// and bottom are pulled in by the radius of 6, and their start angles turn by 90 degrees
		// each, which chains them into one closed outline.
		addIconAt(path, PackedPoint.pack(rect.getLeft(), rect.getTop()), 180.f);
		addIconAt(path, PackedPoint.pack(rect.getRight() - 6, rect.getTop()), 270.f);
		addIconAt(path, PackedPoint.pack(rect.getRight() - 6, rect.getBottom() - 6), 0.f);
		addIconAt(path, PackedPoint.pack(rect.getLeft(), rect.getBottom() - 6), 90.f);

		submitLayer(element);
	}

	@Override
	public final void before(ObjectLayout layout, Painter painter) {
		this.painter = painter;
		if (isHidden(layout)) {
			return;
		}

		// The placeholder is painted before the content check, so even layouts with no items get
		// it.
		renderPlaceholder(layout);

		if (!layout.hasContent(false) && !layout.hasLeadingItems()) {
			return;
		}

		// Items are laid out here before getItems is read, and after reads getItems without
		// calling layoutItems again.
		layout.layoutItems();

		for (PathDrawable drawable : layout.getItems()) {
			// Split ranges get no fill and keep only their frame and track from the after pass.
			if (!isSplit(drawable.getShape()))
				renderPoints(drawable, layout, painter);
		}
	}

	@Override
	public final void after(ObjectLayout layout, Painter painter) {
		this.painter = painter;

		if (isHidden(layout)) {
			return;
		}

		// The transform is applied before the content check, so empty layouts are rescaled as
		// well.
		applyViewportTransform(layout);

		if (!layout.hasContent(false) && !layout.hasLeadingItems()) {
			return;
		}

		for (PathDrawable drawable : layout.getItems()) {
			// This compares by reference: only drawables whose section ancestor is this very
			// layout node get a frame and a visit from mapContext. The track below is drawn for
			// every item.
			if (drawable.node.getSectionAncestor() == (BlockBox) layout.node) {
				renderHighlightFrame(drawable, painter);
				drawable.accept(mapContext);
			}

			renderTrack(drawable, layout, painter);
		}
	}
}
