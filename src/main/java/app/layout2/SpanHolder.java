package app.layout2;

import app.core.PlaceholderMarker;

/**
 * Remembers the handler that produced it and the start and end it covers; none of these can change
 * after construction.
 */
final class SpanHolder extends PlaceholderMarker {
    private MessageHandler source;

    private int end;
    private int start;

    SpanHolder(MessageHandler source, int start, int end) {
        this.source = source;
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
}
