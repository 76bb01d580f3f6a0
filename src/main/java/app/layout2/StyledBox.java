package app.layout2;

/**
 * A paragraph (node type 8): a run of inline content (runs, fields, bookmarks, shapes, notes and
 * the like) with its own paragraph properties and the run properties of its paragraph mark.
 */
public class StyledBox extends ContentNode4<Node2> {
    private DocumentProperties props;
    private RunSource markProps;
    private ListLabelAttributes listLabel;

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
     * The cell the paragraph stands in directly, or null.
     */
    public PropertyElement getParentCell() {
        Node2 parent = this.getParentNode();
        return parent != null && parent.getNodeType() == 7 ? (PropertyElement) parent : null;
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
        return copy;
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
     * Whether the paragraph has no child nodes.
     */
    public boolean isEmpty() {
        return !this.hasChildNodes();
    }

    /**
     * The first run among the direct children, or null.
     */
    public TextRun2 getFirstRun() {
        return (TextRun2) this.getChild(21, 0, false);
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

    /**
     * The run properties of the paragraph mark.
     */
    public RunSource getStyleProps() {
        return this.markProps;
    }

    public void setStyleProps(RunSource markProps) {
        this.markProps = markProps;
    }
}
