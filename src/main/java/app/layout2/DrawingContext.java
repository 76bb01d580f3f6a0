/*
 * Wraps a shape renderer together with an opacity group and an item list for drawing, taking its
 * bounds from the renderer. Style flags are taken from the renderer at construction and rebuilt
 * from the renderer's node only if that value was null. measure delegates to the node reference
 * cast to LayoutNode6, and isCollapsible and isInverted are both derived from that measure.
 */
package app.layout2;

import app.core.Casts;
import app.core.Document;
import app.core.OpacityGroup;
import java.util.ArrayList;

class DrawingContext extends StyledObject implements Measurable {
	private ArrayList<Document> items;
	private StyleFlags cachedInfo;
	private OpacityGroup layout;
	private ShapeRenderer8 context;

	DrawingContext(ShapeRenderer8 context, OpacityGroup layout, Document doc) {
		super(context.getBounds(), doc);
		this.layout = layout;
		this.context = context;
		this.cachedInfo = context.getFlags();
	}

	@Override
	public int measure() {
		return this.getStyle().measure();
	}

	final void setItems(ArrayList<Document> list) {
		this.items = list;
	}

	final ArrayList<Document> getItems() {
		return this.items;
	}

	/** The document of the node being drawn (the shape the context renders). */
	final DocumentNode2 getDocument() {
		return this.context.getNode().getDocument();
	}

	final ShapeRenderer8 getContext() {
		return this.context;
	}

	final LayoutNode6 getStyle() {
		return Casts.castOrNull(this.context.getNodeRef(), LayoutNode6.class);
	}

	final StyleFlags getInfo() {
		if(this.cachedInfo == null) {
			this.cachedInfo = StyleFlags.of(this.context.getNode());
		}

		return this.cachedInfo;
	}

	final OpacityGroup getLayout() {
		return this.layout;
	}

	final boolean isCollapsible() {
		// Collapsible needs a zero measure, set flags and an unambiguous node; because of
		// short-circuiting, getInfo runs only when the measure is zero.
		return this.measure() == 0 && this.getInfo().isSet() && !TreeUtil.isAmbiguous(this.context.getNodeRef()) ? true : false;
	}

	final boolean isInverted() {
		return this.measure() < 0 ? true : false;
	}

	final boolean usesRtl() {
		return this.context.getNodeRef().isRightToLeft();
	}
}
