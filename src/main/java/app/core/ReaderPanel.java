/*
 * Walks a document as a visitor and sends what it finds to a mediator that tracks page state and
 * the active options handler. The constructor builds the mediator over a fresh package state and
 * the given settings. It also builds a metafile player over the settings' buffer and registers a
 * matrix-tracking visitor. The option, path, stream and text callbacks fetch the mediator's
 * current handler on each call, so a handler switch between callbacks applies at once. The page,
 * font name and tagged-value callbacks update the mediator directly.
 */
package app.core;

public final class ReaderPanel extends CompositeVisitor implements
        CalendarProvider
{
    private ReaderMediator mediator;
    private MetafilePlayer renderer;
    private MatrixTrackingVisitor layout;
    private OpcPackage2 state;

    public ReaderPanel(ElementOptions options, RenderSettings2 settings) {
        layout = new MatrixTrackingVisitor();
        state = new OpcPackage2();
        mediator = new ReaderMediator(state, settings);
        mediator.setOptions(options);
        renderer = new MetafilePlayer(settings.getBuffer());
        // Registered as a sub-visitor; visitStreamObject reads its currentMatrix when filtering
        // streams.
        addVisitor(layout);
    }

    public final void resetState() {
        mediator.reset();
    }

    public final void paintTo(final Document document) {
        // Starts the walk with the visitor returned by getVisitor.
        document.accept(getVisitor());
    }

    public final OpcPackage2 getSettings() {
        return this.state;
    }

    @Override
    public final void beginOptions(final Options options) {
        final OptionsConsumer currentHandler = mediator.currentHandler();
        currentHandler.handleOptions(options);
    }

    @Override
    public final void visitFontNameKey(final FontNameKey fontName) {
        mediator.setFontName(fontName);
    }

    @Override
    public final void visitPageStart(final PageInfo2 pageInfo) {
        mediator.beginPage();
    }

    @Override
    public final void endOptions(final Options options) {
        final OptionsConsumer currentHandler = mediator.currentHandler();
        currentHandler.finish();
    }

    @Override
    public final void visitPathElement(final PathElement pathElement) {
        final OptionsConsumer currentHandler = mediator.currentHandler();
        currentHandler.handleElement(pathElement);
    }

    @Override
    public final void visitTaggedValue(final TaggedValue taggedValue) {
        mediator.setTaggedValue(taggedValue);
    }

    @Override
    public final void visitPageEnd(final PageInfo2 pageInfo) {
        // Size and bounds are recorded when the page ends.
        mediator.setSize(pageInfo.getWidth(), pageInfo.getHeight());
        mediator.setBounds(pageInfo.getBounds());
    }

    @Override
    public final void visitStreamObject(PdfStreamObject stream) {
        // The filtered stream replaces the original; a null result drops the stream, and no
        // handler sees it.
        stream = ImageFilter.applyFilter(stream, this.getVisitor(),
                this.renderer, this.layout.currentMatrix());
        if (stream != null) {
            final OptionsConsumer currentHandler = mediator.currentHandler();
            currentHandler.addStream(stream);
        }
    }

    @Override
    public final void visitTextShape(final TextShape shape) {
        // Locked shapes are skipped, and no handler sees them.
        if (shape.isLocked()) {
            return;
        }
        final OptionsConsumer currentHandler = mediator.currentHandler();
        currentHandler.handleTextShape(shape);
    }

    @Override
    public final ErrorListener getErrorListener() {
        // Falls back to NoOpLogger.INSTANCE when there is no owner or the owner has no listener.
        if (mediator.getOwner() == null
                || mediator.getOwner().getErrorListener() == null) {
            return NoOpLogger.INSTANCE;
        }
        return mediator.getOwner().getErrorListener();
    }
}
