package app.layout2;

import java.util.Map;
import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.Document;
import app.core.MapUtils;
import app.core.MapUtil;
import app.core.PackedPoint;
import app.core.PageInfo2;

/**
 * Layout span for one wrapped node. previousSibling and nextSibling link the pieces of one chain,
 * and columnHolder and floatManager are created on demand.
 */
class LayoutNode6 extends Span implements Labeled, Measurable {
	private static NullListLevel noopPainter = new NullListLevel();
	private Document cachedLayout;
	private FieldRangeSync floatManager;
	private LayoutNode6 previousSibling;
	private LayoutNode6 nextSibling;
	private ContextualNode columnHolder;
	private int sequence = -1;
	private StyleFlags wrapper;

	LayoutNode6(Node2 node) {
		this.wrapper = StyleFlags.of(node);
		this.wrapper.bindTo(this);
	}

	/**
	 * Draws the floating object into a fresh page. getDocumentBuffer caches the result, so this
	 * runs at most once per node.
	 */
	private Document computeLayout(ShapeRenderer8 renderer) {
		PageInfo2 page = new PageInfo2(0L, 0, false);
		Painter painter = BoxBuilder.createPainter(this, page);
		(new PageRenderer(painter, new NullSink(), renderer.getNode().getDocument().getSettings(), false))
				.drawFloatingObject(renderer);
		return page;
	}

	private Measurable getMeasurable() {
		// When the wrapped node is not Measurable, a shared no-op measurer is used instead.
		return this.wrapper.getNode() instanceof Measurable ? (Measurable) this.wrapper.getNode() : noopPainter;
	}

	private int getExtraWidth() {
		// A special layout font adds 2500 to both the min and max width.
		return this.getLayoutFont().isSpecial() ? 2500 : 0;
	}

	private int getBaselineShift() {
		StyleValue style = Casts.cast(this.wrapper, StyleValue.class);
		// Applies only to StyleValue wrappers with a non-empty font. It is the layout height minus
		// the pixel value of the math baseline plus half the scale.
		if (style != null && !((TextStyle2) this.getTableContext().getStyle()).getFontOrCreate().isEmpty()) {
			return this.getLayoutHeight() - CoordinateCodec
					.toPixels(style.getValue().getBaseline() + this.getDocument().getSettings().getScale() / 2.0F);
		} else {
			return 0;
		}
	}

	private boolean updateShapeLayout() {
		ShapeBase shape = Casts.cast(this.wrapper.getNode(), ChartPart.class);
		if (shape == null) {
			return false;
		} else {
			// The node is relevant when the wrapper has the inherited flag or the node belongs to
			// a chain.
			boolean relevant = this.wrapper.hasInheritedFlag() || this.previousSibling != null
					|| this.nextSibling != null;
			if (relevant) {
				shape.getShapeType();
			}
			return relevant;
		}
	}

	/**
	 * With a null map it returns true at the first break found. With a map it adds every break
	 * under its ChartPart and keeps scanning, and a container then returns false.
	 */
	static boolean collectBreaks(LayoutNode6 node, Map<ChartPart, LayoutNode6> map) {
		// A hidden object shows none of its content, so it holds no breaks.
		if (node.isHidden()) {
			return false;
		} else {
			if (node.wrapper.getNode().getNodeType() == 17) {
				ShapeBase shape = Casts.cast(node.wrapper.getNode(), ShapeBase.class);
				// A layout box is created here only for shape type 0. For other shapes only an
				// existing box is used.
				ContainerRenderer box = node.createLayoutBox(shape != null && shape.getShapeType() == 0);
				if (box == null) {
					return false;
				}
				box.getCache().reset();

				while (box.getCache().hasNext() && !box.getCache().isAtEnd()) {
					if (collectBreaks((LayoutNode6) box.getCache().next(), map) && map == null) {
						return true;
					}
				}
			} else if (node.previousSibling != null || node.wrapper.hasInheritedFlag()) {
				// A leaf is a break when it continues a chain or has the inherited flag. The
				// wrapped node must be a ChartPart.
				if (map != null) {
					MapUtil.add(map, (ChartPart) node.wrapper.getNode(), node);
				}

				return true;
			}
			return false;
		}

	}

	/**
	 * Keeps climbing, so it returns the outermost ancestor with flag 8, or null.
	 */
	private static Paragraph findLastAnchor(LayoutEntity node) {
		Paragraph anchor = null;
		do {
			node = node.getAncestorWithFlag(8);
			if (node != null) {
				anchor = (Paragraph) node;
				node = node.getParent();
			}
		} while (node != null);
		return anchor;
	}

	@Override
	final int getTagCode() {
		return 25604;
	}

	@Override
	final Document getAps() {
		if (this.cachedLayout == null) {
			this.cachedLayout = this.computeLayout(new ShapeRenderer8(this));
		}

		return this.cachedLayout;
	}

	@Override
	final boolean isCollapsible() {
		return this.getFontAlign() == 5121;
	}

