package app.layout2;

import app.core.PlaceholderMarker;

/**
 * Remembers the handler that produced it and the start and end it covers; none of these can change
 * after construction.
 */
final class SpanHolder extends PlaceholderMarker {
    private MessageHandler source;
    private NodeChain box;

    private int end;
    private int start;

    SpanHolder(MessageHandler source, int start, int end) {
        this.source = source;
        this.start = start;
        this.end = end;
    }

    /**
     * A change posted by a box of the model tree (a table's TextBlockNode); the queue hands it to
     * the box's handleChange.
     */
    SpanHolder(NodeChain box, int start, int end) {
        this.box = box;
        this.start = start;
        this.end = end;
    }

    final int getEnd() {
        return this.end;
    }

    final int getStart() {
        return this.start;
    }

    final MessageHandler getSource() {
        return this.source;
    }

    /** Hands the holder to the layout entity or model box that posted it. */
    final void deliver() {
        if (this.source != null) {
            this.source.handleAsync(this);
        } else {
            this.box.handleChange(this);
        }
    }
}
