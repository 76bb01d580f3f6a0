/*
 * Produces a styled copy of a diagram shape. process clones the input and works only on the clone.
 * When the clone has an owner, it pushes a text style into each text container, copies a theme
 * typeface from the style table, and corrects rotation. Text fill comes from the point's
 * presentation id, remapped for a few known layouts, looked up in text attributes, then in wrap
 * shapes or the shape's own effect. The default style is built once from the root styles and
 * cached in a field. Rotation handling differs when the document flows, where the owner's bounds
 * may be rebuilt from the geometry.
 */
package app.layout2;

import app.core.Casts;
import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.MathUtil;
import app.core.Rectangle;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

/**
 * Copies a diagram shape and adjusts its text style, theme font and rotation for the diagram's layout.
 */
final class DiagramStyler {

	/**
	 * Order matters: indexes 0 and 1 share one id mapping in mapTextId, and 2 and 3 share another.
	 */
	private static final StringIndexMap2 LAYOUT_IDS = new StringIndexMap2("urn:microsoft.com/office/officeart/2011/layout/InterconnectedBlockProcess",
		"urn:microsoft.com/office/officeart/2009/3/layout/OpposingIdeas",
		"urn:microsoft.com/office/officeart/2005/8/layout/pyramid1",
		"urn:microsoft.com/office/officeart/2005/8/layout/pyramid3");

	/**
	 * Built lazily by createDefaultStyle and reused; buildStyle returns this same instance when no
	 * fill is found.
	 */
	private StyleProperties defaultShape;

	private ElementContext4 diagram;

	private DocumentContext6 resolver;

	public DiagramStyler(final StatsHolder source, final VmlShape vmlShape) {

		diagram = source.getOwner();
		resolver = new DocumentContext6(source, vmlShape);
	}

	private ColumnSource getRootStyles() {

		return diagram.getColumnSource();
	}

	private boolean isFlowing() {

		Document doc = Casts.cast(diagram.getDocument(), Document.class);

		return (doc != null && doc.getDocumentProps().isFlowEnabled());
	}

	private String mapTextId(final String id) {

		// Any index other than 0 to 3, including a style id not in the list, reaches default and
		// yields null.
		int layoutId = LAYOUT_IDS.indexOf(resolver.getSession().getShapeInfo2().getStyleId());

		// For example, in the pyramid layouts a point id of node1 is read as revTx; in the first
		// two layouts alignImgPlace1 is.
		switch (layoutId) {
			case 0:
			case 1: {
				if ("alignImgPlace1".equals(id)) {
					return "revTx";
				}
				break;
			}
			case 2:
			case 3: {
				if ("node1".equals(id)) {
					return "revTx";
				}
				break;
			}
			default:
				break;
		}
		return null;
	}

	private Color3 findShape(final String shapeName) {

		ElementState3 shapeState = resolver.getSession().getWrapInfo().findByName(shapeName);

		if (shapeState != null) {
			return DiagramStyler.fillFrom(shapeState.getBorder());
		}
		return null;
	}

	private Color3 findFillStyle(final String extStyle) {
		Color3 result;

		TableBorderSet insideH = resolver.getSession().getTextInfo().findAttribute(extStyle);

		// Only the first entry of the insideH style array is used; a missing attribute, missing
		// insideH or empty array returns null so callers fall back.
		if (insideH != null && insideH.getInsideH() != null && !insideH.getInsideH().isEmptyArray()) {
			result = insideH.getInsideH().getStyleArray()[0];
		} else {
			return null;
		}

		return result;
	}

