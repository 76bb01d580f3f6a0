package app.layout2;

/**
 * Tells the listener of a document's layout (see SourceData.getListener) that laid-out content
 * changed where a page shows it.
 */
final class LayoutNotifier {

    private LayoutNotifier() {
    }

    /**
     * The bounds of a laid-out text frame changed: the page that holds it hears event 10 (content
     * of the page moved or resized). Only pages pass events 8 to 11 to the listener, so the frame
     * itself is not named. Nothing happens outside a page.
     */
    static void boundsChanged(LayoutEntity frame) {
        BlockBox page = frame.getSectionAncestor();
        if (page != null) {
            MessageHandler.notifyHandler(page, 10);
        }
    }
}
