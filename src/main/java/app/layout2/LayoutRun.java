package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.Document;
import app.core.Lists;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A run of spans on one line. getNodeType reports 32, which is how sibling walks in this class
 * recognise another LayoutRun. The int fields that start at Integer.MIN_VALUE use it to mean "not
 * set".
 */
class LayoutRun extends ChartItem {

	private NodeHolder decoration;
	private Span startRun;
	private Span endRun;
	private boolean keepTogether;
	/**
	 * getWrapHeight returns this value unchanged, so it reports Integer.MIN_VALUE until
	 * setTabWidth is called.
	 */
	private int tabWidth = Integer.MIN_VALUE;
	/**
	 * While this is still Integer.MIN_VALUE, getCachedIndex marks the container's layout cache
	 * dirty but still returns the sentinel.
	 */
	private int cachedIndex = Integer.MIN_VALUE;

	private boolean collapsed;
	private boolean relayoutNeeded;
	private int outlineLevel;
	/**
	 * When this is Integer.MIN_VALUE, getEffectiveOffset falls back to getY().
	 */
	private int overrideOffset = Integer.MIN_VALUE;
	private LineAlignmentState metrics;
	private boolean wrapped;
	private SpacingCalculator lineCache;

	private int pendingFlag = 0;

	private int innerOffset;

	private boolean lastOnLine;

	LayoutRun() {
	}

	/**
	 * Matches the exact class only, so subclasses of cls do not count. The walk starts at the
	 * first child and follows getPreviousSibling.
	 */
	static boolean hasRunOfClass(LayoutRun run, Class cls) {
		Span current = (Span) run.getFirstChild();
		while (current != null) {
			if (cls == current.getClass()) {
				return true;
			}
			current = (Span) current.getPreviousSibling();
		}
		return false;
	}

	/**
	 * Scans from `from` up to, but not including, `to`. A null `to` scans to the end. Spans of the
	 * private-use class never count as visible.
	 */
	private static boolean hasVisibleContentBetween(Span from, Span to) {
		Span cur = from;
		while (cur != to && cur != null) {
			if ((cur.isRightToLeftRun() || cur.isSpecialDisplay()) && !CharClassifier2.isPrivateUseClass(cur.getTagCode())) {
				return true;
			}
			cur = (Span) cur.getPreviousSibling();
		}
		return false;
	}

	/**
	 * The first search passes true, which steps with getNextCell. Only if that finds nothing does
	 * it retry with getPreviousCell. The flag then picks the start or end layout, or the last or
	 * first box, of whatever was found. Returns null when neither direction finds a cell.
	 */
	static LayoutRun findLayoutRun(TextBlockNode owner) {
		boolean goingBackward = true;
        CellIterable tc = findAdjacentLayout(owner, goingBackward);

		if (tc == null) {
			goingBackward = false;
            tc = findAdjacentLayout(owner, goingBackward);
			if (tc == null) {
				return null;
			}
		}

        LayoutRun endpoint;

        if (tc.getKind() != 4) {
            endpoint = (LayoutRun) (goingBackward ? tc.getFirstChild() : tc.getLastChild());
		} else {
            Object lastBox = goingBackward ? ((TextBlockNode) tc).getLast() : ((TextBlockNode) tc).getFirst();
            NodeWalker h = ((LayoutNode5) ((LayoutBox) lastBox).getFirst())
					.getFirstContainer();
			endpoint = resolveMergedRun(h.findBoundaryNode(false));
		}

        return endpoint;
	}

	/**
	 * True only when all of these hold: the first qualifying span is a LayoutNode6 with empty
	 * inline content, nothing before it is visible other than private-use spans, and the run holds
	 * no FieldNode span.
	 */
	static boolean needsSpacerBefore(LayoutRun layoutRun) {
        LayoutNode6 symbol = Casts.castTo(layoutRun.findRunOfType(true, true), LayoutNode6.class);
		if (symbol == null) {
			return false;
		}
		if (!symbol.isInlineEmpty()) {
			return false;
		}

		Span prev = (Span) symbol.getPreviousNode();
		if (prev != null) {
			prev = NodeCursor.seekBackward(prev, (Span) layoutRun.getLastChild());
		}
		boolean noVisiblePrev = (prev == null) || CharClassifier2.isPrivateUseClass(prev.getTagCode());

		if (!noVisiblePrev) {
			return false;
		}
		boolean hasField = hasRunOfClass(layoutRun, FieldNode.class);
		if (hasField) {
			return false;
		}
		return true;
	}

	/**
	 * A null run gives null. A run not inside a LayoutNode5 is returned as is, and so is one whose
	 * LayoutBox is unlocked. Otherwise it looks at cf.copyShallow(). If that box is unlocked, the
	 * last run of its leading body is used. If it is locked, the result is null. If there is no
	 * such box, the search moves on through the container.
	 */
	static LayoutRun resolveMergedRun(LayoutRun run) {
		if (run == null) {
			return null;
		}

		LayoutNode5 embed = Casts.castTo(run.getParent().getContainer(),
				LayoutNode5.class);
		if (embed == null) {
			return run;
		}
		LayoutBox cf = (LayoutBox) embed.getContainer();

		if (PartScanner.isUnlocked(cf)) {
			embed.isHidden();
			return run;
		}
		embed.isHidden();
		LayoutBox nextBox = (LayoutBox) cf.getNext();
		if (nextBox != null) {
			if (PartScanner.isUnlocked(nextBox)) {
				LayoutNode5 leading = (LayoutNode5) nextBox
						.getFirst();
				LayoutRun lastRun = (LayoutRun) leading.getFirstContainer()
						.getLastChild();
				return lastRun;
			}
			return null;
		}
        return findLayoutRun((TextBlockNode) cf.getContainer());
	}

