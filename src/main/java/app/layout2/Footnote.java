package app.layout2;

import app.core.StringUtils3;

/**
 * Footnote or endnote. Numbering and custom text exclude each other: a setter of either keeps the
 * pair consistent.
 */
public class Footnote extends StatefulNode2 implements CellRangeHolder {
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

    /** The first paragraph of the note's text, or null when it has none. */
    public StyledBox getFirstParagraph() {
        return (StyledBox) this.getChild(8, 0, false);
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
        if (!numbered) {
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
}
