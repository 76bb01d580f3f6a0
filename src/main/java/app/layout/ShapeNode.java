package app.layout;

/**
 * Base of the copyable format elements of a workbook that apply to a run of text (FieldOptions,
 * FlaggedNode, FlaggedEntry, StyledShape, TimelineSelection, TypeRecord2): the workbook context they
 * belong to, the run (Token) they apply to and their kind (the int each subclass passes: an index,
 * a layer or a type code). A subclass compares and copies its own settings and then the base's.
 */
class ShapeNode {

    /** The workbook context the element belongs to. */
    final Context2 context;

    /** The run of text the element applies to; null when it applies to the whole text. */
    Token token;

    /** The element's kind (index, layer or type code, as the subclass passes it). */
    int kind;

    ShapeNode(Context2 context, Token token, int kind) {
        this.context = context;
        this.token = token;
        this.kind = kind;
    }

    /** Whether other has the same kind and applies to the same characters. */
    boolean equals(ShapeNode other) {
        if (other == null || this.kind != other.kind) {
            return false;
        }
        if (this.token == null || other.token == null) {
            return this.token == other.token;
        }
        return this.token.start == other.token.start && this.token.length == other.token.length;
    }

    /**
     * Takes over other's kind and run position (the run is made anew in this element's workbook);
     * the mapper serves the subclasses' references.
     */
    void copyFrom(ShapeNode other, ReferenceMapper mapper) {
        this.kind = other.kind;
        this.token = other.token == null ? null : new Token(other.token.start, other.token.length, this.context);
    }
}
