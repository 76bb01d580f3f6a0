package app.core;

import java.util.ArrayList;

/**
 * An InkML trace format (inkml:traceFormat): the channels of every point of a trace, in the
 * order their values are written.
 */
public final class TraceFormat {
    private final ArrayList<InkChannel> nodes = new ArrayList<>();

    /** The channels, in order. */
    public final ArrayList<InkChannel> getNodes() {
        return nodes;
    }
}
