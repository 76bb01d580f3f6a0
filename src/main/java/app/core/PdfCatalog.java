/*
 * Writes the document catalog dictionary and then, after it, each object the dictionary refers to.
 * writeEntries emits /Type, /Pages and the optional entries whose references come from the held
 * objects. afterWrite then writes those objects in a fixed order: viewer preferences, form, page
 * tree, annotations, outlines, output profile, metadata, and last the structure tree. Viewer
 * preferences and the form are created on first access through their getters, but writing checks
 * the fields so it never creates them. A tagged document needs setStructTreeRoot called before
 * writing.
 */
package app.core;

final class PdfCatalog extends PdfIndirectObject {

    private PageTreeNode pages;
    private AcroForm acroForm;
    private Outlines outlines;
    private OutputProfile outputProfile;
    private XmpMetadata metadata;
    private StructTreeRootWriter structTreeRoot;
    private ViewerPreferences viewerPreferences;
    /** The annotations of all pages, the named destinations their links resolve against and the annotation ids replies refer to. */
    private final NamedResources annotations = new NamedResources();
    /**
     * 0 leaves /PageLayout out of the catalog; other values are turned into a name by PdfValues.
     */
    private int pageLayout = 0;
    /**
     * /Lang is written only when this is non-empty.
     */
    private String language = "";

    PdfCatalog(final PdfDocument document) {
        super(document);
        this.pages = new PageTreeNode(document);
        this.outlines = new Outlines(document);
        // The output profile exists only when the options ask for an output intent, and every
        // later output-intent step checks this field.
        if (getDocument().getOptions().requiresOutputIntent())
            this.outputProfile = new OutputProfile(this.getDocument());
        this.metadata = new XmpMetadata(document);
    }

    /**
     * Mode 1 becomes 0 when there are no outlines, so no /PageMode is written in that case.
     */
    private int getPageMode() {
        if (this.getDocument().getViewerSettings().getPageMode() == 1 && this.outlines.isEmpty())
            return 0;
        return this.getDocument().getViewerSettings().getPageMode();
    }

    /**
     * The destination targets the pages' last kid. Mode 0 builds it from x 0, the page height and
     * the configured zoom. Any other mode is passed to the PdfDestination constructor together
     * with the page height.
     */
    private void writeOpenAction(final PdfWriter writer) {
        if (this.getDocument().getViewerSettings().hasOpenAction()) {
            writer.write("/OpenAction ");
            final PdfDestination dest = (this.getDocument().getViewerSettings().getOpenActionMode() == 0) ?
                    PdfDestination.create(this.pages.getLastKid(), 0.0f, this.getDocument().getPageHeight(),
                            this.getDocument().getViewerSettings().getOpenActionZoom()) :
                    new PdfDestination(this.pages.getLastKid(), this.getDocument().getViewerSettings().getOpenActionMode(),
                            this.getDocument().getPageHeight());
            new GoToAction(dest).writeTo(writer);
        }
    }

    private void writeOutputIntents(final PdfWriter writer) {
        if (this.outputProfile != null) {
            // /OutputIntents is an array holding one dictionary, whose /DestOutputProfile points
            // at the profile object that afterWrite writes.
            writer.writeEntry("/OutputIntents", " ");
            writer.write("[");
            writer.write("<<");
            writer.writeEntry("/Type", "/OutputIntent");
            writer.writeStringEntry("/Info", "sRGB IEC61966-2.1");
            writer.writeEntry("/S", "/GTS_PDFA1");
            writer.writeStringEntry("/OutputConditionIdentifier", "Custom");
            writer.writeEntry("/DestOutputProfile", this.outputProfile.getReference());
            writer.write(">>");
            writer.write("]");
        }
    }

    private void writePageMode(final PdfWriter writer) {
        final int pageMode = this.getPageMode();
        if (pageMode != 0)
            writer.writeEntry("/PageMode", PdfValues.pageMode(pageMode));
        // This runs after writeCatalogEntries has referenced the preferences object but before
        // afterWrite writes it, so the change reaches the written object. It is skipped when no
        // preferences exist, so none are created here.
        if (pageMode == 3 && this.viewerPreferences != null)
            this.getViewerPreferences().enableNonFullScreenMode();
    }

