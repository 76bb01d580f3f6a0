/*
 * Brackets the inherited Position visit between visitor.begin and visitor.end calls.
 */
package app.core;

public class WrappedWriter extends Position {

    @Override
    public final void accept(TreeVisitor visitor) {
        visitor.begin();

        super.accept(visitor);
        visitor.end();
    }
}
