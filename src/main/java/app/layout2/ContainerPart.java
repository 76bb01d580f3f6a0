/*
 * Group-shape node whose transform is a rectangle made in initBounds; getTransform and
 * getLayoutInfo both return that same bounds object. The fill and the extension list come from the
 * inherited settings and items.
 */
package app.layout2;

import app.core.Casts;
import java.util.Iterator;

abstract class ContainerPart extends StyledNode {
	private StyleSnapshot ownerInfo;

	@Override
	protected final void initBounds() {
		this.bounds = new RectangleShape();
	}

	final StyleSnapshot getOwnerInfo() {
		return this.ownerInfo;
	}

	@Override
	public final boolean isScaled() {
		if (super.isScaled()) {
			return true;
		} else {
			// Falls back to a scan of the document's child nodes: each one is read as a ShapeBase,
			// and its canvas snapshot is taken as a StyledNode where possible. The first scaled
			// snapshot makes the group count as scaled, and finding none gives false.
			Iterator iterator = this.getDocument().getDocument().getChildNodes(18, true).iterator();

			StyledNode node;
			do {
				if (!iterator.hasNext()) {
					return false;
				}

				ShapeBase shape = (ShapeBase) iterator.next();
				node = (StyledNode) Casts.cast(shape.getCanvasSnapshot(), StyledNode.class);
			} while (node == null || !node.isScaled());

			return true;
		}
	}

	/** The fill of the group properties (grpSpPr). */
	final LayoutBox3 getFill() {
		return this.getSettings();
	}

	/** The extension list of the element. */
	final app.core.ChildList<DocumentPart> getExtensions() {
		return this.getItems();
	}

	/** Same as {@link #getLayoutInfo()}: the group transform (xfrm). */
	final ShapeGeometry2 getTransform() {
		return this.bounds;
	}

	final ShapeGeometry2 getLayoutInfo() {
		return this.bounds;
	}

	final void setOwnerInfo(StyleSnapshot ownerInfo) {
		this.ownerInfo = ownerInfo;
	}
}
