package app.layout2;

import app.core.Buffer2;
import app.core.OpcPackage2;
import app.core.OpcPart;
import app.core.TextEncoding;

/**
 * A DocxWriter whose part goes into a package of its own, held in memory: an Office Open XML
 * package embedded in another format. The RTF theme data (\themedata) is such a package: its root
 * points at a theme manager part, which points at the theme part theme/theme/theme1.xml.
 */
final class DocxPartWriter extends DocxWriter {
    private static final String THEME_MANAGER_PART = "/theme/theme/themeManager.xml";
    private static final String THEME_MANAGER_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.themeManager+xml";
    private static final String OFFICE_DOCUMENT_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
    private static final String THEME_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.theme+xml";
    private static final String THEME_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme";

    private final OpcPackage2 pkg = new OpcPackage2();
    private final Buffer2 partData;

    /**
     * warnings may be null; then the warnings go to the handler of the writer context, if any.
     */
    DocxPartWriter(WriterContext context, EventHandler warnings) {
        this(new Buffer2(), warnings != null ? warnings : (context != null ? context.handler : null));
    }

    private DocxPartWriter(Buffer2 partData, EventHandler warnings) {
        // A transitional word-processing package (mainPartKind 2).
        super(new AttributeWriter(partData, TextEncoding.utf8(), false, 0, 0), 0, 0, 2, warnings);
        this.partData = partData;
    }

    /**
     * The package the written part goes into.
     */
    final OpcPackage2 getPackage() {
        return this.pkg;
    }

    /**
     * Writes the theme as the part of the writer's package: the theme manager part from the
     * package root, and the theme part (an a:theme element, or a:themeOverride when isOverride)
     * beside it.
     */
    static void writeThemePart(Theme theme, DocxWriter writer, boolean isOverride) {
        ThemeWriter.writeTheme(writer, theme, isOverride);
        if (!(writer instanceof DocxPartWriter)) {
            return;
        }

        DocxPartWriter partWriter = (DocxPartWriter) writer;
        OpcPart manager = partWriter.pkg.createPart(null, THEME_MANAGER_PART, THEME_MANAGER_CONTENT_TYPE, OFFICE_DOCUMENT_RELATIONSHIP);
        Buffer2 managerData = new Buffer2(TextEncoding.utf8().encode("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n"
                + "<a:themeManager xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"/>"));
        manager.setData(managerData);
        OpcPart part = partWriter.pkg.createPart(manager, "theme1.xml", THEME_CONTENT_TYPE, THEME_RELATIONSHIP);
        partWriter.partData.setPosition(0L);
        part.setData(partWriter.partData);
    }
}
