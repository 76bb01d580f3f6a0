package app.layout2;

/**
 * The main text story of a section (story kind 1): the flow of body text that is laid out into
 * the section's columns. Nodes are laid out by the root container, as AbstractStory does.
 *
 * <p>The style is the section's ParagraphProperties4 (filled by LayoutConverter.buildTable): the
 * page width is outlineLevel and the page height numberingId; the column widths are the tab
 * stops and the gaps after them the tab positions. Across the page the text stands between the
 * margins lineSpacing (left) and leftCharIndent (right), with the gutter hangingCharIndent on the
 * left; with mirrorIndents the two sides swap on odd levels. Down the page the body starts at
 * rightCharIndent and ends firstLineCharIndent above the bottom edge.
 *
 * <p>The layout entities of the story are the page parts of the section (BlockBox), from
 * firstChild to lastChild; tailSection is the last column of the section's content.
 */
final class TextColumnLayout extends AbstractStory {
    private LayoutEntity firstChild;
    private LayoutEntity lastChild;
    private BlockNode2 tailSection;
    /** Set while a section break copies its page formatting in; the laid out parts stay. */
    private boolean updating;
    /** Whether this section shares its page with the section before; null until asked. */
    private Boolean mergeable;
    /** Whether the page border is drawn from the first line / to the last line of the text. */
    private boolean borderFromFirstLine;
    private boolean borderToLastLine;

    TextColumnLayout() {
    }

    /**
     * The options of the section that the layout asks for: the reading order and where the page
     * border of the text runs.
     */
    static final class SectionOptions {
        private final boolean bidi;
        private final boolean firstLine;
        private final boolean lastLine;

        SectionOptions(boolean bidi, boolean firstLine, boolean lastLine) {
            this.bidi = bidi;
            this.firstLine = firstLine;
            this.lastLine = lastLine;
        }

        boolean isBidi() {
            return this.bidi;
        }

        boolean usesFirstLine() {
            return this.firstLine;
        }

        boolean usesLastLine() {
            return this.lastLine;
        }

        /**
         * Whether a line group of the section may be widened into the gap before it
         * (ColumnBalancer.canExpand); no section property turns it on, so it stays off.
         */
        private boolean enabled;

        boolean isEnabled() {
            return this.enabled;
        }
    }

    /**
     * Two sections can share a page when their page size and orientation are the same.
     */
    static boolean canMerge(ParagraphProperties4 previous, ParagraphProperties4 next) {
        if (previous == null || next == null)
            return false;
        return previous.getOutlineLevel() == next.getOutlineLevel()
                && previous.getNumberingId() == next.getNumberingId()
                && previous.getNumberingLevel() == next.getNumberingLevel();
    }

    @Override
    CellIterable copyBox() {
        TextColumnLayout copy = new TextColumnLayout();
        copy.applyStyle(getStyle());
        return copy;
    }

    @Override
    LayoutEntity getFirstChild() {
        return this.firstChild;
    }

    @Override
    LayoutEntity getLastChild() {
        return this.lastChild;
    }

    @Override
    void setFirstChild(LayoutEntity value) {
        this.firstChild = value;
    }

    @Override
    void setLastChild(LayoutEntity value) {
        this.lastChild = value;
    }

    /**
     * The column a line of this section goes into: the last column of the section's last page part.
     * The first line of a section makes its first page part (linked after the last page part of the
     * sections before) and that page's column; LineLayout2 then fills and splits the pages.
     */
    @Override
    CompositeLayoutEntity layoutNode(LayoutEntity node) {
        BlockBox page = (BlockBox) this.lastChild;
        if (page == null) {
            page = new BlockBox();
            page.setSession(this);
            LayoutEntity previous = null;
            for (CellIterable s = getPrevious(); s != null && previous == null; s = s.getPrevious())
                previous = s.getLastChild();
            if (previous != null) {
                page.setPreviousNode(previous);
                page.setNextNode(previous.getNextNode());
                if (previous.getNextNode() != null)
                    previous.getNextNode().setPreviousNode(page);
                previous.setNextNode(page);
            }
            this.firstChild = page;
            this.lastChild = page;
        }
        BlockNode2 column = (BlockNode2) page.getLastChild();
        if (column == null) {
            // One column per text column of the section, led by the first, linked in text order
            // like all flow links (the leader has no previous column; its next is the second).
            BlockNode2 probe = new BlockNode2();
            probe.setSession(this);
            BlockNode2[] columns = probe.createChildren();
            for (int i = 0; i < columns.length; i++) {
                columns[i].setSession(this);
                columns[i].setParent(page);
                if (i > 0)
                    columns[i].setPreviousNode(columns[i - 1]);
                if (i < columns.length - 1)
                    columns[i].setNextNode(columns[i + 1]);
            }
            page.setFirstChild(columns[columns.length - 1]);
            page.setLastChild(columns[0]);
            setTailSection(columns[0]);
            column = columns[0];
        }
        return column;
    }

