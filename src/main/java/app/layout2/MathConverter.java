/*
 * Replaces math elements with shapes when saving to a format that cannot hold math, and can put
 * the originals back. convertMath builds a shape before the element, detaches the element, records
 * the pair in both maps, lets subclasses react, serializes the shape and logs a warning.
 * restoreAll walks the recorded pairs to move each element back and remove its shape, so it
 * depends on conversions done by this same converter.
 */
package app.layout2;

import java.util.HashMap;
import java.util.Map;

import app.core.MapUtil;
import app.core.StringUtils2;

class MathConverter {
	private Document context;
	private int formatCode;
	private HashMap<MathElement, ChartPart> shapeByRun;
	private HashMap<app.layout2.ShapeBase, MathElement> runByShape;

	MathConverter(Document context, int formatCode) {
		this.context = context;
		this.formatCode = formatCode;
		shapeByRun = new HashMap<>();
		runByShape = new HashMap<>();
	}

	private void logWarning(String message) {
		EventHandler exporter = context.getExporterValue();

		if (exporter != null)
			exporter.handle(new FormatMapper(65536, 3, message));
	}

	protected static ChartPart createShapeFor(MathElement elem) {
		LayoutNode2 layout = new TextNodeVisitor().buildNode(elem);
		app.core.Options options = new app.core.Options();
		options.setCurrent(new app.core.FloatMatrix());
		// The drawing is shifted down by 0.5 before the boxes are added, and the text scale is set
		// from the baseline minus half the ascent.
		options.getCurrent().translate(0.0F, 0.5F, 1);
		options.add(layout.getBoxes());
		double width = layout.getBoundsRect().getWidth();
		// One extra unit of height is added, so a layout 10.0 high gives a shape 11.0 high.
		double height = layout.getBoundsRect().getHeight() + 1f;
		ChartPart ret = ChartPart.create((Document)elem.getDocument(), options,
				width, height);
		ret.setWrapType(0);
		ret.getTextLayout()
				.setScale(-(layout.getBaseline()
						- layout.getFontMetrics().getAscent() / 2f));
		// The shape is placed before the element, and convertMath detaches the element afterwards.
		NodeUtils2.reparentBefore(ret, elem);
		return ret;
	}

	/**
	 * Always reports zero conversions and never touches the element.
	 */
	int convertSkipped(MathElement elem,
			DocumentSaveVisitor serializer) {
		return 0;
	}

	int convertIfSupported(MathElement elem,
			DocumentSaveVisitor serializer) {
		if (convertMath(elem, serializer))
			return 1;

		return 0;
	}

	protected void restoreOriginal(MathElement run, ChartPart obj) {
		// The detached run is first attached to this document, then moved back in front of its
		// shape.
		run.initParent(this.context);
		NodeUtils2.reparentBefore(run, obj);
	}

	protected void onShapeCreated(MathElement elem, ChartPart shape) {
	}

	protected boolean convertMath(MathElement elem,
			DocumentSaveVisitor serializer) {
		// Returns false before any change to the tree, so convertIfSupported yields 0.
		if (elem.getDocument().getNodeType() == 31)
			return false;

		ChartPart shape = createShapeFor(elem);
		// The element is removed only after createShapeFor, which needs it still in place to
		// position the shape.
		elem.remove();
		MapUtil.add(this.shapeByRun, elem, shape);
		MapUtil.add(this.runByShape, shape, elem);
		onShapeCreated(elem, shape);
		shape.accept(serializer);
		logWarning(StringUtils2.format("Office math is not supported in {0} format and will be converted to shape.", EncryptDict.nameOf(this.formatCode)));
		return true;
	}

	final Map<app.layout2.ShapeBase, MathElement> getRunByShape() {
		return runByShape;
	}

	final Map<MathElement, ChartPart> getShapeByRun() {
		return shapeByRun;
	}

	final void restoreAll() {
		for (Map.Entry<MathElement, ChartPart> entry : this.shapeByRun
				.entrySet()) {
			ChartPart obj = entry.getValue();
			restoreOriginal(entry.getKey(), obj);
			// The shape is removed last, because restoreOriginal uses it as the anchor for placing
			// the run.
			obj.remove();
		}

	}
}
