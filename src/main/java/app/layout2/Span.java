/*
 * Models one laid-out piece of a text line, sized from its run formatting (the RunStyle held as
 * `document`). It packs small flags and fields into one 16-bit state word, and moves rarer data
 * into a LayoutState3 that is created only when first needed: chain links, overflowing alignment,
 * spacing, origin, formatting and parent span. Its width is computed lazily from measured text,
 * scale and line offset, then cached until a setter clears it. It also acts as a NodeLink list
 * node, with its own neighbour links, timestamp and index. Spans are inserted, merged and detached
 * through the parent handler's OrderedListCursor, while the previous/next node chain and the
 * parent LayoutRun are kept in step.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.IntRect;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.ObjectUtils;
import java.util.Map;

/**
 * Subclasses supply the tag code and may override the part count, text, scaling and width hooks.
 * The shared width arithmetic below calls those hooks.
 */
abstract class Span extends LayoutEntity implements NodeLink {
    /**
     * The run formatting behind every metric here: font size, ascent, leading, border raw value,
     * scale and spacing. Most metric methods dereference it without a null check.
     */
    private RunStyle document;
    /**
     * NodeLink back link, written by insertBefore and returned by parent(); it is separate from
     * the layout tree's previous node.
     */
    private NodeLink previous;
    protected LayoutState3 layoutData;
    /**
     * NodeLink forward link, written by attach and returned by next().
     */
    private NodeLink next;
    /**
     * Value stored by setTimestamp and returned by getTimestamp.
     */
    private long position;
    /**
     * Despite its name, holds the NodeLink index from setIndex/size. Integer.MIN_VALUE means empty
     * (isEmpty), and reset() restores it.
     */
    private int cachedWidth;
    /**
     * Bits 0-6 are single flags read through hasStateBit: 2 root, 4 leading edge, 8 trailing edge,
     * 16 page end, 32 keep, 64 merged. Bits 7-9 form a 3-bit field (hidden, copy-marked, wrap),
     * and bits 13-15 hold the alignment, where 7 means the value is stored in layoutData.
     */
    private short stateBits;
    /**
     * Stored as a short, so setSpanIndex keeps only the low 16 bits of the index.
     */
    private short spanIndex;
    /**
     * Width cache for getCachedWidth. Integer.MIN_VALUE means not computed yet, and every setter
     * that changes an input of the width resets it to that value.
     */
    protected int cachedOffset;
    /** Whether the span ends a revision group scan (see hasInsertedBorder); false. */
    private boolean insertedBorder;
    /** The run the span was made from; frame copies of the span carry it over (FrameListBuilder). */
    private TextRunBase2 content;
    /** What the revision mark pass knows of the span's run; made on first use. */
    private SpanRunInfo runInfo;

    /**
     * Both caches start at the Integer.MIN_VALUE sentinel, so the first size query reads empty and
     * the first width query computes.
     */
    Span() {
        this.cachedWidth = Integer.MIN_VALUE;
        this.cachedOffset = Integer.MIN_VALUE;
    }

    /**
     * True when the nearest FieldNode up the parent-span chain has field kind 70; isInlineLike
     * uses it for tag 10769.
     */
    private boolean isFontFit() {
        final FieldNode ownerFloat = this.getOwnerFloat();
        return ownerFloat != null && ownerFloat.getFieldKind() == 70;
    }

    /**
     * The chain neighbour from getLastLayoutChild, kept only if it shares this span's parent, so
     * the walk never leaves the current run.
     */
    private Span getPrecedingLayoutSiblingOrNull() {
        this.getTableContext();
        this.getParent();
        if (this.getLastLayoutChild() != null && this.getLastLayoutChild().getParent() == this.getParent()) {
            return this.getLastLayoutChild();
        }
        return null;
    }

    /**
     * Writes the 3-bit field at bits 7-9; values above 7 lose their high bits in the mask.
     */
    private void setStateBits(final int n) {
        this.setStateBitsMasked(896, 7, n);
    }

    /**
     * Same-parent check as the preceding variant, applied to getFirstLayoutChild.
     */
    private Span getFollowingLayoutSibling() {
        this.getTableContext();
        this.getParent();
        if (this.getFirstLayoutChild() != null && this.getFirstLayoutChild().getParent() == this.getParent()) {
            return this.getFirstLayoutChild();
        }
        return null;
    }

    private int getStateBits() {
        return this.getMaskedBits(896, 7);
    }

    /**
     * Returns true exactly when the line offset is nonzero. isBreakAllowed joins two spans only
     * when this is false for both.
     */
    private boolean hasNoBorders() {
        return this.getLineOffset() != 0;
    }

    /**
     * Only a table context whose session box type is 16 has its width cache reset; every other
     * context is left untouched.
     */
    private void clearBorderData() {
        if (this.getTableContext() != null && this.getTableContext().getSession().getBoxType() == 16) {
            this.getTableContext().resetWidthCache();
        }
    }

    /**
     * Each bit of n turns on one test, and any passing test gives true. For example, n = 0x5
     * matches tag 10754 or tag 25604. A null span never matches.
     */
    private static boolean matchesFlags(final Span span, final int n) {
        if (span == null) {
            return false;
        }
        return ((n & 0x1) > 0 && span.getTagCode() == 10754) || ((n & 0x2) > 0 && span.isMarginCollapsible()) || ((n & 0x4) > 0 && span.getTagCode() == 25604)
                || ((n & 0x8) > 0 && span instanceof FootnoteNode) || ((n & 0x10) > 0 && span.isNotStandardFlow());
    }

    /**
     * Spans whose tag has a border take the border raw value from their formatting; others
     * contribute 0.
     */
    private int getBorderWidth() {
        if (TagCodes.hasBorder(this.getTagCode())) {
            return this.document.getEncoding().getRawValue();
        }
        return 0;
    }

    /**
     * Runs only while the chain is inactive, that is, with no link set yet. It first seeds both
     * links from the flow neighbours, so the chain starts from the current node order before the
     * caller overwrites one end.
     */
    private void detachLayoutData() {
        if (!this.isActiveLayout()) {
            this.layoutData.setPreviousLink((Span) this.getPreviousNode());
            this.layoutData.setNextLink((Span) this.getNextNode());
        }
    }

    /**
     * Scales the shadow X offset by the font size and truncates to int; it is 0 when the
     * formatting has no override format.
     */
    private int getSpacingStart() {
        final TextEffectApplier x = this.getStyleMetrics();
        if (x == null) {
            return 0;
        }
        return (int) (this.document.getLayoutForRender().getFontSize() * x.getShadowOffsetX());
    }

    /**
     * Gives the border raw value for one edge when that edge's flag is set and the span is
     * visible; otherwise 0.
     */
    private int getInlineWidth(final boolean b) {
        if (b && !this.isHidden()) {
            return this.document.getEncoding().getRawValue();
        }
        return 0;
    }

    private int getPaddingStart() {
        final TextEffectApplier x = this.getStyleMetrics();
        if (x == null) {
            return 0;
        }
        return (int) (this.document.getLayoutForRender().getFontSize() * x.getShadowOffsetY());
    }

    /**
     * Encoded leading of the render font plus the horizontal style offset; it is the base of
     * getMinWidth and getIntrinsicWidth.
     */
    private int getMarginSum() {
        return CoordinateCodec.encode(this.document.getLayoutForRender().getLeading()) + this.getSpacingStart();
    }

