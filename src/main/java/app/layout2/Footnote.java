package app.layout2;

import app.core.StringUtils3;

/**
 * Footnote or endnote. Numbering and custom text exclude each other: a setter of either keeps the
 * pair consistent.
 */
public class Footnote extends StatefulNode2 implements CellRangeHolder, TableNode {
    private int footnoteType;
    private boolean numbered;
    private String text;

    public Footnote(DocumentNode2 doc, int footnoteType) {
        this(doc, footnoteType, true, "", new RunSource());
    }

    Footnote(DocumentNode2 doc, int footnoteType, boolean numbered, String text, RunSource properties) {
        super(doc, properties);
        this.footnoteType = footnoteType;
        this.numbered = numbered;
        this.text = text;
    }

    /**
     * The note's text must end with a paragraph when it is saved: appends an empty one when the
     * last block is not a paragraph (or there is none).
     */
    final void ensureParagraph() {
        Node2 last = this.getLastChild();
        if (last == null || last.getNodeType() != 8) {
            this.appendChild(new StyledBox(this.getDocument()));
        }
    }

    /**
     * The paragraph the note's reference mark stands in (the note itself stands in the text at its
     * reference), or null while the note is outside any paragraph.
     */
    final StyledBox getOwnerNode() {
        return (StyledBox) this.getAncestorOfType(8);
    }

    /** The first paragraph of the note's text, or null when it has none. */
    public StyledBox getFirstParagraph() {
        return (StyledBox) this.getChild(8, 0, false);
    }

    /**
     * The paragraph the note's text starts with (where a reader finds the reference mark text it
     * read into the note); same as getFirstParagraph.
     */
    final StyledBox getAttachments() {
        return this.getFirstParagraph();
    }

    /** The run properties of the reference mark; same as setRunPr. */
    final void setReferenceProperties(RunSource runProps) {
        this.setRunPr(runProps);
    }

    /** Same as {@link #getFirstParagraph()}: the note text's first paragraph, where its label runs are. */
    final StyledBox getBody() {
        return this.getFirstParagraph();
    }

    /** Same as {@link #getOwnerNode()}: the paragraph the note's reference stands in. */
    final StyledBox getParentParagraph() {
        return this.getOwnerNode();
    }

    /** Same as {@link #isNumbered()}: numbered automatically, not marked by a custom text. */
    final boolean isAutoNumbered() {
        return this.isNumbered();
    }

    /** Same as {@link #getFootnoteType()}: 0 footnote, 1 endnote. */
    final int getNoteType() {
        return this.getFootnoteType();
    }

    /** The paragraphs of the note's text, in order. */
    public NodeCollection<StyledBox> getIterator() {
        return (NodeCollection<StyledBox>) this.getChildNodes(8, false);
    }

    /** The run properties of the reference mark. */
    final RunSource getRunProps() {
        return this.getProperties();
    }

    /** The formatting of the reference mark. */
    final CharacterProperties getCharacterProperties() {
        return new CharacterProperties(this.getProperties(), this.getDocument());
    }

