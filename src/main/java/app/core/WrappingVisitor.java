package app.core;

/** 
 Visitor wrapper that notifies the visitor on entering and leaving
 around the base traversal.
 */
public final class WrappingVisitor
    extends Position {

    @Override
    public final void accept(TreeVisitor visitor) {
        // Notify entering
        visitor.enter();
        // No finally surrounds this call, so exit is not called if the base traversal throws.
        super.accept(visitor);

        // Notify leaving
        visitor.exit();
    }
}
