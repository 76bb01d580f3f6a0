package app.core;

import java.util.ArrayList;

/**
 * An InkML context read from an inkSource: its trace format and the channel properties
 * (resolution and so on) given for its channels.
 */
public final class TraceHolder {
    private final TraceFormat format;
    private ArrayList<TraceEntry> traces = new ArrayList<>();

    public TraceHolder(TraceFormat format) {
        this.format = format;
    }

    public final TraceFormat getFormat() {
        return format;
    }

    /** The channel properties; empty when the source gave none. */
    public final ArrayList<TraceEntry> getTraces() {
        return traces;
    }

    public final void setTraces(ArrayList<TraceEntry> traces) {
        this.traces = traces;
    }
}
