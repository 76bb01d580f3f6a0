/*
 * Receives document element callbacks as an ElementVisitor and forwards pages, option groups,
 * paths, text, images and font keys to a DocumentWriter built from the byte sink and print
 * settings. A MatrixTrackingVisitor is registered as a child visitor, so its current matrix is
 * available when images are filtered. It also exposes an error listener and falls back to
 * NoOpLogger when the settings supply none.
 */
package app.core;

public final class ChannelController extends ElementVisitor implements CalendarProvider {
    private MatrixTrackingVisitor sceneGraph;
    private ErrorListener renderState;
    private DocumentWriter presenter;
    private MetafilePlayer inputHandler;

    public ChannelController(ByteSink2 reader, PrintSettings2 settings) {
        this.sceneGraph = new MatrixTrackingVisitor();
        this.renderState = settings.getCalendar();
        this.presenter = new DocumentWriter(reader, settings);
        this.inputHandler = new MetafilePlayer(settings.getDocument());
        // Registering the tracker lets visitImage read the transform in effect where the image
        // appears.
        addVisitor(this.sceneGraph);
    }

    public final void release() {
        this.presenter.finish();
    }

    public final void renderTo(Document output) {
        output.accept(getContext());
    }

    @Override public final void beginGroup(Options options) {
        // Pushes onto the writer's current page and endGroup pops from it, so begin and end calls
        // must pair up.
        this.presenter.getPage().pushOptions(options);
    }

    @Override public final void visitFontNameKey(FontNameKey key) {
        this.presenter.writeImage(key);
    }

    @Override public final void endPage(PageInfo2 pageInfo) {
        this.presenter.endPage();
    }

    @Override public final void endGroup(Options options) {
        this.presenter.getPage().popOptions();
    }

    @Override public final void visitPath(PathElement element) {
        this.presenter.getPage().addPath(element);
    }

    @Override public final void beginPage(PageInfo2 pageInfo) {
        this.presenter.beginPage(pageInfo.getWidth(), pageInfo.getHeight());
    }

    @Override public final void visitImage(PdfStreamObject streamObject) {
        PdfStreamObject image = ImageFilter.applyFilter(streamObject, getContext(), this.inputHandler, this.sceneGraph.currentMatrix());
        // A null result from the filter drops the image instead of adding it.
        if (image != null) {
            this.presenter.getPage().addImage(image);
        }
    }

    @Override public final void visitText(TextShape text) {
        // Locked text is skipped and never reaches the page.
        if (text.isLocked()) {
            return;
        }
        this.presenter.getPage().addText(text);
    }

    @Override public final ErrorListener getErrorListener() {
        // The listener comes from settings.getCalendar and may be null, so it is replaced once by
        // the shared no-op instance.
        if (this.renderState == null) {
            this.renderState = NoOpLogger.INSTANCE;
        }
        return this.renderState;
    }
}
