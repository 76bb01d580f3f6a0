package app.layout2;

/**
 * An inline node that carries run properties: runs and shapes. The members read and write the
 * node's run property bag and its linked and run styles.
 */
interface TableNode {
    void clearRunAttrs();

    void setRunPr(RunSource runProps);

    void removeRunAttr(int property);

    void removeStyleAttrs();

    IndexedStyle getRunStyle();

    RunSource getRunPr();

    DocumentNode2 getOwnerDocument();

    StyledBox getRunCharStyle();

    void setRunStyle(IndexedStyle style);

    Object getRunAttr(int type, int index);

    IndexedStyle getLinkedStyle();

    Object getInheritedRunAttr(int type);

    void setRunAttr(int type, Object value);

    void setLinkedStyle(IndexedStyle style);

    Object getDirectRunAttr(int type);

    RunSource findRunPr(int type);

    /**
     * The paragraph (node type 8) that holds this inline node, or null when it is in none.
     */
    default StyledBox getParagraph() {
        return this instanceof Node2 ? (StyledBox) ((Node2) this).getAncestorOfType(8) : null;
    }
}