	/**
	 * Only spans that are neither private-use class nor table cells take part. A non-inline span
	 * resets totalWidth, so only the inline spans after the last non-inline one in walk order are
	 * subtracted. Example: minX 0, maxRight 80, trailing inline widths 10 and 20 give 80 - 30 - 0
	 * = 50. If no span takes part, the last child's width is returned.
	 */
	static int computeLineAdvance(LayoutRun layoutRun) {
		Span current = (Span) layoutRun.getFirstChild();
		int minX = Integer.MAX_VALUE;
		int maxRight = Integer.MIN_VALUE;
		int totalWidth = 0;

		while (current != null) {
			if (!CharClassifier2.isPrivateUseClass(current.getTagCode())
					&& !current.isBlockTag()) {
				if (current.isInlineLike()) {
					totalWidth += current.getWidth();
				} else {
					totalWidth = 0;
				}
				minX = Math.min(minX, current.getX());
				maxRight = Math.max(maxRight, current.getRight());
			}
			current = (Span) current.getPreviousSibling();
		}

		if (minX == Integer.MAX_VALUE) {
			return ((Span) layoutRun.getLastChild()).getWidth();
		}
		return maxRight - totalWidth - minX;
	}

	/**
	 * Acts on the previous sibling, not on the node passed in, so a previous sibling must exist.
	 */
	static void detachRun(LayoutEntity layoutRun) {
		layoutRun.getParent();
		layoutRun.isFirstChild();

		LayoutEntity previous = layoutRun.getPreviousSibling();
		previous.moveInto(null);
	}

    /**
     * Always steps at least once. It keeps stepping past ContainerBox cells whose children are
     * collapsible, and stops at the first other cell or at a null.
     */
    private static CellIterable findAdjacentLayout(CellIterable source, boolean forward) {
		ContainerBox child;
		do {
			if (forward) {
                source = source.getNextCell();
			} else {
                source = source.getPrevious();
			}
            child = Casts.castTo(source, ContainerBox.class);
		} while ((child != null) && child.childrenCollapsible());
        return source;
	}

	/**
	 * False when there is no parent. Otherwise true when the parent's findPrevSibling(this) is not
	 * this run's next sibling.
	 */
	private boolean hasDifferentOwner() {
		NodeWalker parent = (NodeWalker) getParent();
		boolean ownerMismatch = (parent != null)
				&& (parent.findPrevSibling(this) != getNextSibling());
		return ownerMismatch;
	}

	/**
	 * Both runs must be active, share a parent, and sit at the same y once innerOffset is added.
	 * Which edges count as overlap depends on the text direction.
	 */
	private boolean isMergeableWithNext() {
		if (!super.isActive()) {
			return false;
		}
		if (Casts.tryCast(getNextNode(), LayoutRun.class) == null
				|| !getNextNode().isActive()) {
			return false;
		}
		int topY = getY() + innerOffset;
		int bottomY = ((LayoutRun) getNextNode()).getY()
				+ ((LayoutRun) getNextNode()).innerOffset;

		boolean sameParent = getParent() == getNextNode().getParent();
		boolean sameY = topY == bottomY;
		if (!sameParent || !sameY) {
			return false;
		}
		boolean overlap;
		if (isRightToLeft()) {
			overlap = getNextNode().getX() < getRight();
		} else {
			overlap = getNextNode().getRight() > getX();
		}
        return !overlap;
	}

	/**
	 * Follows getNextSibling for as long as the sibling is another LayoutRun (type 32) in the same
	 * container as this run.
	 */
	private LayoutRun findFirstInChain() {
		LayoutRun run = this;
		for (;;) {
			LayoutEntity next = run.getNextSibling();
			if (next == null || next.getNodeType() != 32) {
				return run;
			}
            LayoutRun nextRun = (LayoutRun) next;
            if (nextRun.getContainer() != getContainer()) {
				return run;
			}
			run = nextRun;
		}
	}

	private ParagraphProperties4 findSpacingNode() {
		BlockNode2 layoutH = (BlockNode2) getAncestorWithFlag(2);
		if (layoutH == null) {
			return null;
		}
		TextColumnLayout seq = (TextColumnLayout) layoutH
				.getContainer();
		ParagraphProperties4 props = (ParagraphProperties4) seq
				.getStyle();
		return props;
	}

	private boolean isBareSymbolBox() {
		if (isEmpty()) {
			return false;
		}
		if (getFirstChild() != getLastChild()) {
			return false;
		}
		LayoutEntity first = getFirstChild();
		return first instanceof BreakElement2;
	}

	/**
	 * Where a special-lead line starts: the offset of its last failed placement attempt, or its
	 * own y while none was saved.
	 */
	final int getStartValue() {
		return getEffectiveOffset();
	}

	private int getEffectiveOffset() {
		int index = this.overrideOffset;
		if (index != Integer.MIN_VALUE) {
			return index;
		}
		return getY();
	}

	final void setInnerOffset(int innerOffset) {
		this.innerOffset = innerOffset;
	}

	/**
	 * Example: the head has override offset 100 and y 40, and this run has y 70, giving 100 + 30 =
	 * 130.
	 */
	final int computeLineIndex() {
		LayoutRun head = findFirstInChain();
		return head.getEffectiveOffset() + (getY() - head.getY());
	}

	final void setCachedIndex(int cachedIndex) {
		this.cachedIndex = cachedIndex;
	}

	final void setMetrics(LineAlignmentState metrics) {
		this.metrics = metrics;
	}

	@Override
	final boolean isActive() {
		return super.isActive();
	}