    /**
     * Neither bold nor strikeout gives ascent plus descent; bold only gives ascent; strikeout only
     * gives line gap; both give ascent minus baseline shift (the run's vertical position, layout units, in points). The parent run's style data is used
     * when there is no parent handler.
     */
    private int getVerticalSpacing() {
        // A span without a parent handler reads its bold/strikeout flags from its parent run's
        // state, which requires the parent to be a LayoutRun.
        StyleData styleMetrics;
        if (this.getParentHandler() == null) {
            styleMetrics = ((LayoutRun) this.getParent()).getState();
        }
        else {
            styleMetrics = this.getState();
        }
        final boolean bold = styleMetrics.isBold();
        final boolean strikeout = styleMetrics.isStrikeout();
        // The font metrics are in points; spans measure in layout units (thousandths of a point).
        final int n = CoordinateCodec.encode((!bold && !strikeout) ? (this.document.getLayoutForRender().getAscent() + this.document.getLayoutForRender().getDescent()) : ((bold && !strikeout) ? this.document.getLayoutForRender().getAscent() : ((strikeout && !bold) ? this.document.getLayoutForRender().getLeading() : (this.document.getLayoutForRender().getAscent() - CoordinateCodec.toPoints(this.document.getYOffset())))));
        // The vertical style offset from getPaddingStart is added after encoding, unscaled.
        return n + this.getPaddingStart();
    }

    /**
     * An enabled float context overrides the formatting's scale percent.
     */
    private int getContentWidth() {
        if (this.hasActiveFloatContext()) {
            return this.getFloatContext().getScalePercent();
        }
        return this.document.getScalePercent();
    }

    /**
     * The chain counts as active once either link is non-null. Until then, the first/last layout
     * child methods fall back to flow order.
     */
    final boolean isActiveLayout() {
        return this.hasLayoutData() && (this.layoutData.getPreviousLink() != null || this.layoutData.getNextLink() != null);
    }

    /**
     * 5121 is also the value that isBreakAllowed and isSpecialFit treat as no specific align.
     */
    final void setDefaultFontAlign() {
        this.ensureLayoutData();
        this.layoutData.setFontAlign(5121);
    }

    /**
     * Whether RevisionRangeUtil.toggleMarks stops at this span (unless it starts a group). Nothing
     * sets it, so false.
     */
    final boolean hasInsertedBorder() {
        return this.insertedBorder;
    }

    /**
     * The run the span was made from, or null when it was not made from one.
     */
    final TextRunBase2 getContent() {
        return this.content;
    }

    final void setContent(TextRunBase2 content) {
        this.content = content;
    }

    /**
     * What the revision mark pass (RevisionRangeUtil) knows of the span's run, made on first use.
     */
    final SpanRunInfo getRunInfo() {
        if (this.runInfo == null) {
            this.runInfo = new SpanRunInfo();
        }
        return this.runInfo;
    }

    final int getSpanIndex() {
        return this.spanIndex;
    }

    final boolean isInCellMarkedAsFitText() {
        if (this.getParent() == null) {
            throw new IllegalStateException("Span.IsInCellMarkedAsFitText, container is null");
        }
        return ((LayoutRun) this.getParent()).isMarkedAsFitText();
    }

    /**
     * A stored 0 counts as unset, so the tag's default applies.
     */
    int getFontAlign() {
        return this.hasLayoutData() && this.layoutData.getFontAlign() != 0 ? this.layoutData.getFontAlign() : TagCodes.defaultFontAlign(this.getTagCode());
    }

    abstract int getTagCode();

    @Override
    final boolean isActive() {
        return true;
    }

    /**
     * Appliers are cached in the owner's rowLabels map under a StyleMetricsKey built from the
     * formatting. A later call with an equal key reuses the stored applier instead of creating
     * another. The result is null when the font override has no format.
     */
    final TextEffectApplier getStyleMetrics() {
        if (!this.document.getFontOverride().hasAnyFormat()) {
            return null;
        }
        final RunStyle d = this.document;
        final StyleMetricsKey key = new StyleMetricsKey(d);
        TextEffectApplier x = MapUtils.mapGetOrNull(d.getOwner().rowLabels, key);
        if (x == null) {
            x = TextEffectApplier.create(this.document.getLayoutForRender(), this.getRoot().getRenderer(), this.document.getFontOverride());
            MapUtil.add(this.document.getOwner().rowLabels, key, x);
        }
        return x;
    }

    boolean isBreakable() {
        return false;
    }

    /**
     * Requires a parent handler whose cache holds this span, since seekRequired must find it. The
     * new span copies formatting, parent span, alignment, copy mark, position and both edge flags,
     * so both spans report the same edges until a caller changes them.
     */
    final void insertAfter(final Span span) {
        final OrderedListCursor cursor = this.getParentHandler().getCache();
        cursor.seekRequired(this);
        cursor.insertAfterCurrent(span);
        span.setDocument(this.document);
        span.setParentSpan(this.getParentSpan());
        span.setAlignment(this.getAlignment());
        span.setCopyMarked(this.isCopyMarked());
        span.setX(this.getX());
        span.setY(this.getY());
        span.setStateFlag((short) 4, this.hasStateBit((short) 4));
        span.setStateFlag((short) 8, this.hasStateBit((short) 8));
        span.superSetSession(this.getParentHandler());
        // This span's width cache is cleared, and the new span shares the parent handler.
        this.cachedOffset = Integer.MIN_VALUE;
        if (!this.hasTableContext()) {
            return;
        }
        // Inside a table context, the new span is also spliced into the node chain and into the
        // parent run.
        this.getTableContext();
        // Read before relinking: if this span was the context's first item, the new span takes
        // that role.
        final boolean trailingItem = this.getTableContext().getFirstItem() == this;
        span.setSession(this.getTableContext());
        span.setPreviousNode(this);
        span.setNextNode(this.getNextNode());
        if (span.getNextNode() != null) {
            ((Span) span.getNextNode()).setPreviousNode(span);
        }
        this.setNextNode(span);
        if (trailingItem) {
            this.getTableContext().setFirstItem(span);
        }
        ((LayoutRun) this.getParent()).addSpan(span);
        span.getParent();
        this.isFirstOnPage();
    }

    boolean isCollapsible() {
        return false;
    }

    int getDisplayType() {
        return 0;
    }

    final void setOrigin(final Span span) {
        this.ensureLayoutData();
        this.layoutData.setOrigin(span);
    }

    /**
     * Hidden spans take no height; otherwise the height is the encoded font size.
     */
    @Override
    int getLayoutHeight() {
        if (this.isHidden()) {
            return 0;
        }
        return CoordinateCodec.encode(this.document.getLayoutForRender().getFontSize());
    }

    /**
     * Values 0 to 6 live in the state word; 7 only marks that the real value is in layoutData.
     */
    final int getAlignment() {
        final int maskedBits = this.getMaskedBits(57344, 13);
        return maskedBits > 6 ? this.layoutData.getAlignment() : maskedBits;
    }

    /**
     * Despite its name, sets the wrap bit that hasWrapFlag reads, and does so only for visible
     * spans.
     */
    final void clearCollapse() {
        if (true != this.isHidden()) {
            this.setStateBits(this.getStateBits() | 0x4);
            if (this.getParent() != null) {
                this.getParent();
            }
        }
    }

    /**
     * Stores the chain's previous link, which getFirstLayoutChild returns once the chain is
     * active.
     */
    final void setFirstLayoutChild(final Span span) {
        this.ensureLayoutData();
        this.detachLayoutData();
        this.layoutData.setPreviousLink(span);
    }

    /**
     * Uses the parent's layout height; a span without a parent throws NullPointerException.
     */
    @Override
    int getHeight() {
        this.getParent();
        return this.getParent().getLayoutHeight();
    }

