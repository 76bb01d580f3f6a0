package app.layout2;

/**
 * A paragraph (node type 8): a run of inline content (runs, fields, bookmarks, shapes, notes and
 * the like) with its own paragraph properties and the run properties of its paragraph mark.
 */
public class StyledBox extends ContentNode4<Node2> implements IndexedStore3, IndexedStore5 {
    private DocumentProperties props;
    private RunSource markProps;
    private ListLabelAttributes listLabel;
    private SpacingOverrides listSpacing;
    /** The paragraph id (w14:paraId); 0 when there is none. */
    private int paraId;
    /** The line objects of the paragraph (see getRows); collected on first use. */
    private java.util.ArrayList<StyleFlags> rows;

    public StyledBox(DocumentNode2 document) {
        this(document, new DocumentProperties(), new RunSource());
    }

    StyledBox(DocumentNode2 document, DocumentProperties props, RunSource markProps) {
        super(document);
        this.props = props;
        this.markProps = markProps;
    }

    @Override
    public int getNodeType() {
        return 8;
    }

    /**
     * Only inline content goes into a paragraph.
     */
    @Override
    final boolean canInsertChild(Node2 node) {
        return NodeUtils2.isInlineContent(node);
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return this.acceptChildren(visitor);
    }

    @Override
    final int visitStart(NodeVisitor9 visitor) {
        return visitor.visitStyledBoxBefore(this);
    }

    @Override
    final int visitEnd(NodeVisitor9 visitor) {
        return visitor.visitStyledBoxAfter(this);
    }

    /**
     * The runs that are direct children of the paragraph, as a live collection.
     */
    public NodeCollection<TextRun2> getRuns() {
        return new NodeCollection<TextRun2>(this, 21, false);
    }

    /**
     * Whether the paragraph already holds content, so that what the reader inserts next (a
     * bookmark end) stays at the cursor in it instead of moving into the block after it.
     */
    final boolean isInsertionLocked() {
        return this.hasChildNodes();
    }

    /**
     * The objects that sit in the paragraph's lines as one span each (shapes, node types 17 and
     * 18, and office math, 35), as line wrappers (StyleFlags). They are collected from the
     * direct children on first use; after that the list is kept as the callers edit it (merging
     * chunk content moves them between paragraphs).
     */
    final java.util.ArrayList<StyleFlags> getRows() {
        if (this.rows == null) {
            this.rows = new java.util.ArrayList<StyleFlags>();
            for (Node2 child = this.getFirstChild(); child != null; child = child.getNextSibling()) {
                int type = child.getNodeType();
                if (type == 17 || type == 18 || type == 35) {
                    this.rows.add(StyleFlags.of(child));
                }
            }
        }
        return this.rows;
    }

    /**
     * The paragraph's own space after as a value that may be unset (see SpaceAfterSlot); the
     * page extractor zeroes it on the closing paragraph of an extract when it is unset, so the
     * style's spacing does not push that paragraph onto a page of its own.
     */
    final SpaceAfterSlot getIterator() {
        return new SpaceAfterSlot(this);
    }

    /**
     * The line object at index; past the end, a wrapper of the paragraph itself (kind 0, inline),
     * so a paragraph without objects answers as plain inline content.
     */
    final StyleFlags getRow(int index) {
        java.util.ArrayList<StyleFlags> list = this.getRows();
        return index >= 0 && index < list.size() ? list.get(index) : StyleFlags.of(this);
    }

    /**
     * The cell the paragraph stands in directly, or null.
     */
    public PropertyElement getParentCell() {
        Node2 parent = this.getParentNode();
        return parent != null && parent.getNodeType() == 7 ? (PropertyElement) parent : null;
    }

    /**
     * The style of the table whose cell the paragraph stands in directly, or null (outside a
     * table, or a table without a style).
     */
    final ElementNode getTableStyle() {
        PropertyElement cell = this.getParentCell();
        if (cell == null || cell.getParentLayoutNode() == null || cell.getParentLayoutNode().getParentTable() == null) {
            return null;
        }
        return cell.getParentLayoutNode().getParentTable().getTableStyle();
    }

    /**
     * The table whose cell the paragraph stands in directly, or null.
     */
    final DocumentContext3 getStyleSource() {
        PropertyElement cell = this.getParentCell();
        return cell != null && cell.getParentLayoutNode() != null ? cell.getParentLayoutNode().getParentTable() : null;
    }

    /**
     * Whether the paragraph stands directly in a table cell.
     */
    public boolean isInCell() {
        return this.getParentCell() != null;
    }

    /**
     * The copy gets its own copies of the paragraph and mark properties, and makes its own list
     * label when asked.
     */
    @Override
    Node2 copyNode(boolean deep, PairVisitor visitor) {
        StyledBox copy = (StyledBox) super.copyNode(deep, visitor);
        copy.props = (DocumentProperties) this.props.copyResolved();
        copy.markProps = (RunSource) this.markProps.copyResolved();
        copy.listLabel = null;
        copy.rows = null;
        return copy;
    }

