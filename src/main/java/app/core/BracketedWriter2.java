/*
 * Wraps the inherited visit in enter and exit calls on the visitor.
 */
package app.core;

public final class BracketedWriter2 extends Position {

    @Override
    public final void accept(TreeVisitor visitor) {
        visitor.enter();

        super.accept(visitor);

        visitor.exit();
    }
}
