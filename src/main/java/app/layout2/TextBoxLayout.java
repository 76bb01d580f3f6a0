/*
 * Lays out the content of text boxes, either alone or chained to following boxes, and reports the
 * resulting width and height through Renderable. The constructor maps each break element to its
 * layout node. resolve looks up a shape's node, runs its span layout with renderContext swapped in
 * for the document options, then shrinks the width and measures the height; it returns a five-slot
 * state array. createSurface takes that array back, resizes the box node and builds its drawable
 * content, so resolve must run first for a shape. The setters write the same width, height, wrap
 * flag and options fields that resolve reads and updates.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.FloatPacker;
import app.core.MapUtils;
import app.core.Options;
import app.core.Lists;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manages the sizing of text boxes.
 */
final class TextBoxLayout implements Renderable {
	/**
	 * MAX_LENGTH is the height given to a lone box so that only its width limits layout; EPSILON
	 * replaces non-positive widths and heights.
	 */
	private static float MAX_LENGTH = 1.0737419E06F;
	private static float EPSILON = 0.001f;

	private float height;
	private float width;

	/**
	 * When false, computeWidth returns the stored width and layoutTextBox does nothing; resolve
	 * clears it for chained boxes, and it stays cleared afterwards.
	 */
	private boolean wrapEnabled;
	/**
	 * Set by computeWidth when the measured width is not positive; the next computeHeight then
	 * reports 0 and clears it.
	 */
	private boolean clampRequested;
	private boolean hasPrevious;

	/**
	 * Options swapped into the span state during resolve; setPaint replaces them.
	 */
	private SourceData renderContext = new SourceData();
	private HashMap<ChartPart, LayoutNode6> elementMap = new HashMap<>();

	public TextBoxLayout(LayoutNode6 node) {
		if (node.getLayoutSpan().getLayoutRoot() != null) {
			node.getLayoutSpan().getLayoutRoot().reset();
		}
		LayoutNode6.collectBreaks(node, this.elementMap);
		// True when the node has any sibling at construction; isReady reports it.
		this.hasPrevious = node.getNextSibling2() != null || node.getPreviousSibling2() != null;
	}

	private static boolean isFixedWidth(CompositeLayoutEntity entity) {
		// Any node type other than 16 counts as true; type 16 is true only when its table props
		// report a width that is not fixed.
		if (entity.getNodeType() != 16) {
			return true;
		}
		return !((TextBlockNode)((LayoutBox)((LayoutNode5)((GroupLayer)entity).getModel()).getContainer()).getContainer()).getTableProps2().isWidthFixed();
	}

	private static int getSpan(CompositeLayoutEntity entity) {
		// Type 2 entities give the tab count of their paragraph style; all other entities give
		// their inner width.
		return entity.getNodeType() == 2 ? ((ParagraphProperties4)((TextColumnLayout)((BlockNode2)entity).getModel()).getStyle()).getTabCount() : entity.getInnerWidth();
	}

	private static ChartPart[] collectChain(LayoutNode6 node) {
		ArrayList<ChartPart> spanList = new ArrayList<>();
		// Follows next siblings from the given node, so a chain head yields every box of the chain
		// in order.
		for (; node != null; node = node.getNextSibling2()) {
			Lists.addAndGetIndex(spanList, node.getLayoutSpan());
		}
		ChartPart[] spans = new ChartPart[spanList.size()];
		for (int i = 0; i < spanList.size(); ++i) {
			spans[i] = spanList.get(i);
		}
		return spans;
	}

	/**
	 * The text area of each chained box, packed as applyPositions reads it: the width (less the
	 * left and right inner margins) in the low word, the height (less the top and bottom ones) in
	 * the high word; a non-positive size is replaced by EPSILON.
	 */
	private static long[] packSizes(ChartPart[] chain) {
		long[] sizes = new long[chain.length];
		for (int i = 0; i < chain.length; i++) {
			app.core.Insets padding = chain[i].getPadding();
			float width = (float)(chain[i].getWidth() - padding.getLeft() - padding.getRight());
			float height = (float)(chain[i].getHeight() - padding.getTop() - padding.getBottom());
			sizes[i] = FloatPacker.pack(width > 0 ? width : TextBoxLayout.EPSILON, height > 0 ? height : TextBoxLayout.EPSILON);
		}
		return sizes;
	}