    /**
     * Inserts a new part of the section after the given one, in text order: a page part
     * (BlockBox.splitLine) after its page, a column (BlockNode2.copyAndInsert) after its column.
     * The first column of a new group opens a new page part after the page of the column it
     * follows (a group holds one page part's columns, see layoutNode); the other columns of the
     * group join that page.
     */
    @Override
    void attachCopy(LayoutEntity original, LayoutEntity previousNode, CompositeLayoutEntity copy, boolean after) {
        super.attachCopy(original, previousNode, copy, after);
        if (!after || original == null)
            return;
        copy.setPreviousNode(original);
        copy.setNextNode(original.getNextNode());
        if (original.getNextNode() != null)
            original.getNextNode().setPreviousNode(copy);
        original.setNextNode(copy);
        if (!(copy instanceof BlockNode2) || copy.getParent() != null || !(original.getParent() instanceof BlockBox))
            return;
        BlockNode2 column = (BlockNode2) copy;
        BlockBox page;
        if (column.isGroupHead()) {
            BlockBox previous = (BlockBox) original.getParent();
            page = new BlockBox();
            page.setSession(this);
            page.setPreviousNode(previous);
            page.setNextNode(previous.getNextNode());
            if (previous.getNextNode() != null)
                previous.getNextNode().setPreviousNode(page);
            previous.setNextNode(page);
            if (this.lastChild == previous)
                this.lastChild = page;
            page.setLastChild(column);
        } else {
            page = (BlockBox) original.getParent();
        }
        column.setParent(page);
        page.setFirstChild(column);
    }

    /** Same as {@link #setFirstChild(LayoutEntity)}: the first page part of the section. */
    void setFirstColumn(BlockBox value) {
        setFirstChild(value);
    }

    /** The last page part of the section. */
    BlockBox getLastContainer() {
        return (BlockBox) this.lastChild;
    }

    /**
     * The last column of the section's content: the one set by the layout, else the last line
     * group of the last page part.
     */
    BlockNode2 getTailSection() {
        if (this.tailSection != null)
            return this.tailSection;
        BlockBox last = getLastContainer();
        return last == null ? null : (BlockNode2) last.getLastChild();
    }

    void setTailSection(BlockNode2 value) {
        this.tailSection = value;
    }

    /** The section story this one is nested in, or null. */
    TextColumnLayout getParentDocument() {
        CellIterable parent = getParentLayout();
        return parent instanceof TextColumnLayout ? (TextColumnLayout) parent : null;
    }

    /** The next section story of the same renderer, whose start decides how this one ends. */
    TextColumnLayout getSectionInfo() {
        CellIterable next = getNext();
        return next instanceof TextColumnLayout ? (TextColumnLayout) next : null;
    }

    /** The document settings the section's pages follow (odd and even headers, ...). */
    DocumentSettings4 getPageSettings() {
        return getDocumentLayout().getDocumentNode().getRangeSet();
    }

    ParagraphProperties4 getParagraphProperties() {
        return (ParagraphProperties4) getStyle();
    }

    /**
     * True when this section continues on the page of the section before it (same page size and
     * orientation). The answer is kept until resetFlags.
     */
    boolean isMergeable() {
        if (this.mergeable == null) {
            CellIterable previous = getPrevious();
            this.mergeable = previous instanceof TextColumnLayout
                    && canMerge(((TextColumnLayout) previous).getParagraphProperties(), getParagraphProperties());
        }
        return this.mergeable;
    }