    /**
     * The borders of the paragraph (its border set over the paragraph properties).
     */
    public BorderSet2 getBorders() {
        return this.getParagraphFormat().getFrame();
    }

    /**
     * The per-level spacing overrides the paragraph gives its list levels, made on first use;
     * each of its two sets is null until given.
     */
    final SpacingOverrides getListSpacingOverrides() {
        if (this.listSpacing == null) {
            this.listSpacing = new SpacingOverrides();
        }
        return this.listSpacing;
    }

    /**
     * The list label of the paragraph (its text and formatting), made on first use.
     */
    public ListLabelAttributes getListLabel() {
        if (this.listLabel == null) {
            this.listLabel = new ListLabelAttributes(this);
        }
        return this.listLabel;
    }

    /**
     * Makes this paragraph (a copy kept outside the tree, for measuring) use the list label of
     * source, so its label text and formatting are those of the paragraph it was copied from.
     */
    final void copyBookmarksFrom(StyledBox source) {
        this.listLabel = source.getListLabel();
    }

    /**
     * The list formatting of the paragraph (the list and level it is numbered with).
     */
    public ListFormat getListFormat() {
        return new ListFormat(this);
    }

    /** Same as hasChildNodes(): whether the paragraph holds any node (run, field, shape ...). */
    final boolean hasChildren() {
        return hasChildNodes();
    }

    /** Same as {@link #getListFormat()}: the list and level the paragraph is numbered with. */
    final ListFormat getCounters() {
        return getListFormat();
    }

    /**
     * Whether the paragraph has no child nodes.
     */
    public boolean isEmpty() {
        return !this.hasChildNodes();
    }

    /** Whether the paragraph mark is a tracked insertion (w:ins or w:moveTo in its run props). */
    final boolean isMarkInserted() {
        return this.markProps.hasInsertion() || this.markProps.hasMoveTo();
    }

    /**
     * Whether the paragraph mark is a style separator (w:specVanish, key 10, in its run props): the
     * paragraph runs on into the next one, its mark laid out as a space.
     */
    final boolean isPrefixed() {
        return ((BoolExpr) this.markProps.getOrDefault(10)).toBoolean();
    }

    /** Whether the paragraph mark is a tracked deletion (w:del or w:moveFrom in its run props). */
    final boolean isMarkDeleted() {
        return this.markProps.hasDeletion() || this.markProps.hasMoveFrom();
    }

