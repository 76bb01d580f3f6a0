package app.core;

/**
 * The root of one PDF file being written. It hands out the object numbers of the indirect
 * objects, keeps the graphics state tracker shared by the content streams, the resource cache
 * shared by the pages (fonts, images, patterns, graphics states), the save settings with the
 * standard they follow (PDF/A, PDF/UA), the text statistics, and passes warnings to the
 * settings' listener.
 */
public final class PdfDocument {

    /** Warning severity and code the PDF writer reports with. */
    private static final int WARNING = 2;
    private static final int WARNING_CODE = 5;

    private final ByteSink2 output;
    private final DocumentSettings settings;
    private MetafilePlayer imageSource;
    private final GraphicsOperators graphics = new GraphicsOperators();
    private final Statistics statistics = new Statistics();
    private ContentResources resources;
    private int lastObjectId;
    private String language;
    private PdfCatalog catalog;
    private float pageHeight;
    /** The security handler of an encrypted file; null, as this writer writes no encryption. */
    private ResourceFactory securityHandler;
    private final ObjectRegistry structureTree = new ObjectRegistry();
    /** The cross-reference entries: file offsets of objects, and objects inside object streams. */
    private final IndexedRangeMap xrefTable = new IndexedRangeMap();

    /** Counts what the text writer could not draw as asked. */
    public static final class Statistics {
        private int privateUseChars;
        private int missingGlyphs;

        /** A character of the Unicode private use area was drawn. */
        public void addPrivateUseChar() {
            privateUseChars++;
        }

        /** A character had no glyph in its font. */
        public void addMissingGlyph() {
            missingGlyphs++;
        }

        public int getPrivateUseCharCount() {
            return privateUseChars;
        }

        public int getMissingGlyphCount() {
            return missingGlyphs;
        }
    }

    public PdfDocument(ByteSink2 output, DocumentSettings settings) {
        this.output = output;
        this.settings = settings;
        graphics.reset();
    }

    /** The number of the next indirect object; the first is 1. */
    public int nextObjectId() {
        return ++lastObjectId;
    }

    /** How many object numbers were handed out. */
    public int getObjectCount() {
        return lastObjectId;
    }

    public ByteSink2 getOutput() {
        return output;
    }

    public DocumentSettings getSettings() {
        return settings;
    }

    /** The save options; the same settings object. */
    public DocumentSettings getOptions() {
        return settings;
    }

    public DocumentSettings getSaveOptions() {
        return settings;
    }

    /** The PDF/A and PDF/UA standard the file is written to. */
    public Security2 getPdfAInfo() {
        return settings.getSecurity();
    }

    public Security2 getConformance() {
        return settings.getSecurity();
    }

    /** The document information (title, author, ...). */
    public ElementOptions getMetadata() {
        return settings.getMetadata();
    }

    public ElementOptions getInfo() {
        return settings.getMetadata();
    }

    public boolean isTagged() {
        return settings.isTaggedPdf();
    }

    /** Plays metafile images back as vector content, with the save settings' metafile options. */
    OptionsSource getImageSource() {
        if (imageSource == null) {
            imageSource = new MetafilePlayer(settings.getBookmarks());
        }
        return imageSource;
    }

    /** The graphics state tracker of the content stream being written. */
    GraphicsOperators getGraphics() {
        return graphics;
    }

    GraphicsOperators getGraphicsState() {
        return graphics;
    }

    /** The document catalog, made on first use. */
    PdfCatalog getCatalog() {
        if (catalog == null) {
            catalog = new PdfCatalog(this);
        }
        return catalog;
    }

    /** The security handler giving each object its encryption context; null when not encrypted. */
    ResourceFactory getSecurityHandler() {
        return securityHandler;
    }

    /** The outline entries the pages add for their bookmarks and headings. */
    Outlines getDestinations() {
        return getCatalog().getOutlines();
    }

    IndexedRangeMap getXrefTable() {
        return xrefTable;
    }

    /** The registry of structure elements (tagged PDF) of all pages. */
    ObjectRegistry getStructureTree() {
        return structureTree;
    }

    /** The root /Pages node of the catalog. */
    PageTreeNode getPageTree() {
        return getCatalog().getPages();
    }

    /** The resources shared by all pages, made on first use. */
    ContentResources factory() {
        if (resources == null) {
            resources = new ContentResources(this);
        }
        return resources;
    }

    public ViewerSettings getViewerSettings() {
        return settings.getViewerSettings();
    }

    /** The height of the first page, where the open action points; 0 before a page exists. */
    public float getPageHeight() {
        return pageHeight;
    }

    void setPageHeight(float height) {
        this.pageHeight = height;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    /** The document language, e.g. "en-US"; null when not set. */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void addWarning(String message) {
        settings.getCalendar().report(WARNING, WARNING_CODE, message);
    }

    public void warn(String message) {
        addWarning(message);
    }
}
