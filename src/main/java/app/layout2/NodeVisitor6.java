package app.layout2;

/**
 * A visitor of the laid-out page items ({@link DetailEvent} and its kinds). The items call the
 * visit for their kind in {@code accept}; containers bracket their children with a before and an
 * after call. Every visit does nothing here, so a subclass overrides only what it draws.
 */
abstract class NodeVisitor6 {

    /** Before the items of a page: ObjectLayout.accept calls it first. */
    void leavePb(ObjectLayout page) {
    }

    /** After the items of a page: ObjectLayout.accept calls it last. */
    void enterPb(ObjectLayout page) {
    }

    /** Marks the end of one stage of a page's items; kind is the stage's marker bit. */
    void visitCount(int kind) {
    }

    /** Follows each stage marker of a page. */
    void beginBlock() {
    }

    /** Before the lines of a block (SectionRange). */
    void visitZb(SectionRange range) {
    }

    /** After the lines of a block (SectionRange). */
    void leaveZb(SectionRange range) {
    }

    /** Before the children of a line or border group of a block. */
    void leaveSb(DetailEvent group) {
    }

    /** After the children of a line or border group of a block. */
    void enterSb(DetailEvent group) {
    }

    /** Before the drawables inside a path drawable. */
    void beginDetail(PathDrawable drawable) {
    }

    /** After the drawables inside a path drawable. */
    void endDetail(PathDrawable drawable) {
    }

    /** Before the content of a table cell. */
    void beginCell(TableCellBox cell) {
    }

    /** After the content of a table cell. */
    void endCell(TableCellBox cell) {
    }

    /** Before a side shape of a page. */
    void enterBoundedShape(BoundedShape shape) {
    }

    /** After a side shape of a page. */
    void leaveBoundedShape(BoundedShape shape) {
    }

    void visitGroupShape(GroupShapeNode node) {
    }

    void visitFieldCodeNode(FieldCodeNode node) {
    }

    void visitNodeVisitorAdapter(NodeVisitorAdapter node) {
    }

    void visitCellNode(CellNode node) {
    }

    void visitFieldNode(VisitableFieldNode node) {
    }

    void visitCheckBox(CheckboxNode node) {
    }

    void visitFormField(PlacedFormField node) {
    }

    void visitRule(RuleNode node) {
    }

    void visitParagraphEnd(LineEndNode node) {
    }

    void visitFloating(ShapeRenderer8 node) {
    }
}
