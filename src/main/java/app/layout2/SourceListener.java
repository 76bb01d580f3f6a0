package app.layout2;

/**
 * Hears the progress events of a document's page layout (see SourceData.getListener).
 */
public interface SourceListener {

    /**
     * Called for each layout event.
     */
    void onEvent(ContextValue event);
}