	private void computeHeight(ContextualNode node) {
		LayoutEntity part = node.getFirstChild();
		// Spans from the highest top to the lowest bottom, e.g. parts at y 0 (height 12000) and y
		// 12000 (height 6000) give 18000 / 1000 = 18. With no parts, MIN_VALUE - MAX_VALUE wraps
		// to 1, giving 0.001.
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		while (part != null) {
			min = Math.min(min, part.getY());
			max = Math.max(max, part.getY() + part.getHeight());
			part = part.getPreviousSibling();
		}
		float value = (max - min) / 1000f;
		value = this.clampRequested ? 0 : value;
		this.clampRequested = false;
		this.height = Math.abs(value);
	}

	private static float measureWidth(CompositeLayoutEntity entity, boolean clamped) {
		int width;
		if (clamped) {
			// Reads the story of the enclosing column (node flag 2), falling back to the enclosing
			// section's (flag 1) when the story type is not 1.
			AbstractStory story = (AbstractStory)entity.getAncestorWithFlag(2).getModel();
			if (story.getStoryType() != 1) {
				story = (TextColumnLayout)((BlockBox)entity.getAncestorWithFlag(1)).getModel();
			}
			var props = (ParagraphProperties4)((TextColumnLayout)story).getStyle();
			// The usable width is the numbering id less the right and first-line character
			// indents.
			width = props.getNumberingId() - props.getRightCharIndent() - props.getFirstLineCharIndent();
		} else {
			CompositeLayoutEntity span = entity;
			// Entities not counted as fixed measure their enclosing column or section instead.
			if (!TextBoxLayout.isFixedWidth(span)) {
				span = (CompositeLayoutEntity)span.getAncestorWithFlag(3);
			}
			width = TextBoxLayout.getSpan(span);
		}
		// Divided by 1000, the same scale that computeHeight and layoutTextBox use.
		return width / 1000f;
	}

	private void layoutTextBox(ContextualNode node) {
		if (!this.wrapEnabled) {
			return;
		}
		int width = node.getWidth();
		int contentWidth = Integer.MIN_VALUE;
		LayoutEntity part = node.getFirstChild();
		int partWidth;
		// Each part widens the content until it reaches the box width
		for (; part != null && contentWidth < width; contentWidth = Math.max(contentWidth, partWidth), part = part.getPreviousSibling()) {
			int nodeType = part.getNodeType();
			int start;
			int extra;
			if (nodeType == 8) {
				Paragraph para = (Paragraph)part;
				int paragraphWidth = para.getCurrentValue();
				// A paragraph that is not last on its page counts as its width less its owner's
				// start gap.
				if (!part.isLastOnPage()) {
					partWidth = paragraphWidth - ((GroupLayer)para.getOwnerNode()).getStartGap();
					continue;
				}
				start = paragraphWidth - ((TextProperties2)((LayoutBox)para.getBox()).getLastNode().getStyle()).getRightMargin();
				extra = ((TextBlockNode)((LayoutBox)para.getBox()).getContainer()).getTableProps2().getHeightRatio();
			} else if (nodeType == 32) {
				LayoutRun run = (LayoutRun)part;
				// A run whose trailing tag is not in the private-use class counts as the full
				// width, which ends the loop.
				if (!CharClassifier2.isPrivateUseClass(run.findTrailingRun().getTagCode())) {
					partWidth = width;
					continue;
				}
				// Equals max(position, 0) plus the line advance, so a negative position does not
				// shorten the run.
				start = run.getPosition() + LayoutRun.computeLineAdvance(run) - Math.min(0, run.getPosition());
				node.getStartGap();
				extra = Math.max(0, ((ContainerBox)run.getModel()).computeOuterWidth());
			} else {
				throw new IllegalStateException("Unexpected content part type in a text box.");
			}
			partWidth = start + extra;
		}
		// The result never exceeds the node width; with no parts it stays at Integer.MIN_VALUE
		// before scaling.
		width = Math.min(contentWidth, width);
		this.width = width / 1000f;
	}