    private void writeStructTreeRoot(final PdfWriter writer) {
        if (!this.getDocument().isTagged())
            return;
        // Needs setStructTreeRoot to have been called. A tagged document also gets /MarkInfo with
        // /Marked true.
        writer.writeEntry("/StructTreeRoot", this.structTreeRoot.getReference());
        writer.writeKey("/MarkInfo");
        writer.write("<<");
        writer.writeEntry("/Marked", "true");
        writer.write(">>");
    }

    private void writeCatalogEntries(final PdfWriter writer) {
        if (!this.outlines.isEmpty()) {
            // Empty outlines get neither an /Outlines entry nor a written object. For non-empty
            // outlines, prepare runs here, before writeOutlines in afterWrite.
            this.outlines.prepare();
            writer.writeEntry("/Outlines", this.outlines.getRootReference());
        }
        if (this.viewerPreferences != null)
            writer.writeEntry("/ViewerPreferences", this.viewerPreferences.getReference());
        if (this.pageLayout != 0)
            writer.writeEntry("/PageLayout", PdfValues.pageLayout(this.pageLayout));
        this.writePageMode(writer);
        // hasAcroForm is checked first because getAcroForm would create an empty form.
        if (this.hasAcroForm())
            writer.writeEntry("/AcroForm", this.getAcroForm().getReference());
        if (StringUtils3.isNotEmpty(this.language))
            writer.writeStringEntry("/Lang", this.language);
        if (this.metadata != null)
            writer.writeEntry("/Metadata", this.metadata.getReference());
    }

    private void writeContent(final PageWriter context) {
        if (!this.getDocument().isTagged())
            return;
        // With batched writing, the tree is written through a BatchingContentSink, and flushChunk
        // is called once the whole tree has been written to it.
        if (this.getDocument().getOptions().isBatchedStructureWriting()) {
            final BatchingContentSink batching = new BatchingContentSink(this.getDocument(), context);
            this.structTreeRoot.writeObject(batching);
            batching.flushChunk();
        } else
            this.structTreeRoot.writeObject(context);
    }

    private boolean hasAcroForm() {
        return this.acroForm != null;
    }

    final PageTreeNode getPages() {
        return this.pages;
    }

    @Override
    protected final void writeEntries(final PdfWriter writer) {
        writer.write("<<");
        writer.writeEntry("/Type", "/Catalog");
        writer.writeEntry("/Pages", this.pages.getReference());
        this.writeCatalogEntries(writer);
        this.writeStructTreeRoot(writer);
        this.writeOutputIntents(writer);
        this.writeOpenAction(writer);
        writer.write(">>");
    }

    @Override
    protected final void afterWrite(final PageWriter context) {
        if (this.viewerPreferences != null)
            this.viewerPreferences.writeObject(context);
        if (this.hasAcroForm())
            this.getAcroForm().writeObject(context);
        this.pages.writeObject(context);
        this.annotations.applyHandlers(context);
        if (!this.outlines.isEmpty())
            this.outlines.writeOutlines(context);
        if (this.outputProfile != null)
            this.outputProfile.writeObject(context);
        if (this.metadata != null)
            this.metadata.writeObject(context);
        this.writeContent(context);
    }

    final void setLanguage(final String language) {
        this.language = language;
    }

    public final void setStructTreeRoot(final StructTreeRootWriter structTreeRoot) {
        this.structTreeRoot = structTreeRoot;
    }

    final String getLanguage() {
        return this.language;
    }

    final ViewerPreferences getViewerPreferences() {
        // Once created it stays, so later writes include its /ViewerPreferences entry and object.
        if (this.viewerPreferences == null)
            this.viewerPreferences = new ViewerPreferences(this.getDocument());
        return this.viewerPreferences;
    }

    final AcroForm getAcroForm() {
        // Once created it stays, so later writes include its /AcroForm entry and object.
        if (this.acroForm == null)
            this.acroForm = new AcroForm(this.getDocument());
        return this.acroForm;
    }

    final Outlines getOutlines() {
        return this.outlines;
    }

    /** Adds an annotation of a page; the catalog writes it after the page tree. */
    final void addAnnotation(PdfAnnotation annotation) {
        this.annotations.addHandler(annotation);
    }

    /** Adds a named destination; the first one under a name is kept. */
    final void addDestination(String name, PdfDestination destination) {
        this.annotations.putResource(name, destination);
    }

    /** Records the object reference of the annotation with the given id, for replies to it. */
    final void registerAnnotation(String id, String reference) {
        this.annotations.putString(id, reference);
    }

    /** The object reference of the annotation with the given id, or null. */
    final String lookupReference(String id) {
        return this.annotations.getString(id);
    }

}