    final boolean hasWrapFlag() {
        return (this.getStateBits() & 0x4) != 0x0;
    }

    /**
     * Checks the flow neighbours returned by NodeCursor.skipForward and skipBackward, after first
     * trying the following one.
     */
    final boolean hasFlagInSiblings(final int n) {
        if (matchesFlags(NodeCursor.skipForward((Span) this.getNextSibling()), n)) {
            return true;
        }
        return matchesFlags(NodeCursor.skipBackward((Span) this.getPreviousSibling()), n);
    }

    final boolean isSpanLike() {
        return TagCodes.isSpanLike(this.getTagCode()) || this.isBlockTag();
    }

    /**
     * Tag 25604 with a floating layout font. It needs layout formatting to exist, because
     * getLayoutFont is null without layout data.
     */
    final boolean isBlockTag() {
        return this.getTagCode() == 25604 && this.getLayoutFont().getLayout().isFloating();
    }

    /**
     * Part 0 gets the leading edge and the last part gets the trailing edge. With three parts,
     * part 0 is leading only, part 1 has none and part 2 is trailing only. With the default count
     * of 0, part 0 gets both, since 0 >= -1.
     */
    final int getBorderAt(final int n) {
        int border = 0;
        if (n == 0) {
            border = 0 + this.getLeadingBorder();
        }
        return n >= this.getChildCount() - 1 ? border + this.getTrailingBorder() : border;
    }

    /**
     * Content width plus both edge borders; hidden spans still add their edges only if visible,
     * which getInlineWidth already excludes.
     */
    @Override
    int getWidth() {
        return this.getCachedWidth() + this.getLeadingBorder() + this.getTrailingBorder();
    }

    final boolean isSpecialFit() {
        return this.isBlockTag() && this.getFontAlign() != 5121;
    }

    /**
     * Unlinks and clears the span's links first, then resets the table context's width cache,
     * which is read through the span's session.
     */
    protected void onDetach() {
        LayoutUtils.unlink(this);
        LayoutUtils.clearLinks(this);
        this.clearBorderData();
    }

    /**
     * For example, 3 is stored in bits 13-15 directly. 9 stores the marker 7 and puts 9 in
     * layoutData, which is allocated for it.
     */
    final void setAlignment(final int n) {
        if (n >= 0 && n <= 6) {
            this.setStateBitsMasked(57344, 13, n);
            return;
        }
        this.setStateBitsMasked(57344, 13, 7);
        this.ensureLayoutData();
        this.layoutData.setAlignment(n);
    }

    final boolean isFloatLike() {
        return this.getTagCode() != 10783 && this.isInlineLike();
    }

    /**
     * Null when the session is missing or is no ContainerBox.
     */
    final ContainerBox getTableContext() {
        return Casts.tryCast(super.getSession(), ContainerBox.class);
    }

    /**
     * Only expanded spans keep spacing. Passing 0 without layout data does nothing, so no
     * LayoutState3 is allocated for a default value.
     */
    final void setBorderMode(final int n) {
        if (!this.isExpanded()) {
            return;
        }
        if (n == 0 && !this.hasLayoutData()) {
            return;
        }
        this.ensureLayoutData();
        this.layoutData.setSpacing(n);
        // getBorderExtra feeds getLineOffset and so the width, which makes the cache stale.
        this.cachedOffset = Integer.MIN_VALUE;
    }

    /**
     * Parent run's inner offset minus its metrics' leftBound; requires a LayoutRun parent.
     */
    @Override
    int getY() {
        return ((LayoutRun) this.getParent()).getInnerOffset() - ((LayoutRun) this.getParent()).getMetrics().leftBound;
    }

    /**
     * Tags 10782, 10783, 10768 and 10770 are always inline-like. 10769 is inline-like unless it
     * sits in a kind-70 field, and 10754 unless its font is a symbol system font; every other tag
     * is not.
     */
    final boolean isInlineLike() {
        final int tagCode = this.getTagCode();
        if (tagCode != 10754) {
            if (tagCode != 10782 && tagCode != 10783) {
                switch (tagCode) {
                    case 10768:
                    case 10770:
                        break;
                    case 10769:
                        return !this.isFontFit();
                    default:
                        return false;
                }
            }
            return true;
        }
        return !this.isSymbolFont();
    }

    /**
     * The span laid out before this one in the layout chain, or null.
     */
    final Span getPrevLink() {
        return this.hasLayoutData() ? this.layoutData.getPreviousLink() : null;
    }

    /**
     * The span laid out after this one in the layout chain, or null.
     */
    final Span getNextLink() {
        return this.hasLayoutData() ? this.layoutData.getNextLink() : null;
    }

    final void setPrevSpan(Span span) {
        this.ensureLayoutData();
        this.layoutData.setPreviousLink(span);
    }

    final void setNextSpan(Span span) {
        this.ensureLayoutData();
        this.layoutData.setNextLink(span);
    }

    /**
     * Nulling both links makes isActiveLayout false and restores flow-order navigation; the rest
     * of the layout data stays.
     */
    final void clearLayout() {
        if (!this.hasLayoutData()) {
            return;
        }
        this.layoutData.setPreviousLink(null);
        this.layoutData.setNextLink(null);
    }

    /**
     * The base getText returns null, so a subclass without text throws here.
     */
    char charAtIndex(final int n) {
        return this.getText().charAt(n);
    }

    /**
     * Only alignable spans subtract a tab offset. It comes from LineAlignmentState when the
     * container's text style uses line mode 1, and from the run metrics otherwise. A null
     * formatting counts as tab length 0.
     */
    int getBaselineOffset() {
        int tabOffset = 0;
        if (this.isAlignable()) {
            tabOffset = ((((TextStyle2) ((ContainerBox) ((LayoutRun) this.getParent()).getSession()).getTextStyle()).getLineMode() == 1) ? LineAlignmentState.computeTabOffset(this) : ((LayoutRun) this.getParent()).getMetrics().getAlignOffset(this));
        }
        final RunStyle d = this.document;
        final int n = (d != null) ? d.getTabLength() : 0;
        return ((LayoutRun) this.getParent()).getInnerOffset() + n - tabOffset;
    }

    /**
     * Both conditions must hold: a symbol face that is also a system font.
     */
    final boolean isSymbolFont() {
        return this.document.getFontInfo().getFace().isSymbol() && this.document.getFontInfo().getFace().isSystemFont();
    }

    /**
     * The span after this one in layout order (its callers walk a line from its start run with
     * it): the layout chain's previous link (NodeLayout.insertAfter: the chain runs from the end of
     * the text; ChainLayout relinks it in visual order), else the next node.
     */
    final Span getFirstLayoutChild() {
        if (this.isActiveLayout()) {
            return this.layoutData.getPreviousLink();
        }
        return (Span) this.getNextNode();
    }

    /**
     * Cached content width plus whichever edge borders part n carries.
     */
    int getStartWithOffset(final int n) {
        return this.getCachedWidth() + this.getBorderAt(n);
    }

    /**
     * Walks backward over float-like spans and returns true at the first tag 9747. The first span
     * that is not float-like ends the search with false.
     */
    final boolean hasPrecedingMark() {
        LayoutEntity layoutNode = this.getPreviousSibling();
        while (true) {
            final Span span = NodeCursor.skipBackward((Span) layoutNode);
            if (span == null) {
                return false;
            }
            if (span.getTagCode() == 9747) {
                return true;
            }
            if (!span.isFloatLike()) {
                break;
            }
            layoutNode = span.getPreviousSibling();
        }
        return false;
    }

