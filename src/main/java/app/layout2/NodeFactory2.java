/*
 * Maps save-format codes to the objects used when saving. createElement picks a converter by the
 * options' format, and createByType picks the writer for a format. createEmpty and createHandler
 * build fixed types. For a code it does not list, createElement returns null while createByType
 * throws.
 */
package app.layout2;

final class NodeFactory2
{

    /**
     * Only when this is true does createEmpty call enableCompact on the converter.
     */
    private static boolean verbose = false;


    static Transformer createEmpty() {
        StockChartConverter converter = new StockChartConverter();
        if(verbose) {
            converter.enableCompact();
        }

        return converter;
    }


    /**
     * Codes 10, 30 and 31 get their own converter types. Codes 50 to 54 get a MathConverter for
     * that format unless the options enable office-math export. Every other listed code gets a
     * DefaultMathConverter. Because of the cast, options for codes 50 to 54 must be
     * HtmlSaveOptions, or a ClassCastException is thrown. Unlisted codes return null, which
     * callers must handle.
     */
    static MathConverter createElement(Document document, ConfigSource options) {
        switch(options.getSaveFormat()) {
            case 10:
                return new ValueSettingHandler(document);

            case 11:
                return new DefaultMathConverter(document);

            case 40:
            case 41:
            case 42:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 60:
            case 61:
            case 70:
            case 71:
            case 72:
            case 73:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                return new DefaultMathConverter(document);

            case 30:
                return new NestedLevelTracker(document);

            case 31:
                return new TagEmitter(document);

            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                return new DefaultMathConverter(document);

            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
                if(!((HtmlSaveOptions)options).isExportOfficeMath())
                    return new MathConverter(document, options.getSaveFormat());
                return new DefaultMathConverter(document);
        }

        return null;
    }


    static ElementVisitor4 createHandler(SheetCalcState state, int index, NodeVisitor9 visitor) {
        return new ShapeConverter3(state, index, visitor);
    }


    /**
     * Each listed code returns a new writer; 10 and 11 share DocBinaryWriter, and 41 and 46 share
     * XpsWriter. Any other code throws IllegalArgumentException, unlike createElement, which
     * returns null.
     */
    static ObjectFactory2 createByType(int format) {
        switch(format) {
            case 30:
                return new RtfDocumentVisitor();

            case 50:
                return new HtmlResponseHandler();

            case 51:
                return new MhtmlSaver();

            case 52:
                return new EpubWriter();

            case 53:
                return new MobiWriter();

            case 54:
                return new MobiHtmlProcessor();

            case 45:
                return new HtmlPageWriter();

            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                return new OoxmlWriter();

            case 60:
            case 61:
                return new OdtExportContext();

            case 70:
                return new TextFlowVisitor();

            case 71:
            case 72:
                return new XamlDocumentBuilder();

            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                return new PageImageExporter();

            case 10:
            case 11:
                return new DocBinaryWriter();

            case 40:
                return new PdfRenderer2();

            case 47:
                return new PostScriptWriter();

            case 41:
            case 46:
                return new XpsWriter();

            case 42:
                return new XamlFixedWriter();

            case 73:
                return new HtmlDocumentWriter();

            case 44:
                return new SvgPageWriter();

            case 48:
                return new PclImageHandler();

            case 31:
                return new WordMlWriter();
        }

        throw new IllegalArgumentException("Invalid file format requested.");
    }
}