	/**
	 * Walks back from the last span with getPreviousNode and skips spans whose tag is 0. When
	 * skipEmptyTables is set, table cells are skipped too. Returns null on leaving this container,
	 * or this run when checkParent is set.
	 */
	final Span findRunOfType(boolean skipEmptyTables, boolean checkParent) {
		Span current = (Span) getLastChild();
		while (true) {
			if ((current == null) || (current.getContainer() != getContainer())) {
				return null;
			}
			if (checkParent && (current.getParent() != this)) {
				return null;
			}
			if ((current.getTagCode() != 0)
					&& (!skipEmptyTables || !current.isBlockTag())) {
				break;
			}
			current = (Span) current.getPreviousNode();
		}
		return current;
	}

	/**
	 * A computed value is stored through setAps, so later calls return it directly. For the tag
	 * pair checked below, nothing is computed and the null from super is returned, so the check
	 * runs again on every call.
	 */
	@Override
	final Document getAps() {
		if (super.getAps() != null) {
			return super.getAps();
		}

		boolean skipEmptyTables = true;
		Span lastRun = findRunOfType(skipEmptyTables, skipEmptyTables);
        if (lastRun != null && 21577 == lastRun.getTagCode()
				&& (Span) ((Span) getFirstChild()).getNextNode() != null
				&& ((LayoutRun) ((Span) (((Span) getFirstChild())
						.getNextNode())).getParent()).findTrailingRun() != null
                && 21595 == ((LayoutRun) ((Span) (((Span) getFirstChild())
						.getNextNode())).getParent()).findTrailingRun()
						.getTagCode()) {
			return super.getAps();
		}

		// Save format 45 is fixed-layout HTML.
		boolean fontHelper = getRoot().getDocumentTarget().getOptions().getSaveFormat() == 45;

		ConverterVisitor visitor = new ConverterVisitor(this,
				fontHelper);
		// The line goes to the visitor as one group at the origin.
		DetailEvent line = new ObjectLayout(getRoot().getDocumentNode(), this);
		line.setPosition(0L);
		line.emitStart(visitor, null);
		line.emitEnd(visitor, null);
		Document drawn = visitor.getResult();
		// The line is drawn at the origin; its drawing is moved to the line's place in its parent.
		if (drawn instanceof app.core.Options && getX() != Integer.MIN_VALUE && getY() != Integer.MIN_VALUE) {
			BoxBuilder.setOrigin((app.core.Options) drawn, getX(), getY());
		}
		super.setAps(drawn);

		return super.getAps();
	}

	/**
	 * Right-to-left runs always report visible content.
	 */
	final boolean hasVisibleContentUpTo(Span span) {
		if (this.isRightToLeft()) {
			return true;
		}
		return hasVisibleContentBetween((Span) getFirstChild(), span);
	}

	/**
	 * getMetrics creates zeroed metrics on first use, so a run without metrics reports 0.
	 */
	@Override
	final int getLayoutHeight() {
		int workingHeight = getMetrics().leftBound + getMetrics().rightBound;
		return workingHeight;
	}

	final void setEndRun(Span endRun) {
		this.endRun = endRun;
	}

	final void setLastOnLine(boolean lastOnLine) {
		this.lastOnLine = lastOnLine;
	}

	final void setStartRun(Span startRun) {
		this.startRun = startRun;
	}

	/**
	 * Sets the line's place and the width its spans can take before it is broken: it starts at the
	 * paragraph's start indent and spans its parent's content width less the start and end
	 * indents (the spans are placed from 0 within it). A line outside a parent keeps its box.
	 */
	final void measureWidth() {
		if (getParent() != null) {
			setX(LayoutPositioner.getTrailingSpace(this) + getCellGap(true));
			setWidth(getParent().getWidthAfterLeftPadding() - LayoutPositioner.getTotalSpacing(this) - getCellGap(true) - getCellGap(false));
		}
	}

	/**
	 * The space a table cell keeps between its edge and its lines (its start or end margin, the
	 * gaps of LayoutMath3 that the cell part's text bounds leave out); 0 for a line outside a cell.
	 */
	private int getCellGap(boolean start) {
		if (!(getParent() instanceof GroupLayer)) {
			return 0;
		}
		LayoutNode5 cell = ((GroupLayer) getParent()).getLayoutBlock();
		return Math.max(0, start ? LayoutMath3.getStartGap(cell) : LayoutMath3.getEndGap(cell));
	}

	/** True for the last line of its paragraph: the line after it belongs to another box, or none. */
	final boolean isLastOfParagraph() {
		return getNextNode() == null || getNextNode().getSession() != getSession();
	}

	/**
	 * Gives a broken line its height and place: the height of the tallest font on the line
	 * (ascent plus descent), the baseline (innerOffset) at the largest ascent, and y right below
	 * the line before it in the text when that line has the same parent (else the parent's top,
	 * 0). Layout units (thousandths of a point); the font metrics are in points.
	 */
	final void measureLine() {
		int ascent = 0;
		int height = 0;
		for (Span span = (Span) getFirstChild(); span != null && span.getParent() == this; span = (Span) span.getNextNode()) {
			if (span.isHidden() || span.getDocument() == null) {
				continue;
			}
			ascent = Math.max(ascent, CoordinateCodec.encode(span.getDocument().getFontInfo().getAscent()));
			height = Math.max(height, CoordinateCodec.encode(span.getDocument().getLineHeight()));
		}
		height = Math.max(height, ascent);
		// The paragraph's line spacing (TextStyle2 height = key 1650's amount x 50, sequence = its
		// rule): a multiple of 240 twips scales the line, exactly sets it, at least raises it; the
		// height added or taken goes above the baseline.
		TextStyle2 style = getParagraphProperties();
		if (style != null && style.getHeight() > 0) {
			int spaced = height;
			if (style.getSequence() == 2) {
				spaced = (int) ((long) height * style.getHeight() / 12000);
			} else if (style.getSequence() == 1) {
				spaced = style.getHeight();
			} else if (style.getSequence() == 0) {
				spaced = Math.max(height, style.getHeight());
			}
			ascent = Math.max(0, ascent + spaced - height);
			height = Math.max(spaced, 0);
		}
		getMetrics().leftBound = ascent;
		getMetrics().rightBound = Math.max(0, height - ascent);
		setInnerOffset(ascent);
		setHeight(height);
		// The paragraph's space before (TextStyle2 tab width, key 1200) goes above its first line,
		// its space after (indentation, key 1220) into the wrap height of its last line.
		LayoutEntity before = getPreviousNode();
		LayoutEntity after = getNextNode();
		boolean firstOfParagraph = before == null || before.getSession() != getSession();
		boolean lastOfParagraph = isLastOfParagraph();
		int spaceBefore = firstOfParagraph && style != null ? Math.max(0, style.getTabWidth()) : 0;
		int spaceAfter = lastOfParagraph && style != null ? Math.max(0, style.getIndentation()) : 0;
		setTabWidth(height + spaceAfter);
		boolean follows = before != null && before.getParent() == getParent() && before.getY() != Integer.MIN_VALUE
				&& before.getHeight() != Integer.MIN_VALUE;
		setY((follows ? before.getY() + Math.max(before.getHeight(), before.getWrapHeight()) : 0) + spaceBefore);
	}

