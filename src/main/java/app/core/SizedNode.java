/*
 * Base for nodes that write themselves to a PdfWriter and carry an integer kind fixed at
 * construction.
 */
package app.core;

abstract class SizedNode {
    private int kind;

    protected SizedNode(int kind) {
        this.kind = kind;
    }

    public abstract void write(PdfWriter writer);

    public final int getKind() {
        return this.kind;
    }
}