    /**
     * The span before this one in layout order (its callers walk back from an end span with it):
     * the layout chain's next link, else the previous node.
     */
    final Span getLastLayoutChild() {
        if (this.isActiveLayout()) {
            return this.layoutData.getNextLink();
        }
        return (Span) this.getPreviousNode();
    }

    /**
     * A base span has no parts, so asking for one throws.
     */
    Span getChildAt(final int n) {
        throw new IllegalStateException();
    }

    /**
     * Detaches while still in the tree, so the unlink and the table context lookup see the current
     * parent and session.
     */
    @Override
    void removeFromTree() {
        this.onDetach();
        super.removeFromTree();
    }

    int getInnerMin() {
        return 0;
    }

    /**
     * Forward mirror of hasPrecedingMark.
     */
    final boolean hasFollowingMark() {
        LayoutEntity layoutNode = this.getNextSibling();
        while (true) {
            final Span span = NodeCursor.skipForward((Span) layoutNode);
            if (span == null) {
                return false;
            }
            if (span.getTagCode() == 9747) {
                return true;
            }
            if (!span.isFloatLike()) {
                break;
            }
            layoutNode = span.getNextSibling();
        }
        return false;
    }

    /**
     * Whether the span sits in a container (its parent run); a span not yet laid out has none.
     */
    final boolean hasContainer() {
        return this.getParent() != null;
    }

    final boolean hasParentHandler() {
        return this.getParentHandler() != null;
    }

    /**
     * Indices above 32767 wrap to negative values through the short cast.
     */
    final void setSpanIndex(final int spanIndex) {
        this.spanIndex = (short) spanIndex;
    }

    /**
     * Width is derived from text, scale and spacing, so setting it is ignored.
     */
    @Override
    final void setWidth(final int n) {
    }

    /**
     * The line run the span is laid out in, or null when its parent is no run.
     */
    final LayoutRun getLayoutRun() {
        return this.getParent() instanceof LayoutRun ? (LayoutRun) this.getParent() : null;
    }

    /**
     * The number of parts the span is laid out in (as getChildCount); subclasses made of several
     * parts say how many.
     */
    int getHeight2() {
        return this.getChildCount();
    }

    int getChildCount() {
        return 0;
    }

    final boolean hasMarkerInRange() {
        return this.hasFollowingMark() || this.hasPrecedingMark();
    }

    final boolean hasTableContext() {
        return this.getTableContext() != null;
    }

    protected boolean isFloatBlock2() {
        return ((LayoutRun) this.getParent()).getState().isReadOnly();
    }

    public final boolean hasLayoutData() {
        return this.layoutData != null;
    }

    final Span getParentSpan() {
        if (!this.hasLayoutData()) {
            return null;
        }
        return this.layoutData.getParentNode();
    }

    @Override
    final void setHeight(final int n) {
    }

    /**
     * Scaled spans multiply the content scale by their own scale factor; other spans apply the
     * content scale alone.
     */
    final int getAdjustedWidth(final int n) {
        if (this.isScaled()) {
            return IndexMath.percentOf(n, this.getContentWidth() * this.getScaleFactor());
        }
        return IndexMath.scaleByRatio(n, this.getContentWidth());
    }

    /**
     * LayoutState3 is allocated once and kept; every setter of chain, alignment, spacing or
     * formatting data calls this first.
     */
    protected final void ensureLayoutData() {
        if (!this.hasLayoutData()) {
            this.layoutData = new LayoutState3(this);
        }
    }

    final boolean isCopyMarked() {
        return (this.getStateBits() & 0x2) != 0x0;
    }

    String getText() {
        return null;
    }

    abstract Span getParentSpanCopy();

    boolean isTextOnly() {
        return false;
    }

    /** True for the run of a field end marker (node type 24); FieldNode overrides it. */
    boolean isFieldEndRun() {
        return false;
    }

    final RowLayout getFloatContext() {
        if (this.hasLayoutData()) {
            return this.layoutData.getLayoutMetrics();
        }
        return null;
    }

    final void setCachedOffset(final int cachedOffset) {
        this.cachedOffset = cachedOffset;
    }

    boolean isReplaced() {
        return false;
    }

    /**
     * Compares the formatting's colour-space pair with IntPair2.EMPTY; any other pair counts as
     * not standard flow.
     */
    final boolean isNotStandardFlow() {
        return !IntPair2.matches(this.document.getColorSpace(), IntPair2.EMPTY);
    }

    void setIndent(final int n) {
    }

    boolean doublesBaseSpacing() {
        return false;
    }

    final boolean isFixedBlockTag() {
        return this.getTagCode() == 25604 && !this.getLayoutFont().getLayout().isFloating();
    }

    /**
     * A hidden span returns 0 without filling the cache. If a computed width ever equals
     * Integer.MIN_VALUE, it is recomputed on each call.
     */
    int getCachedWidth() {
        if (this.isHidden()) {
            return 0;
        }
        if (Integer.MIN_VALUE == this.cachedOffset) {
            this.cachedOffset = this.computeWidth(this.getBaseLength(), this.getChildCount());
        }
        return this.cachedOffset;
    }

    /**
     * The preceding flow neighbour is returned only when its tag is 9217.
     */
    final Span getPrecedingSpan() {
        final Span span = NodeCursor.skipBackward((Span) this.getPreviousSibling());
        if (span != null && span.getTagCode() == 9217) {
            return span;
        }
        return null;
    }

    /**
     * Tag 0 and fixed (non-floating) 25604 blocks are excluded from tab alignment.
     */
    final boolean isAlignable() {
        if (this.getTagCode() == 0) {
            return false;
        }
        return !this.isFixedBlockTag();
    }

    /**
     * n is the field mask, n2 the shift and n3 the value. For example, setStateBits(5) writes 5 <<
     * 7 = 0x280 inside mask 0x380 and keeps every bit outside that mask.
     */
    protected final void setStateBitsMasked(final int n, final int n2, final int n3) {
        this.stateBits = (short) ((n & n3 << n2) | (this.stateBits & 0xFFFF) & ~n);
    }

    final boolean isSpecialDisplay() {
        return this.getDisplayType() == 3;
    }

    /**
     * The need to invalidate is read before the flags are cleared. It holds when an edge flag was
     * set or the span or its run ends a page.
     */
    final void resetFloatFlags() {
        this.setBorderMode(0);
        final boolean b = this.hasStateBit((short) 4) || this.hasStateBit((short) 8) || this.isMarkedLastOnPage();
        this.setStateFlag((short) 4, false);
        this.setStateFlag((short) 8, false);
        this.setStateFlag((short) 16, false);
        if (b) {
            // Layout is invalidated only when something visible was actually cleared.
            this.invalidate(3);
        }
    }

    int getMinimumCount() {
        return 0;
    }

    final boolean isVerticalFont() {
        // A vertical face is named with a leading '@' (as in "@MS Mincho").
        final String name = this.document.getFontName();
        return name != null && name.startsWith("@");
    }

    boolean isExpanded() {
        return false;
    }

    /**
     * The next node counts as a sibling only if it has the same parent.
     */
    @Override
    final LayoutEntity getNextSibling() {
        this.getTableContext();
        this.getParent();
        if ((Span) this.getNextNode() != null && ((Span) this.getNextNode()).getParent() == this.getParent()) {
            return (Span) this.getNextNode();
        }
        return null;
    }

    final boolean isMerged() {
        return this.hasStateBit((short) 64);
    }

    final boolean isMarginCollapsible() {
        return this.getDisplayType() == 2;
    }

