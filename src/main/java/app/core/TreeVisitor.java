package app.core;

/**
 * Visitor of a {@link Position} tree. Every hook does nothing here; subclasses override the
 * ones they need. Hooks come in pairs that bracket the traversal of a node's children.
 */
public class TreeVisitor {

    public void visitText(TextElement node) {
    }

    public void visitIndexNode(IndexNode node) {
    }

    public void visitNamedRef(NamedRef node) {
    }

    public void visitNamedNode(NamedNode node) {
    }

    public void visitNode(NodeWithIndex node) {
    }

    /** Ends visitText, visitIndexNode and visitNamedRef. */
    public void endVisit() {
    }

    /** Ends visitNamedNode. */
    public void endNode() {
    }

    /** Ends visitNode. */
    public void leaveNode() {
    }

    public void pushState() {
    }

    public void popState() {
    }

    public void saveState() {
    }

    public void restoreState() {
    }

    public void begin() {
    }

    public void end() {
    }

    public void beginGroup() {
    }

    public void endGroup() {
    }

    public void beginScope() {
    }

    public void endScope() {
    }

    public void enter() {
    }

    public void exit() {
    }

    public void enterNode() {
    }

    public void exitNode() {
    }

    public void openBracket() {
    }

    public void closeBracket() {
    }

    /** Opens a table cell of the structure tree; ends with popText. */
    public void addText(TableCellNode cell) {
    }

    public void popText() {
    }

    /** Opens a table of the structure tree (a TextNode2); ends with popTable. */
    public void pushTable(Position table) {
    }

    public void popTable() {
    }

    /** Opens an annotation (a VisitableNode); ends with endAnnotation. */
    public void visitAnnotation(VisitableNode node) {
    }

    public void endAnnotation() {
    }

    /** A WrapperNode: content drawn elsewhere under a marked-content tag, linked to the open node. */
    public void linkObject(WrapperNode node) {
    }

    /** A LinkNode (ObjectLink): a node that stands for another, by index. */
    public void visitLink(LinkNode node) {
    }
}
