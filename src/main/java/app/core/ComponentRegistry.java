package app.core;

/** Holds the components shared by a writer. */
final class ComponentRegistry {

    /**
     * Constructs a new instance of the ComponentRegistry class for the specified parameters.
     * 
     * @param pclXlWriter  the owner.
     * @param document  the document.
     */
    ComponentRegistry(PclXlWriter pclXlWriter, PrintSettings document) {
        this.pclXlWriter = pclXlWriter;
        this.document = document;
        // Components are given this while later fields are still null, so their constructors must
        // not read the font or page cache.
        eventHandlers = new BrushWriter2(this);
        fontCache = new FontStore(document.getFontSource());
        pageCache = new FontCache(this);
    }

    /**
     * Reports a warning.
     * 
     * @param flag  the warning flag. 
     * @param message  the message.
     */
    final void reportWarning(int flag, String message) {
        // Every warning goes to the document's callback with category 13. The callback is looked
        // up on each call.
        document.getWarningCallback().report(flag, 13, message);
    }

    /**
     * Gets the page cache.
     */
    final FontCache getPageCache() {
        return pageCache;
    }

    /**
     * Gets the font cache.
     */
    final FontStore getFontCache() {
        return fontCache;
    }

    /**
     * Gets the event handlers.
     */
    final BrushWriter2 getEventHandlers() {
        return eventHandlers;
    }

    /**
     * Gets the document.
     */
    final PrintSettings getDocument() {
        return document;
    }

    /**
     * Gets the owner.
     */
    final PclXlWriter getOwner() {
        return pclXlWriter;
    }

    private PclXlWriter pclXlWriter;
    private PrintSettings document;
    private BrushWriter2 eventHandlers;
    private FontStore fontCache;
    private FontCache pageCache;

}
