package app.layout;

abstract class XmlNamespaces {
    /**
     * Static and non-final, so one value is shared by every subclass.
     */
    static String threadedCommentsNamespace = "http://schemas.microsoft.com/office/spreadsheetml/2018/threadedcomments";

    abstract String getChartNamespace();

    abstract String getCompatNamespace();

    abstract String getContentTypesNamespace();

    abstract String getDocumentNamespace();

    abstract String getMainNamespace();

    abstract String getPackageNamespace();

    abstract String getRelationshipNamespace();

    abstract String getSchemaNamespace();

    abstract String getSpreadsheetNamespace();

    abstract String getStrictNamespace();

    /** The extended (application) properties namespace of docProps/app.xml. */
    abstract String getPropertiesNamespace();

    /** The variant types namespace (xmlns:vt) of the document property parts. */
    abstract String getVariantTypesNamespace();

    /** The DrawingML main namespace (xmlns:a). */
    abstract String getDrawingMainNamespace();

    /**
     * The only namespace with a built-in value. Subclasses may still override it.
     */
    String getDrawingNamespace() {
        return "http://schemas.microsoft.com/office/drawing/2010/main";
    }
}