	final void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
	}

	final void markNeedsRelayout(boolean needsRelayout) {
		this.relayoutNeeded = needsRelayout;
	}

	final void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	final void setKeepTogether(boolean keepTogether) {
		this.keepTogether = keepTogether;
	}

	/**
	 * With reverseOrder set, the walk starts at the first child and follows getPreviousNode.
	 * Otherwise it starts at getStartRun and follows getFirstLayoutChild, and the list is reversed
	 * for right-to-left. Either walk stops at the first span not owned by this run, so the list
	 * can be empty.
	 */
	final ArrayList<Span> collectRuns(boolean reverseOrder) {
        ArrayList<Span> runs = new ArrayList<>();

		if (reverseOrder) {
			Span run = (Span) getFirstChild();
			if (run != null && (this == (LayoutRun) run.getParent())) {
				do {
					Lists.addAndGetIndex(runs, run);
					run = (Span) run.getPreviousNode();
				} while (run != null && (this == (LayoutRun) run.getParent()));
			}
		} else {
			Span run = getStartRun();

			if ((run != null) && this == (LayoutRun) run.getParent()) {
				do {
					Lists.addAndGetIndex(runs, run);
					run = (Span) run.getFirstLayoutChild();

				} while (run != null && this == (LayoutRun) run.getParent());
			}

			if (isRightToLeft()) {
				Collections.reverse(runs);
			}
		}
        return runs;
	}

	/**
	 * Negative levels are clamped to 0.
	 */
	public final void setOutlineLevel(int level) {
		this.outlineLevel = Math.max(0, level);
	}

	final void setPendingFlag(int pendingFlag) {
		if (pendingFlag != 0) {
			getParentSpacing();
		}
		this.pendingFlag = pendingFlag;
	}

	/**
	 * Where the line starts in its parent: at the parent's left padding, or for a right-to-left
	 * line at the parent's width less its right padding.
	 */
	final int getParentExtent() {
		if (isRightToLeft()) {
			int basePPI = getParent().getWidth()
					- getParent().getRightPadding();
			return basePPI;
		}
		int baseRatio = getParent()
				.getLeftPadding();
		return baseRatio;
	}

	final void setTabWidth(int tabWidth) {
		this.tabWidth = tabWidth;
	}

	/**
	 * True only when this run is not an empty prefix and every run after it along getNextNode is
	 * one.
	 */
	final boolean isFirstVisibleRun() {
		if (this.isEmptyPrefix()) {
			return false;
		}
		LayoutRun next = Casts.tryCast(this.getNextNode(), LayoutRun.class);
		while (next != null && next.isEmptyPrefix()) {
			next = Casts.tryCast(next.getNextNode(), LayoutRun.class);
		}
		if (next != null) {
			return false;
		}
		return true;
	}

	final void setOverrideOffset(int overrideOffset2) {
		this.overrideOffset = overrideOffset2;
	}

	/**
	 * Checks the span just past the trailing run, after seeking forward from it.
	 */
	final boolean isInlineTabRun() {
		Span last = findTrailingRun();
		if (last == null) {
			return false;
		}
		last = (Span) last.getNextSibling();
		last = NodeCursor.seekForward(last, (Span) getFirstChild());
		if (last == null) {
			return false;
		}
		return last.getTagCode() == 10528;
	}

	final boolean needsSpaceAfter() {
		if (isSpecialLead()) {
			return true;
		}

		if (getParent().isLastOnPage()) {
            Span parent = findRunOfType(false, true);
			if (parent != null && parent.getTagCode() == 25604) {
				return false;
			}
		}

		boolean skipEmpty = true;
		Span layout = findRunOfType(skipEmpty, skipEmpty);
		int tag = layout != null ? layout.getTagCode() : 0;
		// For 10528 and 21788, falling into default only breaks, so the result is false.
		switch (tag) {
		case 21779:
		case 21857:
		case 21858:
		case 21859:
        case 21860:
        case 21861:
            return true;
		case 10528:
		case 21788:
			// A continuous (web) layout never moves a break back to an earlier paragraph.
			if (!getRoot().getDocumentTarget().isPaginated()) {
				Span next = (Span) layout.getPreviousNode();
				next = NodeCursor.seekBackward(next, layout
						.getTableContext().getLastItem());
				if (next != null
						&& next != layout.getTableContext()
                        .getLastItem()) {
					return true;
				}
			} else {
				return true;
			}
		default:
			break;
		}

		return false;
	}

	/**
	 * Requires a parent of type 2. When the next run is a LayoutRun and not last on page, it must
	 * fit in the parent. Example: y 100, height 20 and marginRight 5 with parent height 115 gives
	 * 115 <= 115, which is true. The margin is subtracted only when the section has no surfaces.
	 */
	final boolean canJoinNextLine() {
		boolean skipEmptyTables = true;
        Span layout = findRunOfType(skipEmptyTables, skipEmptyTables);
        if (layout == null || !CharClassifier2.hasEmojiVariant(layout.getTagCode())) {
			return false;
		}
		if (!(getParent().getNodeType() == 2)) {
			return false;
		}
		LayoutEntity nextRun = findNextRun();
		if (nextRun == null) {
			return true;
		}
		if (!NodeOrder.precedes(nextRun.getParent(), this)) {
			return false;
		}
		if (nextRun.getNodeType() != 32) {
			return true;
		}
		if (getParent().isLastOnPage()) {
			return true;
		}

        FloatSurface surfaces = nextRun.getSectionAncestor().getTopBox(false);
		int extra = (surfaces == null || surfaces.getCount() == 0) ? ((LayoutRun) nextRun)
                .getMetrics().marginRight
				: 0;
        return nextRun.getY() + nextRun.getHeight() - extra <= getParent()
				.getHeight();
	}

	final boolean isFieldRun() {
		// Layout is brought up to date first so that the trailing run reflects current content.
		ensureLayout();
		Span tail = findTrailingRun();
		if (tail == null) {
			return false;
		}
		int tag = tail.getTagCode();
		switch (tag) {
		case 21586:
		case 21595:
			return true;
		}
		return false;
	}

	@Override
	final boolean isRightToLeft() {
		ContainerBox holder = (ContainerBox) getContainer();
		TextStyle2 container = (TextStyle2) holder.getStyle();
		return container.isShadowed();
	}

	/**
	 * The guards run in order because later ones dereference the container, the parent and the
	 * first child.
	 */
	final boolean isSpecialLead() {
		if (getContainer() == null) {
			return false;
		}
		if (getParent() == null) {
			return false;
		}
		if (getFirstChild() == null) {
			return false;
		}
		if (!isLeadingSymbol()) {
			return false;
		}
		if (((Span) getFirstChild()).getNextNode() == null) {
			return false;
		}
		if (getContainer().getNext() == null) {
			return false;
		}
		if (((Span) ((Span) getFirstChild()).getNextNode())
                .getTagCode() != 21537) {
			return false;
		}
		AbstractStory part = getContainer().getStory();
		if (part instanceof PartReader) {
			return false;
		}
		if (part instanceof BalancedTreeBase) {
			return false;
		}
		if (part instanceof ItemContainer) {
			return false;
		}

		getContainer();

		return !hasDifferentOwner();
	}

	/**
	 * The walk also stops at a FormulaRow, FieldNode or SpanComment, and the class test then
	 * applies to that span.
	 */
	final boolean isLeadingSymbol() {
		Span current;

		current = (Span) getFirstChild();
		while (current != null && !(current instanceof FormulaRow)
				&& !(current instanceof FieldNode)
				&& !(current instanceof SpanComment)) {
			if (current.getTagCode() != 0) {
				break;
			}
			current = (Span) current.getPreviousSibling();
		}

		boolean isDisplay = current != null
                && CharClassifier2.isOtherClass(current.getTagCode());
		return isDisplay;
	}

	/**
	 * Only the first span with a non-zero tag decides the result. A run with no children, or with
	 * only zero tags, counts as an empty prefix.
	 */
	final boolean isEmptyPrefix() {
		Span run = (Span) getFirstChild();
		while (run != null) {
			int tag = run.getTagCode();

			if (tag != 0) {
				switch (tag) {
				case 21779:
				case 21788:
					break;
				case 10528:
					return run.isMarkedLastOnPage();
				default:
					return false;
				}
				return true;

			} else {
				run = (Span) run.getPreviousNode();
			}
		}
		return true;
	}

	@Override
	final int getWrapHeight() {
		return tabWidth;
	}

	/**
	 * Walks back from the last child with getPreviousNode (children in text order). It stops at the
	 * first span outside this run or this container, skipping zero tags and table cells.
	 */
	final Span findTrailingRun() {
		boolean skipEmptyTables = true;
		Span current = (Span) getLastChild();
		while (current != null && current.getContainer() == getContainer()) {
			if (current.getParent() != this) {
				break;
			}
			if (current.getTagCode() != 0) {
				if (skipEmptyTables && current.isBlockTag()) {
					current = (Span) current.getPreviousNode();
				} else {
					return current;
				}
			} else {
				current = (Span) current.getPreviousNode();
			}
		}
		return null;
	}

	@Override
	final NodeHolder getWrapper() {
		if (decoration == null) {
			decoration = new NodeHolder(this);
		}
		return decoration;
	}

	/**
	 * Requires a first child. The result can be a different run: the owner of the node that
	 * follows it.
	 */
	final LayoutRun getPrevLayout() {
		getContainer();
		if ((Span) ((Span) getFirstChild()).getNextNode() != null) {
			return (LayoutRun) ((Span) ((Span) getFirstChild())
                    .getNextNode()).getParent();
		}
		return null;
	}

	final LayoutRun getNextLayout() {
		getContainer();
		if (((Span) getLastChild()).getPreviousNode() != null) {
			return (LayoutRun) ((Span) ((Span) getLastChild())
                    .getPreviousNode()).getParent();
		}
		return null;
	}

	final boolean isTopLevelRow() {
		getParent();
		if (getParent().getNodeType() == 16) {
			return true;
		}
		return false;
	}

	@Override
	final int getNodeType() {
		return 32;
	}

	final boolean isCollapsed() {
		return collapsed;
	}

	/**
	 * Per-layout state is cleared so that the copy lays out afresh. Other fields keep whatever
	 * super.copyShallow gives them.
	 */
	@Override
	final LayoutEntity copyShallow() {
		LayoutRun copy = (LayoutRun) super.copyShallow();
		copy.lineCache = null;
		copy.metrics = null;
		copy.innerOffset = 0;
		copy.keepTogether = false;
		copy.relayoutNeeded = false;
		copy.startRun = null;
		copy.endRun = null;
		return copy;
	}

	final boolean isKeepTogether() {
		return keepTogether;
	}

	/**
	 * Whether the line is linked to the lines before it in its paragraph, so an anchored cell
	 * measures from the paragraph's first line (LayoutMath3.getTargetPosition). Nothing sets it
	 * yet; false by default.
	 */
	private boolean linked;

	final boolean isLinked() {
		return linked;
	}

	final SpacingCalculator getLineCache() {
		if (lineCache == null) {
			lineCache = new SpacingCalculator(this);
		}
		return lineCache;
	}

	final LineAlignmentState getMetrics() {
		if (metrics == null) {
			metrics = new LineAlignmentState();
		}
		return metrics;
	}

	/**
	 * Without an explicit end run, the last child stands in.
	 */
	final Span getEndRun() {
		Span look = this.endRun;
		return look != null ? look : (Span) getLastChild();
	}

	final Span getStartRun() {
		Span validator = this.startRun;
		return validator != null ? validator : (Span) getFirstChild();
	}

	/** Same as {@link #getStartRun()}. */
	final Span getFirstSpan() {
		return getStartRun();
	}

	/**
	 * Makes span the line's first span (Span.replaceWithNext, when the span it absorbs led the
	 * line): the first child, and the start run when one was set.
	 */
	final void setFirstSpan(Span span) {
		setFirstChild(span);
		if (this.startRun != null) {
			setStartRun(span);
		}
	}

	/** Same as {@link #getEndRun()}. */
	final Span getLastSpan() {
		return getEndRun();
	}

	/** Where the line's last span ends (its Span.getEndIndex), or -1 for a line without spans. */
	final int getLastRunIndex() {
		Span last = getEndRun();
		return last == null ? -1 : last.getEndIndex();
	}

	/** Same as {@link #getStartRun()}. */
	final Span getFirstNode() {
		return getStartRun();
	}

	/** Same as {@link #getStartRun()}. */
	final Span getStartNode() {
		return getStartRun();
	}

	/** Same as {@link #getEndRun()}. */
	final Span getEndNode() {
		return getEndRun();
	}

	/** True when the line runs right to left, so its segments are used from the end. */
	final boolean isReversed() {
		return isRightToLeft();
	}

	/**
	 * Whether the line stands in a table cell marked as fit text (w:tcFitText, cell property
	 * 3190, which the cell's text properties keep as their locked flag).
	 */
	final boolean isMarkedAsFitText() {
		LayoutNode5 cell = (LayoutNode5) getOwnerBox().getComponent(16);
		return cell != null && cell.getTextProperties().isLocked();
	}

	/** The model paragraph of the line. */
	final ContainerBox getOwnerBox() {
		return (ContainerBox) getContainer();
	}

	/** Same as {@link #getOwnerBox()}. */
	final ContainerBox getContainerBox() {
		return getOwnerBox();
	}

	/**
	 * A locked run returns true and changes nothing. With bit 1 set, the group is disabled and its
	 * cached Aps is cleared from the first run up to, but excluding, the last.
	 */
	@Override
	final boolean invalidate(int markRelayout) {
		if (isLocked()) {
			return true;
		}
		if ((markRelayout & 1) != 0) {
			setOutlineLevel(0);

			LayoutRun first = findFirstInGroup();
			LayoutRun last = findLastInGroup();
			LayoutRun current = first;
			while (current != last) {
				current.setEnabled(false);
				current.setAps(null);
				current = (LayoutRun) current.getPreviousNode();
			}
		}
		return super.invalidate(markRelayout);
	}

	/**
	 * Disables every run from this one through the group's last run inclusive. setEnabled(false)
	 * also zeroes pendingFlag.
	 */
	final void clearRelayoutFlags() {
		LayoutRun last = findLastInGroup();
		LayoutRun run = this;
		while (run != last) {
			run.setEnabled(false);
			run = (LayoutRun) run.getPreviousNode();
		}
		last.setEnabled(false);
	}

	@Override
	final void removeChild(LayoutEntity child, boolean paragraph) {
		Span run = Casts.castTo(child, Span.class);
		if (hasOwnStartRun()) {
			if (getStartRun() == run) {
				startRun = (Span) run.getRightSibling();
			}
			if (getEndRun() == run) {
				endRun = (Span) run.getLeftSibling();
			}
		}
		((ContainerBox) getContainer()).getFontMetrics().unregister(
				run);

		super.removeChild(child, paragraph);
	}

	/**
	 * Walks getPreviousNode for as long as the previous run is mergeable with its neighbour.
	 */
	final LayoutRun findLastInGroup() {
		LayoutRun target = this;
		while (Casts.tryCast(target.getPreviousNode(), LayoutRun.class) != null) {
			if (!((LayoutRun) target.getPreviousNode()).isMergeableWithNext()) {
				break;
			}
			target = (LayoutRun) target.getPreviousNode();
		}
		return target;
	}

	final LayoutRun findFirstInGroup() {
		LayoutRun firstRun = this;
		while (firstRun.isMergeableWithNext()) {
			firstRun = (LayoutRun) firstRun.getNextNode();
		}
		return firstRun;
	}

	/**
	 * Applies only when table alignment is 1. Example: a margin of 8192 gives 8192 / 4096.0 = 2.
	 */
	final int getRotation() {
		ParagraphProperties4 spacingNode = findSpacingNode();
		if (spacingNode != null && spacingNode.getTableAlign() == 1) {
			return CoordinateCodec.roundToInt(spacingNode.getTableCellMargin()
					/ 4096.0);
		}
		return 0;
	}

	/**
	 * Requires at least one child.
	 */
	@Override
	final boolean isFirstChildRecursive() {
		Span layout = (Span) getLastChild();
		if (layout.getPreviousNode() == null) {
			return true;
		}
		return false;
	}

	final boolean isLeafNode() {
		if (getHeight() != 0) {
			return false;
		}
		if (isEmpty()) {
			return false;
		}
		return getContext().isSimple() || !this.isBareSymbolBox();
	}

	final boolean isLastOnLine() {
		return lastOnLine;
	}

	public final int getOutlineLevel() {
		return outlineLevel;
	}

	final boolean isWrapped() {
		return wrapped;
	}

	@Override
	protected final LayoutBox2 getStyleInfo() {
		LayoutRun last;

        // Climbs through each container's first child block until a root run is reached, then
        // takes that run's inherited style.
        for (last = this; !last.isRootRun();) {
            last = ((ContainerBox) last.getContainer()).getFirstChildBlock();
		}
		return last.getInheritedStyleInfo();
	}

	final int getParentSpacing() {
		if (getContainer() != null) {
			// The document's character spacing control (w:characterSpacingControl): 0 no
			// compression, 1 punctuation, 2 punctuation and Japanese kana.
			int spacing = getRoot().getDocumentNode().getRangeSet().characterSpacingControl;
			return spacing;
		}
		return 0;
	}

	final boolean needsRelayout() {
		return relayoutNeeded;
	}

	@Override
	final void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (!enabled) {
			pendingFlag = 0;
		}
	}

	final int getPendingFlag() {
		return pendingFlag;
	}

	/**
	 * Returns 0 without a parent, for a type-16 parent whose options disallow it, for invisible
	 * text, or without a flag-2 ancestor. Otherwise it returns the table layout only for alignment
	 * 1 or 2.
	 */
	final int getLeadingSpacing() {
		if (getParent() == null) {
			return 0;
		}
		// In a table cell (type 16) compact rows need no spacer before their first run.
		if (getParent().getNodeType() == 16
				&& getRoot().getDocumentTarget().isCompact()) {
			return 0;
		}
		TextStyle2 textHolder = (TextStyle2) ((ContainerBox) getContainer())
				.getStyle();
		if (!textHolder.isVisible()) {
			return 0;
		}

		BlockNode2 layoutW = (BlockNode2) getAncestorWithFlag(2);
		if (layoutW == null) {
			return 0;
		}

		TextColumnLayout page = (TextColumnLayout) layoutW
				.getContainer();
		ParagraphProperties4 props = (ParagraphProperties4) page
				.getStyle();

		int mode = props.getTableAlign();
		if (mode != 1 && mode != 2) {
			return 0;
		}
		return props.getTableLayout();
	}

	@Override
	final boolean isDrawable(CompositeLayoutEntity helper) {
		if (!super.isDrawable(helper)) {
			return false;
		}

		if (isLeadingSymbol()) {
			return false;
		}

		ContainerBox box = (ContainerBox) getContainer();
		TextStyle2 textStyle = (TextStyle2) box
				.getStyle();
		return textStyle.isOutlined();

	}

	/**
	 * Returns null if the walk runs out before a first child or a first-on-page run.
	 */
	final LayoutRun findNextBreak() {
		LayoutRun target = this;
		while (target != null && !target.isFirstChild()
				&& !target.isFirstOnPage()) {
			target = Casts.tryCast(target.getPreviousNode(), LayoutRun.class);
		}
		return target;
	}

	final boolean hasOwnStartRun() {
		boolean ownStartRun = this.startRun != null;
		if (ownStartRun) {
			return ownStartRun;
		}
		// Without an explicit start run, a first child is required.
		return ((Span) getFirstChild()).getFirstLayoutChild() != null;
	}

	final int getInnerOffset() {
		return innerOffset;
	}

	final boolean isTableTitleRow() {
		if (!isTopLevelRow()) {
			return false;
		}
		CompositeLayoutEntity parent = getParent();
		LayoutNode5 rowParent = (LayoutNode5) parent
				.getContainer();
		TextProperties2 props = (TextProperties2) rowParent.getStyle();
		return props != null && props.isHidden()
				&& props.getBorderWidth() == 0;
	}

	@Override
	final void setWrapper(NodeHolder wrapper) {
		this.decoration = wrapper;
	}

	/**
	 * The dirty mark asks the container's cache to rebuild. The caller must still handle
	 * Integer.MIN_VALUE.
	 */
	final int getCachedIndex() {
		if (cachedIndex == Integer.MIN_VALUE) {
			getContainer();
			// The renderer numbers all its lines again, this one included.
			getContainer().getParentHandler().numberLines();
		}
		return cachedIndex;
	}

	// Lets getStyleInfo() run the inherited implementation on another run.
	private LayoutBox2 getInheritedStyleInfo() {
		return super.getStyleInfo();
	}

	/** The paragraph formatting of the line's paragraph. */
	final TextStyle2 getParagraphProperties() {
		return getOwnerBox().getTextStyle();
	}

	/**
	 * The document's hyphenation settings: consecutive hyphen limit, hyphenation zone and caps.
	 */
	final CircularOptions getHyphenationOptions() {
		return getRoot().getDocumentNode().getRangeSet().hyphenationOptions;
	}

	/** The line before this one in its parent, or null. */
	final LayoutEntity getParentLayout() {
		return getPreviousSibling();
	}

	/** True for the first line of its paragraph. */
	final boolean isRootRun() {
		return getOwnerBox().getFirstChildBlock() == this;
	}

	/** The line laid out after this one (see {@link #getNextLayout()}). */
	final LayoutEntity findNextRun() {
		return getNextLayout();
	}

	/** Places the line's spans again when a relayout was asked for. */
	final void ensureLayout() {
		if (needsRelayout()) {
			LayoutPositioner.layoutByDirection(this);
			markNeedsRelayout(false);
		}
	}

	/** Same as {@link #getNextLayout()}: the line after this one in the paragraph. */
	final LayoutRun getNextLine() {
		return getNextLayout();
	}

	/** Same as {@link #getNextLine()}. */
	final LayoutRun getNext() {
		return getNextLayout();
	}

	/** The span before the line's first span in the paragraph, or null. */
	final LayoutEntity getPrevious() {
		return ((Span) getFirstChild()).getNextNode();
	}

	/** The height the line takes. */
	final int getLineHeight() {
		return getHeight();
	}

	/** True when the paragraph goes on in a line that lies in another parent (a later page). */
	final boolean isSplit() {
		LayoutRun next = getNextLayout();
		return next != null && next.getParent() != getParent();
	}

	/** True once no relayout is pending for the line. */
	final boolean isComplete() {
		return !needsRelayout();
	}

	/** Starts a layout pass over the line: the pending relayout mark is taken off. */
	final void beginLayout() {
		markNeedsRelayout(false);
	}

	/** Same as {@link #computeLineIndex()}. */
	final int getLineIndex() {
		return computeLineIndex();
	}

	/** The start indent of the line (see LayoutPositioner.getTrailingSpace). */
	final int getIndent() {
		return LayoutPositioner.getTrailingSpace(this);
	}

	/** Where the line ends along the flow: its position plus its width. */
	final int getEndPosition() {
		return getPosition() + getWidth();
	}

	/** Same as {@link #findRunOfType(boolean, boolean)}. */
	final Span getBoundaryNode(boolean skipEmptyTables, boolean checkParent) {
		return findRunOfType(skipEmptyTables, checkParent);
	}

	/** True when the line shows nothing (see {@link #hasVisibleContentUpTo(Span)}). */
	final boolean isEmptyRun() {
		return !hasVisibleContentUpTo(null);
	}

	/** The span the line starts with. */
	final Span getOwnerSpan() {
		return getStartRun();
	}

	/** Same as {@link #setStartRun(Span)}. */
	final void setOwnerRun(Span span) {
		setStartRun(span);
	}

	/** Same as {@link #setEndRun(Span)}. */
	final void setChainStart(Span span) {
		setEndRun(span);
	}

	/** Takes span as the line's last child. */
	final void addSpan(Span span) {
		appendChild(span);
	}

	/** Takes the mark span as the line's last child and end run. */
	final void insertMarker(Span mark) {
		appendChild(mark);
		setEndRun(mark);
	}

	/** Takes the mark span into the line (attach) or lets it go (see {@link #insertMarker}). */
	final void attachMark(Span mark, boolean attach) {
		if (attach) {
			insertMarker(mark);
		} else if (mark.getParent() == this) {
			removeChild(mark, false);
		}
	}

	/** True once the line has been given a width. */
	final boolean hasWidth() {
		return getWidth() != Integer.MIN_VALUE;
	}

	/** The left edge of the line in its parent. */
	final int getLeft() {
		return getX();
	}

	/** True for the first line of its paragraph (see {@link #isRootRun()}). */
	final boolean isFirstOnLine() {
		return isRootRun();
	}

	/** The extent of the line across the flow: its height. */
	final int getLength() {
		return getHeight();
	}

	/** The float box that styles the line (see {@link #getStyleInfoRef()}), or null. */
	final LayoutBox2 getActiveShape() {
		return getStyleInfoRef();
	}

	/** The right limit of the line's text: its width, as span positions are line relative. */
	final int getRightLimit() {
		return getWidth();
	}

	/** True when the paragraph is justified (alignment mode 3). */
	final boolean isJustified() {
		return getParagraphProperties().getAlignmentMode() == 3;
	}

	/**
	 * True when the paragraph's font alignment (w:textAlignment, key 1510, kept as the line mode)
	 * is bottom (3), so the characters of the line sit on its bottom.
	 */
	final boolean isBottomAligned() {
		return getParagraphProperties().getLineMode() == 3;
	}

	/** Moves the line under newParent; with relayout set, the line is marked for a new layout. */
	final void reparent(CompositeLayoutEntity newParent, boolean relayout) {
		moveTo(newParent);
		if (relayout) {
			markNeedsRelayout(true);
		}
	}

	/** Same as {@link #reparent(CompositeLayoutEntity, boolean)}. */
	final void reassign(CompositeLayoutEntity newParent, boolean relayout) {
		reparent(newParent, relayout);
	}

	/** Brings the line's layout up to date (see {@link #refreshLayout()}). */
	final void refresh() {
		refreshLayout();
	}

	/** The height the line's content shows (see {@link #getLayoutHeight()}). */
	final int getVisualHeight() {
		return getLayoutHeight();
	}

	/** True for a collapsed line, which layout passes over. */
	final boolean isSkipped() {
		return isCollapsed();
	}

	/** True for a right-to-left line, whose content is placed from the right. */
	final boolean isIncluded() {
		return isRightToLeft();
	}

	/** The line after leaf in its paragraph, or null. */
	static LayoutRun findNext(LayoutRun leaf) {
		return leaf.getNextLayout();
	}

	/** Same as {@link #findLayoutRun(TextBlockNode)}. */
	static LayoutRun findFirst(TextBlockNode owner) {
		return findLayoutRun(owner);
	}

	/** The box the line is laid out in (its parent), whose width bounds the line. */
	final CompositeLayoutEntity getBounds() {
		return getParent();
	}

	/** True once the line's parent has been given a width. */
	final boolean hasFixedWidth() {
		return getParent() != null && getParent().getWidth() != Integer.MIN_VALUE;
	}

	/** The room left in the parent's inner width after the line's position. */
	final int getAvailableWidth() {
		return getParent().getInnerWidth() - getPosition();
	}

	/** The display state of the document the line is laid out in (see getState). */
	final StyleData getPresentation() {
		return getState();
	}
}