    /**
     * Spacing counts only for expanded spans with layout data, matching what setBorderMode stores.
     */
    final int getBorderExtra() {
        if (!this.isExpanded()) {
            return 0;
        }
        if (!this.hasLayoutData()) {
            return 0;
        }
        return this.layoutData.getSpacing();
    }

    /**
     * Backward mirror of getNextSibling.
     */
    @Override
    final LayoutEntity getPreviousSibling() {
        this.getTableContext();
        this.getParent();
        if ((Span) this.getPreviousNode() != null && ((Span) this.getPreviousNode()).getParent() == this.getParent()) {
            return (Span) this.getPreviousNode();
        }
        return null;
    }

    final boolean hasKeepFlag() {
        return this.hasStateBit((short) 32);
    }

    final void markAsRoot() {
        this.setStateFlag((short) 2, true);
    }

    @Override
    final int getNodeType() {
        return 64;
    }

    /**
     * Every bit in value must be set. Both sides are masked to 16 bits, so the sign of the short
     * does not matter.
     */
    protected final boolean hasStateBit(final short value) {
        final int n = this.stateBits & 0xFFFF;
        final int n2 = value & 0xFFFF;
        return (n & n2) == n2;
    }

    /**
     * Whether the span ends its page: its run does, or the span is marked so (state bit 16).
     */
    final boolean isMarkedLastOnPage() {
        return (this.getParent() != null && ((LayoutRun) this.getParent()).isLastOnPage()) || this.hasStateBit((short) 16);
    }

    final boolean isMarkedAsRoot() {
        return this.hasStateBit((short) 2);
    }

    /**
     * Hidden or collapsible spans need no minimum width.
     */
    int getMinWidth() {
        if (this.isHidden()) {
            return 0;
        }
        if (this.isCollapsible()) {
            return 0;
        }
        return this.getMarginSum();
    }

    final boolean hasFlagEight() {
        return this.hasStateBit((short) 8);
    }

    boolean isGridAligned() {
        return this.document.getGridAligned();
    }

    /**
     * Whether the run is set right to left (w:rtl, key 265, the style's flag 64); the bidi
     * grouping of a line (ChainLayout) orders spans by it.
     */
    final boolean isRightToLeftRun() {
        return this.document != null && this.document.isFlag64Set();
    }

    /**
     * As OrderedListCursor links nodes (and EdgeNode does): insertBefore stores the node before
     * this one, which parent() returns, and attach the node after it, which next() returns.
     */
    @Override
    public final void insertBefore(final NodeLink previous) {
        this.previous = previous;
    }

    /**
     * Hidden spans report 0; otherwise the value is the style-dependent vertical metric sum.
     */
    int getMaxWidth() {
        if (this.isHidden()) {
            return 0;
        }
        return this.getVerticalSpacing();
    }

    final boolean hasFlagFour() {
        return this.hasStateBit((short) 4);
    }

    protected boolean isScaled() {
        return false;
    }

    protected float getScaleFactor() {
        throw new IllegalStateException();
    }

    @Override
    public final void attach(final NodeLink next) {
        this.next = next;
    }

    /**
     * The trailing edge is drawn when flag 8 is set, and the leading edge (getLeadingBorder) when
     * flag 4 is set.
     */
    final int getTrailingBorder() {
        return this.getInlineWidth(this.hasStateBit((short) 8));
    }

    protected final boolean hasActiveFloatContext() {
        return this.getFloatContext() != null && !this.getFloatContext().isDisabled();
    }

    @Override
    public final void setTimestamp(final long position) {
        this.position = position;
    }

    final void setKeepFlag(final boolean b) {
        this.setStateFlag((short) 32, b);
    }

    boolean isFontOwner() {
        return false;
    }

    /**
     * A float context supplies the spacing: its owner mode for its owner span and its plain mode
     * for the others. Otherwise the spacing is built from the formatting. For example, base 100
     * doubled, plus grid 50 unreplaced, plus extra 0, gives 250.
     */
    int getLineOffset() {
        int spacing;
        if (this.getFloatContext() != null) {
            if (this.getFloatContext().getOwner() == this) {
                spacing = this.getFloatContext().getOwnerMode();
            }
            else {
                spacing = this.getFloatContext().getMode();
            }
        }
        else {
            spacing = this.document.getBaseSpacing() * (this.doublesBaseSpacing() ? 2 : 1) + this.getGridSpacing() * (!this.isReplaced() ? 1 : 2) + this.getBorderExtra();
        }
        // Scaling applies only to nonzero spacing and only when the formatting asks for it.
        return spacing != 0 && this.document.usesSpacingScale() ? CoordinateCodec.scale(spacing, this.document.getScalePercent()) : spacing;
    }

    /**
     * Always drops the cached aps. Only with bit 0x2 does it push the invalidation to the parent
     * and reset the handler's loop count. The result is always false.
     */
    @Override
    final boolean invalidate(final int n) {
        this.setAps(null);
        if ((n & 0x2) != 0x0) {
            if (this.getParent() != null) {
                this.getParent().invalidate(n);
            }
            if (this.getParentHandler() != null) {
                this.getParentHandler().resetLoopCount();
            }
        }
        return false;
    }

    final void setFlagSixteen(final boolean b) {
        this.setStateFlag((short) 16, b);
    }

    protected boolean canSplit() {
        return !this.isCollapsible();
    }

    /**
     * Writes the NodeLink index, which is separate from the width cache in cachedOffset.
     */
    @Override
    public final void setIndex(final int cachedWidth) {
        this.cachedWidth = cachedWidth;
    }

    final void setFlagEight(final boolean b) {
        this.setStateFlag((short) 8, b);
    }

    /**
     * Locked and not dirty options repaint drawn or hidden runs, and locked and dirty options
     * repaint selected or pending ones. A count of 2 with unlocked options repaints drawn runs.
     */
    final boolean needsBorderRepaint() {
        final StyleContext styleElements = this.getRoot().getDocumentTarget().getRevisionOptions();
        final boolean b = styleElements.isLocked() && styleElements.isDirty();
        final boolean b2 = styleElements.isLocked() && !styleElements.isDirty();
        final boolean b3 = styleElements.getCount() == 2 && !styleElements.isLocked() && this.document.isDrawn();
        return ((this.document.isDrawn() || this.document.isHidden()) && b2) || ((this.document.isSelected() || this.document.isPending()) && b) || b3;
    }

    @Override
    public final void reset() {
        this.cachedWidth = Integer.MIN_VALUE;
    }

    final void setFlagFour(final boolean b) {
        this.setStateFlag((short) 4, b);
    }

    /**
     * Starts at the parent span, so a FieldNode span never finds itself.
     */
    final FieldNode getOwnerFloat() {
        for (Span parentSpan = this.getParentSpan(); parentSpan != null; parentSpan = parentSpan.getParentSpan()) {
            final FieldNode ownerFloat = Casts.<FieldNode>tryCast(parentSpan, FieldNode.class);
            if (ownerFloat != null) {
                return ownerFloat;
            }
        }
        return null;
    }

    /**
     * Adds the indent and clamps at 0. Collapsible spans skip borders, and runs whose state is
     * read-only skip the indent.
     */
    final int getMinContentWidth2() {
        if (this.isHidden()) {
            return 0;
        }
        if (this.isCollapsible()) {
            return this.getMinWidth();
        }
        if (this.isFloatBlock2()) {
            return this.getMinWidth() + this.getBorderWidth();
        }
        return Math.max(0, this.getMinWidth() + this.getBorderWidth() + this.document.getIndentValue());
    }

    @Override
    public final int size() {
        return this.cachedWidth;
    }

