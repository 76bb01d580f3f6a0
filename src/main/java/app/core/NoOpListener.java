/*
 * Shared Visitor whose visit ignores every FootnoteNode it receives.
 */
package app.core;

public final class NoOpListener implements Visitor{

    public static NoOpListener INSTANCE = new NoOpListener();

    private NoOpListener(){

    }

    @Override
    public final void visit(FootnoteNode resource) {

    }
}
