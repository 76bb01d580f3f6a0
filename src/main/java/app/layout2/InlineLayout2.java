/*
 * Lays out a drop-cap node as a floating layout box. tryCreate makes one only when the node's font
 * layout has a drop cap, and the overrides answer the base box's questions about shape, size,
 * wrapping and limits. createShape builds and caches the outer shape, and for margin-relative
 * styles an inner shape, which transform, getSpan, adjustFor, computeTop and
 * computeAvailableWidthFor later read, so it must run before them. Most methods branch on fixed
 * versus flowing layout context and on whether the box sits in a container group. In a
 * vertical-text group, border width value 1, 3 or 5 selects the offset formula, and any other
 * value yields 0.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.PointPacker;
import app.core.StringUtils2;
import app.core.IntRect;

final class InlineLayout2 extends LayoutBox2 {
	/**
	 * Built once by createShape, either from the wrapper's transformed rect or from the node's
	 * size at the origin, and never replaced afterwards. Its position is the reference from which
	 * the current shape's displacement is measured.
	 */
	private Shape4 defaultOuter;
	/**
	 * Set only if the style was margin-relative when createShape first ran: either the wrapper's
	 * text body polygon or the very same object as defaultOuter.
	 */
	private Shape4 innerShape;
	
	/**
	 * Returns the lowest bottom among cached line boxes whose outer path crosses a band starting
	 * at offset across this run. It returns 0 in fixed mode, for non-root boxes, for collapsed or
	 * empty runs, and when there is no line cache; callers treat 0 as no shift.
	 */
	private int computeClearance(int offset) {
		LayoutRun run = (LayoutRun)((LayoutNode6)getSource()).getParent();
		if (run.getLayoutContext().isFixedMode() ||
				!isRoot())
			return 0;
		if (run.isCollapsed())
			return 0;
		if (LineCache.isEmptyLine(run))
			return 0;
		LineCache lineCache;
		long bounds;
		int startOffset;
		// Inside a container the group's link cache and the run's own packed position are used;
		// otherwise the section's border box and the run's computed offset are used.
		if (isInContainer()) {
			GroupLayer group = (GroupLayer)run.getParent();
			lineCache = ((GroupLayer)group).getOrCreateLinkCache(false);
			bounds = PointPacker.pack(run.getX(), run.getY());
			startOffset = group.getInnerHeight();
		} else {
			lineCache = run.getSectionAncestor().getBorderBox(false);
			bounds = LayoutEntity.computeOffsetTo(run, 1, false, false);
			startOffset = run.getParent().getX();
		}
		if (lineCache == null)
			return 0;
		// The upper word of bounds is the x; the low word is the band's bottom. Example: offset
		// 100 with low word 100 still gives a band height of 1, because of max(1, ...).
		int x = (int)(bounds >> 32);
		int width = run.getWidth();
		int leftInset = run.getMetrics().getStartSpan();
		int rightInset = run.getMetrics().getEndSpan();
		int innerX = x + leftInset;
		// Example: width 500 with insets 40 and 60 gives an inner width of 400; insets totalling
		// over 500 give 0.
		int innerWidth = Math.max(0, width - leftInset - rightInset);
		if (run.needsSpaceAfter())
			width = innerWidth = 1;
		Shape4 band = new Shape4(offset, x, Math.max(1, (int)bounds - offset), width);
		Shape4 innerBand = new Shape4(offset, innerX, Math.max(1, (int)bounds - offset), innerWidth);
		int end = 0;
		for (int i = lineCache.getFirstIndex(); i < lineCache.getLines().getCount(); i++) {
			LayoutBox2 box = lineCache.getLines().getItem(i);
			if (box.hasInnerShape()) {
				ContainerBox container = (ContainerBox)run.getContainerBox();
				// A cached box counts as the same paragraph only when it is another box of this
				// type anchored to this run's container box. Such boxes are skipped only when this
				// source is paginated.
				boolean samePara = container == findAnchorFor(box);
				if (!samePara || !((LayoutNode6)getSource()).isPaginated()) {
					Shape4 paths = box.getDefaultOuter();
					// Margin-relative boxes are tested against the inset band, all others against
					// the full-width band.
					Shape4[] intersections = RegionGeometry.intersectPaths(paths, box.getStyle().isRelativeToMargin() ? innerBand : band);
					boolean foundPaths = intersections != null && intersections.length > 0;
					boolean foundMaxFrame = !run.canSplit() ||
							paths.getRight() - startOffset <= box.getIntrinsicWidth() ||
							box.getStyle().getRelativeFrom() != 2;
					// A box raises the result only if its path intersects the band and also passes
					// the split, width or relative-from test; end stays 0 if none does.
					if (foundPaths && foundMaxFrame) {
						int bottom = paths.getBottom();
						if (bottom > end)
							end = bottom;
					}
				}
			}
		}
		return end;
	}
	
	/**
	 * Climbs while the parent is a type-16 group: each step takes the group's parent paragraph and
	 * continues from that paragraph's parent. It returns the outermost paragraph reached, or null
	 * when the node's parent is not a group.
	 */
	private static Paragraph findParentBox(LayoutEntity node) {
		LayoutEntity parent;
		Paragraph para = null;
		for (parent = node.getParent();
				parent.getNodeType() == 16;
				parent = para.getParent())
			para = (Paragraph)((GroupLayer)parent).getParent();
		return para;
	}
	
	/**
	 * Returns null for anything other than a drop-cap LayoutNode6, so callers must check the
	 * result.
	 */
	static LayoutBox2 tryCreate(LayoutEntity node) {
		LayoutNode6 item = Casts.<LayoutNode6>castOrNull(node, LayoutNode6.class);
		if (item != null &&
				item.getLayoutFont().getLayout().hasDropCap())
			return new InlineLayout2(item);
		return null;
	}
	
	private InlineLayout2(LayoutNode6 source) {
		super(source, source.getLayoutFont().getLayout(), source, source);
	}
	
	/**
	 * Only boxes of this type (25604) yield an anchor; every other box gives null.
	 */
	private static ContainerBox findAnchorFor(LayoutBox2 source) {
		if (source.getType() == 25604)
			return ((LayoutNode6)source.getSource()).getPrimaryBox();
		return null;
	}
	
	/**
	 * A run nested in groups uses the style-info reference of the outermost paragraph found;
	 * otherwise it uses its own.
	 */
	private static LayoutBox2 findFirstChild(LayoutRun source) {
		ChartItem parentBox = findParentBox(source);
		if (parentBox == null)
			return source.getStyleInfoRef();
		return parentBox.getStyleInfoRef();
	}
	
	/**
	 * Outside a container the base is the run's indent, or the upper word of the parent's offset
	 * when the run has no style reference; inside a container the base is 0. The run's y is then
	 * added in fixed mode, or its measured distance otherwise.
	 */
	private int computeStartOffset() {
		LayoutRun run = (LayoutRun)((LayoutNode6)getSource()).getParent();
		boolean floated = isInContainer();
		int expected = 0;

		if (!floated) {
			if (run.getStyleInfoRef() != null) {
				run.getStyleInfoRef();
				run.getStyleInfoRef().isInContainer();
				expected = run.getIndent();
			} else {
				expected = (int)(LayoutEntity.computeOffsetTo(run.getParent(), 1, false, false) >> 32);
			}
		}

		return expected + (getContainer().getLayoutContext().isFixedMode() ? run.getY() : TreeUtil.measureDistance(run));
	}
	
	private boolean isFlowedRun() {
		return isInContainer() && ((LayoutNode5)((GroupLayer)getContainer()).getLayoutBlock()).isVerticalText();
	}
	
	/**
	 * In flowing mode, a box in a nested group whose paragraph order is 0 is never eligible.
	 * Otherwise fixed mode needs a root box with wrap mode 2 or 3, flowing mode needs a container,
	 * wrap side 2 or wrap mode 2, and both also need isFloatAligned.
	 */
	private boolean isEligible() {
		boolean isFixed = getContainer().getLayoutContext().isFixedMode();
		if (!isFixed && isInContainer()) {
			Paragraph para = (Paragraph)((GroupLayer)getContainer()).getParent();
			ViewSettings info = ((LayoutBox)para.getContainerBox()).getStyle();
			boolean notTopLevel = para.getParent().getNodeType() == 16;
			if (notTopLevel && info.getOrder() == 0)
				return false;
		}
		return !(isFixed ?
				!isRoot() || getStyle().getWrapMode() != 2 && getStyle().getWrapMode() != 3 :
				!isInContainer() &&
						getStyle().getWrapSide() != 2 &&
						getStyle().getWrapMode() != 2) &&
				isFloatAligned();
	}

	final @Override ChartItem getOwnerBox() {
		return (LayoutRun)((LayoutNode6)getSource()).getParent();
	}
	
	protected final @Override long getBounds(TextColumnLayout layout, boolean retrieve) {
		return layout.computeWidth(3, retrieve);
	}
	
	/**
	 * Returns false when there is no group ancestor, when that group is itself nested, when its
	 * order is nonzero, or when font slots 3 and 0 both exist and are unset. Otherwise it reports
	 * whether the style depth exceeds the enclosing block's left limit minus its right limit.
	 */
	private boolean hasUnbalancedBorders() {
		getContainer().getLayoutContext();
		GroupLayer groups = Casts.<GroupLayer>castOrNull(getOwnerBox().getAncestorWithFlag(16), GroupLayer.class);
		if (groups == null)
			return false;
		if (groups.getParent().getAncestorWithFlag(16) != null)
			return false;
		if (((LayoutBox)((LayoutNode5)groups.getLayoutBlock()).getLayoutBox()).getStyle().getOrder() != 0)
			return false;
		TextProperties2 props = ((TextProperties2)((LayoutNode5)groups.getLayoutBlock()).getTextProps());
		if (props.getFontSettings().getSlot(3) != null &&
				!props.getFontSettings().getSlot(3).isSet() &&
				props.getFontSettings().getSlot(0) != null &&
				!props.getFontSettings().getSlot(0).isSet())
			return false;
		int depth = ((LayoutBox)((LayoutNode5)groups.getLayoutBlock()).getLayoutBox()).getStyle().getDepth();
		BlockBox block = Casts.<BlockBox>castOrNull(groups.getAncestorWithFlag(1), BlockBox.class);
		return depth > block.computeLeftLimit(false) - block.computeRightLimit(false);
	}
	
	/**
	 * Wrap mode 0 decides by align mode and the block's level parity: 3 is never inline, 4 only on
	 * odd levels, 5 only on even levels, and any other align mode always. Wrap mode 4 is inline;
	 * every other wrap mode is not.
	 */
	final @Override boolean isInline() {
		switch (getStyle().getWrapMode()) {
			case 0:
				BlockBox block = (BlockBox)getStart().getAncestorWithFlag(1);
				boolean isOddLevel = block.isOddLevel();
				switch (getStyle().getAlignMode()) {
					case 3:
						return false;
					case 4:
						return isOddLevel;
					case 5:
						return !isOddLevel;
					default:
						return true;
				}
			case 4:
				return true;
		}
		return false;
	}
	
	/**
	 * Mirrors isInline: under wrap mode 0, align 2 and 3 are true, 4 on even levels and 5 on odd
	 * levels. Wrap mode 5 is true, 6 on even levels, 7 on odd levels, and all others false. The
	 * block lookup runs before the switch for every mode.
	 */
	final @Override boolean isReplaced() {
		LayoutEntity position = getStart();
		BlockBox block = (BlockBox)position.getAncestorWithFlag(1);
		boolean isOddLevel = block.isOddLevel();
		switch (getStyle().getWrapMode()) {
			case 0:
				switch (getStyle().getAlignMode()) {
					case 2:
					case 3:
						return true;
					case 4:
						return !isOddLevel;
					case 5:
						return isOddLevel;
					default:
						return false;
				}
			case 5:
				return true;
			case 6:
				return !isOddLevel;
			case 7:
				return isOddLevel;
			default:
				return false;
		}
	}
	
	/**
	 * Example: with no wrapper and a 200 by 100 node, the cached outer is (0, 0, 200, 100). Each
	 * call returns a translated copy passed through adjustShape, and the inner shape is decided on
	 * the first call only.
	 */
	protected final @Override Shape4 createShape() {
		if (this.defaultOuter == null) {
			ShapeWrapper wrapper = ShapeRenderer8.createLayout((LayoutNode6)getSource());
			IntRect r = wrapper != null ? CoordinateCodec.decode(wrapper.getShape().getTransformedRect()) :
					new IntRect(0, 0, ((LayoutNode6)getSource()).getWidth(), ((LayoutNode6)getSource()).getHeight());
			this.defaultOuter = new Shape4(r);
			if (getStyle().isRelativeToMargin()) {
				if (wrapper != null && wrapper.getTextBody() != null) {
					Polygon polygon = wrapper.getTextBody();
					polygon.reverse(true);
					this.innerShape = new Shape4(polygon);
				} else
					this.innerShape = this.defaultOuter;
			}
		}
		int x = computeVertical(this.defaultOuter.getWidth(), this.defaultOuter.getX());
		int y = alignVertical(this.defaultOuter.getHeight(), this.defaultOuter.getY());
		Shape4 shape = this.defaultOuter.translate(x, y);
		return adjustShape(shape);
	}
	
	/**
	 * Available space minus the low word of the container's computed offset.
	 */
	private int computeEndOffset() {
		isInContainer();
		return computeAvailableSpace() - (int)LayoutEntity.computeOffsetTo(getContainer(), 1, false, false);
	}
	
	/**
	 * Nonzero only for a type-16 group: its span width minus either the first line's border box
	 * (position type 1) or the parent paragraph's border box.
	 */
	private int computeLeadingOffset() {
		if (getContainer().getNodeType() != 16)
			return 0;
		GroupLayer group = (GroupLayer)getContainer();
		group.getWidth();
		int width = LayoutMath3.getSpanWidth(group);
		Paragraph firstLine = LayoutPass2.findFirstLine(group);
		return width - (((LayoutNode5)group.getLayoutBlock()).getPositionType() == 1 ? firstLine.getBorderBox() :
			((Paragraph)group.getParent()).getBorderBox());
	}
	
	/**
	 * Halves the trailing and leading spaces and compares each margin with one half. Example:
	 * trailing 40, leading 20, left margin 10, right margin 30 give dx -10 and dy 20; the signs
	 * differ, so extra is 10 and the result equals the group height.
	 */
	private int computeCenterOffset() {
		isInContainer();
		GroupLayer group = (GroupLayer)getContainer();
		LayoutNode5 info = (LayoutNode5)group.getLayoutBlock();
		int outerY = info.getTrailingSpace() / 2;
		int innerY = info.getLeadingSpace() / 2;
		int leftMargin = ((TextProperties2)info.getTextProps()).getLeftMargin();
		int rightMargin = ((TextProperties2)info.getTextProps()).getRightMargin();
		int dx = leftMargin - outerY;
		int dy = rightMargin - innerY;
		int extra = dx * dy < 0 ? Math.min(Math.abs(dx), Math.abs(dy)) : 0;
		return group.getHeight() - innerY + extra;
	}
	
	/**
	 * Example: trailing 40 and leading 20 give halfTrailing 20 and spacing 30; margins 30 and 10
	 * sum to 40, so slack is height minus 40 and the result is height minus 20.
	 */
	private int computeFrameBottom() {
		isInContainer();
		GroupLayer group = (GroupLayer)((LayoutRun)((LayoutNode6)getSource()).getParent()).getParent();
		LayoutNode5 info = (LayoutNode5)group.getLayoutBlock();
		int halfTrailing = info.getTrailingSpace() / 2;
		int spacing = info.getLeadingSpace() / 2 + halfTrailing;
		int rightMargin = ((TextProperties2)info.getTextProps()).getRightMargin();
		int leftMargin = ((TextProperties2)info.getTextProps()).getLeftMargin();
		int slack = group.getHeight() - Math.max(rightMargin + leftMargin, spacing);
		return Math.max(halfTrailing, leftMargin) + slack;
	}
	
	private String reportUnsupportedOrientation() {
		TextProperties2 props = (TextProperties2)((LayoutNode5)((GroupLayer)getContainer()).getLayoutBlock()).getTextProps();
		return StringUtils2.format("{0} text orientation not handled",
									((TextProperties2)props).getBorderWidth());
	}
	
	/**
	 * Horizontal text: x is the larger of half the inset and the left margin for right-to-left
	 * text, otherwise the group's inner height, and y is the frame bottom. Vertical text: x comes
	 * from the border-width formula and y equals x, giving a zero-length interval.
	 */
	private Interval computeRubyBounds() {
		isInContainer();
		GroupLayer group = (GroupLayer)((LayoutRun)((LayoutNode6)getSource()).getParent()).getParent();
		int x = 0;
		int y = 0;
		if (!((LayoutNode5)group.getLayoutBlock()).isVerticalText()) {
			int sum = LayoutMath3.getInsetSize((LayoutNode5)group.getLayoutBlock(), 2);
			int startY = sum / 2;
			int startX = ((TextProperties2)((LayoutNode5)group.getLayoutBlock()).getTextProps()).getLeftMargin();
			if (((LayoutNode5)group.getLayoutBlock()).isRightToLeft()) {
				x = Math.max(startY,
									startX);
			} else
				x = group.getInnerHeight();
			y = computeFrameBottom();
			int clearance = computeClearance(x);
			if (clearance != 0) {
				// Moves the interval to start at the clearance while keeping its length; example:
				// x 100, y 300 and clearance 150 give 150 to 350.
				y = y - x + clearance;
				x = clearance;
			}
		} else {
			LayoutRun first = ((ContainerBox)((LayoutRun)((LayoutNode6)getSource()).getParent()).getContainerBox()).getLastChildBlock();
			((LayoutRun)((LayoutNode6)getSource()).getParent()).getSectionAncestor();
			first.getSectionAncestor();
			int offset = TreeUtil.measureDistance(first) - group.getLeadingOffset();
			x = ((TextProperties2)((LayoutNode5)group.getLayoutBlock()).getTextProps()).getBorderWidth();
			if (x != 1) {
				if (x != 3) {
					if (x != 5) {
						x = 0;
						reportUnsupportedOrientation();
					} else {
						x = group.getTrailingOffset() - offset;
					}
				} else {
					x = group.getInnerHeight() + offset;
				}
			} else {
				x = group.getTrailingOffset() - offset;
			}
			y = x;
		}
		return new Interval(x, y);
	}
	
	/**
	 * Container boxes use computeRubyBounds. Otherwise the base interval is moved to a first
	 * child's inner shape x, keeping its length; for a type-21595 child the group's inner height
	 * is also added.
	 */
	protected final @Override Interval computeSize() {
		if (isInContainer())
			return computeRubyBounds();
		Interval result = super.computeSize();
		int x = result.getLower();
		int y = result.getEnd();
		LayoutRun run = (LayoutRun)((LayoutNode6)getSource()).getParent();
		LayoutBox2 child = findFirstChild(run);
		if (child != null) {
			int height = child.getInnerShapeNoCreate().getX();
			if (child.getType() == 21595)
				height += ((GroupLayer)((Paragraph)child.getStart()).getInfo()).getInnerHeight();
			y += height - x;
			x = height;
		} else {
			LayoutEntity parent = run.getParent();
			if (parent.getNodeType() != 16) {
				int clearance = computeClearance(result.getLower());
				if (clearance != 0) {
					y = y - x + clearance;
					x = clearance;
				}
				// Only in flowing mode: anchor mode 1 adds the content width to the start alone,
				// and anchor mode 3 subtracts the margin width from the end alone, so the length
				// changes.
				if (!run.getLayoutContext().isFixedMode()) {
					switch (getStyle().getAnchorMode()) {
						case 1:
							ContainerBox container = (ContainerBox)run.getContainerBox();
							x += container.computeContentWidth();
							break;
						case 3:
							ContainerBox marginContainer = (ContainerBox)run.getContainerBox();
							y -= marginContainer.computeMarginWidth();
							break;
					}
				}
			} else if (isFlowed()) {
				// A flowed run directly in a group spans from the group's offset plus its left
				// margin over the group height, less the right margin.
				GroupLayer group = (GroupLayer)parent;
				int offsetX = (int)LayoutEntity.computeOffsetTo(group, 1, false, false);
				int marginLeft = ((TextProperties2)((LayoutNode5)group.getLayoutBlock()).getTextProps()).getLeftMargin();
				x = offsetX + marginLeft;
				int groupHeight = group.getHeight();
				int marginRight = ((TextProperties2)((LayoutNode5)group.getLayoutBlock()).getTextProps()).getRightMargin();
				y = x + groupHeight - marginRight;
			}
		}
		return new Interval(x, y);
	}
	
	/**
	 * Wrap types 4 and 5 (tight, through) use a fixed 9.0; the others use 19.2 when italic and 18.3 otherwise,
	 * all converted by toTwips.
	 */
	final int getIntrinsicWidth() {
		// The value switched on is the layout's drop-cap setting, not the style's wrap mode.
		switch (((LayoutNode6)getSource()).getLayoutFont().getLayout().getDropCap()) {
			case 4:
			case 5:
				return CoordinateCodec.toTwips(9.0);
			default:
				double width = ((LayoutNode6)getSource()).getDocument().isItalic() ? 19.2 : 18.3;
				return CoordinateCodec.toTwips(width);
		}
	}
	
	/**
	 * For margin-relative styles, the inner shape is moved by the offset the given shape has from
	 * defaultOuter; example: shape at (150, 80) and outer at (100, 50) move it by (50, 30).
	 */
	protected final @Override Shape4 transform(Shape4 shape) {
		Shape4 result;
		if (getStyle().isRelativeToMargin())
			result = this.innerShape.translate(shape.getX() - this.defaultOuter.getX(),
											shape.getY() - this.defaultOuter.getY());
		else
			result = shape;
		shape = result.crop(getStyle().getRelativeFrom(), 4);
		// In flowing mode an empty margin-relative crop is returned as is, without padding.
		if (getStyle().isRelativeToMargin() && 
				(shape.getHeight() <= 0 || shape.getWidth() <= 0) &&
				!getContainer().getLayoutContext().isFixedMode())
			return shape;
		int top = getStyle().getPaddingTop();
		int bottom = getStyle().getPaddingBottom();
		// Flowing margin-relative shapes keep only their left and right padding.
		if (!getContainer().getLayoutContext().isFixedMode() &&
				getStyle().isRelativeToMargin())
			bottom = top = 0;
		shape = shape.expand(getStyle().getPaddingLeft(),
								top,
								getStyle().getPaddingRight(),
								bottom);
		return shape;
	}
	
	final @Override boolean isLastOf() {
		return true;
	}
	
	final @Override NodeOrder newBoxShape(CompositeLayoutEntity container) {
		return new ShapeSkipFilter(container, (LayoutNode6)getSource());
	}
	
	/**
	 * Never relative in fixed mode, whatever the base class says.
	 */
	final @Override boolean isRelative() {
		return super.isRelative() && !getContainer().getLayoutContext().isFixedMode();
	}
	
	/**
	 * findAnchorFor and computeClearance compare against this value to recognise boxes of this
	 * class.
	 */
	final @Override int getType() {
		return 25604;
	}
	
	protected final @Override boolean isFloatable() {
		return isEligible();
	}
	
	/**
	 * Integer.MIN_VALUE marks a box that cannot float; container boxes add nothing, and fixed mode
	 * uses the block's right limit.
	 */
	protected final @Override int getExtra() {
		if (!isFloatable())
			return Integer.MIN_VALUE;
		if (isInContainer())
			return 0;
		if (getContainer().getLayoutContext().isFixedMode())
			return getBlock().computeRightLimit(false);
		return super.getExtra();
	}
	
	/**
	 * Inside a container, root boxes measure the indent with selector 1, while other boxes use
	 * selector 1024 plus the hanging character indent; the block's left limit minus that indent is
	 * the width.
	 */
	protected final @Override int getAvailableWidth() {
		if (!isFloatable())
			return 1073741823;
		int availableSpace;
		if (isInContainer()) {
			LayoutEntity parent = (LayoutRun)((LayoutNode6)getSource()).getParent();
			int leftIndent;
			if (isRoot()) {
				leftIndent = (int)(LayoutEntity.computeOffsetTo(parent.getParent(),
						1, false, false) >> 32);
			}
			else {
				int indent = getBlock().getColumnLayout().getParagraphProperties().getHangingCharIndent();
				leftIndent = (int)(LayoutEntity.computeOffsetTo(parent.getParent(),
						1024, false,
						false) >> 32) + indent;
			}
			availableSpace = getBlock().computeLeftLimit(false) - leftIndent;
		} else if (getContainer().getLayoutContext().isFixedMode())
			availableSpace = getBlock().computeLeftLimit(false);
		else
			availableSpace = super.getAvailableWidth();
		return availableSpace;
	}

	final @Override int getZIndex() {
		return 0;
	}
	
	/**
	 * Same flowing-mode condition as isEligible, applied without the fixed-mode and nested-group
	 * rules.
	 */
	protected final @Override boolean isForcing() {
		return (isInContainer() ||
				getStyle().getWrapSide() == 2 ||
				getStyle().getWrapMode() == 2) &&
				isFloatAligned();
	}
	
	final @Override void resolve() {}
	
	final @Override int getSplit() {
		return 0;
	}
	
	final @Override Shape4 getDefaultShape() {
		return getInnerShapeNoCreate();
	}
	
	/**
	 * An anchored box outside a container gets a zero-length interval at the top of the run's
	 * style-info inner shape.
	 */
	protected final @Override Interval getPositionOffset() {
		if (!isInContainer() && isAnchored()) {
			int top = ((LayoutRun)((LayoutNode6)getSource()).getParent()).getStyleInfoRef().getInnerShapeNoCreate().getY();
			return new Interval(top, top);
		}
		return super.getPositionOffset();
	}

	protected final @Override int getNaturalHeight() {
		if (!isInContainer()) {
			getStart().getAncestorWithFlag(16);
		}
		// Moves forward to the last following run that shares this run's parent.
		LayoutEntity item = ((LayoutNode6)getSource()).getParent();
		while (((LayoutRun)item).getNextNode() != null &&
				((LayoutRun)item).getNextNode().getParent() == ((LayoutRun)item).getParent())
			item = ((LayoutRun)item).getNextNode();
		LayoutRun run = (LayoutRun)item;
		int localOffset = 0;
		// A flowed run takes its offset from the border-width formula, where value 3 uses
		// computeLeadingOffset. A non-flowed run uses the measured distance.
		if (!isFlowedRun()) {
			localOffset = TreeUtil.measureDistance(run);
		} else {
			GroupLayer group = (GroupLayer)getContainer();
			int borderWidth = ((TextProperties2)((LayoutNode5)group.getLayoutBlock()).getTextProps()).getBorderWidth();
			if (borderWidth != 1) {
				if (borderWidth != 3) {
					if (borderWidth != 5) {
						localOffset = 0;
						reportUnsupportedOrientation();
					} else
						localOffset = group.getLeadingOffset();
				} else
					localOffset = computeLeadingOffset();
			} else
				localOffset = group.getLeadingOffset();
		}
		// Matchable runs add their indent; otherwise, outside a container, the upper word of the
		// parent's top is added.
		if (TreeUtil.isMatchable(run))
			localOffset += run.getIndent();
		else {
			int y = !isInContainer() ? (int)(run.getParent().getTop() >> 32) : 0;
			localOffset += y;
		}
		return localOffset;
	}

	/**
	 * Changes start only for a float-aligned box in a container. It then goes through
	 * clampToRange, with minimum plus the outer x as one bound and computeCenterOffset as the
	 * other.
	 */
	protected final @Override int adjustFor(int start, int minimum) {
		isInContainer();
		if (isInContainer() &&
				isFloatAligned()) {
			int baseline = computeCenterOffset();
			start = clampToRange(start, minimum + this.defaultOuter.getX(), baseline);
		}
		return start;
	}
	
	/**
	 * Example: trailing 40 and accumulated 15 give 20 + 15 = 35, so a start of 30 becomes 35; a
	 * negative accumulated adds nothing. The container is cast to GroupLayer in every case.
	 */
	protected final @Override int adjustAligned(int start, int accumulated) {
		if (isInContainer())
			isFloatAligned();
		GroupLayer group = (GroupLayer)getContainer();
		LayoutNode5 info = (LayoutNode5)group.getLayoutBlock();
		return Math.max(start, info.getTrailingSpace() / 2 - Math.min(0, -accumulated));
	}
	
	/**
	 * Fixed mode and unbalanced borders leave start unchanged; otherwise the bounds passed are
	 * additionalHeight and the available width.
	 */
	protected final @Override int zeroOffset(int start, int additionalHeight) {
		isInContainer();
		if (getContainer().getLayoutContext().isFixedMode())
			return start;
		if (hasUnbalancedBorders())
			return start;
		return clampToRange(start, additionalHeight, getAvailableWidth());
	}
	
	protected final @Override int atLeast(int max, int start) {
		return isFloatable() ? super.atLeast(max, start) : max;
	}
	
	/**
	 * In flowing mode, a margin-relative span is the inner shape moved by the displacement of the
	 * current shape from defaultOuter, with the inner shape's size unchanged.
	 */
	final @Override IntRect getSpan() {
		if (!getContainer().getLayoutContext().isFixedMode() && getStyle().isRelativeToMargin()) {
			Shape4 dynamicShape = getInnerShapeNoCreate();
			int deltaX = dynamicShape.getX() - this.defaultOuter.getX();
			int deltaY = dynamicShape.getY() - this.defaultOuter.getY();
			return new IntRect(this.innerShape.getX() + deltaX,
									this.innerShape.getY() + deltaY,
									this.innerShape.getWidth(),
									this.innerShape.getHeight());
		}
		return super.getSpan();
	}
	
	/**
	 * Only wrap side 3 on a run that cannot split subtracts anything, and only in an italic
	 * document. An inline-like sibling opens collection and stops it once a width has been
	 * gathered. Each visible, non-standard-flow sibling must be an empty inline node after that
	 * point and adds its width.
	 */
	final int computeAvailableSpace() {
		if (getStyle().getWrapSide() != 3)
			return (int)LayoutEntity.computeOffsetTo((LayoutNode6)getSource(), 1, false, false);
		if (((LayoutRun)((LayoutNode6)getSource()).getParent()).canSplit())
			return (int)LayoutEntity.computeOffsetTo((LayoutNode6)getSource(), 1, false, false);
		int end = 0;
		if (((LayoutNode6)getSource()).getDocument().isItalic()) {
			Span sibling = (Span)((LayoutNode6)getSource()).getNextSibling();
			boolean started = false;
			for (; sibling != null; sibling = (Span)sibling.getNextSibling())
				if (sibling.isInlineLike()) {
					if (end > 0)
						break;
					started = true;
				} else if (sibling.isNotStandardFlow() &&
						!sibling.isHidden() &&
						sibling.getFontAlign() != 5121) {
					LayoutNode6 item = Casts.<LayoutNode6>castOrNull(sibling, LayoutNode6.class);
					if (item == null ||
							!item.isInlineEmpty() ||
							!started)
						break;
					end = end + sibling.getWidth();
				}
			// If no width was gathered, it falls back to the stopping sibling's offset for its
			// last child, or 0 when the walk ran past the last sibling.
			if (end <= 0)
				end = sibling != null ? sibling.getStartWithOffset(sibling.getChildCount() - 1) : 0;
		}
		return (int)LayoutEntity.computeOffsetTo((LayoutNode6)getSource(), 1, false, false) - end;
	}
	
	/**
	 * Horizontal groups use computeEndOffset. Vertical ones use the start offset less the group's
	 * leading offset: border width 1 or 5 counts back from the trailing offset and the outer
	 * bottom, 3 counts forward from the inner height.
	 */
	final int computeTop() {
		isInContainer();
		GroupLayer group = (GroupLayer)getContainer();
		if (!((LayoutNode5)group.getLayoutBlock()).isVerticalText())
			return computeEndOffset();
		int start = computeStartOffset() - group.getLeadingOffset();
		switch (((TextProperties2)((LayoutNode5)group.getLayoutBlock()).getTextProps()).getBorderWidth()) {
			case 1:
			case 5:
				return group.getTrailingOffset() - start - this.defaultOuter.getBottom();
			case 3:
				return group.getInnerHeight() + start;
			default:
				reportUnsupportedOrientation();
				return 0;
		}
	}
	
	/**
	 * Non-flowed runs use computeStartOffset. Flowed runs use a baseline of end offset minus inner
	 * height, added to the leading offset for 1 and 5, or subtracted with the outer height for 3.
	 */
	final int computeAvailableWidthFor() {
		if (!isFlowedRun())
			return computeStartOffset();
		GroupLayer group = (GroupLayer)getContainer();
		int baseline = computeEndOffset() - group.getInnerHeight();
		switch (((TextProperties2)((LayoutNode5)group.getLayoutBlock()).getTextProps()).getBorderWidth()) {
			case 1:
			case 5:
				return group.getLeadingOffset() + baseline;
			case 3:
				return computeLeadingOffset() - baseline - this.defaultOuter.getHeight();
			default:
				reportUnsupportedOrientation();
				return 0;
		}
	}
}