	@Override
	final int getLayoutHeight() {
		return CoordinateCodec.toPixels((float) this.wrapper.getHeightValue());
	}

	@Override
	final int getHeight() {
		// Display mode 0 uses the base height. Every other mode uses max plus min content width.
		return this.getLayoutFont().getLayout().getDropCap() == 0 ? super.getHeight()
				: this.getMaxContentWidth() + this.getMinContentWidth2();
	}

	@Override
	final int getBaselineOffset() {
		return super.getBaselineOffset() + this.getBaselineShift();
	}

	@Override
	public int measure() {
		return this.getMeasurable().measure();
	}

	@Override
	final void removeFromTree() {
		super.removeFromTree();
	}

	@Override
	final int getChildCount() {
		return 1;
	}

	final Node2 getWrappedNode() {
		return this.wrapper.getNode();
	}

	/**
	 * Whether the wrapped object is a shape that keeps a position of its own (ChartPart.isAnchored:
	 * a floating shape); any other wrapped node is not.
	 */
	private boolean isFloatingShape() {
		ChartPart shape = Casts.tryCast(this.wrapper.getNode(), ChartPart.class);
		return shape != null && shape.isAnchored();
	}

	/**
	 * The wrapped text box shape; the node must be a ChartPart (as in collectBreaks).
	 */
	final ChartPart getLayoutSpan() {
		return (ChartPart) this.wrapper.getNode();
	}

	protected final boolean isRightAligned() {
		return false;
	}

	/**
	 * The offset is zero unless this node sits inside a spanned box under its outermost flag-8
	 * ancestor and the box is not this node's own.
	 */
	final long computePosition(BlockBox box) {
		if (box == this.getSectionAncestor()) {
			return 0L;
		} else if (!this.getLayoutContext().isInBox()) {
			return 0L;
		} else {
			Paragraph anchor = findLastAnchor(this);
			if (anchor == null) {
				return 0L;
			} else if (!((LayoutBox) anchor.getSession()).isSpanned()) {
				return 0L;
			} else {
				int horizontal = this.getLayoutFont().getLayout().getLineRule();
				int vertical = this.getLayoutFont().getLayout().getOutline();
				// A row start takes both axes. Otherwise horizontal mode 2 selects x and vertical
				// mode 2 or 3 selects y. Values are in thousandths, so 2500 becomes 2.5.
				int hFlag = this.isRowStart() || horizontal == 2 ? 1 : 0;
				int vFlag = this.isRowStart() || vertical == 3 || vertical == 2 ? 1 : 0;
				// The edge offset packs the horizontal part in the low 32 bits and the vertical part in the high 32 bits.
				return PackedPoint.pack((hFlag != 0 ? (int) box.getEdgeOffset() : 0) / 1000.0F,
						(vFlag != 0 ? (int) (box.getEdgeOffset() >> 32) : 0) / 1000.0F);
			}
		}
	}

	final void setNextSibling(LayoutNode6 next) {
		this.nextSibling = next;
	}

	@Override
	final Span getParentSpanCopy() {
		// The copy wraps the same node and keeps the sequence. It gets a split of the float range,
		// not a shared one. Sibling links are restored by remapLinks.
		LayoutNode6 copy = new LayoutNode6(this.wrapper.getNode());
		copy.setAlignment(this.getAlignment());
		copy.sequence = this.sequence;
		copy.onAttach(this.getRenderer());
		if (this.floatManager != null) {
			copy.floatManager = this.floatManager.splitRange(copy);
		}

		this.copyLayoutTo(copy);
		return copy;
	}

	final void setPreviousSibling(LayoutNode6 prev) {
		this.previousSibling = prev;
	}

	@Override
	final boolean isTextOnly() {
		return this.getLayoutFont().isSpecial();
	}

	final ContextualNode getOrCreateColumn(boolean create) {
		if (this.columnHolder == null && create) {
			this.columnHolder = new ContextualNode(this);
		}

		return this.columnHolder;
	}

	final boolean isInlineEmpty() {
		if (this.wrapper.getNode().getNodeType() != 35) {
			return false;
		} else {
			MathElement element = (MathElement) this.wrapper.getNode();
			// Empty means a math element without child nodes.
			return !element.hasChildNodes();
		}
	}

	@Override
	final int getCachedWidth() {
		if (this.getLayoutFont().isSpecial()) {
			this.getLayoutFont().getLayout();
			// A special font takes the parent's width, clamped to at least 0.
			int i = this.getParent().getWidth();
			return Math.max(0, i);
		} else {
			return CoordinateCodec.toPixels((float) this.wrapper.getWidthValue());
		}
	}

	final boolean isWrapperPending() {
		// The text column (type 1024) the object lies in, when the object belongs to that column's
		// own story (not to a story nested in it).
		ColumnItem source = (ColumnItem) this.getAncestorWithFlag(1024);
		return source != null && source.getColumn() == this.getParentHandler();
	}

