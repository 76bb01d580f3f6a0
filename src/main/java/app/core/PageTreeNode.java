package app.core;

/**
 * Represents a <code>/Pages</code> node in the PDF page tree.
 */
public final class PageTreeNode extends PdfIndirectObject {
    /**
     * Accumulated page IDs in the order they were added.
     */
    private StringListBuffer kids = new StringListBuffer();

    /**
     * Binds the node to its owning document.
     *
     * @param document document receiving the page tree
     */
    PageTreeNode(PdfDocument document) {
        super(document);
    }

    @Override
    protected final void writeEntries(PdfWriter writer) {
        writer.write("<<");
        writer.writeEntry("/Type", "/Pages");
        // /Count is the number of IDs added through addKid, so it always matches the entries
        // written under /Kids.
        writer.writeInt("/Count", this.kids.size());
        writer.write("/Kids");
        this.kids.writeTo(writer);
        writer.write(">>");
    }

    /**
     * Appends a page reference to {@code /Kids}.
     *
     * @param pageId ID of the page being appended
     */
    final void addKid(String pageId) {
        this.kids.add(pageId);
    }

    /**
     * Returns the kids' string value, or an empty string when there are none.
     *
     * @return page ID string, or an empty string
     */
    final String getLastKid() {
        // An empty node returns an empty string instead of failing, so callers must test for ""
        // rather than null.
        if (this.kids.size() == 0) {
            return "";
        }
        return this.kids.first();
    }
}