    public int getFootnoteType() {
        return this.footnoteType;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Type 0 maps to 2 and type 1 to 3; any other type throws.
     */
    public int getDisplayKind() {
        switch(this.footnoteType) {
        case 0:
            return 2;
        case 1:
            return 3;
        default:
            throw new IllegalStateException("Unknown footnote type.");
        }
    }

    public void setNumbered(boolean numbered) {
        this.numbered = numbered;
        if (numbered) {
            this.text = "";
        }

    }

    public boolean isNumbered() {
        return this.numbered;
    }

    public void setText(String text) {
        this.text = text;
        // Numbered exactly when the new text is empty or null.
        this.numbered = !StringUtils3.isNotEmpty(text);
    }

    final void setEndnoteType() {
        this.footnoteType = 1;
    }

    /**
     * Applies the document's note position to a note just read from RTF: with the footnotes placed
     * at the end of the section (\endnotes, position 0) or of the document (\enddoc, position 3)
     * the note is an endnote. The caller checks the position; this makes the note an endnote.
     */
    final void applyPosition() {
        setEndnoteType();
    }

    @Override
    @Deprecated
    public void clearAll() {
        // Only keys 13 and 15 are removed, so the start and end set by keys 14 and 12 survive.
        this.getProperties().delete(13);
        this.getProperties().delete(15);
    }

    @Override
    @Deprecated
    public IndexedStyle getCurrent() {
        return this.getProperties().getMoveTo();
    }

    @Override
    @Deprecated
    public CloneableNode getStart() {
        return this.getProperties().getInsertion();
    }

    @Override
    @Deprecated
    public void setCurrent(IndexedStyle x) {
        this.getProperties().setValue2(15, x);
    }

    @Override
    @Deprecated
    public CloneableNode getEnd() {
        return this.getProperties().getDeletion();
    }

    @Override
    @Deprecated
    public void setEnd(CloneableNode x) {
        this.getProperties().setValue2(12, x);
    }

    @Override
    @Deprecated
    public void setStart(CloneableNode x) {
        this.getProperties().setValue2(14, x);
    }

    @Override
    @Deprecated
    public IndexedStyle getPrevious() {
        return this.getProperties().getMoveFrom();
    }

    @Override
    public boolean acceptVisitor(NodeVisitor9 visitor) {
        return this.visitChildren(visitor);
    }

    @Override
    final int visitPre(NodeVisitor9 visitor) {
        return visitor.visitFootnoteBefore(this);
    }

    @Override
    final int visitPost(NodeVisitor9 visitor) {
        return visitor.visitFootnoteAfter(this);
    }

    @Override
    public int getTypeCode() {
        return 20;
    }

    @Override
    @Deprecated
    public void setPrevious(IndexedStyle x) {
        this.getProperties().setValue2(13, x);
    }
    // The run formatting of the reference mark, read and written as for a run (TableNode), so
    // writers that follow run formatting (the Markdown emphasis) treat the mark like text.

    @Override
    public void clearRunAttrs() {
        this.getProperties().clear();
    }

    @Override
    public void setRunPr(RunSource runProps) {
        this.setProperties(runProps);
    }

    @Override
    public void removeRunAttr(int property) {
        this.getProperties().delete(property);
    }

    @Override
    public void removeStyleAttrs() {
        // Attributes 13 and 15 are the ones written by setLinkedStyle and setRunStyle.
        this.getProperties().delete(13);
        this.getProperties().delete(15);
    }

    @Override
    public IndexedStyle getRunStyle() {
        return this.getProperties().getMoveTo();
    }

    @Override
    public RunSource getRunPr() {
        return this.getProperties();
    }

    @Override
    public DocumentNode2 getOwnerDocument() {
        return this.getDocument();
    }

    @Override
    public StyledBox getRunCharStyle() {
        return this.getOwnerNode();
    }

    @Override
    public void setRunStyle(IndexedStyle style) {
        this.getProperties().setValue2(15, style);
    }

    @Override
    public Object getRunAttr(int type, int index) {
        return this.getProperties().resolveAt(type, index);
    }

    @Override
    public IndexedStyle getLinkedStyle() {
        return this.getProperties().getMoveFrom();
    }

    @Override
    public Object getInheritedRunAttr(int type) {
        return MergeUtil.getInheritedAttr(this, type);
    }

    @Override
    public void setRunAttr(int type, Object value) {
        this.getProperties().setValue2(type, value);
    }

    @Override
    public void setLinkedStyle(IndexedStyle style) {
        this.getProperties().setValue2(13, style);
    }

    @Override
    public Object getDirectRunAttr(int type) {
        return this.getProperties().resolveAt(type, 0);
    }

    @Override
    public RunSource findRunPr(int type) {
        return MergeUtil.findRunPr(this, type);
    }
}