    /**
     * Whether every child is a leaf node (a run, field char, bookmark mark and the like): no child
     * holds nodes of its own, as inline markup, structured tags and shapes do.
     */
    final boolean hasOnlyLeafTypes() {
        for (Node2 child = this.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof ContentNode4) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first run among the direct children, or null.
     */
    public TextRun2 getFirstRun() {
        return (TextRun2) this.getChild(21, 0, false);
    }

    /**
     * The first run of the paragraph, or null; with deep the runs inside inline markup count too.
     */
    final TextRun2 getFirstRun(boolean deep) {
        return (TextRun2) this.getChild(21, 0, deep);
    }

    /**
     * The last run of the paragraph, or null; with deep the runs inside inline markup count too.
     */
    final TextRun2 findLastMarker(boolean deep) {
        return (TextRun2) this.getChild(21, -1, deep);
    }

    /**
     * The paragraph properties.
     */
    public DocumentProperties getProps() {
        return this.props;
    }

    public void setProps(DocumentProperties props) {
        this.props = props;
    }

    /** Same as {@link #setProps(DocumentProperties)}: the properties a reader built for this paragraph. */
    final void setParagraphFormat(DocumentProperties props) {
        this.props = props;
    }

    /**
     * Gives the paragraph mark a copy of the run properties (the reader keeps using its own set
     * for the text that follows).
     */
    final void setParagraphBreakFormat(RunSource runProps) {
        this.markProps = runProps != null ? (RunSource) runProps.copyResolved() : null;
    }

    /**
     * The run properties of the paragraph mark.
     */
    public RunSource getStyleProps() {
        return this.markProps;
    }

    public void setStyleProps(RunSource markProps) {
        this.markProps = markProps;
    }

    /**
     * The paragraph id (w14:paraId), unique within a story; 0 when there is none.
     */
    final int getParaId() {
        return this.paraId;
    }

    final void setParaId(int paraId) {
        this.paraId = paraId;
    }

    /**
     * The font of the paragraph mark: a view over its run properties.
     */
    public CharacterProperties createRenderer() {
        return new CharacterProperties(this.markProps, this.getDocument());
    }

    /**
     * The paragraph format: a view over the paragraph properties.
     */
    public ParagraphProperties3 getMetrics() {
        return new ParagraphProperties3(this.props, this.getDocument().getAttachments());
    }

    public ParagraphProperties3 getParagraphFormat() {
        return this.getMetrics();
    }

    /**
     * Same as isInCell: whether the paragraph stands directly in a table cell.
     */
    public boolean hasRootParent() {
        return this.isInCell();
    }

    /**
     * The section the paragraph stands in, or null.
     */
    public FieldResult getHeader() {
        return (FieldResult) this.getAncestorOfType(2);
    }

    /**
     * The node of the given type the paragraph stands in, or null (a special node ends the
     * search).
     */
    final Node2 getProperty(int nodeType) {
        return this.findParentOfType(nodeType);
    }

    /**
     * The paragraph style (property 1000 holds its istd); the style with istd fallbackIstd when
     * the document lacks it.
     */
    final ElementNode getOrCreateStyle(int fallbackIstd) {
        return this.getDocument().getAttachments().getStyleOrDefault(this.props.getCellOffset(), fallbackIstd);
    }

    /**
     * Whether the paragraph is a list item: it names a list (property 1120) other than 0.
     */
    public boolean hasDefinedValue() {
        Object listId = this.getPropertyOrDefault(1120, 1);
        return listId instanceof Integer && (Integer) listId != 0;
    }

    public boolean isListItem() {
        return this.hasDefinedValue();
    }

    /**
     * Whether the paragraph stands right in a story (the body, node type 3, or a header or
     * footer, node type 4), not in a table cell, shape or content control.
     */
    final boolean isRootLevelPage() {
        Node2 parent = this.getParentNode();
        return parent != null && (parent.getNodeType() == 3 || parent.getNodeType() == 4);
    }

    /**
     * Drops the list label texts of one set (level 0 the primary set, any other the alternate
     * one): the paragraph shows no label there until the label is built again.
     */
    final void invalidateLayout(int level) {
        this.getListLabel().setLevel(null, null, null, level);
    }

    /**
     * A property of the paragraph: its own value, else (flags bit 1) the value of its style or
     * one the style is based on, else the default.
     */
    final Object getPropertyOrDefault(int key, int flags) {
        Object value = this.props.getLocal(key);
        if (value == null && (flags & 1) != 0) {
            for (ElementNode style = this.findOwnStyle(); style != null && value == null; style = style.getBaseStyle()) {
                if (style.getParagraphProps() != null) {
                    value = style.getParagraphProps().getLocal(key);
                }
            }
        }
        return value != null ? value : this.props.getDefault(key);
    }

    // The paragraph properties as an IndexedStore5 (what the paragraph style writers read): the
    // paragraph's own set, with inherited values taken through its style.

    @Override
    public void removeProperty(int id) {
        this.props.removeProperty(id);
    }

    /** The value the paragraph inherits or has: its own, else its style's, else the default. */
    @Override
    public Object getItem2(int id) {
        return this.getPropertyOrDefault(id, 1);
    }

    @Override
    public void setItem2(int id, Object value) {
        this.props.setItem2(id, value);
    }

    /** The paragraph's own value, or null. */
    @Override
    public Object getValue(int id) {
        return this.props.getValue(id);
    }

    @Override
    public Object getKey(int id) {
        return this.props.getKey(id);
    }

    @Override
    public Object getValueAt(int id, int variant) {
        return this.props.getValueAt(id, variant);
    }

    @Override
    public void clear3() {
        this.props.clear3();
    }

    final int resolveProperty(int key, int flags) {
        return (Integer) this.getPropertyOrDefault(key, flags);
    }

    final Object getPropertyValue(int key) {
        return this.getPropertyOrDefault(key, 1);
    }

    private ElementNode findOwnStyle() {
        DocumentNode2 document = this.getDocument();
        return document != null ? document.getAttachments().findStyleByStyleId(this.props.getCellOffset(), false) : null;
    }

    /**
     * A copy of the paragraph properties; flags bit 1 adds what the paragraph style (and the
     * styles it is based on) set and the paragraph does not.
     */
    final DocumentProperties createStyleWithFlags(int flags) {
        DocumentProperties result = (DocumentProperties) this.props.copyResolved();
        if ((flags & 1) != 0) {
            for (ElementNode style = this.findOwnStyle(); style != null; style = style.getBaseStyle()) {
                DocumentProperties styleProps = style.getParagraphProps();
                if (styleProps != null) {
                    for (int key : styleProps.getAllKeys()) {
                        result.putIfMissing(key, styleProps.get(key));
                    }
                }
            }
        }
        return result;
    }

    /**
     * A copy of the run properties of the paragraph mark; flags bit 1 adds what the paragraph
     * style (and the styles it is based on) set for runs and the mark does not.
     */
    final RunSource createStyleFor(int flags) {
        RunSource result = (RunSource) this.markProps.copyResolved();
        if ((flags & 1) != 0) {
            for (ElementNode style = this.findOwnStyle(); style != null; style = style.getBaseStyle()) {
                RunSource styleProps = style.getRunProps();
                if (styleProps != null) {
                    for (int key : styleProps.getAllKeys()) {
                        result.putIfMissing(key, styleProps.get(key));
                    }
                }
            }
        }
        return result;
    }

    private boolean isLastIn(int parentType) {
        Node2 parent = this.getParentNode();
        return parent != null && parent.getNodeType() == parentType && this.getNextSibling() == null;
    }

    /**
     * Whether no node follows the paragraph in its parent (a body, cell, text box and so on).
     */
    final boolean isLastInContainer() {
        return this.getNextSibling() == null;
    }

    /**
     * Whether the paragraph belongs to the main text: the nearest story it stands in is the body
     * of a section (node type 3) rather than a header or footer (4), a shape's text (17, 18), a
     * comment (19) or a footnote (20).
     */
    final boolean isInMainText() {
        for (Node2 node = this.getParentNode(); node != null; node = node.getParentNode()) {
            switch (node.getNodeType()) {
                case 3:
                    return true;
                case 4:
                case 17:
                case 18:
                case 19:
                case 20:
                    return false;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Whether the paragraph only marks the end of a section: it is empty and the last node of a
     * section body.
     */
    final boolean isMarker() {
        return this.isEmpty() && this.isSingleLine();
    }

    /**
     * Whether the paragraph mark is a tracked change (an insertion or a deletion, moves included).
     */
    final boolean hasPendingChanges() {
        return this.isMarkInserted() || this.isMarkDeleted();
    }

    /**
     * Whether the paragraph runs on into the next one where tracked changes show as accepted: its
     * mark is a tracked deletion, so its text shares the line box of the next paragraph's mark.
     */
    final boolean acceptsAutoWidth() {
        return this.isMarkDeleted();
    }

    /**
     * Whether the paragraph runs on into the next one where tracked changes show as before them:
     * its mark is a tracked insertion.
     */
    final boolean acceptsWrapping() {
        return this.isMarkInserted();
    }

    /**
     * Whether the paragraph ends a table cell.
     */
    public boolean isChildOfRoot() {
        return this.isLastIn(7);
    }

    /**
     * Whether the paragraph ends the body of a section.
     */
    public boolean isSingleLine() {
        return this.isLastIn(3);
    }

    /**
     * Whether the paragraph ends a header or footer.
     */
    public boolean isTableRow() {
        return this.isLastIn(4);
    }

    /**
     * Whether the paragraph ends a footnote or endnote.
     */
    public boolean isTableCell() {
        return this.isLastIn(20);
    }

    /**
     * Whether the paragraph ends the text of a shape.
     */
    public boolean isInsideFloat() {
        return this.isLastIn(18);
    }

    /**
     * Whether the paragraph ends a comment.
     */
    public boolean isInsideSubBlock() {
        return this.isLastIn(19);
    }

    /**
     * Whether the paragraph ends a building block.
     */
    public boolean isInListContext() {
        return this.isLastIn(32);
    }

    /**
     * Whether the paragraph ends the body of the last section of the document.
     */
    public boolean isFirstChildBlock() {
        if (!this.isSingleLine()) {
            return false;
        }
        FieldResult section = this.getHeader();
        return section != null && section.getNextSibling() == null;
    }

    /**
     * The list level the paragraph is numbered with (list id in property 1120, level in 1110), or
     * null when it is no list item. With fromStyle the values may also come from the style.
     */
    final ParagraphFormat getLinkedGroup(boolean fromStyle) {
        return this.getDocument().getNodeMap().findParagraphItem(this.props, fromStyle ? 1 : 0);
    }

    // The run attributes of the paragraph mark, as an IndexedStore3: set directly on the mark, or
    // inherited from the paragraph style (and the styles it is based on) and the defaults.

    @Override
    public Object getSlot(int key) {
        return this.markProps.get(key);
    }

    @Override
    public Object getCell(int key, int flags) {
        return this.markProps.selectForFlags(flags).get(key);
    }

    @Override
    public Object getEntry2(int key) {
        for (ElementNode style = this.findOwnStyle(); style != null; style = style.getBaseStyle()) {
            Object value = style.getRunProps() != null ? style.getRunProps().get(key) : null;
            if (value != null) {
                return value;
            }
        }
        return RunSource.getValue(key);
    }

    @Override
    public void putEntry(int key, Object value) {
        this.markProps.setValue2(key, value);
    }

    @Override
    public void removeEntry(int key) {
        this.markProps.delete(key);
    }

    @Override
    public void clearEntries() {
        this.markProps.clear();
    }
}
