/*
 * Manages a floating box that is anchored in the layout tree between a start entity (the owner)
 * and an end entity, and computes where it goes. A lazily classified float impact, derived from
 * the source, decides everything else. Impacts 2 and 4 place the box in a layer found as the
 * owner's structure ancestor; impacts 1 and 3 place it in a block box found as the section
 * ancestor. The impact also picks the float surface the box registers on. createBox and reuse go
 * through attach, which keeps one box per source on that surface. Subclasses supply createShape
 * and transform; the inner shape and the transformed outer shape are cached until resetState, and
 * the position helpers combine style codes with layer or block metrics, with overridable hooks
 * adjusting the results.
 */
package app.layout2;

import app.core.IntRect;
import app.core.PointPacker;

abstract class LayoutBox2 {
    /**
     * Identity of the box: attach looks boxes up on the float surface by this object, and
     * getFloatImpact classifies it.
     */
    private Object source;
    private ParagraphFormat3 style;
    private LayoutEntity owner;
    private LayoutEntity endNode;
    /**
     * 0 means not classified yet; getFloatImpact fills it on first use.
     */
    private int impact;
    /**
     * Cached untransformed shape, and below it the transformed outer shape; resetState nulls both.
     */
    private Shape4 innerShape;
    private Shape4 outerShape;
    /**
     * Set only by alignVertical for type 25604 and by setTrimmed; resetState clears it.
     */
    private boolean trimmed;
    /**
     * The owner's nearest flag-2 ancestor, recorded whenever the inner shape is built or set;
     * hasFloatAncestor compares against it.
     */
    private BlockNode2 floatContainer;
    /**
     * Resolved once by getContainer; resetState does not clear it, so it survives a change of
     * owner in sync.
     */
    private CompositeLayoutEntity container;
    /**
     * Integer.MIN_VALUE marks an offset that has not been set; getPadding and moveBy read that as
     * 0, getOffset returns it raw.
     */
    private int offset = Integer.MIN_VALUE;
    /**
     * Set by markPending and markDirty; nothing in this class clears it.
     */
    private boolean dirty;

    /**
     * Leaves the impact at 0 and the container unresolved, so both are worked out on first use
     * rather than at construction.
     */
    protected LayoutBox2(Object source, ParagraphFormat3 style, LayoutEntity owner, LayoutEntity endNode) {
        this.source = source;
        this.style = style;
        this.owner = owner;
        this.endNode = endNode;
        this.impact = 0;
        this.innerShape = null;
        this.outerShape = null;
    }

    /**
     * For a box in a layer with impact 4 (the only impact that is both in a container and float
     * aligned), raises value to at least the layer's inner width plus minimum, then applies the
     * atLeast hook. Example: value 10, inner width 50, minimum -5 gives max(10, 45) = 45, and the
     * default atLeast(45, -5) keeps 45.
     */
    private int adjustSize(int value, int minimum) {
        boolean aligned = this.isInContainer() && this.isFloatAligned();
        int adjusted = aligned ? Math.max(value, ((GroupLayer) this.getContainer()).getInnerWidth() + minimum) : value;
        return this.atLeast(adjusted, minimum);
    }

    /**
     * Returns the single box registered for the node's source on its float surface. A new box
     * joins the surface if none is there yet; otherwise the registered box wins and the new one is
     * dropped.
     */
    private static LayoutBox2 attach(LayoutBox2 existing, LayoutEntity node) {
        LayoutBox2 box = existing != null ? existing : createFor(node);
        if (box == null) {
            // A node that gets no box only fails when it lies under an ancestor with flag 2048;
            // anywhere else null just means the node does not float.
            if (node.getAncestorWithFlag(2048) != null) {
                throw new IllegalStateException("Floating shape not allowed inside textbox.");
            }
            return null;
        }
        // The surface depends on this box's impact and container, so a box with the same source
        // but a different impact would be looked up elsewhere.
        LayoutBox2 registered = box.getFloatSurface().findBySource(box.source);
        if (registered == null) {
            box.getFloatSurface().register(box);
        } else {
            // Only a reused box hands its owner and end node to the registered one; a freshly
            // created duplicate is discarded without syncing.
            if (existing != null) {
                registered.sync(box);
            }
            box = registered;
        }
        return box;
    }

    private void findFloatContainer() {
        // The cast gives null when the owner has no flag-2 ancestor, which makes hasFloatAncestor
        // return false.
        this.floatContainer = (BlockNode2) this.owner.getAncestorWithFlag(2);
    }

    /**
     * Pulls value back so that value + size does not pass limit; there is no lower bound. Example:
     * value 80, size 30, limit 100 gives 70; with size 120 the result is -20.
     */
    protected static int clampToRange(int value, int size, int limit) {
        return value + size <= limit ? value : limit - size;
    }

    private CompositeLayoutEntity selectContainer() {
        // Layer-hosted boxes (impacts 2 and 4) use the structure ancestor, block-hosted ones the
        // section ancestor; getFloatSurface and the other casts depend on this split.
        return this.isInContainer() ? this.owner.getStructureAncestor()
                : this.owner.getSectionAncestor();
    }

    static LayoutBox2 createFor(LayoutEntity node) {
        // Without float support from the parent handler no box is made, and attach then returns
        // null or throws.
        if (!node.getParentHandler().supportsFloats()) {
            return null;
        }
        // Builders are tried in order: inline, then table row, then wrap. A table-row box that
        // would sit in a layer gives null instead of falling back to the wrap builder.
        LayoutBox2 box = InlineLayout2.tryCreate(node);
        if (box == null) {
            box = TableRowLayout.create(node);
            if (box != null && box.isInContainer()) {
                return null;
            }
        }
        return box == null ? WrapLayout.fromNode(node) : box;
    }

