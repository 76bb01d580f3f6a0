package app.core;

final class ExportTask
    extends MetafileProcessor
    implements Exportable {

    private Section pageWriter;
    private EmfPlusPlayer contentWriter;
    private FrameState resourceWriter;

    public ExportTask(DrawState2 drawState, boolean opt, FontSource2 seed) {
        super(drawState, opt);
        this.pageWriter = new Section(drawState.getOwner(), this);
        this.contentWriter = new EmfPlusPlayer(drawState, this.pageWriter);
        this.resourceWriter = new FrameState(drawState, seed);
    }

    /**
     * Helper method for actual processing of document resources.
     */
    private void flushContent() {
        // Appends the collected resources to the page canvas, then clears the resource writer so
        // the same resources are not appended a second time.
        contentWriter.getPage().getCanvas().append(
            resourceWriter.getResources());
        resourceWriter.clear();
    }

    @Override
    public final boolean processRecord() {
        boolean result;
        // Records other than type 70 are passed to the resource writer
        if (pageWriter.getContext().getRecordType() != 70) {
            // Records other than type 70 reach the resource writer only while resources are
            // pending. Otherwise they are skipped and the failed flag is left unchanged.
            if (contentWriter.getState().hasPendingResources()) {
                resourceWriter.load(pageWriter.getContext());
                result = resourceWriter.processResources();
                setFailed(result);
            }
        } else {
            // Test if we have new resources unflushed
            if (contentWriter.getState().hasPendingResources()) {
                // Apply the pending resources to the current page
                flushContent();
            }

            // Update enabled flag
            contentWriter.getState().setEnabled(this.getEnabled());

            result = contentWriter.processPage();
            setFailed(result);
        }

        // A failure is reported only while enabled. A disabled task always returns true.
        return (this.getEnabled() == false || 
            this.getFailed() == false);
    }

    @Override
    protected final Options buildResult() {
        // Flushes once more so that resources read after the last type 70 record still reach the
        // canvas.
        pageWriter.finish();

        // Generate content and resources to the document
        if (contentWriter.getState().hasPendingResources()) {
            flushContent();
        }

        return contentWriter.getPage().getCanvas().getContent();
    }
}
