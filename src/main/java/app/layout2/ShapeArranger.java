/*
 * Decides how each shape is emitted during a document walk. OLE objects go straight to the
 * visitor, shapes in a chain of group shapes are buffered, and other plain shapes are rendered at
 * once. Buffered shapes collect in pendingShapes until a group shape that is preceded by a
 * form-feed run, or starts an empty anchor run, closes the block. layoutPendingShapes then reports
 * the combined extent, renders each buffered shape, ends the group and clears the buffer.
 */
package app.layout2;

import app.core.Casts;
import app.core.DecimalMath;
import app.core.FloatPacker;
import app.core.Lists;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import java.util.ArrayList;

final class ShapeArranger {
	private ShapeVisitor target;
	private NodeRenderer writer;
	private AbstractRecordHandler tracker;
	private ArrayList<ShapeBase> pendingShapes;

	ShapeArranger(ShapeVisitor target, NodeRenderer writer, AbstractRecordHandler tracker) {
		this.target = target;
		this.writer = writer;
		this.tracker = tracker;
		this.pendingShapes = new ArrayList<ShapeBase>();
	}

	private static boolean isEmptyAnchorRun(ShapeBase shape) {
		// Ancestor type 2 is used as the section; the check applies only when the previous section
		// begins on a new, even or odd page.
		FieldResult run = (FieldResult)shape.getAncestorOfType(2);
		if (!ShapeArranger.isSupportedRow(run)) {
			return false;
		}
		Node2 node;
		// Skip over node types 9 and 10 when walking backwards.
		for (node = shape.getPreviousNode(run); node != null && (node.getNodeType() == 9 || node.getNodeType() == 10); node = node.getPreviousNode(run)) {
		}
		// If only types 9 and 10 come before the shape within the section, the shape is the
		// section's first content.
		if (node == null) {
			return true;
		}
		// Otherwise the shape still counts when it is first in its type-8 ancestor and that
		// ancestor's preceding node (skipping markers) is a ContentNode4 that is itself first in
		// the section.
		ContentNode4 content = (ContentNode4)Casts.cast(shape.getAncestorOfType(8).getPreviousSkippingMarkers(), ContentNode4.class);
		if (content == null) {
			return false;
		}
		return shape.getPreviousSkippingMarkers() == null && content.getPreviousNode(run) == null;
	}

	private static boolean isAnchorFollowedByBreak(ShapeBase shape) {
		// Steps to the nearest earlier sibling that is not type 9 or 10; the result is true only
		// if that sibling is a TextRun2 whose text contains a form feed.
		Node2 node = shape;
		do {
			node = node.getPreviousSibling();
		} while (node != null && (node.getNodeType() == 9 || node.getNodeType() == 10));
		TextRun2 run = (TextRun2)Casts.cast(node, TextRun2.class);
		return run != null && StringUtils2.contains(run.getText(), ControlChars.charFf, SequenceConstants.FIVE);
	}

	private static boolean isNestedInGroup(ShapeBase shape) {
		Node2 node = shape;
		// Walks back through consecutive group shapes, starting with this one. The first shape
		// that is preceded by a form feed or starts an empty anchor run makes the result true. A
		// non-group shape, a non-shape sibling or the start of the siblings ends the walk with
		// false.
		while (shape != null && ShapeArranger.isGroupShape(shape)) {
			if (ShapeArranger.isAnchorFollowedByBreak(shape) || ShapeArranger.isEmptyAnchorRun(shape)) {
				return true;
			}
			do {
				node = node.getPreviousSibling();
			} while (node != null && (node.getNodeType() == 9 || node.getNodeType() == 10));
			node = shape = (ShapeBase)Casts.cast(node, ShapeBase.class);
		}
		return false;
	}

	static boolean needsWrapping(ShapeBase shape) {
		shape.getShapeKind();
		// Level 3 shapes and shapes in a closing group chain are not wrapped.
		return shape.getLevel() != 3 && !ShapeArranger.isNestedInGroup(shape);
	}

	static boolean isPlainShape(ShapeBase shape) {
		return shape.isTopLevel() && !shape.getAttributes().isAnchored() && shape.hasTextStorage();
	}

	static boolean isGroupShape(ShapeBase shape) {
		return shape.getShapeKind() == 3;
	}

	private void closeBlock(ChartPart chart) {
		// Resets the tracker before the chart is visited.
		this.tracker.reset();
		this.target.visitChartPart(chart);
	}

	/**
	 * A section with a section before it qualifies only if that previous section starts on a new
	 * page (section start 2 new page, 3 even page or 4 odd page).
	 */
	private static boolean isSupportedRow(FieldResult row) {
		if (row.getPreviousSibling() == null) {
			return false;
		}
		FieldResult previous = (FieldResult)row.getPreviousSibling();
		int start = previous.getPageSetup().getSectionStart();
		return start == 2 || start == 3 || start == 4;
	}

	private void layoutPendingShapes() {
		// Offsets are rounded with rint before being reported. Rendering happens between
		// visitOffset and endGroup, and the buffer is cleared last so the next block starts empty.
		long extent = this.computeExtent();
		this.target.visitOffset((double)DecimalMath.rint(Float.intBitsToFloat((int)extent)), (double)DecimalMath.rint(FloatPacker.highFloat(extent)));
		for (int i = 0; i < this.pendingShapes.size(); ++i) {
			ShapeBase shape = this.pendingShapes.get(i);
			this.writer.renderNode(shape);
		}
		this.target.endGroup();
		this.pendingShapes.clear();
	}

	private long computeExtent() {
		// Maxima start at 0, so the extent is never negative. For example, a shape at x 10 with
		// width 50 and one at x 30 with width 20 give maxX 60. The base matrix's low and high
		// floats add to the horizontal and vertical offsets.
		float maxX = 0.0f;
		float maxY = 0.0f;
		for (int i = 0; i < this.pendingShapes.size(); ++i) {
			ShapeBase shape = this.pendingShapes.get(i);
			PageDrawer drawer = shape.createWrapper();
			maxX = (float)Math.max(maxX, (double)((double)NodeStack.getHorizontalOffset(shape) + Float.intBitsToFloat((int)drawer.getBaseMatrix().getPacked())));
			maxY = (float)Math.max(maxY, (double)((double)NodeStack.getVerticalOffset(shape) + FloatPacker.highFloat(drawer.getBaseMatrix().getPacked())));
		}
		return FloatPacker.pack(maxX, maxY);
	}

	final int processShape(ShapeBase shape) {
		// Only special-code shapes are checked for an OLE object; when no OleObjectHandler is
		// obtained, the shape falls through to the group and plain cases.
		OleObjectHandler oleHandler = Casts.cast(shape.isSpecialCode() ? shape.getOleObject() : null, OleObjectHandler.class);
		if (oleHandler != null) {
			this.target.visitOleObject(oleHandler);
		} else if (ShapeArranger.isNestedInGroup(shape)) {
			// Only plain shapes are buffered, but any grouped shape that closes the chain triggers
			// the flush, even when it is not plain itself.
			if (ShapeArranger.isPlainShape(shape)) {
				Lists.addAndGetIndex(this.pendingShapes, shape);
			}
			if (ShapeArranger.isAnchorFollowedByBreak(shape) || ShapeArranger.isEmptyAnchorRun(shape)) {
				this.layoutPendingShapes();
			}
		} else if (ShapeArranger.isPlainShape(shape)) {
			if (shape instanceof ChartPart) {
				this.closeBlock(Casts.cast(shape, ChartPart.class));
			} else {
				this.writer.renderNode(shape);
			}
		}
		// Always returns 1.
		return 1;
	}
}