    static LayoutBox2 createBox(LayoutEntity node) {
        return LayoutBox2.attach(null, node);
    }

    /**
     * Takes other's owner and end node. A new owner always clears cached shapes; a new end node
     * alone clears them only for layer-hosted boxes or type 21537. After an owner change the end
     * nodes already match, so the second check does not reset again.
     */
    private void sync(LayoutBox2 other) {
        if (this == other) {
            return;
        }
        boolean ownerChanged = this.owner != other.owner;
        if (ownerChanged) {
            this.owner = other.owner;
            this.endNode = other.endNode;
            this.resetState();
        }
        if (this.endNode != other.endNode && (this.isInContainer() || this.getType() == 21537)) {
            this.endNode = other.endNode;
            this.resetState();
        }
    }

    /**
     * Re-runs attach with the box's own owner; when another box with the same source is
     * registered, that one is synced from this box and returned instead.
     */
    static LayoutBox2 reuse(LayoutBox2 box) {
        return LayoutBox2.attach(box, box.owner);
    }

    /**
     * The block that holds block (as a nested table's block lies in a cell of an outer block): the
     * nearest block (node type 2) above its parent, or null at the top.
     */
    private static BlockNode2 ownerBlockOf(BlockNode2 block) {
        CompositeLayoutEntity parent = block.getParent();
        return parent == null ? null : (BlockNode2) parent.getAncestorWithFlag(2);
    }

