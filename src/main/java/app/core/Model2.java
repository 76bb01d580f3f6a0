package app.core;

import java.util.ArrayList;

public final class Model2
{
    private ArrayList<Trace> traces;
    private ItemList  format;

    /**
     * A null format is rejected here, while traces stay null until setTraces is called.
     */
    public Model2(final ItemList format) {
        Objects.requireDifferent("traceFormat", format, null);
        this.format = format;
    }

    final ArrayList<Trace> getTraces() {
        return this.traces;
    }

    public final ItemList getFormat() {
        return this.format;
    }

    final void setTraces(final ArrayList<Trace> traces) {
        this.traces = traces;
    }
}