	final boolean isLayoutRelevant() {
		// collectBreaks runs only when the shape check returns false. With a null map it records
		// nothing.
		return this.updateShapeLayout() || collectBreaks(this, null);
	}

	final void clearColumnHolder() {
		this.columnHolder = null;
	}

	@Override
	public final String getLabel() {
		return this.wrapper.getTitle();
	}

	final ContextualNode getColumnHolder() {
		// Unlike getOrCreateColumn(false), this always creates the holder.
		return this.getOrCreateColumn(true);
	}

	@Override
	public final String getValue() {
		return this.wrapper.getValueText();
	}

	@Override
	final int getMinWidth() {
		if (this.isHidden()) {
			return 0;
		} else {
			// The base minimum counts only when document spacing is non-zero. The baseline shift
			// is added here but subtracted in getMaxWidth.
			int i = this.getDocument().getSpacing() == 0 ? 0 : super.getMinWidth();
			return i + this.getExtraWidth() + this.getBaselineShift();
		}
	}

	final StyleFlags getWrapper2() {
		return this.wrapper;
	}

	@Override
	final void setAps(Document layout) {
		// Only a null layout clears the column subtree. A non-null layout is ignored.
		if (layout == null) {
			ContextualNode column = this.getOrCreateColumn(false);
			if (column != null) {
				LayoutEntity.clearApsRecursively(column);
			}
		}

	}

	@Override
	final int getMaxWidth() {
		if (this.isHidden()) {
			return 0;
		} else if (this.isCollapsible()) {
			// Collapsible spans (kind 5121) take the page size, rounded.
			return SizeMath.roundToInt(this.getDocument().getSettings().getPageSize());
		} else {
			int i = this.getLayoutHeight();
			return i + this.getExtraWidth() - this.getBaselineShift();
		}
	}

	final LayoutNode6 getChainHead() {
		LayoutNode6 node;
		// Follows previous links to the first piece. The chain must not loop back on itself.
		for (node = this; node.previousSibling != null; node = node.previousSibling) {
			;
		}

		return node;
	}

	@Override
	public final String getType() {
		return this.wrapper.getTypeName();
	}

	final LayoutNode6 getNextSibling2() {
		return this.nextSibling;
	}

	final LayoutNode6 getPreviousSibling2() {
		return this.previousSibling;
	}

	final boolean isRowStart() {
		ParagraphFormat3 format = this.getLayoutFont().getLayout();
		// The parent's parent must be node type 16 before any of the style conditions count.
		return ((NodeWalker) ((LayoutRun) this.getParent()).getParent()).getNodeType() == 16
				&& (this.getLayoutFont().isInlineStyle() || format.getLineRule() == 3
						|| format.getOutline() == 3 || this.isFloatingShape());
	}

	/**
	 * Whether a line may break before or after this object as it may between characters: the
	 * object sits in the text (display mode 0, inline) rather than floating beside it.
	 */
	final boolean isBreakOptional() {
		return this.getLayoutFont().getLayout().getDropCap() == 0;
	}

	protected final boolean isAnchoredLayout() {
		return this.isFloatingShape() && !this.isInlineEmpty() && this.getLayoutHeight() > 0;
	}

	final boolean isPaginated() {
		int mode = this.getLayoutFont().getLayout().getDropCap();
		// Display modes 0 and 3 are not paginated.
		return mode == 1 || mode == 2 || mode == 4 || mode == 5;
	}

	@Override
	final FieldRangeSync createLayoutBox(boolean create) {
		if (this.floatManager == null && create) {
			this.floatManager = new FieldRangeSync(this);
		}

		return this.floatManager;
	}

	@Override
	final void remapLinks(Map<Span, Span> map, Span source) {
		super.remapLinks(map, source);
		// Only the forward link is remapped. The mapped node's back link is set to this node to
		// keep both directions consistent. A next sibling missing from the map leaves the link
		// unchanged.
		LayoutNode6 next = ((LayoutNode6) source).nextSibling;
		if (next != null) {
			LayoutNode6 mapped = Casts.cast((Span) MapUtils.mapGetOrNull(map, next), LayoutNode6.class);
			if (mapped != null) {
				this.nextSibling = mapped;
				mapped.previousSibling = this;
			}
		}

	}

	final long getSpanSize() {
		if (this.getLayoutFont().getLayout().hasDropCap()) {
			LayoutBox2 box = LayoutBox2.createBox(this);
			// No box means size 0.
			return box == null ? 0L : box.getOuterSize();
		} else {
			return this.getDimensions();
		}
	}

	@Override
	final int getLineCount() {
		return 5;
	}

	/** The line that holds this inline object. */
	final CompositeLayoutEntity getLayoutParent() {
		return getParent();
	}

	/** The line that holds this inline object; null while it stands in no line. */
	final LayoutRun getCurrentRun() {
		return (LayoutRun) getParent();
	}

	/** The paragraph whose line holds this inline object. */
	final ContainerBox getPrimaryBox() {
		return ((LayoutRun) getParent()).getOwnerBox();
	}
}
