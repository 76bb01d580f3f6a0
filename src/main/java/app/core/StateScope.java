/*
 * Runs the inherited visit between a push and a pop of the visitor's state.
 */
package app.core;

public class StateScope extends Position
{

    @Override
    public final void accept(TreeVisitor treevisitor)
    {
        treevisitor.pushState();
        super.accept(treevisitor);
        treevisitor.popState();
    }
}