	private static void reverseParts(ContextualNode node) {
		LayoutEntity first = node.getFirstChild();
		LayoutEntity last = node.getLastChild();
		// Swaps y values from both ends inward, mirroring the parts' vertical order; the inner
		// check stops an even count once the ends meet.
		while (first != last) {
			int tempY = first.getY();
			first.setY(last.getY());
			last.setY(tempY);
			last = last.getNextSibling();
			if (first == last) {
				break;
			}
			first = first.getPreviousSibling();
		}
	}

	private float computeWidth(CompositeLayoutEntity entity, ChartPart shape) {
		if (!this.wrapEnabled) {
			return this.width;
		}
		float length = TextBoxLayout.measureWidth(entity, shape.isSpecialMode()) - shape.getSpacing();
		// A non-positive width is replaced by EPSILON and flags the next computeHeight to report
		// 0.
		this.clampRequested = length <= 0;
		return this.clampRequested ? TextBoxLayout.EPSILON : length;
	}

	private static Object packState(ChartPart shape, LayoutNode6 node, FieldRangeSync spanState, ContextualNode box, CompositeLayoutEntity entity) {
		// The array order must match checkState and the fixed indexes read by getBox (3) and
		// getKey (0).
		node.setSession(null);
		node.getChainHead().createLayoutBox(false);
		return new Object[]{shape, node, spanState, box, entity};
	}

	private static void updateParts(ContextualNode box) {
		for (LayoutEntity part = box.getFirstChild(); part != null; part = part.getPreviousSibling()) {
			int nodeType = part.getNodeType();
			if (nodeType == 32) {
				LayoutRun run = (LayoutRun)part;
				// A run is laid out again at the box width when its computed indent differs from 2
				// for included runs or from 0 otherwise.
				if (RunLayout.computeIndent(run) != (!run.isIncluded() ? 0 : 2)) {
					LayoutPositioner.layoutWithOffset(run, box.getWidth());
					RunLayout.applyAdjustment(run);
				}
			} else {
				if (part.getNodeType() != 8) {
					continue;
				}
				Paragraph para = (Paragraph)part;
				if (para.needsRefresh()) {
					// Paragraphs needing refresh get a column range from the box start gap to its
					// width less the end gap.
					int left = box.getStartGap();
					int right = box.getWidth() - box.getEndGap();
					((TextBlockNode)((LayoutBox)para.getBox()).getContainer()).setColumnWidths(left, right);
				}
				// The x position is recomputed when the box style flags differ from 2 for a
				// visible child or from 0 otherwise.
				boolean flag = ((LayoutBox)para.getBox()).getStyle().getFlags() != (para.isVisibleChild() ? 2 : 0);
				if (!flag) {
					continue;
				}
				para.setPosition(LayoutMath.computeX(para));
			}
		}
	}

	private static ContextualNode getBox(Object state) {
		return (ContextualNode)((Object[])state)[3];
	}

	private static ChartPart getKey(Object state) {
		return (ChartPart)((Object[])state)[0];
	}

	private static void checkState(Object object) {
		// Each mismatch in type, length or slot type throws the same message.
		if (!(object instanceof Object[])) {
			throw new IllegalArgumentException("Invalid object\r\nParameter name: opaque");
		}
		Object[] state = (Object[])object;
		if (state.length != 5) {
			throw new IllegalArgumentException("Invalid object\r\nParameter name: opaque");
		}
		if (!(state[0] instanceof ChartPart)) {
			throw new IllegalArgumentException("Invalid object\r\nParameter name: opaque");
		}
		if (!(state[1] instanceof LayoutNode6)) {
			throw new IllegalArgumentException("Invalid object\r\nParameter name: opaque");
		}
		if (!(state[2] instanceof FieldRangeSync)) {
			throw new IllegalArgumentException("Invalid object\r\nParameter name: opaque");
		}
		if (!(state[3] instanceof ContextualNode)) {
			throw new IllegalArgumentException("Invalid object\r\nParameter name: opaque");
		}
		if (state[4] instanceof CompositeLayoutEntity) return;
		throw new IllegalArgumentException("Invalid object\r\nParameter name: opaque");
	}

	@Override
	public final void setEnabled(boolean enabled) {
		this.wrapEnabled = enabled;
	}

