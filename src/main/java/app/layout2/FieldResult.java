package app.layout2;

/**
 * A section of a document (node type 2). It holds the body and the headers and footers of its
 * pages.
 */
public final class FieldResult extends ContentNode4<Node2> {
    private ColumnInfo settings;

    public FieldResult(DocumentNode2 document) {
        this(document, new ColumnInfo());
    }

    /**
     * A section with the given section properties (page size, margins, columns, section start).
     */
    FieldResult(DocumentNode2 document, ColumnInfo settings) {
        super(document);
        this.settings = settings;
    }

    /**
     * The raw section properties.
     */
    final ColumnInfo getSettings() {
        return this.settings;
    }

    /** Whether the first page of the section has its own header and footer (w:titlePg, key 2040). */
    final boolean isFirstPage() {
        return Boolean.TRUE.equals(this.settings.getOrDefault(2040));
    }

    final void setSettings(ColumnInfo settings) {
        this.settings = settings;
    }

    /**
     * The page setup view over this section's properties; a new view on each call.
     */
    public PageSettings getPageSetup() {
        DocumentNode2 document = this.getDocument();
        return new PageSettings(this.settings, document.getRangeSet(), document.getAttachments(), this.settings);
    }

    /**
     * The headers and footers of this section (its node type 4 children).
     */
    public ItemList11 getHeadersFooters() {
        return new ItemList11(this);
    }

    @Override
    public int getNodeType() {
        return 2;
    }

    /**
     * The main text of the section, or null when it has none yet.
     */
    public HeaderFooterBuilder getBody() {
        return (HeaderFooterBuilder) this.getChild(3, 0, false);
    }

    /**
     * Gives the section a body when it has none, and makes the body end with a paragraph.
     */
    public void ensureMinimum() {
        HeaderFooterBuilder body = this.getBody();
        if (body == null) {
            body = this.appendChild(new HeaderFooterBuilder(this.getDocument()));
        }
        body.ensureParagraph();
    }

    /**
     * Sets one section property (a key of ColumnInfo) on this section.
     */
    final void setProperty(int key, Object value) {
        this.settings.put(key, value);
    }

    /** True when the section begins on a new page (section start new page, even page or odd page). */
    final boolean startsNewPage() {
        return this.getPageSetup().getSectionStart() >= 2;
    }

    /**
     * True when the section properties carry a tracked change (the revision record, key 10010).
     */
    final boolean isModified() {
        return this.settings.containsKey(10010);
    }

    /**
     * True when no section follows this one in the document.
     */
    final boolean isLastSection() {
        return this.getNextSibling() == null;
    }

    /**
     * True when the section has no header or footer of its own: each of its kinds continues from
     * the previous section.
     */
    final boolean isLinkedToPrevious() {
        return this.getHeadersFooters().getCount() == 0;
    }

    /** True when the section has no text: no body, or a body without child nodes. */
    final boolean isEmpty() {
        HeaderFooterBuilder body = this.getBody();
        return body == null || !body.hasChildNodes();
    }

    /**
     * Only a body (3) or a header or footer (4) goes into a section.
     */
    @Override
    final boolean canInsertChild(Node2 node) {
        return node.getNodeType() == 3 || node.getNodeType() == 4;
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return this.acceptChildren(visitor);
    }

    @Override
    final int visitStart(NodeVisitor9 visitor) {
        return visitor.visitFieldResultBefore(this);
    }

    @Override
    final int visitEnd(NodeVisitor9 visitor) {
        return visitor.visitFieldResultAfter(this);
    }
}
