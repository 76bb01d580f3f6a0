/*
 * Callback interface with a single visit method for FootnoteNode instances.
 */
package app.core;

public interface Visitor {
    void visit(FootnoteNode node);
}