    final int getLeadingBorder() {
        return this.getInlineWidth(this.hasStateBit((short) 4));
    }

    /**
     * Mirror of getMinContentWidth2, except that the indent is subtracted before clamping at 0.
     */
    final int getMaxContentWidth() {
        if (this.isCollapsible()) {
            return this.getMaxWidth();
        }
        if (this.isFloatBlock2()) {
            return this.getMaxWidth() + this.getBorderWidth();
        }
        return Math.max(0, this.getMaxWidth() + this.getBorderWidth() - this.document.getIndentValue());
    }

    @Override
    public final NodeLink next() {
        return this.next;
    }

    /**
     * Bit 0 of the 3-bit field; layout is invalidated only when the value actually changes.
     */
    void setHidden(final boolean b) {
        if (b != this.isHidden()) {
            this.setStateBits(b ? (this.getStateBits() | 0x1) : (this.getStateBits() & 0xFFFFFFFE));
            this.invalidate(3);
        }
    }

    final int getOuterStart() {
        return this.getX() + this.getLeadingBorder();
    }

    /**
     * Only a font-owning span in a run uses its container's metrics; every other span gets
     * RunShaper's default factory.
     */
    final TextLayoutBase getFontGroup() {
        if (this.getParent() != null && this.isFontOwner()) {
            return ((ContainerBox) ((LayoutRun) this.getParent()).getSession()).getFontMetrics();
        }
        return RunShaper.getDefaultFactory();
    }

    @Override
    public final boolean isEmpty() {
        return this.cachedWidth == Integer.MIN_VALUE;
    }

    final void setCopyMarked(final boolean b) {
        this.setStateBits(b ? (this.getStateBits() | 0x2) : (this.getStateBits() & 0xFFFFFFFD));
    }

    /**
     * Merges the preceding node into this span. It requires a parent handler and a Span as
     * previous node. The width cache is cleared first, so the next getCachedWidth recomputes.
     */
    protected final void replaceWithNext() {
        this.cachedOffset = Integer.MIN_VALUE;
        final OrderedListCursor cursor = this.getParentHandler().getCache().copyCursor();
        // A copied cursor is used, so the handler's own cursor position is left as it was.
        cursor.seekRequired((Span) this.getPreviousNode());
        cursor.removeCurrent();
        cursor.movePrevious();
        // The previous node's trailing edge, first-child role and first-on-page role pass to this
        // span before it is detached.
        this.setStateFlag((short) 8, ((Span) this.getPreviousNode()).hasStateBit((short) 8));
        if (((Span) this.getPreviousNode()).isFirstChild()) {
            ((LayoutRun) ((Span) this.getPreviousNode()).getParent()).setFirstSpan(this);
        }
        if (((Span) this.getPreviousNode()).isFirstOnPage()) {
            ((Span) this.getPreviousNode()).getTableContext().setFirstItem(this);
        }
        ((Span) this.getPreviousNode()).setStateFlag((short) 64, true);
        this.getPreviousNode().setParent(null);
        this.getPreviousNode().setSession(null);
        this.getPreviousNode().onAttach(null);
        // The previous node is replaced last, because every earlier step reads the one being
        // removed.
        this.setPreviousNode(this.getPreviousNode().getPreviousNode());
        if (this.getPreviousNode() != null) {
            this.getPreviousNode().setNextNode(this);
        }
    }

    boolean isHidden() {
        return (this.getStateBits() & 0x1) != 0x0;
    }

    @Override
    public final NodeLink parent() {
        return this.previous;
    }

    final void setFlagOne(final boolean b) {
        this.setStateFlag((short) 1, b);
    }

    final void setFlagTwo(final boolean b) {
        this.setStateFlag((short) 2, b);
    }

    final Span getOrigin() {
        if (this.hasLayoutData()) {
            return this.layoutData.getOrigin();
        }
        return null;
    }

    /**
     * Measured text width in points, encoded into layout units.
     */
    int getBaseLength() {
        return CoordinateCodec.encode(this.document.getFontInfo().measureWidth(this.getText()));
    }

    @Override
    public final long getTimestamp() {
        return this.position;
    }

    final void setLayoutEnabled(final boolean b) {
        this.ensureLayoutData();
        this.layoutData.setFirstOnLine(b);
    }

    final TextOptions getLayoutFont() {
        if (this.hasLayoutData()) {
            return this.layoutData.getFormatting();
        }
        return null;
    }

    /**
     * With b true the search starts at the parent span, otherwise at this span. An empty kinds
     * list accepts any FieldNode.
     */
    final FieldNode findOwnerFloat(final boolean b, final int... array) {
        Span parentSpan;
        if (b) {
            parentSpan = this.getParentSpan();
        }
        else {
            parentSpan = this;
        }
        while (parentSpan != null) {
            final FieldNode ownerFloat = Casts.<FieldNode>tryCast(parentSpan, FieldNode.class);
            if (ownerFloat != null && (array.length == 0 || ArrayUtils.indexOfInt(array, ownerFloat.getFieldKind(), 0, array.length) >= 0)) {
                return ownerFloat;
            }
            parentSpan = parentSpan.getParentSpan();
        }
        return null;
    }

    /**
     * Calls the inherited setter directly, skipping this class's null fallback.
     */
    @Override
    final void onAttach(final ContainerRenderer y) {
        super.setSession(y);
    }

    /**
     * The renderer the span was attached to (see onAttach), or null when its session is no
     * renderer.
     */
    final ContainerRenderer getRenderer() {
        return Casts.tryCast(super.getSession(), ContainerRenderer.class);
    }

    /**
     * Spans without a layout box throw.
     */
    FieldRangeSync createLayoutBox(final boolean b) {
        throw new IllegalStateException();
    }

    final RunStyle getDocument() {
        return this.document;
    }

    /**
     * The document this span is laid out for (the layout root's Document, with its settings and
     * revision tracking), as opposed to getDocument(), the run formatting of this span. Null while
     * the span is not attached to a layout.
     */
    final Document getLayoutDocument() {
        final DocumentLayout root = this.getRoot();
        return root == null ? null : root.getDocumentNode();
    }

    /** The run formatting the span is drawn with (same as {@link #getDocument()}). */
    final RunStyle getCharacterFormat() {
        return this.document;
    }

    /**
     * The fit-text region of the span's run (LayoutConverter key 880: region id first, width
     * second); IntPair2.EMPTY when the run fits no region.
     */
    final IntPair2 getListLabel() {
        return this.document == null ? null : this.document.getColorSpace();
    }

    /**
     * The text box renderer the span is laid out in (a FieldRangeSync, layout kind 5), or null
     * for a span of the main text, headers or notes.
     */
    final FieldRangeSync getFrameInfo() {
        final ContainerBox box = this.getTableContext();
        return box == null ? null : Casts.<FieldRangeSync>tryCast(box.getRootContainer(), FieldRangeSync.class);
    }

    /** Whether the span lies in a text box (see {@link #getFrameInfo()}). */
    final boolean isFramed() {
        return this.getFrameInfo() != null;
    }

    /** The span the text box of this span is anchored at, or null outside a text box. */
    final LayoutNode6 getAnchor() {
        final FieldRangeSync frame = this.getFrameInfo();
        return frame == null ? null : frame.getSourceRange();
    }

    /** The number of characters the span shows (the length of its text; 0 without text). */
    final int getCharCount() {
        final String text = this.getText();
        return text == null ? 0 : text.length();
    }

    /** Where the span ends in its line (same as {@link #getEndPosition()}). */
    final int getEndIndex() {
        return this.getEndPosition();
    }