	@Override
	public final Object resolve(ChartPart shape) {
		try {
			LayoutNode6 node = MapUtils.mapGetOrNull(this.elementMap, shape);
			if (node == null) {
				return null;
			}
			// The ancestor with flag 19 supplies the width that computeWidth measures.
			CompositeLayoutEntity entity = (CompositeLayoutEntity)node.getAncestorWithFlag(19);
			FieldRangeSync spanState = node.createLayoutBox(false);
			LayoutNode6 layoutRoot = node.getChainHead();
			// Without its own span state the root's is used; one already laid out is packed
			// without layout.
			if (spanState == null) {
				spanState = layoutRoot.createLayoutBox(false);
				// An already active root span state is returned packed, skipping layout and the
				// options swap.
				if (spanState.isActive()) {
					return TextBoxLayout.packState(shape, node, spanState, node.getColumnHolder(), entity);
				}
			}
			SourceData previousOptions = spanState.getDocumentTarget();
			// The document's layout options are swapped for renderContext during layout and
			// restored afterwards.
			spanState.sendEvent(this.renderContext);
			try {
				long[] sizes = null;
				// A chained box gives each box its own area from packSizes and disables wrapping
				// for this object's remaining lifetime.
				boolean multiSpan = layoutRoot.getNextSibling2() != null;
				if (multiSpan) {
					ChartPart[] chain = TextBoxLayout.collectChain(layoutRoot);
					sizes = TextBoxLayout.packSizes(chain);
					this.wrapEnabled = false;
				} else {
					// A lone box is limited by computeWidth in the low word and MAX_LENGTH in the
					// high word.
					sizes = new long[]{FloatPacker.pack(this.computeWidth(entity, shape), TextBoxLayout.MAX_LENGTH)};
				}
				spanState.applyPositions(sizes);
				// Both measurements read the freshly placed children; they run inside try so that
				// the previous options are restored even on failure.
				this.layoutTextBox(node.getColumnHolder());
				this.computeHeight(node.getColumnHolder());
			} finally {
				spanState.sendEvent(previousOptions);
			}
			return TextBoxLayout.packState(shape, node, spanState, node.getColumnHolder(), entity);
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}

	@Override
	public final void setPaint(SourceData paint) {
		this.renderContext = paint;
	}

	@Override
	public final void setAlpha(float alpha) {
		// setAlpha and setScale write the height and width that the getters return, overriding
		// values that resolve computed.
		this.height = alpha;
	}

	@Override
	public final boolean matches(ChartPart shape) {
		return this.elementMap.containsKey(shape);
	}

	@Override
	public final void setScale(float scale) {
		this.width = scale;
	}

	@Override
	public final Options createSurface(Object state, long dimensions, float depth, BorderDescriptor surfaceStyle, boolean reverse) {
		TextBoxLayout.checkState(state);
		ContextualNode node = TextBoxLayout.getBox(state);
		node.setOwner(surfaceStyle);
		ChartPart element = TextBoxLayout.getKey(state);
		int previousWidth = node.getWidth();
		// The low word of dimensions is the width and the high word the height, each converted
		// with CoordinateCodec.toUnits.
		int newWidth = CoordinateCodec.toUnits(Float.intBitsToFloat((int)dimensions));
		// Compared before setWidth, so a change in width makes kind 2 elements re-lay their parts
		// afterwards.
		boolean measuring = previousWidth != newWidth && element.getKind() == 2;
		node.setWidth(CoordinateCodec.toUnits(Float.intBitsToFloat((int)dimensions)));
		node.setHeight(CoordinateCodec.toUnits(FloatPacker.highFloat(dimensions)));
		node.setDepth(CoordinateCodec.toUnits(depth));
		if (measuring) {
			TextBoxLayout.updateParts(node);
		}
		if (reverse) {
			TextBoxLayout.reverseParts(node);
		}
		// The text box content drawn like a page: its items in a frame at its position.
		return BoxBuilder.buildPageContent(node, false);
	}

	@Override
	public final float getHeight() {
		return this.height;
	}

	@Override
	public final float getWidth() {
		return this.width;
	}

	@Override
	public final boolean isReady() {
		return this.hasPrevious;
	}

}