	private void adjustAngle(final DmlShape shape) {

		ShapeGeometry2 child = shape.getBounds();
		ShapeGeometry2 parent = shape.getOwner().getPaintState();
		// Both angles are normalized before the comparisons below.
		final double childRotation = (MathUtil.normalizeAngle(child.getTransform().getMinutes()));
		final double parentRotation = (MathUtil.normalizeAngle(parent.getTransform().getMinutes()));

		if (isFlowing()) {
			// When owner and child geometry are equivalent, the owner's bounds and rotation are
			// rebuilt instead of counter-rotated.
			if (parent.isEquivalentTo(child)) {
				adjustBalance(shape, childRotation);
				return;
			}

			// Counter-rotates the owner when it is unrotated or matches the child, for example a
			// child at 30 sets the owner to -30.
			if (MathUtil.isNearZero(parentRotation) || MathUtil.approxEqual(childRotation, parentRotation)) {
				parent.setTransform(ClockTime.ofMinutes(-childRotation));
			}
		} else {
			// Outside flow mode, the owner's transform is reset only when both angles are 180 and
			// the child flags equal 2.
			if (MathUtil.approxEqual(childRotation, 180.0) && MathUtil.approxEqual(parentRotation, 180.0) && child.getFlags() == 2) {
				parent.setTransform(new ClockTime());
			}
		}
	}

	private void applyThemeFont(final DmlShape shape) {
		ListHolder allShapeProperties;

		// Only switch if there is a style reference.
		if (shape.getModelId() == null) {
			return;
		}

		StyleBox point = resolver.getStyleTable().findPointByRef(shape.getModelId());

		if (point == null) {
			return;
		}

		// Each missing step (no model id, no point, no list) leaves the typeface unchanged.
		if ((allShapeProperties = resolver.getStyleTable().resolveList(point)) == null) {
			return;
		}

		// Copies the first theme font found in the shape properties.
		if (allShapeProperties.hasItems()) {
			// Only the first key, in the map's iteration order, whose settings carry a theme is
			// used.
			for (String key : allShapeProperties.getItems().keySet()) {
				DocumentPart source = (DocumentPart) allShapeProperties.getItems().get(key);

				if (source.getSettings().getTheme() == null) {
					continue;
				}

				// The layout node and its owner are created on demand so the typeface has
				// somewhere to go.
				if (shape.getLayoutNode() == null) {
					shape.setLayoutNode(new SolidFillProperty());
				}

				if (shape.getLayoutNode().getOwner() == null) {
					shape.getLayoutNode().setOwner(new TextStyle3());
				}

				shape.getLayoutNode().getOwner().setTypeface(source.getSettings().getTheme());

				break;
			}
		}
	}

	private void applyAdjustments(final DmlShape shape) {

		// Without an owner the clone is returned unchanged; otherwise styles, then typeface, then
		// angle are applied in that order.
		if (shape.getOwner() != null) {
			applyStyleToNodes(shape.getOwner(), shape.getBody(), shape.getModelId());

			applyThemeFont(shape);
			adjustAngle(shape);
		}
	}

	private static Color3 fillFrom(final StyleSet main) {
		Color3 color = null;

		if (main != null && main.getEffect() != null) {
			color = main.getEffect().getOwner();
		}

		return color;
	}

	private Color3 resolveFill(final StyleSet main, final SingleRun ref) {

		if (ref == null) {
			return null;
		}

		StyleBox node = resolver.getStyleTable().findPointByRef(ref);
		// Slot 2 of the presentation attributes holds the id; a missing point gives a null id,
		// which mapTextId never matches.
		String id = (String) DiagramStyler.getProperty(node, 2);
		String mappedId = mapTextId(id);

		Color3 retval;
		// Mapped ids fall back to a wrap shape of that name; unmapped ids fall back to the shape's
		// own effect colour.
		if (mappedId != null) {
			retval = findFillStyle(mappedId);

			if (retval == null)
			{
				retval = findShape(mappedId);
			}
		} else {
			retval = findFillStyle(id);

			if (retval == null) {
				// Style derived from shape.
				retval = fillFrom(main);
			}
		}

		return (retval);
	}

	/**
	 * Moves the geometry bounds by the parent's left and top and, when ease is set, rotates them
	 * about the parent's centre.
	 */
	private static Rectangle transformShape(final CustomGeometry geometry, final ShapeGeometry2 parent, final boolean ease) {
		FloatMatrix m = new FloatMatrix();

		m.translate((float) parent.getLeft(), (float) parent.getTop(), 1);

		if (ease) {
			m.rotateAroundPivot((float) parent.getTransform().getMinutes(), parent.getCenter(), 1);
		}

		// Guides are recalculated for the parent's size before the bounds are read.
		geometry.getGuides().recalculate(parent.getWidth(), parent.getHeight());

		return m.transformRect(geometry.getBounds());
	}

