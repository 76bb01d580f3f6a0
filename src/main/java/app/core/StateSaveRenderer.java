/*
 * Wraps the inherited accept between the visitor's saveState and restoreState calls.
 */
package app.core;

public final class StateSaveRenderer extends Position {

    @Override
    public final void accept(TreeVisitor context) {
        context.saveState();
        super.accept(context);
        context.restoreState();
    }

}