    /**
     * The text-effect bits of the span's run (see Utils31): TEXT_EFFECT for an animated text
     * effect (w:effect), BRUSH_EFFECT for a shading pattern, FILL_EFFECT for a shading fill colour.
     */
    final int getEffects() {
        int effects = 0;
        if (this.document == null) {
            return effects;
        }
        if (this.document.isBlinking()) {
            effects |= Utils31.TEXT_EFFECT;
        }
        final Spacing shading = this.document.getFormatSettings();
        if (shading != null) {
            // The weights 0 and 65535 both count as no shading pattern.
            if (shading.getWeight() != 0 && shading.getWeight() != 65535) {
                effects |= Utils31.BRUSH_EFFECT;
            }
            if (shading.getEnd() != null && !shading.getEnd().isTransparent()) {
                effects |= Utils31.FILL_EFFECT;
            }
        }
        return effects;
    }

    /** The resolved character properties of the span's run, with its shading (chunk depth 1). */
    final CharacterProperties getCharacterProperties() {
        return this.document.getCachedChunk((byte) 1);
    }

    /** Whether the span starts a run of bordered text: its left border edge is drawn (state bit 4). */
    final boolean isShadowTop() {
        return this.hasFlagFour();
    }

    /** Whether the span ends a run of bordered text: its right border edge is drawn (state bit 8). */
    final boolean isShadowBottom() {
        return this.hasFlagEight();
    }

    /** Whether spans of this kind draw their run's character border (see TagCodes.hasBorder). */
    final boolean hasLayerFlag() {
        return TagCodes.hasBorder(this.getTagCode());
    }

    /**
     * Clearing a context that was never set allocates nothing.
     */
    final void setFloatContext(final RowLayout rowLayout) {
        if (!this.hasLayoutData() && rowLayout == null) {
            return;
        }
        this.ensureLayoutData();
        this.layoutData.setLayoutMetrics(rowLayout);
    }

    boolean canCollapseWith(final boolean b) {
        return false;
    }

    /** The span before this one on its line (left of it in a left-to-right line). */
    final Span getLeftSibling() {
        // Follows the layout chain only when it is active; otherwise it uses plain flow order.
        if (!this.isActiveLayout()) {
            return (Span) this.getPreviousSibling();
        }
        return this.getPrecedingLayoutSiblingOrNull();
    }

    /**
     * key is the span this one was copied from, and map goes from originals to copies. A parent
     * span missing from the map becomes null. The owner link is set on both sides, and only when
     * the owner was copied.
     */
    void remapLinks(final Map<Span, Span> map, final Span key) {
        if (key.getParentSpan() != null) {
            this.setParentSpan(MapUtils.<Span, Span>mapGetOrNull(map, key.getParentSpan()));
        }
        if (key.getOwnerSpan() != null) {
            final Span mapGetOrNull = MapUtils.<Span, Span>mapGetOrNull(map, key.getOwnerSpan());
            if (mapGetOrNull != null) {
                this.linkSpan(mapGetOrNull);
                mapGetOrNull.linkSpan(this);
            }
        }
    }

    /**
     * The same instance is a no-op. Otherwise the width cache is cleared and the parent is
     * invalidated with bit 0x2 set, so the invalidation propagates.
     */
    final void setDocument(final RunStyle document) {
        if (ObjectUtils.isSameObject(document, this.document)) {
            return;
        }
        this.document = document;
        this.cachedOffset = Integer.MIN_VALUE;
        if (this.getParent() != null) {
            this.getParent().invalidate(3);
        }
    }

    final Span getNextLayoutNode() {
        return (Span) this.getNextSibling();
    }

    /**
     * Sets or clears the given bits, masked to 16 bits; the other bits are kept.
     */
    protected final void setStateFlag(final short value, final boolean b) {
        this.stateBits = (short) (b ? ((value & 0xFFFF) | (this.stateBits & 0xFFFF)) : (~(value & 0xFFFF) & (this.stateBits & 0xFFFF)));
    }

    protected final int getMaskedBits(final int n, final int n2) {
        return (n & (this.stateBits & 0xFFFF)) >> n2;
    }

    /** The span after this one on its line (right of it in a left-to-right line). */
    final Span getRightSibling() {
        if (!this.isActiveLayout()) {
            return (Span) this.getNextSibling();
        }
        return this.getFollowingLayoutSibling();
    }

    int getAlignmentHint() {
        return 0;
    }

    @Override
    final void setSession(final CellIterable session) {
        // Passing null moves the span to its current session's parent session rather than to no
        // session, unless it has no session already.
        super.setSession((session == null && super.getSession() != null) ? super.getSession().getParentSession() : session);
    }

    /**
     * Combines the measured length, the part count, the content scale and the line offset; scaled
     * spans fold in their scale factor.
     */
    int computeWidth(final int n, final int n2) {
        if (this.isScaled()) {
            return IndexMath.offsetPercent(n, n2, this.getContentWidth() * this.getScaleFactor(), this.getLineOffset());
        }
        return IndexMath.combine(n, n2, this.getContentWidth(), this.getLineOffset());
    }

    final Span getPreviousLayoutNode() {
        return (Span) this.getPreviousSibling();
    }

    final void setLastLayoutChild(final Span span) {
        this.ensureLayoutData();
        this.detachLayoutData();
        this.layoutData.setNextLink(span);
    }

    void applyStyle(final AbstractStory n) {
    }

    /**
     * Setting null allocates no layout data but clears any stored parent.
     */
    final void setParentSpan(final Span span) {
        if (span != null) {
            this.ensureLayoutData();
        }
        if (this.hasLayoutData()) {
            this.layoutData.setParentNode(span);
        }
    }

    @Override
    final void setEnabled(final boolean b) {
    }

    /**
     * The same formatting instance is a no-op. A new one is detached before it is stored.
     */
    final void setLayoutFont(final TextOptions textOptions) {
        this.ensureLayoutData();
        if (ObjectUtils.isSameObject(textOptions, this.layoutData.getFormatting())) {
            return;
        }
        textOptions.detach();
        this.layoutData.setFormatting(textOptions);
        this.getParent();
    }

    /**
     * Copies only the 3-bit field (hidden, copy, wrap); the single flags such as edges and merged
     * are not copied. A new LayoutState3 is made only when formatting or origin exists, and it
     * replaces any the target had.
     */
    protected final void copyLayoutTo(final Span span) {
        span.setDocument(this.document);
        span.setStateBits(this.getStateBits());
        if (this.hasLayoutData() && (this.layoutData.getFormatting() != null || this.layoutData.getOrigin() != null)) {
            span.layoutData = new LayoutState3(span);
            span.layoutData.setFormatting(this.layoutData.getFormatting());
            span.layoutData.setOrigin(this.layoutData.getOrigin());
        }
        // Alignment goes through setAlignment, so values above 6 reach the target's layout data.
        span.setAlignment(this.getAlignment());
    }

    TextLayoutBase createTextLayout() {
        return null;
    }

    void linkSpan(final Span span) {
    }

    boolean hasFootnote() {
        return false;
    }

    AbstractStory getStyleSheet() {
        return null;
    }

    final boolean isLayoutEnabled() {
        if (this.hasLayoutData()) {
            return this.layoutData.isFirstOnLine();
        }
        return false;
    }

    int getHashSeed() {
        return 1517976186;
    }

    int getNumber() {
        return 0;
    }

    /**
     * The mark kind of the span: 0 for a plain span; field marks give 2 (begin), 1 (separator) and
     * 3 (end), and the other marks say their own kind.
     */
    int getExtraSpacing() {
        return 0;
    }

