/*
 * Declares abstract visits for a child writer and for a term, with visitEnd as a final no-op.
 */
package app.core;

abstract class PathVisitor {
    public abstract void visitChild(PdfWriter newChild);

    public abstract void visitTerm(PageWriter source);

    public final void visitEnd(StructureElement finished) {
    }
}
