/*
 * Applies StreamFilter actions to a Document by visiting it. The static entry points wrap the
 * actions in a visitor and pass it to document.accept. Each visit method then runs every action,
 * in the collection's iteration order, on the path element, text shape or stream it receives. For
 * a stream, all actions re-encode its image data through one ImageProcessor.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

public final class ActionGroup extends ContentVisitor {
    private Collection<StreamFilter> actions;

    /**
     * Static, so it is shared by all instances. Only addWithLogger sets it and nothing clears it,
     * so a listener given once also receives errors from later addSingle or addAll calls.
     */
    private static ErrorListener logger;

    private ActionGroup(Collection<StreamFilter> actions) {
        Objects.requireNonNull(actions);
        this.actions = actions;
    }

    public static void addSingle(Document document, StreamFilter action) {
        // A one-element list, so a single action takes the same path as a collection.
        ArrayList list = new ArrayList(1);
        Lists.addAndGetIndex(list, action);
        document.accept(new ActionGroup(list));
    }

    public static void addAll(Document document, Collection<StreamFilter> actions) {
        // A null or empty collection visits nothing and leaves the document untouched.
        if (actions != null && actions.size() != 0) {
            document.accept(new ActionGroup(actions));
        }
    }

    public static void addWithLogger(Document document, Collection<StreamFilter> actions, ErrorListener listener) {
        logger = listener;
        addAll(document, actions);
    }

    /** Same as {@link #addWithLogger}: applies the actions to the node (an image: its data is re-encoded). */
    public static void execute(Document document, Collection<StreamFilter> actions, ErrorListener listener) {
        addWithLogger(document, actions, listener);
    }

    public final void applyText(PathElement element) {
        Iterator iterator = this.actions.iterator();

        while(iterator.hasNext()) {
            StreamFilter action = (StreamFilter)iterator.next();
            action.collectFonts(element);
        }

    }

    public final void writeOutput(PdfStreamObject stream) {
        try {
            ImageProcessor processor = new ImageProcessor(stream.getData());

            try {
                Iterator iterator = this.actions.iterator();

                while(iterator.hasNext()) {
                    StreamFilter action = (StreamFilter)iterator.next();
                    action.encodeTo(processor);
                }

                // Pending operations are flushed before the bytes are read back. The finally block
                // closes the processor before the catch below runs.
                processor.flushOperations();
                stream.setData(processor.toBytes());
            } finally {
                processor.close();
            }
        } catch (Exception exception) {
            // Any exception from building, encoding or closing the processor lands here, but only
            // a BitmapCreationException is reported, and only when a listener is set.
            if (exception instanceof BitmapCreationException && logger != null) {
                logger.onMessage(0, 6, exception.getMessage());
            }

            // On any failure the stream gets the placeholder bytes from ImageFormats and loses its
            // owner, so partly encoded data is never kept.
            stream.setData(ImageFormats.getNoImageBytes());
            stream.clearOwner();
        }

    }

    public final void applyShape(TextShape shape) {
        Iterator iterator = this.actions.iterator();

        while(iterator.hasNext()) {
            StreamFilter action = (StreamFilter)iterator.next();
            action.transformFields(shape);
        }

    }
}
