/*
 * Brackets the inherited accept traversal with the visitor's enterNode and exitNode calls.
 */
package app.core;

public final class Workbook2 extends Position {
    @Override public final void accept(TreeVisitor visitor) {
        visitor.enterNode();
        super.accept(visitor);
        visitor.exitNode();
    }
}