	private StyleProperties buildStyle(final StyleSet main, final SingleRun ref) {

		Color3 color = resolveFill(main, ref);

		if (color == null) {
			return createDefaultStyle();
		}

		StyleProperties style = new StyleProperties();

		style.addAll(createDefaultStyle());
		style.setFrameSpec(new WrapperNode(color));

		return style;
	}

	private static Object getProperty(final StyleBox point, final int i) {
		// The point's presentation attributes (dgm:prSet), by slot.
		return (point == null || point.getMargin() == null ? null : point.getMargin().getSettings().get(i));
	}

	private static void applyBounds(final ShapeGeometry2 shape, final Rectangle rect) {
		shape.setLeft(rect.getX());
		shape.setTop(rect.getY());
		shape.setWidth(rect.getWidth());
		shape.setHeight(rect.getHeight());
	}

	private void applyStyleToNodes(final GraphicsState4 nodes, final StyleSet main, final SingleRun ref) {

		if (nodes == null) {
			return;
		}

		// One style is built per call and merged into every text container.
		StyleProperties nodeStyle = buildStyle(main, ref);

		for (ElementGroup container : nodes.getTextState().getItems()) {
			StyleProperties layout = container.getLayout();

			layout.addAll(nodeStyle);
		}
	}

	private void adjustBalance(final DmlShape shape, final double childRotation) {

		ShapeGeometry2 owner = shape.getOwner().getPaintState();
		// Balance and hList2 layouts keep their bounds unrotated and end with zero rotation.
		boolean balance = StringUtils2.contains(resolver.getSession().getShapeInfo2().getStyleId(),
			"urn:microsoft.com/office/officeart/2005/8/layout/balance1",
			SequenceConstants.CASE_INSENSITIVE)
			|| StringUtils2.contains(resolver.getSession().getShapeInfo2().getStyleId(),
			"urn:microsoft.com/office/officeart/2005/8/layout/hList2",
			SequenceConstants.CASE_INSENSITIVE);
		Rectangle bounds = transformShape(shape.getGeometry(), shape.getBounds(), !balance);

		DiagramStyler.applyBounds(owner, DiagramStyler.expandBounds(bounds));

		Object storedAngle = DiagramStyler.getProperty(resolver.getStyleTable().findPointByRef(shape.getModelId()), 14);
		// Slot 14 is divided by 60000, so 5400000 becomes 90.0; a missing value counts as 0.
		double value = (storedAngle == null ? 0.0 : ((Integer) storedAngle).intValue() / 60000.0);

		// Set the final rotation.
		owner.setTransform(ClockTime.ofMinutes(balance ? 0 : value - childRotation));
	}

	/**
	 * Grows the rectangle by 0.1% of its size, keeping it centred.
	 */
	private static Rectangle expandBounds(final Rectangle rect) {
		// For a 200 by 100 rectangle at 0,0 the result is 200.2 by 100.1 at -0.1,-0.05.
		final float widthDelta = rect.getWidth() * 0.001F;
		final float heightDelta = rect.getHeight() * 0.001F;

		return new Rectangle(rect.getX() - (widthDelta / 2f), rect.getY() - (heightDelta / 2f), rect.getWidth() + widthDelta, rect.getHeight() + heightDelta);
	}

	private StyleProperties createDefaultStyle() {

		StyleProperties style = defaultShape;

		if (style == null) {
			defaultShape = style = new StyleProperties();
			style.setRightBorder(new CloneableState());
			style.getRightBorder().setLabel(getRootStyles().getName(131073));
			// Falls back to Calibri when the root style name for key 131073 is empty.
			if (!StringUtils3.isNotEmpty(defaultShape.getRightBorder().getLabel())) {
				style.getRightBorder().setLabel("Calibri");
			}
			style.setFrameSpec(new WrapperNode(getRootStyles().getFormat(12)));
		}

		return style;
	}

	public final DmlShape process(final DmlShape original) {

		// All adjustments act on this clone, not on the argument.
		DmlShape myShape = (DmlShape) original.cloneDeep(true, null);

		applyAdjustments(myShape);

		return (myShape);
	}
}
