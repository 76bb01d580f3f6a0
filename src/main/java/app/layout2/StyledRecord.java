package app.layout2;

/**
 * The pivot table a chart is based on (c:pivotSource): the pivot table's name, the format id
 * (c:fmtId) and the extension list.
 */
final class StyledRecord {
    private String name;
    private int formatId;
    private app.core.ChildList<DocumentPart> extensions;

    final String getName() {
        return this.name;
    }

    final void setName(String name) {
        this.name = name;
    }

    final int getFormatId() {
        return this.formatId;
    }

    final void setFormatId(int formatId) {
        this.formatId = formatId;
    }

    final app.core.ChildList<DocumentPart> getExtensions() {
        return this.extensions;
    }

    final void setExtensions(app.core.ChildList<DocumentPart> extensions) {
        this.extensions = extensions;
    }

    /**
     * A copy for a copied chart: the same name and format id and a copy of the extension list.
     */
    final StyledRecord copy() {
        StyledRecord copy = new StyledRecord();
        copy.name = this.name;
        copy.formatId = this.formatId;
        copy.extensions = ListHolder.copyItems(this.extensions);
        return copy;
    }
}