    /** Forgets the answers kept for the current page parts. */
    void resetFlags() {
        this.mergeable = null;
    }

    /** True when the story ends with its own section break, which carries its formatting. */
    boolean hasMergeMarker() {
        return getSectionBreak() != null;
    }

    /** The header and footer stories of the section, kept by its section break. */
    StoryEntryCache getTextBoxes() {
        BreakElement2 mark = getSectionBreak();
        return mark == null ? null : mark.getTableDef();
    }

    /** Same as {@link #getTextBoxes()}. */
    StoryEntryCache getEntryMap() {
        return getTextBoxes();
    }

    private BreakElement2 getSectionBreak() {
        CellIterable last = getLast();
        if (!(last instanceof ContainerBox))
            return null;
        Span item = ((ContainerBox) last).getLastItem();
        return item instanceof BreakElement2 ? (BreakElement2) item : null;
    }

    /** Same as {@link #getOptions()}. */
    SectionOptions getSettings() {
        return getOptions();
    }

    SectionOptions getOptions() {
        ParagraphProperties4 style = getParagraphProperties();
        return new SectionOptions(style != null && style.isBidi(), this.borderFromFirstLine, this.borderToLastLine);
    }

    /** Sets where the page border runs: from the first line and to the last line of the text. */
    void setBorderExtent(boolean fromFirstLine, boolean toLastLine) {
        this.borderFromFirstLine = fromFirstLine;
        this.borderToLastLine = toLastLine;
    }

    void setUpdating(boolean value) {
        this.updating = value;
    }

    /** A new page formatting invalidates the page parts, unless a section break is copying it in. */
    @Override
    void applyStyle(HashableModel value) {
        super.applyStyle(value);
        if (this.updating)
            return;
        this.mergeable = null;
        invalidate();
    }

    // ---- page geometry ----------------------------------------------------------------------

    private int leftMargin(boolean oddLevel) {
        ParagraphProperties4 style = getParagraphProperties();
        boolean swap = oddLevel && style.isMirrorIndents();
        return (swap ? style.getLeftCharIndent() : style.getLineSpacing() + style.getHangingCharIndent());
    }

    private int rightMargin(boolean oddLevel) {
        ParagraphProperties4 style = getParagraphProperties();
        boolean swap = oddLevel && style.isMirrorIndents();
        return (swap ? style.getLineSpacing() + style.getHangingCharIndent() : style.getLeftCharIndent());
    }

    /**
     * The paddings of a page part: the high half is the page width less the left margin, the low
     * half the right margin.
     */
    long getLongWidth(boolean oddLevel) {
        int width = getParagraphProperties().getOutlineLevel();
        return pack(width - leftMargin(oddLevel), rightMargin(oddLevel));
    }

    /**
     * The horizontal extent of a kind of area, the left edge in the low half and the right edge in
     * the high half: kinds 0 and 1 give the text (and column) area between the margins, kind 3 the
     * whole width of the page.
     */
    long computeWidth(int kind, boolean oddLevel) {
        int width = getParagraphProperties().getOutlineLevel();
        if (kind == 3)
            return pack(width, 0);
        return pack(width - rightMargin(oddLevel), leftMargin(oddLevel));
    }

    /** {@link #computeWidth(int, boolean)} for the page part at the given level. */
    long computeWidth(int kind, int level) {
        return computeWidth(kind, (level & 1) != 0);
    }

    /** Where the body starts down the page. */
    int computeWidth2(boolean oddLevel) {
        return getRightWidth(oddLevel);
    }

    /** The bottom margin: the body ends this far above the bottom edge. */
    int getLeftWidth(boolean oddLevel) {
        return getParagraphProperties().getFirstLineCharIndent();
    }

    /** The top margin: where the body starts down the page. */
    int getRightWidth(boolean oddLevel) {
        return getParagraphProperties().getRightCharIndent();
    }

    private static long pack(int high, int low) {
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }
}