    /**
     * The reference kind of note, comment and shape reference spans; 0 for every other span.
     */
    int getLineCount() {
        return 0;
    }

    /**
     * Whether the span takes part in text shaping with the spans before it; plain spans do not.
     */
    boolean isFloatBlock() {
        return false;
    }

    /**
     * Whether the span is laid out in several parts (getHeight2); a span without split support
     * counts as one.
     */
    boolean supportsSplit() {
        return false;
    }

    /**
     * Whether the span is laid out at a fixed place; only page break marks of a fixed layout are.
     */
    boolean isFixedLayout() {
        return false;
    }

    /**
     * The story entries annotated on the span; only break marks carry them.
     */
    StoryEntryCache getTableDef() {
        return null;
    }

    /**
     * Non-splittable or hidden spans report 0. The border width is counted twice, once for each
     * side.
     */
    final int getIntrinsicWidth() {
        if (this.isHidden()) {
            return 0;
        }
        if (!this.canSplit()) {
            return 0;
        }
        return this.getVerticalSpacing() + this.getMarginSum() + this.getBorderWidth() * 2;
    }

    IntRect getBoxBounds() {
        int marginTop;
        int innerWidth;
        // Outside line mode 1, and when the inner width is at least the run's layout height, the
        // box spans the run height from getY. Otherwise it uses the metrics' top margin and inner
        // width.
        if (((TextStyle2) ((ContainerBox) ((LayoutRun) this.getParent()).getSession()).getTextStyle()).getLineMode() != 1 && ((LayoutRun) this.getParent()).getMetrics().getInnerWidth() >= ((LayoutRun) this.getParent()).getLayoutHeight()) {
            marginTop = this.getY();
            innerWidth = ((LayoutRun) this.getParent()).getLayoutHeight();
        }
        else {
            marginTop = ((LayoutRun) this.getParent()).getMetrics().marginTop;
            innerWidth = ((LayoutRun) this.getParent()).getMetrics().getInnerWidth();
        }
        // The box is inset by the border at top and bottom. For example, border 500 and height
        // 12000 give top + 500 and height 11000.
        final int border = this.document.getEncoding().getRawValue();
        return new IntRect(this.getOuterStart(), marginTop + border, this.getCachedWidth(), innerWidth - border * 2);
    }

    Span getOwnerSpan() {
        return null;
    }

    @Override
    final CellIterable getSession() {
        return this.getTableContext();
    }

    /**
     * Spacing comes from the parent run only when the formatting uses the document grid; without a
     * parent that case throws.
     */
    final int getGridSpacing() {
        if (!this.document.usesDocGrid()) {
            return 0;
        }
        if (this.getParent() == null) {
            throw new IllegalStateException("Span.DocGridSpacing, container is null");
        }
        return ((LayoutRun) this.getParent()).getLeadingSpacing();
    }

    void onLayoutDone() {
    }

    protected final boolean isBreakAllowed(final int n, final boolean b) {
        // A span with no flow neighbour before it has nothing to join, like a first child.
        if (this.isFirstChild() || this.getPreviousNode() == null) {
            return false;
        }
        // A span aligned to 5121 accepts any requested align n; any other align must equal n.
        if (this.getFontAlign() != 5121 && this.getFontAlign() != n) {
            return false;
        }
        if (this.isCopyMarked()) {
            return false;
        }
        if (((Span) this.getPreviousNode()).getTagCode() != this.getTagCode()) {
            return false;
        }
        if (this.getPreviousNode() instanceof Operator) {
            return false;
        }
        if (this.getPreviousNode() instanceof FootnoteNode) {
            return false;
        }
        if (this.getPreviousNode() instanceof TypedRun) {
            return false;
        }
        if (this.getFontAlign() != ((Span) this.getPreviousNode()).getFontAlign()) {
            return false;
        }
        if (!ObjectUtils.isSameObject(this.document, ((Span) this.getPreviousNode()).document) && !this.document.equals(((Span) this.getPreviousNode()).document)) {
            return false;
        }
        // Only spans whose line offsets are both 0 reach the detailed checks; any nonzero offset
        // refuses the join at the end.
        if (!this.hasNoBorders() && !((Span) this.getPreviousNode()).hasNoBorders()) {
            if (((Span) this.getPreviousNode()).isCopyMarked() != this.isCopyMarked()) {
                return false;
            }
            // The joined text may hold at most 16382 characters.
            if (this.getText() != null && ((Span) this.getPreviousNode()).getText() != null && ((Span) this.getPreviousNode()).getText().length() + this.getText().length() > 16382) {
                return false;
            }
            // Refuses joins whose summed widths would overflow int.
            if (Integer.MAX_VALUE - this.getCachedWidth() < ((Span) this.getPreviousNode()).getCachedWidth()) {
                return false;
            }
            final TextRun4 textRun4 = Casts.<TextRun4>tryCast(this, TextRun4.class);
            if (textRun4 != null && textRun4.getCachedSpacing() != 0) {
                return false;
            }
            final TextRun4 textRun5 = Casts.<TextRun4>tryCast((Span) this.getPreviousNode(), TextRun4.class);
            if (textRun5 != null && textRun5.getCachedSpacing() != 0) {
                return false;
            }
            if (this.getDisplayType() != ((Span) this.getPreviousNode()).getDisplayType() && (this.isMarginCollapsible() || ((Span) this.getPreviousNode()).isMarginCollapsible() || this.isSpecialDisplay() || ((Span) this.getPreviousNode()).isSpecialDisplay())) {
                return false;
            }
            if (this.getParent().isBreakRestricted() && (this.hasStateBit((short) 2) || ((Span) this.getPreviousNode()).hasStateBit((short) 2))) {
                return false;
            }
            if (this.isGridAligned() != ((Span) this.getPreviousNode()).isGridAligned()) {
                return false;
            }
            // Tag 9217 spans must agree on whether the first character is a digit (checked only
            // when b is true) and on whether it is NUL. Both texts must be non-empty here.
            if (this.getTagCode() == 9217) {
                if (b && Character.isDigit(this.getText().charAt(0)) != Character.isDigit(((Span) this.getPreviousNode()).getText().charAt(0))) {
                    return false;
                }
                if (this.getText().charAt(0) == '\0' != (((Span) this.getPreviousNode()).getText().charAt(0) == '\0')) {
                    return false;
                }
            }
            if (this.isLayoutEnabled() != ((Span) this.getPreviousNode()).isLayoutEnabled()) {
                return false;
            }
            // Finally both spans must agree on flag 1.
            return this.hasStateBit((short) 1) == ((Span) this.getPreviousNode()).hasStateBit((short) 1);
        }
        return false;
    }

    /**
     * Lets insertAfter set the session without the null fallback of setSession.
     */
    private void superSetSession(final CellIterable session) {
        super.setSession(session);
    }

    /**
     * The next span in layout order, or null.
     */
    final LayoutEntity getNext() {
        return this.getNextNode();
    }

    /**
     * The previous span in layout order, or null.
     */
    final LayoutEntity getPrevious() {
        return this.getPreviousNode();
    }

    final LayoutEntity getPrevNode() {
        return this.getPreviousNode();
    }

    /**
     * The next span with the same parent, or null.
     */
    final Span getFollowingSibling() {
        return (Span) this.getNextSibling();
    }

    /**
     * The horizontal position of the span within its line.
     */
    final int getPosition() {
        return this.getX();
    }

    final void setPosition(final int n) {
        this.setX(n);
    }

    /**
     * Where the span ends: its position plus its width.
     */
    final int getEndPosition() {
        return this.getX() + this.getWidth();
    }
}
