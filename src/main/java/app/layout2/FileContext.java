package app.layout2;

/**
 * The relationship types of the parts of a word-processing package, in the transitional or the
 * strict (ISO 29500 strict) form the package is written in. Microsoft extension types have one
 * form.
 */
final class FileContext {
    private static final String TRANSITIONAL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
    private static final String STRICT = "http://purl.oclc.org/ooxml/officeDocument/relationships/";
    private static final String MS_2007 = "http://schemas.microsoft.com/office/2007/relationships/";
    private static final String MS_2011 = "http://schemas.microsoft.com/office/2011/relationships/";

    private final boolean strict;

    /** strict selects the ISO 29500 strict relationship types. */
    FileContext(boolean strict) {
        this.strict = strict;
    }

    /**
     * The relationship type with the given id: 21 ink content part, 24 diagram colors, 25 diagram
     * data, 26 diagram layout, 27 diagram quick style, 39 chart user shapes, 40 diagram drawing,
     * 52 chart style, 53 chart color style. Any other id throws.
     */
    static String keyFor(int id, boolean strict) {
        switch (id) {
            case 21:
                return MS_2011 + "ink";
            case 24:
                return officeType("diagramColors", strict);
            case 25:
                return officeType("diagramData", strict);
            case 26:
                return officeType("diagramLayout", strict);
            case 27:
                return officeType("diagramQuickStyle", strict);
            case 39:
                return officeType("chartUserShapes", strict);
            case 40:
                return MS_2007 + "diagramDrawing";
            case 52:
                return MS_2011 + "chartStyle";
            case 53:
                return MS_2011 + "chartColorStyle";
            default:
                throw new IllegalArgumentException("Unknown relationship type id " + id + ".");
        }
    }

    private static String officeType(String name, boolean strict) {
        return (strict ? STRICT : TRANSITIONAL) + name;
    }

    /** The people part (w15:people), the authors of comments and revisions. */
    final String getPeopleContentType() {
        return MS_2011 + "people";
    }

    /** An embedded package, such as the workbook holding a chart's data (c:externalData). */
    final String getExcelSuffix() {
        return officeType("package", this.strict);
    }

    /** An embedded OLE object, such as a chart's data kept in an OLE workbook. */
    final String getOleSuffix() {
        return officeType("oleObject", this.strict);
    }

    /** The relationship type of the styles part. */
    final String getStylesRel() {
        return officeType("styles", this.strict);
    }

    final String getFootnoteRel() {
        return officeType("footnotes", this.strict);
    }

    final String getEndnoteRel() {
        return officeType("endnotes", this.strict);
    }

    final String getCommentsRel() {
        return officeType("comments", this.strict);
    }

    final String getCommentsExtendedRel() {
        return MS_2011 + "commentsExtended";
    }

    final String getCommentsIdsRel() {
        return "http://schemas.microsoft.com/office/2016/09/relationships/commentsIds";
    }

    final String getCommentsExtensibleRel() {
        return "http://schemas.microsoft.com/office/2018/08/relationships/commentsExtensible";
    }

    /** The document settings part (settings.xml). */
    final String getRelationshipType() {
        return officeType("settings", this.strict);
    }

    /** The attached template (w:attachedTemplate), an external relationship. */
    final String getOfficeRelationshipUri() {
        return officeType("attachedTemplate", this.strict);
    }

    /** The XSL transformation the document is saved through (w:saveThroughXslt). */
    final String getXsltRelationshipUri() {
        return officeType("transform", this.strict);
    }

    /** The task panes part (webextensions/taskpanes.xml), related from the package root. */
    final String getTaskPanesRel() {
        return "http://schemas.microsoft.com/office/2011/relationships/webextensiontaskpanes";
    }

    /** The web extension parts (webextension{n}.xml) of the task panes. */
    final String getBaseName() {
        return MS_2011 + "webextension";
    }
}
