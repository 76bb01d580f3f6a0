/*
 * As a child, writes the dictionary << /Type /MCR /Pg page /MCID n >>; as a term, writes nothing.
 */
package app.core;

final class MarkedContentRef extends PathVisitor {

    private int mcid;
    private String pageRef;

    public MarkedContentRef(int mcid, String pageRef) {
        this.mcid = mcid;
        this.pageRef = pageRef;
    }

    @Override
    public final void visitTerm(PageWriter writer) {
    }

    @Override
    public final void visitChild(PdfWriter writer) {
        writer.write("<<");
        writer.writeEntry("/Type", "/MCR");
        writer.writeEntry("/Pg", this.pageRef);
        writer.writeIntEntry("/MCID", this.mcid);
        writer.write(">>");
    }
}