    /**
     * Walks outward from start through ownerBlockOf without testing start itself. For block A
     * nested in B nested in C, isAncestor(A, C) is true and isAncestor(A, A) is false.
     */
    private static boolean isAncestor(BlockNode2 start, BlockNode2 target) {
        if (target == null) {
            return false;
        }
        BlockNode2 current = start;
        while (current != null) {
            current = LayoutBox2.ownerBlockOf(current);
            if (current == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * Packs (0, top) with PointPacker: the layer's top offset for layer-hosted boxes, otherwise
     * the stored offset with the unset value read as 0. getOuterSize adds it in.
     */
    private long getPadding() {
        int top;
        if (this.isInContainer()) {
            top = ((GroupLayer) this.getContainer()).getTopOffset();
        } else {
            top = this.offset == Integer.MIN_VALUE ? 0 : this.offset;
        }
        return PointPacker.pack(0, top);
    }

    /**
     * Returns the end entity, whereas getStart and getAnchor return the owner.
     */
    final LayoutEntity getNode() {
        return this.endNode;
    }

    /**
     * Places a box of the given size along the axis of computeBounds, offset by -margin. Outline
     * codes 1 and 4 align to the lower end, 2 centres, and 3 and 5 align to the far end; any other
     * code starts from the right indent. Example for code 2: bounds (0, 100), size 20, margin 5
     * gives (0 + 100 - 20) / 2 - 5 = 35.
     */
    protected final int alignVertical(int size, int margin) {
        Interval bounds = this.computeBounds();
        int lower = bounds.getLower();
        int end = bounds.getEnd();
        int outline = this.style.getOutline();
        // With a border outline, layer-hosted boxes always align to the lower end, and blocks at
        // an even level swap codes 4 and 5.
        if (this.style.hasBorderOutline()) {
            if (this.isInContainer()) {
                outline = 1;
            } else if (!((BlockBox) this.owner.getAncestorWithFlag(1)).isOddLevel()) {
                // swap the two outline sides
                if (outline == 4) {
                    outline = 5;
                } else if (outline == 5) {
                    outline = 4;
                }
            }
        }
        int shift = -margin;
        switch (outline) {
            case 1:
            case 4:
                return lower + shift;
            case 2:
                lower = (lower + end - size) / 2;
                return lower + shift;
            case 3:
            case 5:
                return end - size + shift;
        }
        // Reached only for outline codes other than 1 to 5. A nonzero line rule in a state that is
        // not wide adds the shift only when it is positive, which happens only when margin is
        // negative.
        int position = this.style.getRightIndent() + lower;
        if (this.style.getLineRule() != 0 && !this.getContainer().getState().isWide()) {
            position += Math.max(0, shift);
        }
        if (this.isInContainer()) {
            // Layer with wrap mode 0: the zeroOffset hook may adjust the position; by default it
            // passes it through.
            if (((GroupLayer) this.getContainer()).getLayoutBlock().getWrapMode() == 0) {
                position = this.zeroOffset(position, size);
            }
        } else if (this.isFloatable()) {
            int extent = margin + size;
            int available = this.getAvailableWidth();
            boolean positioned = this.style.getAlignment() == 2 || this.style.getAlignment() == 3;
            // For a positioned type-25604 box in a wide state, trimmed records whether the box
            // runs past the available width while its run, measured from lower, does not leave
            // room for it.
            if (this.getType() == 25604 && this.getContainer().getState().isWide() && positioned) {
                boolean overflows = position + extent > available;
                boolean fitsRun = lower + ((LayoutRun) ((LayoutNode6) this.source).getLayoutParent()).getLength() < available - extent;
                this.trimmed = overflows && !fitsRun;
            }
            // Example: position 180, margin 10, size 40, available 200 gives 200 - 50 = 150. The
            // extra from getExtra then raises the minimum used by adjustSize.
            position = LayoutBox2.clampToRange(position, extent, available);
            shift += this.getExtra();
        }
        return this.adjustSize(position, shift);
    }

    /**
     * The owner must be a ChartItem, or the cast throws ClassCastException.
     */
    ChartItem getOwnerBox() {
        return (ChartItem) this.owner;
    }

    /**
     * Packs two ints in a long: getBorderBox reads the low half as the start and the high half as
     * the end. Subclasses may measure differently.
     */
    protected long getBounds(TextColumnLayout context, boolean oddLevel) {
        return context.computeWidth(0, oddLevel);
    }

    final LayoutEntity getStart() {
        return this.owner;
    }

    boolean isInline() {
        return false;
    }

    protected void applyShape(Shape4 shape, boolean moved) {
    }

    boolean isReplaced() {
        return false;
    }

    protected abstract Shape4 createShape();

    /**
     * True when the widow control code or the alignment code is 2 or 3.
     */
    final boolean isPositioned() {
        int widowControl = this.style.getWidowControl();
        if (widowControl != 2 && widowControl != 3) {
            int alignment = this.style.getAlignment();
            if (alignment != 2 && alignment != 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Layer-hosted boxes use the layer's width and height as the interval. Otherwise the interval
     * runs from the reference's offset to the flag-1 ancestor (the low 32 bits of the packed
     * value) over the reference's layout height. The reference is the flag-2 ancestor under a
     * block-level parent handler, else the handler's first node.
     */
    protected Interval computeSize() {
        if (this.isInContainer()) {
            GroupLayer box = (GroupLayer) this.getContainer();
            return new Interval(box.getWidth(), box.getHeight());
        }
        LayoutEntity reference;
        if (this.owner.getParentHandler().isBlockLevel()) {
            reference = this.owner.getAncestorWithFlag(2);
        } else {
            reference = this.owner.getParentHandler().firstNode();
        }
        int start = (int) LayoutEntity.computeOffsetTo(reference, 1, false, false);
        int end = reference.getLayoutHeight() + start;
        return new Interval(start, end);
    }

    final boolean hasFloat() {
        BlockNode2 block = (BlockNode2) this.owner.getAncestorWithFlag(2);
        return block != null && block.hasSecondaryLink();
    }

    abstract int getIntrinsicWidth();

    /**
     * Only block-hosted, non-root boxes are marked, and only when the section's session style has
     * a negative character indent.
     */
    protected final void markPending() {
        if (!this.isRoot() && !this.isInContainer()
                && ((ParagraphProperties4) ((TextColumnLayout) this.owner.getSectionAncestor().getSession()).getStyle()).hasNegativeCharIndent(true)) {
            this.dirty = true;
        }
    }

    abstract int getType();

    protected int getExtra() {
        return 0;
    }

    boolean isLastOf() {
        // Delegates to NodeWalker with the owner and the entity just before the end node.
        return NodeWalker.hasVisibleNodeBetween(this.owner, this.endNode.getPreviousSibling());
    }

    /**
     * Starts from the block's content width. A non-root box with a drop cap, under a parent
     * handler that is not of the special kind, instead uses the block's left side bottom plus the
     * session's outline index, unless the alignment is 3 with widow control other than 2 or the
     * state's opacity and read-only flags exclude it.
     */
    protected int getAvailableWidth() {
        int width = this.getBlock().getContentWidth();
        boolean root = this.isRoot();
        if (!root && !((ColumnLayout2) this.owner.getParentHandler()).isSpecialKind() && this.style.hasDropCap()
                && !(this.style.getAlignment() == 3 && this.style.getWidowControl() != 2)) {
            StyleData styleData = this.getContainer().getState();
            if (!(styleData.getOpacity() > 11 || styleData.getOpacity() == 0 && !styleData.isReadOnly())) {
                width = this.getBlock().getLeftSide().getBottom()
                        + ((ParagraphProperties4) ((TextColumnLayout) this.getBlock().getSession()).getStyle()).getOutlineIndex();
            }
        }
        return width;
    }

    abstract void resolve();

    protected abstract boolean isFloatable();

    /**
     * Invalidates with 1 each entity from the owner backwards through previous siblings, including
     * the end node. If the end node is never met, the walk goes on to the first sibling.
     */
    protected final void markRange() {
        for (LayoutEntity node = this.owner; node != null; node = node.getPreviousSibling()) {
            node.invalidate(1);
            if (node == this.endNode) {
                break;
            }
        }
    }

    protected boolean isForcing() {
        return false;
    }

    final boolean isRoot() {
        LayoutEntity node = this.owner;
        if (node != null) {
            node.getParentHandler();
        }
        return this.owner.getParentHandler().isBlockLevel();
    }

    /**
     * Layer-hosted boxes get the inner width of the flag-16 ancestor at both ends. Block-hosted
     * boxes span 0 to the block's inner width, or for outlines 4 and 5 are inset by half the
     * hanging indent and half the outline index. Example: inner width 200, hanging indent 20,
     * outline index 10 gives (10, 195).
     */
    protected Interval getPositionOffset() {
        BlockBox block = (BlockBox) this.owner.getAncestorWithFlag(1);
        if (this.isInContainer()) {
            int inner = ((GroupLayer) this.owner.getAncestorWithFlag(16)).getInnerWidth();
            return new Interval(inner, inner);
        }
        int start;
        int end;
        if (this.style.getOutline() != 4 && this.style.getOutline() != 5) {
            start = 0;
            end = block.getInnerWidth();
        } else {
            ParagraphProperties4 boxStyle = (ParagraphProperties4) ((TextColumnLayout) block.getSession()).getStyle();
            start = boxStyle.getHangingCharIndent() / 2;
            end = block.getInnerWidth() - boxStyle.getOutlineIndex() / 2;
        }
        return new Interval(start, end);
    }

    protected abstract int getNaturalHeight();

    // impacts 2 and 4 are hosted by a container box, 1 and 3 by a block box
    final boolean isInContainer() {
        // Any other impact throws; since a classified 0 is retried on every call, a source that
        // always classifies as 0 always fails here.
        switch (this.getFloatImpact()) {
            case 1:
            case 3: {
                return false;
            }
            case 2:
            case 4: {
                return true;
            }
        }
        throw new IllegalStateException("Unexpected floater impact value.");
    }

    boolean isRelative() {
        return false;
    }

    IntRect getSpan() {
        // Uses the cached outer shape without building it, so the outer shape must already exist
        // unless the container's document target is enabled.
        return this.getOuterShape(false).getBounds();
    }

    final boolean isTrimmed() {
        return this.trimmed;
    }

    /**
     * Gives the cross range for computeTop from the widow control code; at an even level codes 6
     * and 7 swap. Codes outside 0, 1 and 3 to 7 fall back to computeSize, and code 3 needs an
     * InlineLayout2 subclass.
     */
    final Interval getBorderBox() {
        int widowControl = this.style.getWidowControl();
        BlockBox block = this.getBlock();
        boolean oddLevel = block.isOddLevel();
        if (widowControl == 7 && !oddLevel) {
            widowControl = 6;
        } else if (widowControl == 6 && !oddLevel) {
            widowControl = 7;
        }
        int start = 0;
        int end;
        if (this.isInContainer()) {
            GroupLayer box = (GroupLayer) this.getContainer();
            switch (widowControl) {
                case 0:
                    start = box.getWidth();
                    end = box.getHeight();
                    break;
                case 1:
                    end = box.getLayoutHeight();
                    break;
                case 3:
                    start = ((InlineLayout2) this).computeTop();
                    end = start;
                    break;
                case 4:
                case 7:
                    end = box.getWidth();
                    break;
                case 5:
                case 6:
                    start = box.getHeight();
                    end = box.getLayoutHeight();
                    break;
                default:
                    return this.computeSize();
            }
        } else {
            // Widow control 1 follows the line rule: rule 1 turns it into 4 and rule 3 into 5. A
            // leading float overrides both with 2, which falls to the default branch and
            // computeSize.
            if (widowControl == 1) {
                int lineRule = this.style.getLineRule();
                if (lineRule == 1) {
                    widowControl = 4;
                } else if (lineRule == 3) {
                    widowControl = 5;
                }
                if (this.isLeadingFloat()) {
                    widowControl = 2;
                }
            }
            // The block's session is used unless this is a root box and either the type is not
            // 25604 or the block's state is not wide; then the owner's story is used.
            boolean useBlockSession = !(this.isRoot() && (this.getType() != 25604 || !block.getState().isWide()));
            TextColumnLayout context = (TextColumnLayout) (useBlockSession ? block.getSession() : this.owner.getSession().getStory());
            long bounds = this.getBounds(context, oddLevel);
            switch (widowControl) {
                case 0:
                    // Example: bounds with low half 10 and high half 90 give the interval (10,
                    // 90).
                    start = (int) bounds;
                    end = (int) (bounds >> 32);
                    break;
                case 1:
                    end = ((ParagraphProperties4) context.getStyle()).getOutlineLevel();
                    break;
                case 3:
                    start = ((InlineLayout2) this).computeAvailableSpace();
                    end = start;
                    break;
                case 4:
                case 7:
                    end = (int) bounds;
                    break;
                case 5:
                case 6:
                    start = (int) (bounds >> 32);
                    end = ((ParagraphProperties4) context.getStyle()).getOutlineLevel();
                    break;
                default:
                    return this.computeSize();
            }
        }
        return new Interval(start, end);
    }

    /**
     * Impact 1 uses the block's bottom box, created if needed; 2 the layer's secondary list; 3 the
     * block's top box; 4 the layer's primary list. The casts rely on selectContainer choosing a
     * block or a layer to match.
     */
    final FloatSurface getFloatSurface() {
        switch (this.getFloatImpact()) {
            case 1: {
                return ((BlockBox) this.getContainer()).ensureBottomBox(true);
            }
            case 2: {
                return ((GroupLayer) this.getContainer()).getSecondaryList();
            }
            case 3: {
                return ((BlockBox) this.getContainer()).getTopBox(true);
            }
            case 4: {
                return ((GroupLayer) this.getContainer()).getPrimaryList();
            }
        }
        throw new IllegalStateException("Unexpected floater impact value.");
    }

    final ChartItem getFloatBox() {
        ChartItem box = this.getOwnerBox();
        // For impacts other than 4, an owner inside a flag-16 ancestor is unwrapped through
        // TreeUtil; otherwise the owner itself is returned.
        return this.getFloatImpact() != 4 && this.owner.getAncestorWithFlag(16) != null ? TreeUtil.unwrapTo(box) : box;
    }

    final boolean isDetached() {
        // The walk includes the owner itself, so an owner that is the container counts as
        // attached.
        for (LayoutEntity node = this.owner; node != null; node = node.getParent()) {
            if (node == this.getContainer()) {
                return false;
            }
        }
        return true;
    }

    final ParagraphFormat3 getStyle() {
        return this.style;
    }

    /**
     * True when the block recorded as floatContainer lies inside the owner's current flag-2 block,
     * that is when the current block is found walking outward from the recorded one; equal blocks
     * give false.
     */
    final boolean hasFloatAncestor() {
        if (this.isInContainer()) {
            return false;
        }
        if (this.floatContainer == null) {
            return false;
        }
        BlockNode2 current = (BlockNode2) this.owner.getAncestorWithFlag(2);
        return LayoutBox2.isAncestor(this.floatContainer, current);
    }

    final BlockNode2 getFloatContainer() {
        return this.floatContainer;
    }

    void reset() {
    }

    final void applyFloat() {
        // Only impacts 3 and 4 apply, and only once their container has been laid out; otherwise
        // the call does nothing.
        if (!this.isFloatAligned()) {
            return;
        }
        if (!this.getContainer().isLaidOut()) {
            return;
        }
        // A float in a layer joins the layer's line cache; any other joins its block's top box.
        if (this.isInContainer()) {
            ((GroupLayer) this.getContainer()).getLinkCache().attachItem(this, true);
        } else {
            ((BlockBox) this.getContainer()).getTopBox(true).register(this);
        }
    }

    final void layoutShape() {
        this.setInnerShape(this.createShape());
    }

    final int getOffset() {
        // Layer-hosted boxes report 0 whatever offset is stored; block-hosted ones return the raw
        // value, including Integer.MIN_VALUE when unset.
        if (this.isInContainer()) {
            return 0;
        }
        return this.offset;
    }

    final Shape4 getCachedShape() {
        // Builds and transforms a new shape on each call without reading or filling the caches.
        return this.transform(this.createShape());
    }

    final CompositeLayoutEntity getContainer() {
        // Chosen on first request and kept; a later change of impact or owner does not choose
        // again.
        if (this.container == null) {
            this.container = this.selectContainer();
        }
        return this.container;
    }

    int getZIndex() {
        return this.style.getTabStop();
    }

    protected final int computeBaseline(int size) {
        return this.alignVertical(size, 0);
    }

    int getSplit() {
        return this.style.getSpaceAfter();
    }

    protected final int computeHeight(int size) {
        return this.computeVertical(size, 0);
    }

    Shape4 getDefaultShape() {
        return this.getOuterShape(false);
    }

    final void setOffset(int offset) {
        this.isInContainer();
        this.offset = offset;
    }

    protected final boolean hasOverlap() {
        // Type 25604 never overlaps. Otherwise the parent is walked backwards for the nearest
        // previous sibling that PartScanner counts as editable; finding one means true.
        if (this.getType() == 25604) {
            return false;
        }
        ChartItem node = (ChartItem) this.owner;
        NodeWalker walker = (NodeWalker) node.getParent();
        do {
            node = (ChartItem) walker.findPrevSibling(node);
        } while (node != null && !PartScanner.isEditable(node));
        return node != null;
    }

    final void setEndNode(LayoutEntity endNode) {
        this.endNode = endNode;
    }

    /**
     * Returns (right, left) in that order, so computeBounds reads the right limit as lower. When
     * the story has a block-level parent handler and is not the block's session, the story widens
     * right and narrows left.
     */
    final Interval getInnerBounds() {
        BlockBox block = this.getBlock();
        boolean useDocument = false;
        int right = block.computeRightLimit(false);
        int left = block.computeLeftLimit(false);
        TextColumnLayout session = (TextColumnLayout) block.getSession();
        CellIterable document = this.owner.getSession().getStory();
        if (document.getParentHandler().isBlockLevel() && session != document) {
            useDocument = true;
        }
        if (useDocument) {
            TextColumnLayout documentContext = (TextColumnLayout) document;
            int documentRight = documentContext.computeWidth2(block.isOddLevel());
            if (right < documentRight) {
                right = documentRight;
            }
            int documentLeft = block.getInnerWidth() - Math.abs(((ParagraphProperties4) documentContext.getStyle()).getFirstLineCharIndent());
            if (documentLeft < left) {
                left = documentLeft;
            }
        }
        // For any type other than 25604 both values are replaced, so the widening above only
        // remains for type 25604. Example: inner width 300 and a first-line indent of 40 give left
        // 260.
        if (this.getType() != 25604) {
            if (useDocument) {
                right = ((ParagraphProperties4) ((TextColumnLayout) document).getStyle()).getRightCharIndent();
            } else {
                right = session.computeWidth2(block.isOddLevel());
            }
            int indent = ((ParagraphProperties4) (useDocument ? ((TextColumnLayout) document).getStyle() : session.getStyle())).getFirstLineCharIndent();
            left = block.getInnerWidth() - indent;
        }
        return new Interval(right, left);
    }

    protected final boolean isLeadingFloat() {
        // Only a type-25604 box in a wide state can lead, and only when its run's active shape is
        // of type 21537.
        if (this.getType() == 25604 && this.getContainer().getState().isWide()) {
            LayoutBox2 active = ((LayoutRun) ((LayoutNode6) this.source).getLayoutParent()).getActiveShape();
            if (active != null && active.getType() == 21537) {
                return true;
            }
        }
        return false;
    }

    protected abstract Shape4 transform(Shape4 shape);

    /**
     * Gives the along-flow range used by alignVertical. Layer-hosted boxes get a single point from
     * the alignment code. Block-hosted boxes derive a range from getInnerBounds, with alignments 6
     * and 7 swapped at an even level. Alignment 1 defers to getPositionOffset in both cases.
     */
    final Interval computeBounds() {
        int start = 0;
        int end;
        if (this.isInContainer()) {
            GroupLayer box = (GroupLayer) this.owner.getAncestorWithFlag(16);
            int alignment = this.style.getAlignment();
            switch (alignment) {
                case 0:
                case 4:
                case 5:
                case 6:
                case 7:
                    start = box.getInnerWidth();
                    break;
                case 1:
                    return this.getPositionOffset();
                case 3:
                    // Alignment 3 needs an InlineLayout2 subclass for the cast; alignment 2 and
                    // unknown codes fall to the natural height.
                    start = ((InlineLayout2) this).computeAvailableWidthFor();
                    break;
                default:
                    start = this.getNaturalHeight();
                    break;
            }
            end = start;
        } else {
            int alignment = this.style.getAlignment();
            BlockBox block = (BlockBox) this.owner.getAncestorWithFlag(1);
            if (!block.isOddLevel()) {
                if (alignment == 6) {
                    alignment = 7;
                } else if (alignment == 7) {
                    block.getState();
                    alignment = 6;
                }
            }
            Interval inner = this.getInnerBounds();
            int lower = inner.getLower();
            int upper = inner.getEnd();
            switch (alignment) {
                case 0:
                    start = lower;
                    end = upper;
                    break;
                case 1:
                    return this.getPositionOffset();
                case 3:
                    start = ((InlineLayout2) this).computeAvailableWidthFor();
                    end = start;
                    break;
                // Alignments 4 and 6 run from 0 to the inner lower bound; 5 and 7 run from the
                // upper bound to the block's inner width.
                case 4:
                case 6:
                    end = lower;
                    break;
                case 5:
                case 7:
                    end = block.getInnerWidth();
                    start = upper;
                    break;
                default: {
                    Paragraph paragraph;
                    // A type-25604 box in a paragraph measures from the outermost paragraph it
                    // reaches, using the high half of the packed offset. A paragraph without
                    // bounds contributes Integer.MIN_VALUE as its extent.
                    if (this.getType() == 25604 && (paragraph = (Paragraph) this.owner.getAncestorWithFlag(8)) != null) {
                        // climb out of nested paragraphs
                        while (paragraph.getParent().getNodeType() == 16) {
                            paragraph = (Paragraph) paragraph.getParent().getAncestorWithFlag(8);
                        }
                        start = (int) (LayoutEntity.computeOffsetTo(paragraph, 1, false, false) >> 32);
                        end = (paragraph.hasBounds() ? paragraph.getExtent() : Integer.MIN_VALUE) + start;
                    } else {
                        start = this.getNaturalHeight();
                        end = start;
                    }
                    break;
                }
            }
        }
        return new Interval(start, end);
    }

    /**
     * The shape moved back onto its page: a shape reaching below the page's bottom edge moves up
     * until it ends there, but never above the page's top.
     */
    private Shape4 keepOnPage(Shape4 shape) {
        BlockBox page = this.getBlock();
        if (page == null) {
            return shape;
        }
        // Example: page height 1000, shape top 900 and bottom 1100 gives overflow 100 and dy -100.
        // With top 50 and bottom 1200, dy is -50 so the top stops at 0. A shape whose top is
        // already negative is not moved.
        int overflow = shape.getBottom() - page.getHeight();
        int dy = overflow <= 0 ? 0 : -Math.min(overflow, Math.max(0, shape.getTop()));
        return dy == 0 ? shape : shape.translate(0, dy);
    }

    /**
     * The shift that keepOnPage applies to the transformed shape is copied onto the
     * untransformed shape. applyShape runs even when nothing moved.
     */
    protected final Shape4 adjustShape(Shape4 shape) {
        Shape4 transformed = this.transform(shape);
        Shape4 adjusted = keepOnPage(transformed);
        // The move is measured on the transformed shape but applied to the untransformed one, so
        // the transform's own offset is not added twice.
        int dx = adjusted.getX() - transformed.getX();
        int dy = adjusted.getY() - transformed.getY();
        boolean moved = dx != 0 || dy != 0;
        if (moved) {
            shape = shape.translate(dx, dy);
        }
        this.applyShape(shape, moved);
        return shape;
    }

    protected final BlockBox getBlock() {
        return (BlockBox) this.owner.getAncestorWithFlag(1);
    }

    NodeOrder newBoxShape(CompositeLayoutEntity container) {
        return new NodeOrder(container);
    }

    protected boolean isFlowed() {
        return !this.isInContainer() && this.style.getWidowControl() == 1;
    }

    /**
     * Line rules 1 and 3 swap for flowed boxes. Rule 4 becomes 1 at an odd block level and 3
     * otherwise; rule 5 is the reverse; other rules pass through. Example: rule 4 in an even-level
     * block gives 3.
     */
    protected final int getEffectiveFloat() {
        int lineRule = this.style.getLineRule();
        switch (lineRule) {
            case 1: {
                if (this.isFlowed()) return 3;
                return lineRule;
            }
            case 3: {
                if (this.isFlowed()) return 1;
                return lineRule;
            }
            case 4: {
                if (this.getBlock().isOddLevel()) return 1;
                return 3;
            }
            case 5: {
                if (this.getBlock().isOddLevel()) {
                    return 3;
                }
                return 1;
            }
        }
        return lineRule;
    }

    protected final void setTrimmed(boolean trimmed) {
        this.trimmed = trimmed;
    }

    final void clearFloat() {
        this.floatContainer = null;
    }

    /**
     * When the container's layout is built on demand (a shape being measured), the shape is
     * rebuilt on every call and never cached.
     * This reads the container field directly, so a container not yet resolved takes the caching
     * path.
     */
    final Shape4 getOuterShape(boolean create) {
        // Returns a fresh uncached shape while the document target is enabled. Otherwise it builds
        // and caches only when create is true, and may return null when create is false and
        // nothing is cached.
        if (this.outerShape == null) {
            CompositeLayoutEntity element = this.container;
            if (element != null && element.getRoot().getDocumentTarget().isEnabled()) {
                this.isFloatAligned();
                return this.transform(this.createShape());
            }
            if (create) {
                // Building the outer shape goes through getInnerShape(true), so the inner shape is
                // cached and the float container recorded as well.
                this.outerShape = this.transform(this.getInnerShape(true));
            }
        }
        return this.outerShape;
    }

    /**
     * Clears only the shapes, the trimmed flag and the recorded float container; container,
     * impact, offset and dirty keep their values.
     */
    void resetState() {
        this.innerShape = null;
        this.outerShape = null;
        this.trimmed = false;
        this.floatContainer = null;
    }

    /**
     * Same caching rules as getOuterShape but without transform; a newly cached inner shape also
     * records the current float container.
     */
    final Shape4 getInnerShape(boolean create) {
        if (this.innerShape == null) {
            CompositeLayoutEntity element = this.container;
            if (element != null && element.getRoot().getDocumentTarget().isEnabled()) {
                this.isFloatAligned();
                return this.createShape();
            }
            if (create) {
                this.innerShape = this.createShape();
                this.findFloatContainer();
                this.innerShape.getBounds();
            }
        }
        return this.innerShape;
    }

    final Shape4 getDefaultOuter() {
        return this.getOuterShape(false);
    }

    final boolean hasOuterShape() {
        return this.outerShape != null;
    }

    /**
     * A freshly built outer shape, without touching the cached one, so callers can compare it with
     * getDefaultOuter.
     */
    final Shape4 computeOuterShape() {
        return this.transform(this.createShape());
    }

    /**
     * Drops the cached shapes so the next request rebuilds them.
     */
    final void invalidate() {
        this.resetState();
    }

    /**
     * Pending is the dirty mark that markPending sets.
     */
    final boolean isPending() {
        return this.isDirty();
    }

    /**
     * A box whose container is no longer on its owner's parent chain (see isDetached).
     */
    final boolean isDisposed() {
        return this.isDetached();
    }

    /**
     * Sums, separately for each packed half, the inner shape's key, the container offset (only for
     * layer-hosted boxes) and getPadding, then packs the two sums again. Example: key (5, 7), no
     * container, offset 3 gives (5, 10).
     */
    final long getOuterSize() {
        long containerOffset;
        if (this.isInContainer()) {
            containerOffset = LayoutEntity.computeOffsetTo(this.getContainer(), 1, true, false);
        } else {
            containerOffset = 0L;
        }
        Shape4 shape = this.getInnerShape(true);
        return PointPacker.pack((int) shape.getKey() + (int) containerOffset + (int) this.getPadding(),
                (int) (shape.getKey() >> 32) + (int) (containerOffset >> 32) + (int) (this.getPadding() >> 32));
    }

    /**
     * Sets the inner shape and derives the outer shape from it in one step, so the two caches
     * always stay in step with each other.
     */
    protected final void setInnerShape(Shape4 shape) {
        this.innerShape = shape;
        this.findFloatContainer();
        this.outerShape = this.transform(this.innerShape);
    }

    final boolean hasInnerShape() {
        return this.innerShape != null;
    }

    protected int adjustFor(int value, int size) {
        return value;
    }

    final Shape4 getInnerShapeNoCreate() {
        return this.getInnerShape(false);
    }

    /**
     * Places a box of size within getBorderBox using the effective float code. Code 1 aligns to
     * the lower end, 2 centres, 3 aligns to the far end, -1 sits at lower and -2 ends at lower;
     * any other code adds the left indent. Example: range (0, 100), size 30, shift -5, code 3
     * gives 100 - 30 - 5 = 65.
     */
    protected final int computeTop(int size, int shift) {
        Interval box = this.getBorderBox();
        int lower = box.getLower();
        int upper = box.getEnd();
        switch (this.getEffectiveFloat()) {
            case -2: {
                this.isInContainer();
                lower -= size;
                return lower;
            }
            case -1: {
                this.isInContainer();
                return lower;
            }
            case 1: {
                return lower + shift;
            }
            case 2: {
                lower = (lower + upper - size) / 2;
                return lower + shift;
            }
            case 3: {
                return upper - size + shift;
            }
        }
        return lower + this.style.getLeftIndent();
    }

    /**
     * True when the source, seen as a CellIterable or as an LayoutNode6, has no session.
     */
    final boolean isSimpleRoot() {
        // A CellIterable source with no session is simple. Any other source is simple only if it
        // is a LayoutNode6 with no session.
        if (!(this.source instanceof CellIterable) || ((CellIterable) this.source).getSession() != null) {
            if (!(this.source instanceof LayoutNode6)) return false;
            if (((LayoutNode6) this.source).getSession() != null) return false;
        }
        return true;
    }

    /**
     * Cross-axis position built on computeTop. Layer-hosted boxes pass through the adjustFor hook
     * and, when float aligned, adjustAligned. Block-hosted boxes may be clamped to the block's
     * layout height and are finally raised to at least the shift.
     */
    protected final int computeVertical(int size, int margin) {
        int shift = -margin;
        int position = this.computeTop(size, shift);
        if (this.isInContainer()) {
            position = this.adjustFor(position, size);
            if (this.isFloatAligned()) {
                position = this.adjustAligned(position, shift);
            }
        } else {
            int extent = margin + size;
            boolean flowed = this.style.getWidowControl() == 1;
            switch (this.getEffectiveFloat()) {
                case 1: {
                    // A flowed box whose line rule was 3 arrives here as effective code 1 and is
                    // clamped like a forcing one. Example: position 950, extent 100, layout height
                    // 1000 gives 900.
                    boolean wrapsEnd = flowed && this.style.getLineRule() == 3;
                    if (this.isForcing() || wrapsEnd) {
                        position = LayoutBox2.clampToRange(position, extent, this.getBlock().getLayoutHeight());
                    }
                    break;
                }
                case 2: {
                    // Centred boxes return unclamped unless their widow control is 2.
                    if (this.style.getWidowControl() != 2) return position;
                    break;
                }
                case 3: {
                    // A flowed box whose line rule was 1 arrives here as code 3. It is floored at
                    // the shift without going through the atLeast hook; other non-forcing boxes
                    // return unchanged.
                    boolean wrapsStart = flowed && this.style.getLineRule() == 1;
                    if (!this.isForcing() && !wrapsStart) {
                        return position;
                    }
                    return Math.max(position, shift);
                }
                default: {
                    if (this.isForcing()) {
                        position = LayoutBox2.clampToRange(position, extent, this.getBlock().getLayoutHeight());
                    }
                    break;
                }
            }
            position = this.atLeast(position, shift);
        }
        return position;
    }

    final void markDirty() {
        this.dirty = true;
    }

    protected int atLeast(int value, int minimum) {
        return Math.max(value, minimum);
    }

    final boolean isDirty() {
        return this.dirty;
    }

    /**
     * A drop cap code other than 1 with z-index 0 returns the cached outer shape uncut. Otherwise
     * the shape is clipped to a rectangle built from left, the shape's y, right and the shape's
     * height. The clip mode drops to 0 for z-index 1 with drop cap 2 in a state that is not wide
     * when the shape starts less than the intrinsic width from left.
     */
    final Shape4 getRelativeShape(int left, int right) {
        boolean unclipped = this.style.getDropCap() != 1 && this.style.getZIndex() == 0;
        if (unclipped) {
            return this.getOuterShape(false);
        }
        IntRect clip = new IntRect(left, this.getOuterShape(false).getY(), right, this.getOuterShape(false).getHeight());
        int zIndex = this.style.getZIndex();
        int mode = this.style.getZIndex() == 1 && this.style.getDropCap() == 2 && !this.getContainer().getState().isWide() && this.getOuterShape(false).getX() - left < this.getIntrinsicWidth() ? 0 : zIndex;
        return this.getOuterShape(false).clipWithMode(this.style.getDropCap(), mode, clip);
    }

    final boolean isFloatAligned() {
        // Impacts 3 and 4 are float aligned; impacts 1 and 2 are not.
        int floatImpact = this.getFloatImpact();
        if (floatImpact == 3) return true;
        if (floatImpact == 4) return true;
        return false;
    }

    protected int adjustAligned(int value, int minimum) {
        if (this.isInContainer()) {
            this.isFloatAligned();
        }
        return Math.max(value, minimum);
    }

    // classified lazily; 0 means not yet computed
    final int getFloatImpact() {
        if (this.impact == 0) {
            // A classification of 0 is not kept, so it is repeated on the next call.
            this.impact = TreeUtil.classifyNode(this.source);
        }
        return this.impact;
    }

    protected int zeroOffset(int value, int size) {
        return value;
    }

    final Object getSource() {
        return this.source;
    }

    /** The offset as set with setOffset: Integer.MIN_VALUE while none has been set. */
    final int getStoredPosition() {
        return this.offset;
    }

    /** Moves the box along the flow by delta; an unset offset counts as 0. */
    final void moveBy(int delta) {
        // Example: with no offset set, moveBy(15) stores 15; a second moveBy(-5) stores 10.
        this.setOffset((this.offset == Integer.MIN_VALUE ? 0 : this.offset) + delta);
    }

    /** value held between minimum and maximum; the maximum wins when they cross. */
    static int constrain(int value, int minimum, int maximum) {
        // Example: constrain(5, 10, 8) raises 5 to 10, then caps it to 8.
        return Math.min(Math.max(value, minimum), maximum);
    }

    /** True when the box's anchor is not shown (inactive). */
    boolean isHidden() {
        return !this.owner.isActive();
    }

    /** True once the box's anchor has left the layout tree. */
    final boolean isRemoved() {
        return this.owner.getParent() == null;
    }

    /** True while the box's anchor still lays out a model node. */
    final boolean isValid() {
        return this.owner.isAttached();
    }

    /** True for a box that is not inline with the text (its wrap type is not 0). */
    final boolean isAnchored() {
        return this.style.hasDropCap();
    }

    /** True when text wraps around the box: wrap types 1, 2, 4 and 5. */
    final boolean hasWrap() {
        int wrap = this.style.getDropCap();
        return wrap == 1 || wrap == 2 || wrap == 4 || wrap == 5;
    }

    /** Drops the cached shapes and builds the inner shape again. */
    final void refresh() {
        this.resetState();
        // layoutShape goes through setInnerShape, so both caches and the float container are
        // filled again at once.
        this.layoutShape();
    }

    /** The entity the box is anchored at (see {@link #getStart()}). */
    final LayoutEntity getAnchor() {
        return this.owner;
    }

    /** Drops the cached shapes (see {@link #resetState()}). */
    final void clear() {
        this.resetState();
    }
}
